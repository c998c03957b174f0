package app.random

import java.util.Random

/**
 * Per-thread storage; each thread gets its own java.util.Random on first use (kind 0 is the only one created).
 */
class ThreadLocalHolder(val kind: Int) : ThreadLocal<Any>() {
    /**
     * Runs on each thread's first get, so threads never share an instance.
     */
    override fun initialValue(): Any = Random()
}
