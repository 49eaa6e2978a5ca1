/*
 * Lists the status bar styles that screens can request.
 */
package carsharing.anytime.presentation.entities

enum class TypeStatusBar {
    LIGHT, DARK, NULL, WHITE;
}
