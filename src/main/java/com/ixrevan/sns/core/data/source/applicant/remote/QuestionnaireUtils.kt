/*
 * Reads and writes answers in a questionnaire's untyped sections map, where each group holds an
 * "items" map and each item holds a map with "value" and "values" keys. Readers cast each level
 * and return null at the first level that is missing or of the wrong type. setItemValue copies the
 * group, items and item maps, edits the copies and puts the new group back into sections. The
 * passed questionnaire is therefore changed in place and also returned.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

fun findMap(
    questionnaire: Questionnaire,
    groupId: String?
): Map<String, Any?>? {
    groupId ?: return null
    return questionnaire.sections?.get(groupId) as? Map<String, Any?>
}

fun getItemValue(
    questionnaire: Questionnaire,
    groupId: String?,
    itemId: String?
): String? {
    itemId ?: return null
    groupId ?: return null
    return findMap(
        questionnaire, groupId
    )?.let { it["items"] as? Map<String, Any?> }?.let { it[itemId] as? Map<String, Any?> }?.get("value") as? String
}

fun getItemValues(
    questionnaire: Questionnaire,
    groupId: String?,
    itemId: String?
): List<String>? {
    itemId ?: return null
    groupId ?: return null
    // Follows the same lookup path as getItemValue but ends at the "values" list.
    return (questionnaire.sections?.get(groupId) as? Map<String, Any?>)?.let {
        it["items"] as? Map<String, Any?>
    }?.let {
        it[itemId] as? Map<String, Any?>
    }?.get("values") as? List<String>
}

fun ensureExists(
    questionnaire: Questionnaire,
    groupId: String?
): Questionnaire {
    if (findMap(questionnaire, groupId) == null) {
        // A null itemId takes setItemValue's branch that stores the group with an empty items map.
        return setItemValue(questionnaire, groupId, null, null)
    }
    return questionnaire
}

fun setItemValue(
    questionnaire: Questionnaire,
    groupId: String?,
    itemId: String?,
    any: Any?,
): Questionnaire {
    groupId ?: return questionnaire
    val questionnaireGroup = (questionnaire.sections?.get(groupId) as? Map<String, Any?>)?.toMutableMap() ?: HashMap()

    if (itemId != null) {
        val items = (questionnaireGroup["items"] as? Map<String, Any?>)?.toMutableMap() ?: HashMap()
        val questionnaireItem = (items[itemId] as? Map<String, Any?>)?.toMutableMap() ?: HashMap()
        var value = questionnaireItem["value"] as? String
        var values = questionnaireItem["values"] as? List<String>
        // A String (or null) replaces the single value, a List (or null) replaces the values.
        if (any is String?) value = any
        if (any is List<*>?) {
            @Suppress("UNCHECKED_CAST")
            values = any as List<String>?
        }

        questionnaireItem["value"] = value
        questionnaireItem["values"] = values
        items[itemId] = questionnaireItem
        questionnaireGroup["items"] = items
    } else {
        // With no item id, the group's items are replaced by an empty map, dropping any existing
        // items.
        questionnaireGroup["items"] = mutableMapOf<String, Map<String, Any?>>()
    }

    if (questionnaire.sections == null)
        // Sections is created on the first write if it is still null.
        questionnaire.sections = mutableMapOf()

    questionnaire.sections?.put(groupId, questionnaireGroup)
    return questionnaire
}
