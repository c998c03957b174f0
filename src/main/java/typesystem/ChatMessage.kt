package typesystem

/**
 * A type, as the projections of a type parameter hold it.
 */
interface ChatMessage
