/*
 * Holds the views of one service list row, looked up once when the holder is built. Only the chip
 * is typed nullable, so a row without that id gives null instead of failing.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.evbevel.auty.R

class ServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleText:    TextView = itemView.findViewById(R.id.tvServiceTitle)
    val subtitleText: TextView = itemView.findViewById(R.id.tvServiceSubtitle)
    val card:         View     = itemView.findViewById(R.id.svcCard)
    val chip:         Chip?    = itemView.findViewById(R.id.chipServiceTag)
}
