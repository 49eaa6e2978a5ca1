/*
 * Turns an item's rule text into a ValidationRule, an Android keyboard input type and an error
 * message, and splits contact rule expressions into typed targets. parseRule splits the rule on
 * ':' into either a bare keyword or a keyword with one parameter. getValidationError passes that
 * parsed rule, the raw answer and the item's required flag to getErrorMessage. getInputType reads
 * the same rule text on its own, and parseRules applies parseKeyValue with '.' to each operand.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.content.Context
import android.text.InputType

fun getValidationError(
    item: Item,
    context: Context,
    value: String?
): String {
    return getErrorMessage(
        rule = item.parseRule(),
        context = context,
        value = value,
        required = item.required
    )
}

fun getFieldType(item: Item): FieldTypeEnum? {
    // Matches the item's type text against enum constant names exactly and case-sensitively; an
    // unknown type gives null.
    return FieldTypeEnum.values().firstOrNull { it.name == item.type }
}

fun getInputType(item: Item): Int {
    fun String.parseKeyValue(): Int {
        var inputType = InputType.TYPE_CLASS_TEXT
        val keyValue = parseKeyValue(this, ":")
        // A keyed rule such as "between:1,5" gives a plain number keyboard, while other keyed
        // rules like "max:10" stay text. Of the bare keywords, only "numeric" allows decimals.
        if (keyValue != null) when (keyValue.key) {
            "max_value", "between", "min_value" -> inputType = InputType.TYPE_CLASS_NUMBER
        } else if (this == "numeric") {
            inputType =
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        }
        return inputType
    }

    // A null or empty rule falls back to a plain text keyboard.
    return item.rule.takeIf { !it.isNullOrEmpty() }?.parseKeyValue() ?: InputType.TYPE_CLASS_TEXT
}

fun Item.parseRule(): ValidationRule? {
    val itemRule = rule ?: return null
    val notes = itemRule.split(":")
    // One part is a bare keyword and two parts are keyword plus parameter; three or more parts, or
    // an unknown keyword, reach the final null.
    if (notes.size == 1)
        when (notes[0]) {
            "numeric" -> return ValidationRule.NumericRule
            "validPhone" -> return ValidationRule.ValidPhoneRule
            "email" -> return ValidationRule.EmailRule
            "alphaSpaces" -> return ValidationRule.AlphaSpacesRule
        }
    else if (notes.size == 2) {
        val type = notes[0]
        val param = notes[1]
        // A missing or unparsable number falls back to the widest bound, so "max:abc" becomes
        // MaxLengthRule(Int.MAX_VALUE) and that check always passes.
        when (type) {
            "max_value" -> return ValidationRule.MaxValueRule(param.toIntOrNull() ?: Int.MAX_VALUE)
            "min_value" -> return ValidationRule.MinValueRule(param.toIntOrNull() ?: Int.MIN_VALUE)
            "max" -> return ValidationRule.MaxLengthRule(param.toIntOrNull() ?: Int.MAX_VALUE)
            "min" -> return ValidationRule.MinLengthRule(param.toIntOrNull() ?: Int.MIN_VALUE)
            "between" -> {
                // A parameter like "1,5" yields DoubleRange(1.0, 5.0).
                val rangeParams = param.split(",")
                return ValidationRule.BetweenRule(
                    DoubleRange(
                        rangeParams[0].toDoubleOrNull() ?: Double.MIN_VALUE,
                        rangeParams[1].toDoubleOrNull() ?: Double.MAX_VALUE
                    )
                )
            }
            "regex" -> return ValidationRule.RegexRule(param)
        }
    }
    return null
}

internal fun parseRules(rule: String?): List<ContactTarget> {
    // Each operand between the OR and AND separators becomes one target, and a null rule gives an
    // empty list.
    return rule?.split(Logic.OR.rawValue, Logic.AND.rawValue)?.mapNotNull {
        // "!=" is tested before "=" because every "!=" operand also contains "=".
        if (it.contains("!=")) {
            val params = it.split("!=")
            // The left side needs exactly one '.', otherwise the operand is dropped. For example,
            // "a.b!=c" gives key "a", value "b" and validationValue "c", and only key and value
            // are trimmed.
            val keyValue = parseKeyValue(params[0], ".")
            if (keyValue != null) {
                ContactTarget.PhoneTarget(
                    rawExpression = it,
                    key = keyValue.key.trim(),
                    value = keyValue.value.trim(),
                    validationValue = params[1]
                )
            } else null
        } else if (it.contains("=")) {
            val params = it.split("=")
            val keyValue = parseKeyValue(params[0], ".")
            if (keyValue != null) {
                ContactTarget.EmailTarget(
                    rawExpression = it,
                    key = keyValue.key.trim(),
                    value = keyValue.value.trim(),
                    validationValue = params[1]
                )
            } else null
        } else {
            // An operand with no operator becomes an OtherTarget without a validation value.
            val keyValue = parseKeyValue(it, ".")
            if (keyValue != null) {
                ContactTarget.OtherTarget(
                    rawExpression = it,
                    key = keyValue.key.trim(),
                    value = keyValue.value.trim(),
                )
            } else null
        }
    } ?: listOf()
}
