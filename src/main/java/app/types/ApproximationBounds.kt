/*
 * Holds an immutable pair of lower and upper bounds of one type.
 */
package app.types

data class ApproximationBounds<T>(val lower: T, val upper: T)
