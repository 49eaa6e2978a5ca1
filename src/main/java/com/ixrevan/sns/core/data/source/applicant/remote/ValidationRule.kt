/*
 * A closed set of rule kinds that parseRule builds and isValid checks exhaustively. Keyword rules
 * are singletons, while the others carry their bound, range or pattern.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

sealed class ValidationRule {

     object NumericRule : ValidationRule()

     object ValidPhoneRule : ValidationRule()

     object EmailRule : ValidationRule()

     object AlphaSpacesRule : ValidationRule()

     class MaxValueRule(val maxValue: Int) : ValidationRule()

     class MinValueRule(val minValue: Int) : ValidationRule()

     class BetweenRule(val range: DoubleRange) : ValidationRule()

     class MaxLengthRule(val maxLength: Int) : ValidationRule()

     class MinLengthRule(val minLength: Int) : ValidationRule()

     class RegexRule(val pattern: String) : ValidationRule()

}
