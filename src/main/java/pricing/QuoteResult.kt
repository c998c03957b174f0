package pricing

/** A quoted trip: the range offered to the client and the amount charged. */
data class QuoteResult(val minPrice: Double, val maxPrice: Double, val aPagar: Double)
