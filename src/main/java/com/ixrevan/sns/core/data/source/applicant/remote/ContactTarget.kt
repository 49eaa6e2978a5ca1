/*
 * Models a contact target as a closed set of three kinds that share a raw expression, key and
 * value, with the email and phone kinds adding a validation value.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

/**
 * Because the class is sealed, a when over it can be exhaustive without an else branch.
 */
internal sealed class ContactTarget {
    abstract val rawExpression: String
    abstract val value: String
    abstract val key: String

    class EmailTarget(override val rawExpression: String, override val key: String, override val value: String, val validationValue: String): ContactTarget()
    class PhoneTarget(override val rawExpression: String, override val key: String, override val value: String, val validationValue: String): ContactTarget()
    /**
     * Unlike the email and phone targets, this one carries no validation value.
     */
    class OtherTarget(override val rawExpression: String, override val key: String, override val value: String):ContactTarget()
}
