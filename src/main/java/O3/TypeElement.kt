package O3

/**
 * A constructor of a class declaration.
 */
interface TypeElement
