package typesystem

/**
 * Replaces a type by a projection; null leaves the key as it is.
 */
abstract class TypeSubstitution {
    /**
     * Called once per key; a key without a replacement returns null.
     */
    abstract fun get(key: TypeKey): TypeProjection?
}
