/*
 * Holds a user chat row's message and time TextViews, found once at creation so each bind can
 * reuse them.
 */
package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evbevel.auty.R

class UserMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val messageText: TextView = itemView.findViewById(R.id.mensajeUsuarioTexto)
    val timeText: TextView = itemView.findViewById(R.id.mensajeUsuarioHora)
}
