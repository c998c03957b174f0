package typesystem

/**
 * A projection of [type] with the given variance (3 is the out-projection); never a star projection.
 */
class TypeProjectionImpl(val variance: Int, val type: Any?) : TypeProjection {
    override fun isStarProjection() = false

    /**
     * May be null, since type is Any?; callers must allow for that.
     */
    override fun projectionType() = type
}
