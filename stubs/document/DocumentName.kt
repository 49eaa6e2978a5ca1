// Stand-in for the identity-verification SDK's chosen document name (its core module is not in the
// tree): the id document type the user picked.
package document

data class DocumentName(val type: String)
