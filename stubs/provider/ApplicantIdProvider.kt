// Stand-in for the identity-verification SDK's applicant id provider (its core module is not in
// the tree): gives the id of the applicant the access token belongs to.
package provider

interface ApplicantIdProvider {
    suspend fun getApplicantId(): String
}
