/*
 * Exposes ThreadLocalRandom as a Kotlin Random, and every call fetches the calling thread's
 * generator, so one instance can be shared across threads.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import kotlin.random.AbstractPlatformRandom

class ThreadLocalRandomImpl : AbstractPlatformRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    /**
     * Bounds follow ThreadLocalRandom: until is exclusive, so nextInt(1, 7) yields 1 to 6, and
     * from >= until throws IllegalArgumentException.
     */
    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
