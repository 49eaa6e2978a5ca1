// Stand-in for the identity-verification SDK's error-text resolver (com.ixrevan.sns.core.common; its
// core module is not in the tree; R8 left it as r_2 with the one method a, the names network/adapter
// calls): the text for an error name or code, or null when there is none.
package com.ixrevan.sns.core.common

import android.content.Context

interface r_2 {
    fun a(key: String): CharSequence?
}


/** Error texts are the SDK strings named by the error's name or code. */
class ErrorTexts(private val context: Context) : r_2 {
    override fun a(key: String): CharSequence? = context.getStringResource(key).takeIf { it.isNotEmpty() }
}
