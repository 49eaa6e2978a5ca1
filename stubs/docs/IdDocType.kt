// Stand-in for the identity-verification SDK's id document type (its core module is not in the
// tree): a type the applicant's step allows, whose name is sent as the file's sub type.
package docs

data class IdDocType(val name: String) {
    fun subType(): String = name

    companion object {
        val DEFAULT = IdDocType("SELFIE")
    }
}
