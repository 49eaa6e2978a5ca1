package ru.belnolor.deli_ui_kit.phone_input.masked

/**
 * Thrown by [Mask] for a character inside [ ] other than 0, A or _.
 */
class FormatException : IllegalArgumentException("Wrong input mask expression")
