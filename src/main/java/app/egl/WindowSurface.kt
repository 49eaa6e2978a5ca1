package app.egl

import android.graphics.SurfaceTexture
import android.view.Surface
import gl.EglCore

/**
 * EGL window surface.
 *
 * Call release() on the surface when done, preferably from a "finally" block.
 */
open class WindowSurface: SwappableSurface
{
	private var surface: Surface? = null
	// Only a Surface passed with releaseSurface true is released here; the SurfaceTexture
	// constructor never releases anything.
	private var releaseSurface = false

	constructor(egl: EglCore, surface: Surface, releaseSurface: Boolean): super(egl, egl.createWindowSurface(surface))
	{
		this.surface = surface
		this.releaseSurface = releaseSurface
	}

	constructor(egl: EglCore, texture: SurfaceTexture): super(egl, egl.createWindowSurface(texture))

	/**
	 * Releases any resources associated with the EGL surface (and, if configured to do so,
	 * with the Surface as well).
	 */
	override fun release()
	{
		// The EGL surface goes first, before the Surface it was created on.
		super.release()

		if (releaseSurface)
		{
			surface?.release()
			surface = null
		}
	}
}
