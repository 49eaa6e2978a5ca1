/*
 * Message-carrying data class, so instances with equal messages compare equal.
 */
package carsharing.anytime.datasource.exception.captcha

data class CaptchaExpiredException(override val message: String): Throwable()
