/*
 * Singleton Throwable, so its stack trace is captured once, when the object initializes.
 */
package carsharing.anytime.datasource.exception.captcha

object CaptchaInvalidException : Throwable()
