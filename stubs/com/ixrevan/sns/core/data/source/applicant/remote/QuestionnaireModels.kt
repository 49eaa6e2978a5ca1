// Stand-in for the identity-verification SDK's questionnaire wire models of
// com.ixrevan.sns.core.data.source.applicant.remote that the tree's files of this package use but do
// not hold (its core module is not in the tree): the questionnaire item and its options, the
// answers, the field types, the condition operators and the identifier-code request.
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

data class Item(
    @SerializedName("id") val key: String,
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val description: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("required") val required: Boolean?,
    @SerializedName("rule") val rule: String?,
    @SerializedName("placeholder") val placeholder: String?,
    @SerializedName("options") val options: List<Option>? = null,
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readString(),
        parcel.readString(),
        parcel.readArrayList(Option::class.java.classLoader)?.filterIsInstance<Option>(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(type)
        parcel.writeValue(required)
        parcel.writeString(rule)
        parcel.writeString(placeholder)
        parcel.writeList(options)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item = Item(parcel)
        override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
    }
}

/** A choice of a select item: the value stored, the label shown. */
@Parcelize
data class Option(
    @SerializedName("value") val value: String?,
    @SerializedName("title") val label: String?,
) : Parcelable {
    override fun toString() = label.orEmpty()
}

/** The answers: section id to {"items": {item id to {"value": .., "values": [..]}}}. */
data class Questionnaire(
    @SerializedName("id") val id: String?,
    @SerializedName("sections") var sections: MutableMap<String, Any?>?,
)

data class QuestionnaireResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("sections") val sections: List<Section>?,
    @SerializedName("questionnaires") val questionnaires: List<Questionnaire>?,
)

data class QuestionnaireSubmitModel(
    @SerializedName("id") val id: String?,
    @SerializedName("questionnaires") val questionnaires: List<Questionnaire>,
)

enum class FieldTypeEnum { text, textArea, date, dateTime, bool, select, selectDropdown, multiSelect, phone, email, country, fileAttachment, fileAttachments }

enum class Logic(val rawValue: String) { OR("||"), AND("&&") }

data class RequestCode(
    @SerializedName("identifierType") val identifierType: String,
    @SerializedName("identifier") val identifier: String,
)
