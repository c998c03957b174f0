/*
 * Keeps the chat container's bottom padding clear of whichever is taller, the system bars or the
 * on-screen keyboard. The left, top and right padding captured at construction stay unchanged.
 */
package app.callbacks

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.evbevel.auty.activities.ChatActivity

/**
 * Listener de insets para ChatActivity.
 * Ajusta el padding inferior del contenedor al considerar las barras del sistema y el teclado.
 */
internal class ChatInsetsListener(
    private val activity: ChatActivity,
    private val paddingLeft: Int,
    private val paddingTop: Int,
    private val paddingRight: Int
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {

        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
        val b = activity.binding

        // The larger bottom inset wins. With a 48px navigation bar and an 800px keyboard the
        // bottom padding becomes 800, and when the keyboard closes (ime bottom 0) it drops back to
        // 48.
        b.container.setPadding(
            this.paddingLeft,
            this.paddingTop,
            this.paddingRight,
            Math.max(
                systemBars.bottom,
                ime.bottom
            )
        )

        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
