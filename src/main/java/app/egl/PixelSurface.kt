package app.egl

import android.graphics.Bitmap
import android.opengl.GLES20
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import gl.EglCore
import gl.GlUtil
import android.opengl.EGLSurface

abstract class PixelSurface(egl: EglCore, eglSurface: EGLSurface): EglSurface(egl, eglSurface)
{
	/**
	 * Reads the pixels of the EGL surface and writes them, compressed, to a stream.
	 * Expects that this surface is current.
	 *
	 * @param stream The stream to write the image to
	 */
	fun compressTo(stream: OutputStream, compressFormat: Bitmap.CompressFormat)
	{
		// glReadPixels reads whatever surface is current, so any other surface would yield wrong
		// pixels.
		if (!isCurrent)
			throw RuntimeException("Expected EGL context/surface is not current")

		val width = currentWidth
		val height = currentHeight

		// Four bytes per RGBA pixel, e.g. 100x50 needs 20,000 bytes.
		val buf = ByteBuffer.allocateDirect(width * height * 4).apply {
			order(ByteOrder.LITTLE_ENDIAN)

			val pixelFormat = GLES20.GL_RGBA
			val pixelType = GLES20.GL_UNSIGNED_BYTE
			GLES20.glReadPixels(0, 0, width, height, pixelFormat, pixelType, this)

			GlUtil.checkGlError("glReadPixels")
			// copyPixelsFromBuffer reads from the buffer position, so reset it to zero.
			rewind()
		}

		val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
			it.copyPixelsFromBuffer(buf)
		}

		// Quality 90; lossless formats such as PNG ignore it.
		bmp.compress(compressFormat, 90, stream)
		bmp.recycle()
	}

	fun compressToBytes(compressFormat: Bitmap.CompressFormat) =
		ByteArrayOutputStream().use { compressTo(it, compressFormat); it.toByteArray() }

	companion object
	{
	}
}
