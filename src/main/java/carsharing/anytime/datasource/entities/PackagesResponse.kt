/*
 * Wraps the PackageItem entries in a single packages list field.
 */
package carsharing.anytime.datasource.entities

data class PackagesResponse(
    val packages: List<PackageItem>
)
