/*
 * Three states a service order can be in, from ordered to ready to start.
 */
package carsharing.anytime.datasource.entities

enum class ServiceOrderStatus {
    ORDERED,
    IN_PROGRESS,
    READY_TO_START
}
