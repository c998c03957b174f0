/*
 * Holds the icon, title and subtitle views of one search result row, looked up once when the
 * holder is created so each bind reuses them without calling findViewById again.
 */
package app.callbacks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evbevel.auty.R

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivSearchTypeIcon)
    val titleView: TextView = itemView.findViewById(R.id.tvSearchMainText)
    val subtitleView: TextView = itemView.findViewById(R.id.tvSearchSubText)
}
