package typesystem

/**
 * What a TypeSubstitution looks its projections up by.
 */
interface TypeKey
