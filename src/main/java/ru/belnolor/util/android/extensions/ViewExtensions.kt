/*
 * Small Android view helpers for resource lookup, visibility toggling, clickable text,
 * RecyclerView setup, translation animations, layout callbacks, window-inset padding and outlines.
 * Most helpers set state on the receiver directly; the layout and inset ones register listeners
 * that either remove themselves after one call or stay attached for the view's lifetime. Several
 * check whether the view is already laid out and has no pending layout request: if so they call
 * back at once, otherwise they wait for the next layout pass. Outline and status-bar helpers
 * branch on isAbove21() and isAbove23().
 */
package ru.belnolor.util.android.extensions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.TypedArray
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * get view drawable from context [ContextCompat.getDrawable] or get [ColorDrawable]
 */
fun View.getDrawable(@DrawableRes @ColorRes resource: Int): Drawable {
  // If no drawable is found, a transparent ColorDrawable is returned so callers never get null.
  return ContextCompat.getDrawable(context, resource) ?: ColorDrawable(0)
}

fun View.getDimen(@DimenRes resource: Int): Int {
  // getDimensionPixelSize rounds the dimension to whole pixels, so getDimenF returns an integral
  // float, not the exact dimension.
  return resources.getDimensionPixelSize(resource)
}

fun View.getDimenF(@DimenRes resource: Int): Float {
  return getDimen(resource).toFloat()
}

fun View.gone() {
  visibility = GONE
}

fun View.isGone(): Boolean = visibility == GONE

fun View.goneIf(isGone: Boolean) {
  visibility = if (isGone) GONE else VISIBLE
}

fun View.visible() {
  visibility = VISIBLE
}

fun View.isVisible(): Boolean = visibility == VISIBLE

fun View.visibleIf(isVisible: Boolean) {
  visibility = if (isVisible) VISIBLE else GONE
}

/**
 * Delegate whose getter reads VISIBLE and whose setter toggles between VISIBLE and GONE, then
 * notifies onValueSet with the view and the new value.
 */
fun View.visibleValue(onValueSet: (view: View, isVisible: Boolean) -> Unit = { _, _ -> }) = object : ReadWriteProperty<Any, Boolean> {
  override fun getValue(thisRef: Any, property: KProperty<*>): Boolean = isVisible()
  override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
    this@visibleValue.visibleIf(value)
    onValueSet(this@visibleValue, value)
  }
}

fun View.invisible() {
  visibility = INVISIBLE
}

fun View.invisibleIf(isInvisible: Boolean) {
  visibility = if (isInvisible) INVISIBLE else VISIBLE
}

/**
 * Setting true makes the view VISIBLE and false makes it INVISIBLE, because the value is negated
 * before invisibleIf; the getter reports whether the view is VISIBLE, and onValueSet receives the
 * value as it was set.
 */
fun View.invisibleValue(onValueSet: (view: View, isInvisible: Boolean) -> Unit = { _, _ -> }) = object : ReadWriteProperty<Any, Boolean> {
  override fun getValue(thisRef: Any, property: KProperty<*>): Boolean = isVisible()
  override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
    this@invisibleValue.invisibleIf(!value)
    onValueSet(this@invisibleValue, value)
  }
}

/**
 * Integer division, so an odd size rounds down, e.g. a height of 101 gives 50.
 */
fun View.centerHeight(): Int = height / 2
fun View.centerWidth(): Int = width / 2

val View.topOnScreen
  get() =
    IntArray(2).let {
      // getLocationOnScreen fills [x, y], so index 1 is the top edge in screen coordinates.
      getLocationOnScreen(it)
      it[1]
    }

fun ViewGroup.childs(): List<View> {
  val count = childCount
  return ArrayList<View>().apply {
    repeat(count) {
      add(getChildAt(it))
    }
  }
}

/**
 * The clickable range is the last underlineText.length characters of fullText, so underlineText is
 * expected to be its suffix; e.g. "Read terms" with "terms" spans 5 to 10. With the default, the
 * whole text is clickable.
 */
fun TextView.createDisclaimer(fullText: String,
                                      underlineText: String = fullText,
                                      onDisclaimerClick: () -> Unit = {},
                                      @ColorRes underLineColor: Int) {
    SpannableString(fullText).apply {
      val startPosition = fullText.length - underlineText.length
      val endPosition = fullText.length
      val spanModeFlag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      var clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
          onDisclaimerClick()
        }

        override fun updateDrawState(ds: TextPaint) {
          // The base ClickableSpan draw state applies link styling with an underline; only the
          // color is then replaced from the given color resource.
          super.updateDrawState(ds)
          ds.color = context.compatColor(underLineColor)
        }
      }
      setSpan(clickableSpan, startPosition, endPosition, spanModeFlag)
      // LinkMovementMethod is needed for the TextView to deliver taps to the ClickableSpan.
      movementMethod = LinkMovementMethod.getInstance()
      // Inside apply, this is the SpannableString, so the span-bearing string becomes the
      // TextView's text.
      text = this
    }
}

