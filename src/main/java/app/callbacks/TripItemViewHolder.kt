/*
 * Caches one trip row's text fields, container and type icon by view ID when the holder is built,
 * so binding code reads these fields instead of searching the row each time.
 */
package app.callbacks

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evbevel.auty.R

class TripItemViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
    val firstText: TextView = view.findViewById(R.id.textFeature)
    val secondText: TextView = view.findViewById(R.id.textFeature2)
    val thirdText: TextView = view.findViewById(R.id.textDestination)
    val fourthText: TextView = view.findViewById(R.id.textPrice)
    val container: android.view.View = view.findViewById(R.id.containerDestination)
    val icon: ImageView = view.findViewById(R.id.iconType)
    val badgeText: TextView = view.findViewById(R.id.badgeType)
}
