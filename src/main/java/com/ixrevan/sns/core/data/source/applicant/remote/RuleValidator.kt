/*
 * Checks a string answer against one parsed ValidationRule and turns the outcome into a localized
 * error message, which is empty when the answer passes.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.ixrevan.sns.core.StringRes
import com.ixrevan.sns.core.common.getStringResource
import android.util.Patterns

fun isValid(
    rule: ValidationRule?,
    value: String?
): Boolean {
    if (rule == null) return true
    // Blank answers pass every rule, so only the required check in getErrorMessage rejects them.
    if (value.isNullOrBlank()) return true

    return when (rule) {
        is ValidationRule.NumericRule -> TextUtils.isDigitsOnly(value)
        is ValidationRule.ValidPhoneRule -> PhoneNumberUtils.isGlobalPhoneNumber(value)
        is ValidationRule.EmailRule -> Patterns.EMAIL_ADDRESS.matcher(value).matches()
        is ValidationRule.AlphaSpacesRule -> value.replace(" ", "").isAllLetters()
        is ValidationRule.MaxValueRule -> (value.toIntOrNull() ?: 0) <= rule.maxValue
        is ValidationRule.MinValueRule -> (value.toIntOrNull() ?: 0) >= rule.minValue
        is ValidationRule.BetweenRule -> value.toDoubleOrNull() in rule.range
        is ValidationRule.MaxLengthRule -> value.length <= rule.maxLength
        is ValidationRule.MinLengthRule -> value.length >= rule.minLength
        is ValidationRule.RegexRule -> value.matches(rule.pattern.toRegex())
    }
}

fun getErrorMessage(
    rule: ValidationRule?,
    context: Context,
    value: String?,
    required: Boolean?,
): String {
    // The required check comes first, so a blank required answer gets the required message rather
    // than the invalid one.
    return when {
        required == true && value.isNullOrBlank() -> context.getStringResource(StringRes.requiredFieldError).toString()
        !isValid(rule, value) -> context.getStringResource(StringRes.invalidValueError).toString()
        else -> ""
    }
}

/**
 * Returns true for an empty string.
 */
fun String.isAllLetters(): Boolean {
    for (c in this) {
        if (!Character.isLetter(c)) return false
    }
    return true
}
