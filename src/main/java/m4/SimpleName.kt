package m4

/**
 * A name, plain or dotted (a package, or a class with its package).
 */
data class SimpleName(val value: String) {
    fun asString() = value

    /** The last segment of a dotted name. */
    fun shortName() = SimpleName(value.substringAfterLast('.'))

    override fun toString() = value

    companion object {
        @JvmStatic
        fun of(value: String) = SimpleName(value)
    }
}
