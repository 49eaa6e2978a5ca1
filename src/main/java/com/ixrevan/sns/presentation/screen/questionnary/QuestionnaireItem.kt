package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Context
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.getValidationError

/**
 * One row of the questionnaire screen: a question of a section (or the section's own title) and
 * the id of the section its answer is stored under. Each subclass goes with one layout and field
 * controller in SNSQuestionnaireViewFactory.
 */
sealed class QuestionnaireItem(val item: Item, val sectionId: String?) {

    /** The title carries the mark of a required question. */
    val required: Boolean get() = item.required == true

    /** A section's title and description (SNSTextFieldViewHolder). */
    class TextFieldState(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** A one-line text answer checked by the item's rule (InputQuestionItem). */
    class DateItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** A longer text answer (TextQuestionItem). */
    class PhotoItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** A yes/no answer (CheckboxFieldController). */
    class CheckboxItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** A country chosen from the config's countries (CountryFieldController). */
    class CountryItem(item: Item, sectionId: String?, val countriesData: CountriesData?) : QuestionnaireItem(item, sectionId)

    /** A date and time (DateFieldController). */
    class DropdownItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** An e-mail address (AddressFieldController). */
    class AddressItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** One option of a few, as radio buttons (SNSSingleSelectViewHolder). */
    class SingleSelectItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** One option of a list opened from the field (SNSSelectDropdownViewHolder). */
    class DropdownState(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** Any of the options (SNSMultiselectViewHolder). */
    class MultiselectItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** A phone number with its country (PhoneQuestionnaireField). */
    class RadioItem(item: Item, sectionId: String?, val countriesData: CountriesData?) : QuestionnaireItem(item, sectionId)

    /** One attached file (IdDocFilesController). */
    class SliderItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)

    /** Several attached files (SNSMultiFileViewHolder). */
    class MultiFileItem(item: Item, sectionId: String?) : QuestionnaireItem(item, sectionId)
}

/** The error text for the value: blank though required, or against the item's rule; "" for none. */
fun validationError(item: QuestionnaireItem, context: Context, value: String?): String =
    getValidationError(item.item, context, value)

fun QuestionnaireItem.errorMessage(context: Context, value: String?): String = validationError(this, context, value)
