/*
 * Wraps one EGL surface handle and routes current-state checks, size queries, presentation
 * timestamps and release through the shared EglCore.
 */
package app.egl

import gl.EglCore
import android.opengl.EGL14
import android.opengl.EGLSurface

open class EglSurface(val egl: EglCore, eglSurface: EGLSurface)
{
	var eglSurface = eglSurface
		private set

	private var width = -1
	private var height = -1

	val isCurrent: Boolean get() = egl.isCurrent(eglSurface)

	val currentWidth get() = width.takeIf { it >= 0 } ?: egl.query(eglSurface, EGL14.EGL_WIDTH)
	val currentHeight get() = height.takeIf { it >= 0 } ?: egl.query(eglSurface, EGL14.EGL_HEIGHT)

	fun makeCurrent() = egl.makeCurrent(eglSurface)

	open fun release()
	{
		egl.release(eglSurface)

		// Clears the handle after release, so later calls pass EGL_NO_SURFACE instead of the freed
		// surface.
		eglSurface = EGL14.EGL_NO_SURFACE
		width = -1; height = -1
	}

	fun setPresentationTime(nsecs: Long) = egl.setPresentationTime(eglSurface, nsecs)
}
