// Stand-in for the identity-verification SDK's string keys (com.ixrevan.sns.core.StringRes; its
// core module is not in the tree): the names of the strings the SDK looks up.
package com.ixrevan.sns.core

object StringRes {
    const val requiredFieldError = "sns_error_field_required"
    const val invalidValueError = "sns_error_field_invalid"
    const val phoneInvalid = "sns_error_phone_invalid"
}
