/*
 * Builds the view holder for each item of a fixed questionnaire list. getItemViewType maps each
 * item's subtype to a layout resource. onCreateViewHolder inflates that layout and picks a
 * controller by the same layout id, casting the item to the matching subtype. Every holder gets
 * onItemAction and onValueChange, and the other callbacks go only to the holders that use them.
 * The two when blocks must stay in step, because the layout id is the only link between an item's
 * type and its holder.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.view.LayoutInflater
import android.view.ViewGroup

import com.ixrevan.sns.presentation.screen.questionnary.views.IdDocFilesController
import com.ixrevan.sns.presentation.screen.questionnary.views.AddressFieldController
import com.ixrevan.sns.presentation.screen.questionnary.views.CheckboxFieldController
import com.ixrevan.sns.presentation.screen.questionnary.views.CountryFieldController
import com.ixrevan.sns.presentation.screen.questionnary.views.DateFieldController
import com.ixrevan.sns.presentation.screen.questionnary.views.InputQuestionItem
import com.ixrevan.sns.presentation.screen.questionnary.views.PhoneQuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSMultiFileViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSMultiselectViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSSelectDropdownViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSSingleSelectViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSTextFieldViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.TextQuestionItem

import kotlinx.android.extensions.LayoutContainer

import resources.R.layout as LayoutRes

class SNSQuestionnaireViewFactory(
    private val items: List<QuestionnaireItem>,
    private val onValueChange: (String?) -> Unit,
    private val onTextChange: (String) -> Unit,
    private val onFileAction: ((String) -> Unit),
    private val onItemAction: ((String?) -> Unit)?,
    private val onPairAction: ((String, String?) -> Unit),
    private val onItemSelected: ((QuestionnaireItem) -> Unit)?
) {
    private fun getItem(position: Int): QuestionnaireItem = items[position]

    /**
     * viewType is used as a position: it indexes items directly and is passed back into
     * getItemViewType. The caller must therefore pass the item's index, and an index outside items
     * throws IndexOutOfBoundsException.
     */
    fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LayoutContainer {
        val layoutRes = getItemViewType(viewType)
        val view = LayoutInflater.from(viewGroup.context).inflate(layoutRes, viewGroup, false)
        val item = getItem(viewType)
        return when (layoutRes) {
            // Each cast matches the subtype that produced this layout in getItemViewType. A layout
            // mapped to a different subtype there would fail here with ClassCastException.
            LayoutRes.sns_questionnaire_text_field -> SNSTextFieldViewHolder(item as QuestionnaireItem.TextFieldState, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_date -> InputQuestionItem(item as QuestionnaireItem.DateItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_photo -> TextQuestionItem(item as QuestionnaireItem.PhotoItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_checkbox -> CheckboxFieldController(item as QuestionnaireItem.CheckboxItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_country -> CountryFieldController(item as QuestionnaireItem.CountryItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_dropdown -> DateFieldController(item as QuestionnaireItem.DropdownItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_address -> AddressFieldController(item as QuestionnaireItem.AddressItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_single_select -> SNSSingleSelectViewHolder(item as QuestionnaireItem.SingleSelectItem, view, onItemAction, onValueChange)
            // The trailing lambda forwards the chosen item to onItemSelected. When that callback
            // is null, the selection is dropped without error.
            LayoutRes.sns_questionnaire_select_dropdown -> SNSSelectDropdownViewHolder(item as QuestionnaireItem.DropdownState, view, onItemAction, onValueChange) {
                onItemSelected?.invoke(it)
            }
            LayoutRes.sns_questionnaire_multiselect -> SNSMultiselectViewHolder(item as QuestionnaireItem.MultiselectItem, view, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_radio -> PhoneQuestionnaireField(item as QuestionnaireItem.RadioItem, view, onItemAction, onValueChange)
            // Only the slider holder receives onTextChange, and only the multi-file holder
            // receives onFileAction; both also get onPairAction.
            LayoutRes.sns_questionnaire_slider -> IdDocFilesController(item as QuestionnaireItem.SliderItem, view, onTextChange, onPairAction, onItemAction, onValueChange)
            LayoutRes.sns_questionnaire_multi_file -> SNSMultiFileViewHolder(item as QuestionnaireItem.MultiFileItem, view, onFileAction, onPairAction, onItemAction, onValueChange)
            else -> TODO("Not supported")
        }
    }

    /**
     * The when has no else branch, so as an expression it compiles only while it covers every
     * QuestionnaireItem subtype. Adding a subtype forces a new layout mapping here.
     */
    fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is QuestionnaireItem.TextFieldState -> LayoutRes.sns_questionnaire_text_field
            is QuestionnaireItem.DateItem -> LayoutRes.sns_questionnaire_date
            is QuestionnaireItem.PhotoItem -> LayoutRes.sns_questionnaire_photo
            is QuestionnaireItem.CheckboxItem -> LayoutRes.sns_questionnaire_checkbox
            is QuestionnaireItem.CountryItem -> LayoutRes.sns_questionnaire_country
            is QuestionnaireItem.DropdownItem -> LayoutRes.sns_questionnaire_dropdown
            is QuestionnaireItem.AddressItem -> LayoutRes.sns_questionnaire_address
            is QuestionnaireItem.SingleSelectItem -> LayoutRes.sns_questionnaire_single_select
            is QuestionnaireItem.DropdownState -> LayoutRes.sns_questionnaire_select_dropdown
            is QuestionnaireItem.MultiselectItem -> LayoutRes.sns_questionnaire_multiselect
            is QuestionnaireItem.RadioItem -> LayoutRes.sns_questionnaire_radio
            is QuestionnaireItem.SliderItem -> LayoutRes.sns_questionnaire_slider
            is QuestionnaireItem.MultiFileItem -> LayoutRes.sns_questionnaire_multi_file
        }

    /**
     * Returns the list passed to the constructor, the same list that positions index into.
     */
    fun getItems(): List<QuestionnaireItem> = items

}
