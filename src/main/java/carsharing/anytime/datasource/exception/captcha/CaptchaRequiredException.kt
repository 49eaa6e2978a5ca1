/*
 * Single shared Throwable instance, so it can be matched with is or ==.
 */
package carsharing.anytime.datasource.exception.captcha

object CaptchaRequiredException : Throwable()
