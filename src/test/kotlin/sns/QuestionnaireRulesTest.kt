/*
 * Tests the questionnaire helpers on Items built by item(). parseRule turns a rule string into a
 * ValidationRule, and isValid checks a value against it. getValidationError takes its texts from
 * the app's resources, and getInputType maps rules to keyboard classes. setItemValue,
 * getItemValue, getItemValues and ensureExists keep answers in the questionnaire's sections map,
 * keyed by section and item.
 */
package sns

import android.text.InputType
import org.robolectric.RuntimeEnvironment
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.ValidationRule
import com.ixrevan.sns.core.data.source.applicant.remote.ensureExists
import com.ixrevan.sns.core.data.source.applicant.remote.getInputType
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValues
import com.ixrevan.sns.core.data.source.applicant.remote.getValidationError
import com.ixrevan.sns.core.data.source.applicant.remote.isValid
import com.ixrevan.sns.core.data.source.applicant.remote.parseRule
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The questionnaire's item rules: parsing, validation, error texts and the answer map. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireRulesTest {

    /**
     * Only the rule string and the required flag vary; the other Item fields stay fixed.
     */
    private fun item(rule: String?, required: Boolean? = false) =
        Item("i1", "Title", null, "text", required, rule, null)

    @Test
    fun `rule strings parse into their rules with parameters`() {
        assertEquals(ValidationRule.NumericRule, item("numeric").parseRule())
        assertEquals(ValidationRule.EmailRule, item("email").parseRule())
        // A rule string is a name, then after a colon its parameters. max:5 gives a MaxLengthRule
        // of 5.
        assertEquals(5, (item("max:5").parseRule() as ValidationRule.MaxLengthRule).maxLength)
        assertEquals(18, (item("min_value:18").parseRule() as ValidationRule.MinValueRule).minValue)
        // between takes two comma-separated numbers: 1.5,3 gives min 1.5 and max 3.0.
        val between = (item("between:1.5,3").parseRule() as ValidationRule.BetweenRule).range
        assertEquals(1.5, between.min, 0.0)
        assertEquals(3.0, between.max, 0.0)
        assertEquals("[a-z]+", (item("regex:[a-z]+").parseRule() as ValidationRule.RegexRule).pattern)
        // Unknown names and a null rule both parse to null.
        assertNull(item("unknown").parseRule())
        assertNull(item(null).parseRule())
    }

    @Test
    fun `values are checked against their rule and blank values pass`() {
        assertTrue(isValid(ValidationRule.NumericRule, "123"))
        assertFalse(isValid(ValidationRule.NumericRule, "12a"))
        assertTrue(isValid(ValidationRule.EmailRule, "a@b.io"))
        assertFalse(isValid(ValidationRule.EmailRule, "a@"))
        assertFalse(isValid(ValidationRule.AlphaSpacesRule, "ab1"))
        // Cyrillic letters separated by a space pass the alphabetic rule.
        assertTrue(isValid(ValidationRule.AlphaSpacesRule, "Анна Мария"))
        assertFalse(isValid(ValidationRule.MaxValueRule(10), "11"))
        // The range is parsed from the string: 2.5 lies within 1 to 3, and 3.5 does not.
        assertTrue(isValid(item("between:1,3").parseRule(), "2.5"))
        assertFalse(isValid(item("between:1,3").parseRule(), "3.5"))
        assertFalse(isValid(ValidationRule.MinLengthRule(3), "ab"))
        assertFalse(isValid(ValidationRule.RegexRule("[a-z]+"), "abC"))
        // A blank value passes any rule; whether blank is allowed is left to the required check.
        assertTrue(isValid(ValidationRule.NumericRule, " "))
        // With no rule, any value passes.
        assertTrue(isValid(null, "anything"))
    }

    @Test
    fun `a required blank field and an invalid value get their error texts`() {
        val context = RuntimeEnvironment.getApplication()
        // Whitespace-only and null values both count as blank for a required field.
        assertEquals("This field is required", getValidationError(item(null, required = true), context, " "))
        assertEquals("This field is required", getValidationError(item(null, required = true), context, null))
        assertEquals("The value is not valid", getValidationError(item("numeric"), context, "x"))
        // A valid value yields an empty string, not null.
        assertEquals("", getValidationError(item("numeric", required = true), context, "42"))
    }

    @Test
    fun `numeric rules give a number keyboard`() {
        // max_value gives plain numbers, numeric adds the decimal flag, and the length rule max
        // keeps a text keyboard.
        assertEquals(InputType.TYPE_CLASS_NUMBER, getInputType(item("max_value:3")))
        assertEquals(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER, getInputType(item("numeric")))
        assertEquals(InputType.TYPE_CLASS_TEXT, getInputType(item("max:3")))
    }

    @Test
    fun `answers are stored per section and item, single values and lists apart`() {
        val questionnaire = Questionnaire("q1", null)
        setItemValue(questionnaire, "s1", "name", "Ann")
        // Lists are stored under their item like single values and read back with getItemValues.
        setItemValue(questionnaire, "s1", "langs", listOf("en", "de"))
        assertEquals("Ann", getItemValue(questionnaire, "s1", "name"))
        assertEquals(listOf("en", "de"), getItemValues(questionnaire, "s1", "langs"))
        // A missing section gives null rather than failing.
        assertNull(getItemValue(questionnaire, "s2", "name"))
        ensureExists(questionnaire, "s2")
        // ensureExists adds a section holding only an empty items map.
        assertEquals(mapOf("items" to emptyMap<String, Any?>()), questionnaire.sections!!["s2"])
    }
}
