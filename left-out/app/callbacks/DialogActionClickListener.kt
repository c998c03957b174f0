// Left out of the build: parts of the first commit's src/main/java/app/callbacks/DialogActionClickListener.kt that can't compile (see README).

// ---- first commit, lines 27-27
import i2.SnackbarBuilder

// ---- first commit, lines 94-94
            else -> { val snack = payload as View.OnClickListener; (owner as SnackbarBuilder).let { snack.onClick(v); owner.dispatchDismiss(1) } }
