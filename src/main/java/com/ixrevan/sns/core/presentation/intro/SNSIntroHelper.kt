/*
 * Builds the views and action text of an intro screen from localized strings looked up by key.
 * buildKey makes each key from step, scene, a Label and the optional document type. resolveText
 * tries the document-type key first, then the step key, then a defaults key. Each create method
 * turns a label that resolves to non-empty text into a view and returns null otherwise, and
 * getViews gathers them in a fixed order. Icons come from the SDK's drawable provider, using the
 * resolved image label as the name.
 */
package com.ixrevan.sns.core.presentation.intro

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.getFirstNotEmptyText
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.widget.SNSH1TextView
import com.ixrevan.sns.core.widget.SNSIntroItemView
import com.ixrevan.sns.core.widget.SNSIntroLivenessItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView
import com.ixrevan.sns.core.widget.SNSViewStateUtils

internal class SNSIntroHelper(
    private val context: Context,
    private val step: String,
    private val scene: String,
    private val idDocType: String?
) {

    companion object {

        /**
         * The constant names are written into resource keys through label.name, so renaming one
         * changes which strings are found.
         */
        enum class Label {
            title, subtitle,
            header, text,
            doHeader, doText,
            dontHeader, dontText,
            action_continue,
            image, doImage, dontImage
        }

        private fun buildKey(step: String,
            scene: String,
            label: Label,
            idDocType: String): String {
            val prefix = "sns_step_${step}_${scene}_instructions_${label.name}"

            // For step "ID", scene "data", Label.title and type "T" the result is
            // sns_step_ID_data_instructions_title::T; an empty type drops the :: suffix.
            return "$prefix${if (idDocType.isNotEmpty()) "::${idDocType}" else ""}"
        }

        /**
         * Value holder compared by all five fields; equals and hashCode use the same fields, so
         * equal instances hash alike and behave correctly as map keys.
         */
        class Instructions(
            val isAvailable: Boolean,
            val step: String,
            val scene: String,
            val idDocType: String?,
            val isCancelOnBackPressed: Boolean
        ) {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Instructions) return false

                if (isAvailable != other.isAvailable) return false
                if (step != other.step) return false
                if (scene != other.scene) return false
                if (idDocType != other.idDocType) return false
                if (isCancelOnBackPressed != other.isCancelOnBackPressed) return false

                return true
            }

            override fun hashCode(): Int {
                var result = if (isAvailable) 1 else 0
                result = 31 * result + step.hashCode()
                result = 31 * result + scene.hashCode()
                result = 31 * result + (idDocType?.hashCode() ?: 0)
                result = 31 * result + (if (isCancelOnBackPressed) 1 else 0)
                return result
            }

            override fun toString(): String {
                return "Instructions(available=$isAvailable, step=$step, scene=$scene, idDocType=$idDocType, cancelOnBackPressed=$isCancelOnBackPressed)"
            }
        }

        /**
         * sceneName keeps each scene's string spelled and cased as shown, which differs from the
         * constant names.
         */
        internal enum class IntroScene(val sceneName: String) {
            FACESCAN("facescan"),
            VIDEOSELFIE("videoSelfie"),
            PHOTOSELFIE("photoSelfie"),
            SCAN_FRONTSIDE("scan_frontSide"),
            SCAN_BACKSIDE("scan_backSide"),
            DATA("data"),
            CONFIRMATION("confirmation"),
            QUESTIONNAIRE("questionnaire")
        }
    }

    // Looks the label up for the document type first, then for the step, then in the defaults.
    private fun resolveText(label: Label): CharSequence {
        // A null idDocType yields the same key as local, so the first lookup just repeats the
        // second.
        val key = buildKey(step, scene, label, idDocType ?: "")
        val local = buildKey(step, scene, label, "")
        val defaults = buildKey("defaults", scene, label, "")
        return getFirstNotEmptyText(context, key, local, defaults)
    }

    /**
     * Returns null when doHeader is empty; otherwise the item gets doText as subtitle, the doImage
     * icon and the APPROVED state.
     */
    private fun createApprovedItem() = resolveText(Label.doHeader)
        .takeIf { it.isNotEmpty() }
        ?.let { header ->
            SNSIntroItemView(context).apply {
                setTitle(header.toString().toSpanned(context))
                setSubtitle(resolveText(Label.doText).toString().toSpanned(context))
                setIconStart(createDoIcon())
                SNSViewStateUtils.setState(this, SNSStepState.APPROVED)
            }
        }

    /**
     * Mirrors createApprovedItem with the dont labels and the REJECTED state.
     */
    private fun createRejectedItem() = resolveText(Label.dontHeader)
        .takeIf { it.isNotEmpty() }
        ?.let { header ->
            SNSIntroItemView(context).apply {
                setTitle(header.toString().toSpanned(context))
                setSubtitle(resolveText(Label.dontText).toString().toSpanned(context))
                setIconStart(createDontIcon())
                SNSViewStateUtils.setState(this, SNSStepState.REJECTED)
            }
        }

    // Only shown when there are no do/don't items.
    private fun createLivenessItem() = resolveText(Label.header)
        .takeIf {
            // Each check resolves its label again, so one call may run three lookup chains before
            // the item is built.
            it.isNotEmpty() &&
                    resolveText(Label.doHeader).isEmpty() &&
                    resolveText(Label.dontHeader).isEmpty()
        }
        ?.let { header ->
            SNSIntroLivenessItemView(context).apply {
                setTitle(header.toString().toSpanned(context))
                setSubtitle(resolveText(Label.text).toString().toSpanned(context))
                setIconStart(createImageIcon())
            }
        }

    /**
     * The resolved text is passed as the drawable name; what an empty name yields depends on the
     * provider.
     */
    private fun createDoIcon(): Drawable? {
        return SNSMobileSDK.instance.getDrawableProvider().getDrawable(context, resolveText(Label.doImage).toString())
    }

    private fun createDontIcon(): Drawable? {
        return SNSMobileSDK.instance.getDrawableProvider().getDrawable(context, resolveText(Label.dontImage).toString())
    }

    private fun createImageIcon(): Drawable? {
        return SNSMobileSDK.instance.getDrawableProvider().getDrawable(context, resolveText(Label.image).toString())
    }

    private fun createSubtitleView(): View?  {
        return resolveText(Label.subtitle)
            .takeIf {
                it.isNotEmpty()
            }?.let { subtitle ->
                (SNSSubtitle2TextView(context) as TextView).apply {
                    gravity = Gravity.CENTER
                    text = subtitle.toString().toSpanned(context)

                    // The subtitle gets bottom padding as well, while the title only gets side
                    // padding.
                    val padding = context.resources.getDimensionPixelSize(R.dimen.sns_intro_padding)
                    setPadding(padding, 0, padding, padding)
                }
            }
    }

    private fun createTitleView(): View? {
        return resolveText(Label.title)
            .takeIf {
                it.isNotEmpty()
            }?.let { title ->
                (SNSH1TextView(context) as TextView).apply {
                    gravity = Gravity.CENTER
                    text = title.toString().toSpanned(context)

                    val padding = context.resources.getDimensionPixelSize(R.dimen.sns_intro_padding)
                    setPadding(padding, 0, padding, 0)
                }
            }
    }

    /**
     * Never null; built even when the resolved text is empty, unlike the view builders, which
     * return null.
     */
    fun getActionText(): Spanned {
        return resolveText(Label.action_continue).toString().toSpanned(context)
    }

    /**
     * Entries are null for any part whose label resolved empty, so callers must skip nulls; the
     * list order is title, subtitle, liveness, do, don't.
     */
    fun getViews(): List<View?> = listOf(
        createTitleView(),
        createSubtitleView(),
        createLivenessItem(),
        createApprovedItem(),
        createRejectedItem()
    )

    /**
     * True whenever an intro config is set on the SDK, even if no title resolves; otherwise a
     * non-empty title decides.
     */
    fun isAvailable(): Boolean {
        return SNSMobileSDK.instance.introConfig != null ||
                resolveText(Label.title).isNotEmpty()
    }

}
