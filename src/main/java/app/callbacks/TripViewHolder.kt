/*
 * Holds the views of one trip row, looked up by id once when the holder is created, so binding
 * code reuses them instead of searching the row on every bind.
 */
package app.callbacks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evbevel.auty.R

class TripViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.txtDestinoReal)
    val subtitleView: TextView = itemView.findViewById(R.id.txtDireccionReal)
    val priceView: TextView = itemView.findViewById(R.id.txtPrecio)
    val dateView: TextView = itemView.findViewById(R.id.txtFecha)
    val divider: View = itemView.findViewById(R.id.viewDivider)
    val iconView: ImageView = itemView.findViewById(R.id.ivViajeIcono)
    val statusView: TextView = itemView.findViewById(R.id.tvViajeEstado)
}
