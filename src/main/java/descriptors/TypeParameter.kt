package descriptors

/**
 * A declared type parameter.
 */
interface TypeParameter
