// Stand-in for the identity-verification SDK's string helpers (its core module is not in the tree):
// the applicant fields that are not sent with the fixed info (e-mail and phone go with the
// applicant's core fields).
package zb

object StringUtils {
    fun isExcludedField(key: String): Boolean = key == "email" || key == "phone"
}
