/*
 * Holds one user's account record as a single Serializable value: identity, contact and company
 * fields, balances, agreements, a profile and app-update flags, plus a membership check against
 * its optional feature list.
 */
package carsharing.anytime.datasource.entities.profile

import carsharing.anytime.Feature
import carsharing.anytime.datasource.entities.Balance
import carsharing.anytime.datasource.entities.PDPAgreement
import carsharing.anytime.datasource.entities.TermsOfUse
import java.io.Serializable

/**
 * The email, businessType, company, companyTitle and companyActualBalance fields are var and can
 * be reassigned after construction; every other field is read-only.
 */
data class UserData(
        val _id: String,
        val phone: String,
        val status: String,
        var email: String,
        var company: String?,
        var businessType: String,
        var companyTitle: String?,
        var companyActualBalance: Balance?,
        val PDPAgreement: PDPAgreement?,
        val termsOfUse: TermsOfUse?,
        val profile: Profile,
        val balance: Balance?,
        val shouldUserUpdateApp: AppUpdate?,
        val features: List<Feature>?,
        val allowedAreas: List<RentArea>?
) : Serializable {

        data class AppUpdate(
   		val versionUpdate: Boolean,
        	val force: Boolean
        ): Serializable

        data class Profile(
        	val name: String,
            	val picture: String
        ) : Serializable

        fun hasFeature(feature: Feature): Boolean {
            // A null feature list counts as having no features, so this returns false instead of
            // throwing.
            return features?.contains(feature) ?: false
        }
}
