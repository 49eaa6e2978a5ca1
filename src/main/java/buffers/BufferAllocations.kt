/*
 * Allocates direct buffers in native byte order; the float variant sizes its backing bytes from an
 * element count.
 */
package buffers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

fun allocateNativeBuffer(sizeInBytes: Int): ByteBuffer =
    ByteBuffer.allocateDirect(sizeInBytes).order(ByteOrder.nativeOrder()).also { it.limit(it.capacity()) }

/**
 * Each float takes four bytes, so 10 floats become a 40-byte buffer viewed as floats.
 */
fun allocateFloatBuffer(sizeInFloats: Int): FloatBuffer =
    allocateNativeBuffer(sizeInFloats * Float.SIZE_BYTES).asFloatBuffer()
