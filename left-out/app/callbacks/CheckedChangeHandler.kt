// Left out of the build: parts of the first commit's src/main/java/app/callbacks/CheckedChangeHandler.kt that can't compile (see README).

// ---- first commit, lines 49-62
            else -> {
                // Notify the chip's group first, then the chip's own listener
                val chip = target as Chip
                // A chip with no holder skips the group update and only forwards the change to its
                // own listener.
                val holder = chip.m
                if (holder != null) {
                    val selectionManager = (holder as U0.y_2).b as X1.a_2
                    val allowed = if (isChecked) selectionManager.a(chip)
                                  else selectionManager.j(chip, selectionManager.b)
                    // The group refresh only runs when the manager accepts the change.
                    if (allowed) selectionManager.h()
                }
                chip.l?.onCheckedChanged(button, isChecked)
