package app.egl

import gl.EglCore
import android.opengl.EGLSurface

/**
 * A pixel surface whose frames are published by swapping buffers.
 */
abstract class SwappableSurface(egl: EglCore, eglSurface: EGLSurface): PixelSurface(egl, eglSurface)
{
	/**
	 * Calls eglSwapBuffers.  Use this to "publish" the current frame.
	 *
	 * @return the swap result
	 */
	fun swapBuffers(): Boolean = egl.swapBuffers(eglSurface)
}
