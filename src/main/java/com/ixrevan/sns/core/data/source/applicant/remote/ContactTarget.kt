package com.ixrevan.sns.core.data.source.applicant.remote

/**
 * Sealed, so a when over ContactTarget can cover all three subclasses without an else branch.
 */
internal sealed class ContactTarget {
    abstract val name: String
    abstract val title: String
    abstract val key: String

    class EmailTarget(override val name: String, override val title: String, override val key: String, val value: String): ContactTarget()
    class PhoneTarget(override val name: String, override val title: String, override val key: String, val value: String): ContactTarget()
    /**
     * Unlike the email and phone targets, this one carries no value.
     */
    class OtherTarget(override val name: String, override val title: String, override val key: String):ContactTarget()
}
