package typesystem

/**
 * A type argument: the projected type, or a star projection.
 */
interface TypeProjection {
    /**
     * Check this first: a star projection carries no single type.
     */
    fun isStarProjection(): Boolean

    fun projectionType(): Any?
}
