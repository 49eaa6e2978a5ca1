package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.appendRequiredMark as applyTextStyle
import com.ixrevan.sns.core.common.toSpanned as fromHtml
import com.ixrevan.sns.core.common.getStringResource as getString
import com.ixrevan.sns.core.common.setOnLinkClickListener as setLinkClickListener
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValue
import com.ixrevan.sns.core.data.source.applicant.remote.getItemValues
import com.ixrevan.sns.core.data.source.applicant.remote.setItemValue
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState as setStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireItem
import com.ixrevan.sns.presentation.screen.questionnary.views.QuestionnaireItem as QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.errorMessage
import kotlinx.android.extensions.LayoutContainer
import resources.R.string as StringRes

internal class IdDocFilesController(
    private val state: QuestionnaireItem.SliderItem,
    override val containerView: View,
    private val onAddFile: (String) -> Unit,
    private val onFileRemoved: (String, String?) -> Unit,
    private val onTitleClick: ((String) -> Unit)?,
    private val onValuesChanged: (String?) -> Unit
) : LayoutContainer, QuestionnaireField, QuestionnaireBinding {

    /**
     * Starts as a non-null object with all fields null, so the imageId writes below take effect;
     * once setIdDoc passes null, those writes do nothing and imageId reads as null.
     */
    private var idDoc: RemoteIdDoc? = RemoteIdDoc(null, null, null, null, null, null, null)
    private val fieldViews = TextFieldViews(containerView)

    init {
        fieldViews.titleView?.apply {
            text = state.item.title?.fromHtml(context)?.applyTextStyle(context, state.required)
            setLinkClickListener(onTitleClick)
        }

        fieldViews.descriptionView?.apply {
            text = state.item.description?.fromHtml(context)
            setLinkClickListener(onTitleClick)

            isVisible = state.item.description?.isNotBlank() == true
        }

        renderFiles(null)
    }

    private fun renderFiles(imageId: String?) {
        // Without a key nothing is rendered, and the container is not cleared either.
        val key = state.item.key ?: return
        // Clears the container first so that exactly one row is left.
        fieldViews.containerLayout?.removeAllViews()

        if (imageId != null) {
            val existingFile = SNSFileItemView(containerView.context).apply {
                setText(imageId)
                val sdk = SNSMobileSDK
                setStartIcon(sdk.iconHandler.getIcon(context, SNSIconHandler.SNSCommonIcons.IMAGE.imageName))
                setEndIcon(sdk.iconHandler.getIcon(context, SNSIconHandler.SNSCommonIcons.DELETE.imageName))
                // Only reports the key and id to the owner; the stored id and the rows stay as
                // they are until clearFiles or setIdDoc is called.
                setEndIconClickListener { onFileRemoved(key, imageId) }
            }
            fieldViews.containerLayout?.addView(existingFile)
        } else {
            val addNewFile = SNSAddFileItemView(containerView.context).apply {
                setText(getString(context, StringRes.attachFile))
                setStartIcon(
                    SNSMobileSDK.iconHandler.getIcon(context, SNSIconHandler.SNSCommonIcons.ATTACHMENT.imageName)
                )
                // Asks the owner to pick a file for this key; the result arrives later through
                // setIdDoc.
                setOnClickListener { onAddFile(key) }
            }
            fieldViews.containerLayout?.addView(addNewFile)
        }
    }

    override fun validate(): Boolean {
        // A required item with no id fails; an optional item always passes.
        val noInput = state.item.required == true && idDoc?.imageId == null
        // The error message is built with an empty value and shown in the hint view; it is cleared
        // once the item passes.
        fieldViews.hintView?.text = if (noInput) state.errorMessage(containerView.context, "") else null
        // Every row in the container gets the same step state.
        fieldViews.containerLayout?.forEach { view ->
            view.setStepState(if (noInput) SNSStepState.REJECTED else SNSStepState.INIT)
        }
        return !noInput
    }

    override val key: String?
        get() = state.item.key

    override fun applyAnswer(questionnaire: Questionnaire): Questionnaire {
        // Written even when the id is null, so an empty attachment is also stored.
        return setItemValue(questionnaire, state.sectionId, state.item.key, idDoc?.imageId)
    }

    override fun loadAnswer(questionnaire: Questionnaire) {
        val imageId = getItemValue(
            questionnaire,
            state.sectionId,
            state.item.key
        )
        // Stored before rendering, so validate and applyAnswer see the same id as the rows on
        // screen.
        idDoc?.imageId = imageId
        renderFiles(imageId)
    }

    fun clearFiles() {
        idDoc?.imageId = null
        renderFiles(null)
        onValuesChanged(state.item.key)
    }

    fun setIdDoc(idDoc: RemoteIdDoc?) {
        this.idDoc = idDoc
        renderFiles(idDoc?.imageId)
        // Reports the change after rendering, also when the new document or its id is null.
        onValuesChanged(state.item.key)
    }
}
