// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
