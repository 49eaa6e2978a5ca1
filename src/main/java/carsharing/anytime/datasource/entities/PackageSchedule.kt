/*
 * Nests one PackageDuration under a schedule, the shape PackageItem holds.
 */
package carsharing.anytime.datasource.entities

import java.io.Serializable

data class PackageSchedule(
    val duration: PackageDuration
) : Serializable
