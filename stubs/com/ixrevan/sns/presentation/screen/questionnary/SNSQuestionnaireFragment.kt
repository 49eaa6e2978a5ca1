// Stand-in for the identity-verification SDK's questionnaire screen (its source is not in the tree):
// it loads the questionnaire the applicant's QUESTIONNAIRE step names, shows one row per section
// title and question through SNSQuestionnaireViewFactory, and on submit checks every field and,
// when all pass, sends the answers with the applicant and goes back to the status screen. A select
// list opens as a dialog; links open in the browser; attaching files is not offered.
package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.source.applicant.remote.FieldTypeEnum
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireSubmitModel
import com.ixrevan.sns.core.data.source.applicant.remote.getFieldType
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.questionnary.views.OnSelectionListener
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireBinding
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.launch
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireField

class SNSQuestionnaireFragment : Fragment() {

    private var questionnaireId: String? = null
    private var applicantId: String? = null
    private var holders: List<LayoutContainer> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.sns_fragment_questionnaire, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = activity as? SNSAppActivity
        val locator = SNSMobileSDK.sdk?.serviceLocator ?: return
        val fields = view.findViewById<ViewGroup>(R.id.fields)
        view.findViewById<View>(R.id.submitButton).setOnClickListener { submit() }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val applicant = locator.commonDataSource().getApplicant("")
                applicantId = applicant.id
                val defId = applicant.requiredIdDocs.docSets.firstOrNull { it.idDocSetType == QUESTIONNAIRE }?.questionnaireDefId
                val response = locator.applicantApi.getQuestionnaire(checkNotNull(defId))
                questionnaireId = response.id
                val countries = CountriesData(
                    locator.commonDataSource().getConfig(locator.settings().flowName),
                    CountriesUseCase(locator)(Unit),
                )
                val items = response.sections.orEmpty().flatMap { section ->
                    listOf(QuestionnaireItem.TextFieldState(Item(section.id.orEmpty(), section.title, section.desc, null, null, null, null), section.id)) +
                        section.items.orEmpty().map { toQuestionnaireItem(it, section.id, countries) }
                }
                val factory = SNSQuestionnaireViewFactory(
                    items,
                    onValueChange = {},
                    onTextChange = {},
                    onFileAction = {},
                    onItemAction = { link -> link?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } },
                    onPairAction = { _, _ -> },
                    onItemSelected = ::pickOption,
                )
                holders = items.indices.map { factory.onCreateViewHolder(fields, it) }
                holders.forEach { fields.addView(it.containerView) }
            } catch (e: Exception) {
                host?.onFailed(e)
            }
        }
    }

    private fun toQuestionnaireItem(item: Item, sectionId: String?, countries: CountriesData): QuestionnaireItem =
        when (getFieldType(item)) {
            FieldTypeEnum.textArea -> QuestionnaireItem.PhotoItem(item, sectionId)
            FieldTypeEnum.date, FieldTypeEnum.dateTime -> QuestionnaireItem.DropdownItem(item, sectionId)
            FieldTypeEnum.bool -> QuestionnaireItem.CheckboxItem(item, sectionId)
            FieldTypeEnum.select -> QuestionnaireItem.SingleSelectItem(item, sectionId)
            FieldTypeEnum.selectDropdown -> QuestionnaireItem.DropdownState(item, sectionId)
            FieldTypeEnum.multiSelect -> QuestionnaireItem.MultiselectItem(item, sectionId)
            FieldTypeEnum.phone -> QuestionnaireItem.RadioItem(item, sectionId, countries)
            FieldTypeEnum.email -> QuestionnaireItem.AddressItem(item, sectionId)
            FieldTypeEnum.country -> QuestionnaireItem.CountryItem(item, sectionId, countries)
            FieldTypeEnum.fileAttachment -> QuestionnaireItem.SliderItem(item, sectionId)
            FieldTypeEnum.fileAttachments -> QuestionnaireItem.MultiFileItem(item, sectionId)
            FieldTypeEnum.text, null -> QuestionnaireItem.DateItem(item, sectionId)
        }

    /** A select list: its options in a dialog; the choice goes to the item's field. */
    private fun pickOption(item: QuestionnaireItem) {
        val options = item.item.options.orEmpty()
        val field = holders.filterIsInstance<QuestionnaireField>().firstOrNull { it.key == item.item.key } as? OnSelectionListener ?: return
        AlertDialog.Builder(requireContext())
            .setItems(options.map { it.label }.toTypedArray()) { _, which -> field.onSelected(which) }
            .show()
    }

    private fun submit() {
        val locator = SNSMobileSDK.sdk?.serviceLocator ?: return
        val valid = holders.filterIsInstance<QuestionnaireField>().map { it.validate() }.all { it != false }
        if (!valid || questionnaireId == null) return
        val answers = holders.filterIsInstance<QuestionnaireBinding>()
            .fold(Questionnaire(questionnaireId, mutableMapOf())) { questionnaire, field -> field.applyAnswer(questionnaire) }
        val host = activity as? SNSAppActivity
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                locator.applicantApi.submitQuestionnaire(QuestionnaireSubmitModel(applicantId, listOf(answers)))
                host?.finishVerification()
            } catch (e: Exception) {
                host?.onFailed(e)
            }
        }
    }

    private companion object {
        const val QUESTIONNAIRE = "QUESTIONNAIRE"
    }
}
