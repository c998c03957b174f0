/*
 * Holds the single shared default visibility level, printed as "public".
 */
package O3

object Levels {
    @JvmField
    val DEFAULT = Level("public")
}
