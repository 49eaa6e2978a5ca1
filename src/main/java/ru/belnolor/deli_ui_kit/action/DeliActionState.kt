/*
 * Lists the three states of an action element: Sausage, Pill or Loading.
 */
package ru.belnolor.deli_ui_kit.action

sealed class DeliActionState {
    object Sausage : DeliActionState()
    object Pill : DeliActionState()
    object Loading : DeliActionState()
}
