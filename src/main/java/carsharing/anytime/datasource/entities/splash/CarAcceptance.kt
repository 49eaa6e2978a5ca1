/*
 * Two states for a car's acceptance: still required or done.
 */
package carsharing.anytime.datasource.entities.splash

enum class CarAcceptance {
    NEED_TO_ACCEPT,
    ACCEPTED
}
