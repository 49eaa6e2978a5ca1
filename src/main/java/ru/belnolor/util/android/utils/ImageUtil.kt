/*
 * Shrinks image files to fit a requested box and writes bitmaps to files. compressImage creates
 * the destination folders and calls decodeSampledBitmapFromFile. That function reads the image
 * bounds, picks a target size that keeps the aspect ratio, and decodes with the power-of-two
 * subsampling from calculateInSampleSize. It then redraws the result onto a bitmap of exactly the
 * target size and rotates it by the EXIF orientation, and compressImage compresses that into the
 * destination file. decodeCaptchaImage and writeBitmapToFile are standalone helpers for Base64 PNG
 * strings and for saving a bitmap.
 */
package ru.belnolor.util.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtil {

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (imageHeight, imageWidth) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Starts at 2 once either side exceeds the request, then doubles while both halved sides
        // divided by it stay at least the requested size. Example: 4000x3000 for 1000x750 gives
        // halves 2000x1500, which pass at 2 and fail at 4, so the result is 4.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            inSampleSize = 2
            val halfHeight = imageHeight / 2
            val halfWidth = imageWidth / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    @Throws(IOException::class)
    private fun decodeSampledBitmapFromFile(
        imageFile: File,
        reqWidth: Float,
        reqHeight: Float
    ): Bitmap? {
        BitmapFactory.Options().run {
            // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and
            // allocates no pixels.
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFile.absolutePath, this)

            val (imageHeight, imageWidth) = run { outHeight to outWidth }
            val widthF = imageWidth.toFloat()
            val heightF = imageHeight.toFloat()
            val imageAspectRatioL: Float = widthF / heightF
            val requiredAspectRatio: Float = reqWidth / reqHeight
            var photoWidth: Int = outWidth
            var photoHeight: Int = outHeight

            // Sizes change only when the image exceeds the box, and the result fits inside it with
            // the aspect ratio kept. Example: 4000x3000 into 1000x1000 has a ratio of 1.33, which
            // is above 1, so the result is 1000x750. A 3000x4000 image gives 750x1000.
            if (heightF > reqHeight || widthF > reqWidth) {
                photoHeight = when {
                    imageAspectRatioL < requiredAspectRatio -> {
                        photoWidth = (reqHeight / heightF * widthF).toInt()
                        reqHeight.toInt()
                    }
                    imageAspectRatioL > requiredAspectRatio -> {
                        photoWidth = reqWidth.toInt()
                        ((reqWidth / widthF) * heightF).toInt()
                    }
                    else -> {
                        photoWidth = reqWidth.toInt()
                        reqHeight.toInt()
                    }
                }
            }

            // The sample size is computed against the target size, so the decoded bitmap is close
            // to that size before the exact redraw.
            inSampleSize = calculateInSampleSize(this, photoWidth, photoHeight)

            inJustDecodeBounds = false
            // Gives the decoder a 16 KB scratch buffer.
            inTempStorage = ByteArray(16 * 1024)

            var scaledBitmap: Bitmap?

            val unscaledBitmap: Bitmap? =
                BitmapFactory.decodeFile(imageFile.absolutePath, this)
            // A canvas of exactly the target size. After the sampled decode, outWidth and
            // outHeight hold the decoded bitmap size, so ratioX and ratioY stretch it around the
            // centre to fill the canvas exactly.
            scaledBitmap = Bitmap.createBitmap(
                photoWidth,
                photoHeight, Bitmap.Config.ARGB_8888
            )
            scaledBitmap?.let { bitmap ->
                val ratioX: Float = photoWidth.toFloat() / outWidth
                val ratioY: Float = photoHeight.toFloat() / outHeight
                val middleX: Float = photoWidth / 2.0f
                val middleY: Float = photoHeight / 2.0f

                val scaleMatrix = Matrix()
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

                val canvas = Canvas(bitmap)
                canvas.setMatrix(scaleMatrix)
                unscaledBitmap?.let {
                    canvas.drawBitmap(
                        it, middleX - it.width / 2, middleY - it.height / 2,
                        Paint(Paint.FILTER_BITMAP_FLAG)
                    )
                    // The sampled bitmap is recycled after drawing to free its pixels; only the
                    // scaled copy is used from here on.
                    it.recycle()
                }
            }

            // Only the 90, 180 and 270 tags rotate. Any other value, including the default 0,
            // leaves an identity matrix. For 90 and 270, the width and height of the result are
            // swapped.
            val exif = ExifInterface(imageFile.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            val matrix = Matrix()
            if (exif == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90f)
            } else if (exif == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180f)
            } else if (exif == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270f)
            }

            return scaledBitmap?.let {
                Bitmap.createBitmap(
                    it, 0, 0, it.width, it.height, matrix,
                    true
                )
            } ?: scaledBitmap
        }
    }

    @Throws(IOException::class)
    fun compressImage(
        imageFile: File,
        reqWidth: Float,
        reqHeight: Float,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        destinationPath: String
    ): File? {
        val outputFile = File(destinationPath)
        // Creates any missing parent directories of the destination.
        outputFile.parentFile?.let { if (!it.exists()) it.mkdirs() }

        // An empty source gives null without touching the destination.
        return if (imageFile.length() > 0) {
            var fileOutputStream: FileOutputStream? = null
            // The stream is opened before decoding, so the destination file exists even if
            // decoding returns null and compress is skipped. The finally block flushes and closes
            // it on every path, and exceptions are rethrown.
            fileOutputStream = FileOutputStream("$destinationPath")
            try {
                decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight)
                    ?.compress(compressFormat, quality, fileOutputStream)
            } catch (t: Throwable) {
                throw t
            } finally {
                fileOutputStream.flush()
                fileOutputStream.close()
            }
            outputFile
        } else {
            null
        }
    }

    fun decodeCaptchaImage(encodedImage: String): Bitmap {
        // Strips the PNG data URL prefix so that only the Base64 payload is decoded.
        val cleanImage = encodedImage.replace("data:image/png;base64,", "")
        val imageBytes = Base64.decode(cleanImage, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    @Throws(IOException::class)
    fun writeBitmapToFile(bitmap: Bitmap, dirPath: String, name: String, format: Bitmap.CompressFormat) {
        File(dirPath, name).apply {
            // createNewFile does nothing if the file exists, and FileOutputStream then truncates
            // it. Quality 100 is the highest setting for lossy formats.
            createNewFile()
            FileOutputStream(this).use {
                bitmap.compress(format, 100, it)
                it.flush()
            }
        }
    }
}
