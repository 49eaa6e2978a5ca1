/*
 * Drives a captcha screen. It fetches captcha images, submits entered codes and publishes each
 * result as a one-shot event through the LiveData fields. Every reload (first start, retry,
 * rejected code) only emits on loadSignal. That pipeline shows loading, fetches the image and
 * keeps running after failures. A rejected code is reported on invalidSignal, which requests a new
 * captcha after a one-second pause. When the server reports that attempts are used up, a countdown
 * blocks input until it ends. initialize must run before the other methods, and onCleared disposes
 * every subscription.
 */
package carsharing.anytime.presentation.auth.captcha

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.auth.Captcha
import carsharing.anytime.datasource.exception.DataError
import carsharing.anytime.datasource.exception.captcha.CaptchaEnterAttemptsExceededException
import carsharing.anytime.datasource.exception.captcha.CaptchaExpiredException
import carsharing.anytime.datasource.exception.captcha.CaptchaInvalidException
import carsharing.anytime.datasource.exception.captcha.CaptchaNotFoundException
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.presentation.entities.ViewState
import carsharing.anytime.utils.Event
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import app.repository.AuthRemoteSource
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import io.reactivex.Observable

class CaptchaViewModel(
  private val api: AuthRemoteSource,
  private val resources: ResourceProvider
) : ViewModel() {

  val viewState = MutableLiveData<ViewState>()
  val captchaImage = MutableLiveData<Event<String>>()
  val remainingSeconds = MutableLiveData<Event<Long>>()
  val imageLoaded = MutableLiveData<Event<Unit>>()
  val captchaIdData = MutableLiveData<Event<String>>()
  val invalidCodeFlag = MutableLiveData<Event<Boolean>>()
  val errorMessage = MutableLiveData<Event<String>>()
  val completeEvent = MutableLiveData<Event<Unit>>()

  private val invalidSignal = PublishSubject.create<Unit>()
  /**
   * True while a countdown runs; the public entry points return early while it is set.
   */
  private var attemptsLocked = false

  private var timerDisposable: Disposable? = null
  private var captchaDisposable: Disposable? = null
  private var refreshDisposable: Disposable? = null
  private val verifyDisposables = CompositeDisposable()
  private var captchaId: String = ""
  private var code: String = ""

  private val loadSignal = PublishSubject.create<Unit>()

  /**
   * Order matters: both PublishSubject pipelines must be subscribed before requestCaptcha emits,
   * because a PublishSubject drops items sent while it has no subscriber.
   */
  fun initialize(c: String) {
    captchaId = c
    scheduleRefresh()
    loadCaptcha()
    requestCaptcha()
  }

  /**
   * The code is stored even while locked, so submitCode can use it after the countdown; only
   * resetting the invalid flag is suppressed.
   */
  fun onCodeChanged(d: String) {
    code = d
    if (attemptsLocked) return
    invalidCodeFlag.setValue(Event(false))
  }

  fun onRetry() {
    if (attemptsLocked) return
    requestCaptcha()
  }

  fun verifyCode(code: String) {
    if (attemptsLocked) return
    verifyDisposables.add(api.submitCaptcha(captchaId, code)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { viewState.setValue(ViewState.LoadingState) }
      .doFinally { viewState.setValue(ViewState.NormalState) }
      .subscribe({
        // On success the view model only hands the captcha id on; observers of captchaIdData
        // decide what follows.
        captchaIdData.setValue(Event(captchaId))
      }, { error ->
        when (error) {
          is CaptchaInvalidException -> {
            invalidCodeFlag.setValue(Event(true))
            // Debounced in scheduleRefresh, so several rejections within one second cause a single
            // reload.
            invalidSignal.onNext(Unit)
          }
          is CaptchaExpiredException, is CaptchaNotFoundException ->
            errorMessage.setValue(Event(error.message ?: ""))
          is CaptchaEnterAttemptsExceededException -> startCountdown(error.remainingSeconds)
          is DataError -> errorMessage.setValue(Event(error.message))
          else -> errorMessage.setValue(Event(resources.getString(R.string.connection_error)))
        }
      }))
  }

  fun submitCode() {
    // Only codes of exactly four characters are sent; any other length is ignored without
    // feedback.
    if (attemptsLocked || code.length != 4) return
    verifyCode(code)
  }

  override fun onCleared() {
    super.onCleared()
    timerDisposable?.dispose()
    captchaDisposable?.dispose()
    refreshDisposable?.dispose()
    verifyDisposables.dispose()
  }

  // A rejected code triggers a new captcha request
  private fun scheduleRefresh() {
    refreshDisposable?.dispose()
    // debounce emits on the computation thread, so requestCaptcha runs there; loadCaptcha moves
    // the work back to the main thread.
    refreshDisposable = invalidSignal.debounce(1, TimeUnit.SECONDS, Schedulers.computation())
      .subscribe({ requestCaptcha() }, {})
  }

  private fun loadCaptcha() {
    captchaDisposable?.dispose()
    // switchMapSingle drops the result of a fetch still in flight when a new signal arrives. retry
    // resubscribes after an error, so later signals still load; fetchCaptcha has already reported
    // the error by then.
    captchaDisposable = loadSignal.observeOn(AndroidSchedulers.mainThread())
      .doOnNext {
        viewState.setValue(ViewState.LoadingState)
        invalidCodeFlag.setValue(Event(false))
        completeEvent.setValue(Event(Unit))
      }
      .switchMapSingle { fetchCaptcha() }
      .retry()
      .subscribe()
  }

  private fun fetchCaptcha() = api.requestCaptcha(captchaId)
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .doOnTerminate {
      viewState.setValue(ViewState.NormalState)
    }
    .doOnSuccess { resp ->
      (resp.body() as BaseResponse<Captcha>?)
        ?.data?.image?.let {
          captchaImage.setValue(Event(it))
        }
      // Sent on every successful response, even when the body carries no image.
      imageLoaded.setValue(Event(Unit))
    }
    .doOnError { error ->
      when (error) {
        is CaptchaEnterAttemptsExceededException -> startCountdown(error.remainingSeconds)
        is DataError -> errorMessage.setValue(Event(error.message))
        else -> errorMessage.setValue(Event(resources.getString(R.string.connection_error)))
      }
    }

  private fun startCountdown(seconds: Long) {
    timerDisposable?.dispose()
    attemptsLocked = true
    // Ticks start at zero. With seconds = 3, ticks 0 to 2 emit 3, 2 and 1, and tick 3 ends the
    // lock; zero or negative seconds unlock at once on tick 0.
    timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.computation())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { tick ->
        val remaining = seconds - tick
        if (remaining > 0 && tick <= seconds) {
          remainingSeconds.setValue(Event(remaining))
        } else {
          imageLoaded.setValue(Event(Unit))
          timerDisposable?.dispose()
          attemptsLocked = false
        }
      }
  }

  private fun requestCaptcha() {
    // Can be called from the computation thread through scheduleRefresh; observeOn in loadCaptcha
    // handles the thread switch.
    loadSignal.onNext(Unit)
  }
}
