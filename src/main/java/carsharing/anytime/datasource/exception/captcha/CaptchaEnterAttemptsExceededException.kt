/*
 * Carries remainingSeconds and extends Throwable directly, so catching Exception misses it.
 */
package carsharing.anytime.datasource.exception.captcha

data class CaptchaEnterAttemptsExceededException(val remainingSeconds: Long): Throwable()
