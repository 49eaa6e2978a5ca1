/*
 * Nine status constants, running from NEW and ASSIGNED through IN_RENT to FINISHED and two
 * cancellation states.
 */
package carsharing.anytime.datasource.entities

enum class STATUS_ANY {
    NEW, ASSIGNED, DELIVERED, IN_RENT, CONFLICTED, EXTENDED, FINISHED, CANCELED, CANCELED_BY_CLIENT
}
