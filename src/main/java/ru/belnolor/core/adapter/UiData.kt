/*
 * Row model; the null diffCriteria default makes diffing compare by equals.
 */
package ru.belnolor.core.adapter

interface UiData {

  fun diffCriteria(): Any? = null

}
