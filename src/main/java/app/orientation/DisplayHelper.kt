package app.orientation

import android.content.Context
import android.view.Display
import android.view.WindowManager

object DisplayHelper {

    /** The display the app's windows are shown on. */
    fun getDisplay(context: Context): Display =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
}
