package app.random

import java.util.Random

/**
 * A random source backed by the java.util.Random that a subclass supplies.
 */
abstract class RandomBase {
    /**
     * A subclass must supply it; nothing here creates one.
     */
    abstract val random: Random
}
