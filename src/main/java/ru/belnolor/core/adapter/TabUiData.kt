/*
 * UiData that also exposes a name string.
 */
package ru.belnolor.core.adapter

interface TabUiData : UiData {
  val name: String
}
