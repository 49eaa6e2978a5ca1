/*
 * Message-carrying data class that extends Throwable directly, so catching Exception misses it.
 */
package carsharing.anytime.datasource.exception.captcha

data class CaptchaNotFoundException(override val message: String): Throwable()
