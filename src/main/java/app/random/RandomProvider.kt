/*
 * Supplies RandomBase with the Random held in randomStorage.
 */
package app.random

import java.util.Random

class RandomProvider : RandomBase() {
    @JvmField
    val randomStorage = ThreadLocalHolder(0)

    override val random: Random
        get() = randomStorage.get() as Random
}