fun RecyclerView.disableAnimations(): RecyclerView {
  itemAnimator = null
  return this
}

fun RecyclerView.disableChangeAnimations(): RecyclerView {
  (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
  return this
}

fun ViewGroup.inflate(@LayoutRes layout: Int) {
  // Inflates the layout and attaches it to this group.
  View.inflate(context, layout, this)
}

fun animateVerticalTranslation(items: List<View>,
                               isVisible: Boolean,
                               duration: Long,
                               interpolator: Interpolator,
                               isGoesUp: Boolean,
                               heightSource: View? = null,
                               extra: Int = 0,
                               onEnd: () -> Unit = {}) {
  val animationToPerform = AnimatorSet()
  val animations = items.map {
    it.clearAnimation()
    // Travel distance is the height of heightSource when given, otherwise each item's own height,
    // plus extra; e.g. height 200 and extra 16 give 216.
    val end = (heightSource?.height ?: it.height).toFloat() + extra
    // With heightSource, every item starts from that view's translation, so they move in step.
    val yFrom = heightSource?.translationY ?: it.translationY
    // Showing always returns to 0; hiding moves to -end when isGoesUp is false and to +end when
    // true.
    val yTo = when {
      isVisible -> 0f
      !isGoesUp -> -end
      else -> end
    }
    ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, yFrom, yTo)
  }

  animationToPerform.run {
    playTogether(animations)
    setDuration(duration)
    setInterpolator(interpolator)
    addListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) {
      }

      override fun onAnimationEnd(animation: Animator?) {
        // onEnd also runs after a cancel, since the AnimatorSet calls onAnimationEnd after
        // onAnimationCancel.
        onEnd()
      }

      override fun onAnimationCancel(animation: Animator?) {
      }

      override fun onAnimationStart(animation: Animator?) {
      }

    })
    start()
  }
}

fun listenVerticalScroll(view: RecyclerView, scroll: (dy: Int, overallDy: Int) -> Unit) {
  // Sum of dy since the listener was added, not the list's true offset; e.g. dy 30 then -10 report
  // totals 30 and 20.
  var total = 0
  view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      super.onScrolled(recyclerView, dx, dy)
      total += dy
      scroll(dy, total)
    }
  })
}

fun doOnNextLayout(view: View, action: (view: View) -> Unit) = view.addOnLayoutChangeListener(
    object : View.OnLayoutChangeListener {
      override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removes itself first so the action runs on exactly one layout pass.
        v!!.removeOnLayoutChangeListener(this)
        action(v)
      }
    })

/**
 * Runs the action now if the view is already laid out, then on every layout; the listener is
 * returned so the caller can remove it.
 */
inline fun doOnEachLayout(view: View, crossinline action: (view: View) -> Unit) = object : View.OnLayoutChangeListener {
  override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
    action(view)
  }
}.also { listener ->
  if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
    action(view)
  }
  view.addOnLayoutChangeListener(listener)
}

/**
 * One-shot variant: runs immediately when laid out, otherwise once on the next layout.
 */
inline fun View.doOnLayout(crossinline action: (view: View) -> Unit) {
  if (ViewCompat.isLaidOut(this) && !this.isLayoutRequested) {
    action(this)
  } else {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.removeOnLayoutChangeListener(this)
        action(view)
      }
    })
  }
}

/**
 * Reports the current height if already laid out, then every height change on later layouts
 */
fun View.onHeightChange(block: (height: Int) -> Unit) {
  // Starts at 0, so a first layout that yields height 0 is not reported.
  var height = 0
  if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
    height = this.height
    block(this.height)
  }
  addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
    val newHeight = view.height
    // Reports only real changes; layout passes that keep the same height are ignored.
    if (newHeight != height) {
      height = newHeight
      block(newHeight)
    }
  }
}

fun View.onWidthChange(block: (width: Int) -> Unit) {
  var width = 0
  if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
    width = this.width
    block(this.width)
  }
  addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
    val newWidth = view.width
    if (newWidth != width) {
      width = newWidth
      block(newWidth)
    }
  }
}

fun View.onAttrs(attrs: AttributeSet?, arrayId: IntArray, defStyleAttr: Int = 0, defStyleRes: Int = 0, block: TypedArray.(attrs: TypedArray) -> Unit) {
  val attributes = context.obtainStyledAttributes(attrs, arrayId, defStyleAttr, defStyleRes)
  // The TypedArray is recycled right after block, so block must not keep a reference to it.
  attributes.block(attributes)
  attributes.recycle()
}

