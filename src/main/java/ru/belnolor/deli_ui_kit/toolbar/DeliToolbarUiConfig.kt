/*
 * Groups the optional styling for a toolbar: colors, icons, right-action text and kind, title
 * alignment and whether the back action is on.
 */
package ru.belnolor.deli_ui_kit.toolbar

/**
 * Every nullable field defaults to null, rightActionType defaults to NONE and both flags default
 * to false; as a data class, copy() can change single fields.
 */
data class DeliToolbarUiConfig(
    val bgColor: Int? = null,
    val titleTextColor: Int? = null,
    val subtitleTextColor: Int? = null,
    val actionLeftImageColor: Int? = null,
    val actionRightImageColor: Int? = null,
    val actionRightTextColor: Int? = null,
    val actionLeftIcon: Int? = null,
    val actionRightIcon: Int? = null,
    val actionImageBg: Int? = null,
    val actionRightText: String? = null,
    val rightActionType: DeliToolbarRightActionType = DeliToolbarRightActionType.NONE,
    val isTitleAlignLeft: Boolean = false,
    val isActionBackEnabled: Boolean = false
)
