// Stand-in for the identity-verification SDK's error-text resolver (com.ixrevan.sns.core.common; its
// core module is not in the tree; R8 left it as r_2 with the one method a, the names network/adapter
// calls): the text for an error name or code, or null when there is none.
package com.ixrevan.sns.core.common

interface r_2 {
    fun a(key: String): CharSequence?
}