fun setPaddingAccordingNavigationBarHeight(view: ViewGroup) =
    view.setOnApplyWindowInsetsListener { v, insets ->
      view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
      insets
    }.also { view.requestApplyInsets() }

fun setPaddingAccordingStatusBarSize(view: View, toWhom: View? = null) {
  val who = toWhom ?: view
  who.setOnApplyWindowInsetsListener { _, insets ->
    view.setPadding(view.paddingLeft, view.paddingTop + insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
    who.setOnApplyWindowInsetsListener(null) // it make listener called only first time
    insets
  }
  // Triggers an insets dispatch so the listener fires even if insets were already applied.
  ViewCompat.requestApplyInsets(who)
}

fun requestStatusBarSize(view: View, setProps: (statusBarHeight: Int) -> Unit) {
  view.setOnApplyWindowInsetsListener { v, insets ->
    setProps(insets.systemWindowInsetTop)
    // One-shot: later inset changes are not reported.
    view.setOnApplyWindowInsetsListener(null)
    insets
  }
  ViewCompat.requestApplyInsets(view)
}

/**
 * if API less then LOLLIPOP then nothing happens
 * [View.setOutlineProvider]
 */
fun setOutlineAlpha(view: View, alpha: Float) {
  if (isAbove21()) {
    view.outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        val background = view.background
        // Uses the background's outline when there is a background, otherwise the view's full
        // bounds.
        background?.let { it.getOutline(outline) } ?: run { outline.setRect(0, 0, view.width, view.height) }
        outline.alpha = alpha
      }
    }
  }
}

fun View.setDeliOutline() = setOutlineAlpha(this, 0.3f)
fun setDeliOutlineLight(view: View) = setOutlineAlpha(view, 0.1f)

fun setOutlineTopRounded(view: View, @DimenRes radiusRes: Int) {
  if (isAbove21()) {
    val cornerRadius = view.resources.getDimensionPixelOffset(radiusRes)
    view.outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        // The rect extends cornerRadius below the view, so with clipping only the top corners look
        // rounded; e.g. radius 16 and height 100 give a rect from 0 to 116.
        outline.setRoundRect(0, 0, view.width, view.height + cornerRadius, cornerRadius.toFloat())
      }
    }
    view.clipToOutline = true
  }
}

fun Fragment.onStatusBarHeight(block: (height: Int) -> Unit) {
  // Does nothing if the fragment has no activity.
  val decorView = (activity ?: return).window.decorView
  if (isAbove23()) {
    if (ViewCompat.isLaidOut(decorView) && !decorView.isLayoutRequested) {
      // The result is dropped unless the fragment is visible at that moment.
      if (isVisible) {
        // Stable insets report the status bar height even if it is currently hidden.
        block(decorView.rootWindowInsets.stableInsetTop)
      }
    } else {
      decorView.addOnLayoutChangeListener(
          object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                        oldTop: Int, oldRight: Int, oldBottom: Int) {
              v.removeOnLayoutChangeListener(this)
              if (isVisible) {
                block(v.rootWindowInsets.stableInsetTop)
              }
            }
          })
    }
  } else {
    // Older path: the platform's status_bar_height dimension is used when found; an id of 0 means
    // it is absent.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (resourceId != 0) {
      resources.getDimensionPixelSize(resourceId)
    } else {
      val frame = Rect()
      decorView.getWindowVisibleDisplayFrame(frame)
      // Fallback: the top of the visible display frame.
      frame.top
    }
    block(statusBarHeight)
  }
}

fun Activity.onStatusBarHeight(block: (height: Int) -> Unit) {
  if (isAbove23()) {
    val decorView = window.decorView
    if (ViewCompat.isLaidOut(decorView) && !decorView.isLayoutRequested) {
      // Skips the callback if the activity is finishing, both now and on the deferred layout.
      if (!isFinishing) {
        block(decorView.rootWindowInsets.stableInsetTop)
      }
    } else {
      decorView.addOnLayoutChangeListener(
          object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                        oldTop: Int, oldRight: Int, oldBottom: Int) {
              v.removeOnLayoutChangeListener(this)
              if (!isFinishing) {
                block(v.rootWindowInsets.stableInsetTop)
              }
            }
          })
    }
  } else {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (resourceId != 0) {
      resources.getDimensionPixelSize(resourceId)
    } else {
      val frame = Rect()
      window.decorView.getWindowVisibleDisplayFrame(frame)
      frame.top
    }
    block(statusBarHeight)
  }
}
