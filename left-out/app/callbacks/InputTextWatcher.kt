// Left out of the build: parts of the first commit's src/main/java/app/callbacks/InputTextWatcher.kt that can't compile (see README).

// ---- first commit, lines 75-92

            else ->{
                // Every kind other than 0, 1 and 2 expects target to be a SearchView.
                val sv = target as SearchView
                // b0 is refreshed from the text field before any of the visibility updates read
                // it.
                sv.b0 = sv.s.text
                val empty = TextUtils.isEmpty(sv.b0)
                sv.x(!empty)
                var visibility = View.GONE
                if (sv.a0 && !sv.Q && empty) {
                    sv.x.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                sv.z.visibility = visibility
                sv.t()
                sv.w()
                // Throws NullPointerException when s is null, after the views are already updated.
                s!!.toString()

            }
