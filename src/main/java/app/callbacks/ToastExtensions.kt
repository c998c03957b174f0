package app.callbacks

import android.content.Context
import android.widget.Toast

/** Shows this text as a short toast. */
fun String.toast(context: Context) = Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
