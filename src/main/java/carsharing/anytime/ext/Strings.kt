package carsharing.anytime.ext

/**
 * The text, or an empty string for null.
 */
fun String?.toStringOrEmpty(): String = this.orEmpty()
