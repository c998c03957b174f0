/*
 * Holds the views of one payment card row. Each is looked up once in the constructor, so a layout
 * without any of these ids fails when the holder is created.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evbevel.auty.R

class PaymentCardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: View = v.findViewById(R.id.containerCard)
        val divider: View = v.findViewById(R.id.viewDivider)
        val titleText: TextView = v.findViewById(R.id.tvCardTitle)
        val subtitleText: TextView = v.findViewById(R.id.tvCardType)
        val brandText: TextView = v.findViewById(R.id.tvCardBrand)
        /**
         * typeText reads tvCardSwipe; tvCardType goes to subtitleText.
         */
        val typeText: TextView = v.findViewById(R.id.tvCardSwipe)
        val amountText: TextView = v.findViewById(R.id.tvSaldoNequi)
    }
