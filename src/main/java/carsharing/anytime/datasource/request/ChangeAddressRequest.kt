/*
 * Carries one drop-off location in a mutable field, reusing the DropOffLocation type from
 * OrderRequest.
 */
package carsharing.anytime.datasource.request

data class ChangeAddressRequest(
    var dropOffLocation: OrderRequest.DropOffLocation,
)
