package carsharing.anytime.utils

import android.os.SystemClock
import android.view.View

class DebouncedClickListener(
    private var intervalMillis: Int = 300,
    private val listener: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        // If the current time is less than the last click time plus the allowed interval,
        // this is considered a sudden click and will be ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return
        }
        // The time is recorded only for accepted clicks, so dropped clicks don't extend the
        // window.
        lastClickTime = SystemClock.elapsedRealtime()

        // Execute the provided click listener.
        listener(view)
    }
}
