/*
 * Holds an immutable label, value text and icon resource number for one stat.
 */
package app.helpers

data class StatsItem(
    val label: String,
    val value: String,
    val iconRes: Int
)
