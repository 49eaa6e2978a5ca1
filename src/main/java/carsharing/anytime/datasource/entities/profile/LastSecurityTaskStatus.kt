/*
 * Four security task states, matched by constant name when Gson reads them.
 */
package carsharing.anytime.datasource.entities.profile

enum class LastSecurityTaskStatus {
    ON_APPROVE, APPROVED, DECLINED, CLOSED
}
