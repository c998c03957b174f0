// Left out of the build: parts of the first commit's src/main/java/app/callbacks/SwitchAnimatorUpdateListener.kt that can't compile (see README).

// ---- first commit, lines 65-75
            5 -> {
                // The holder's mapHolder must be a FareMapHolder, and the map view must have a
                // View parent at this point.
                val mapHolder = (target as FixedFareHolder).mapHolder as FareMapHolder
                val mapView = mapHolder.mapView
                val parent: ViewParent = mapView.parent
                (parent as View).invalidate()
            }
            else -> {
                val view2 = (target as FadeTarget2).view
                view2.alpha = (animation.animatedValue as Float).toFloat()
