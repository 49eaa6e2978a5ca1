// Stand-in for the identity-verification SDK's config helpers (its core module is not in the tree):
// the values the applicant-data form offers for countries and for gender.
package extensions

import com.ixrevan.sns.core.data.model.AppConfig

fun AppConfig.getFilterValues(): Map<String, String>? = countries.takeIf { it.isNotEmpty() }

fun AppConfig.getDefaultValues(): Map<String, String>? = genders.takeIf { it.isNotEmpty() }
