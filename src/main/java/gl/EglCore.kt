/*
 * Owns one EGL display, config and GLES 2 context, made in that order while the object is
 * constructed, and lets callers create window surfaces on them, make a surface current, time-stamp
 * and swap its frames, and tear everything down. A failure at any construction step throws, so an
 * existing instance has an initialised display and a context. Surfaces are destroyed one by one
 * with release(surface); release() unbinds this thread, destroys the context and terminates the
 * display, so it must come last.
 */
package gl

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * The EGL display and a GLES 2 context (RGBA8888, recordable) that app/egl's surfaces are made on
 * and made current with.
 */
class EglCore {

    private val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY).also {
        val version = IntArray(2)
        // The version array receives the major version at index 0 and the minor at index 1.
        if (it == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(it, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
    }

    /**
     * EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can take frames
     * from.
     */
    private val config: EGLConfig = run {
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // At most one matching config is asked for and the call's result is ignored, so no match
        // shows up as a null first slot and throws below.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0)
        configs[0] ?: throw RuntimeException("unable to find a RGBA8888 ES2 EGL config")
    }

    /**
     * The context shares no objects with another context, and its client version 2 matches the
     * config's ES2 bit.
     */
    private val context: EGLContext = EGL14.eglCreateContext(
        display, config, EGL14.EGL_NO_CONTEXT,
        intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
    ).also { GlUtil.checkEglError("eglCreateContext") }

    fun createWindowSurface(surface: Surface): EGLSurface = createWindowSurface(surface as Any)

    fun createWindowSurface(texture: SurfaceTexture): EGLSurface = createWindowSurface(texture as Any)

    /**
     * The EGL error check runs first, so a failed call throws with its EGL error code rather than
     * the null message.
     */
    private fun createWindowSurface(window: Any): EGLSurface =
        EGL14.eglCreateWindowSurface(display, config, window, intArrayOf(EGL14.EGL_NONE), 0)
            .also { GlUtil.checkEglError("eglCreateWindowSurface") }
            ?: throw RuntimeException("surface was null")

    fun query(surface: EGLSurface, what: Int): Int {
        val value = IntArray(1)
        // The result of the call is ignored, so a failed query returns 0.
        EGL14.eglQuerySurface(display, surface, what, value, 0)
        return value[0]
    }

    fun isCurrent(surface: EGLSurface): Boolean =
        context == EGL14.eglGetCurrentContext() &&
            surface == EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)

    fun makeCurrent(surface: EGLSurface) {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun release(surface: EGLSurface) {
        EGL14.eglDestroySurface(display, surface)
    }

    fun release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
    }

    /**
     * The time, in nanoseconds, applies to the frame that the next swapBuffers on this surface
     * sends.
     */
    fun setPresentationTime(surface: EGLSurface, nsecs: Long) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs)
    }

    fun swapBuffers(surface: EGLSurface): Boolean = EGL14.eglSwapBuffers(display, surface)

    private companion object {
        // The Android recordable attribute, which EGL14 has no constant for.
        const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
