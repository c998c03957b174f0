package O3

/**
 * The visibility of a declaration.
 */
class Level(val name: String) {
    /**
     * This prints the bare name, for example "public" for Levels.DEFAULT.
     */
    override fun toString() = name
}
