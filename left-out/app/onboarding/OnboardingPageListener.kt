// Left out of the build: parts of the first commit's src/main/java/app/onboarding/OnboardingPageListener.kt that can't compile (see README).

// ---- first commit, lines 24-44
                for (callback in target as ArrayList<L0.j_2>) {
                    callback.a(state)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
            2 -> (target as androidx.viewpager2.adapter.b_2).b(false)
        }
    }

    /**
     * Only mode 0 reacts to scrolling offsets.
     */
    override fun b(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<L0.j_2>) {
                    callback.b(position, positionOffset, positionOffsetPixels)
