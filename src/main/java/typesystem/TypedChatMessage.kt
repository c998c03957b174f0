package typesystem

/**
 * A type together with what it resolves to.
 */
class TypedChatMessage(private val resolved: Any?) {
    /**
     * Returns exactly what was passed in, null included; nothing is resolved here.
     */
    fun resolvedType(): Any? = resolved
}
