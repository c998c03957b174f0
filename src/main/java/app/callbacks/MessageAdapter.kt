/*
 * Feeds a RecyclerView from one of two lists chosen by constructor: onboarding slides or chat
 * messages. The mode is fixed in viewType at construction, and every adapter callback branches on
 * it. In chat mode getItemViewType maps each message to 1 (user) or 0 (bot), onCreateViewHolder
 * turns that code into the matching holder, and onBindViewHolder then fills the holder by checking
 * its class.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.BotMessageViewHolder
import app.ui.ChatMessage
import app.ui.UserMessageViewHolder
import com.evbevel.auty.R

// viewType 0 lists onboarding slides, 1 lists chat messages
class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the adapter mode, distinct from the per-row view type that RecyclerView passes to
     * onCreateViewHolder; it is set once and never changed.
     */
    val viewType: Int
    val items: List<Any>

    /**
     * This is chat mode; the passed list is stored as is, not copied, so later calls read the
     * caller's list in its current state.
     */
    constructor(messages: ArrayList<ChatMessage>) : super() {
        viewType = 1
        items = messages
    }

    constructor(items: List<Slide>) : super() {
        viewType = 0
        this.items = items
    }

    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> items.size
            else -> (items as ArrayList<*>).size
        }
    }

    /**
     * Slide mode defers to the default, so all slides share one view type and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (viewType) {
            1 -> {
                val msg = (items as ArrayList<ChatMessage>)[position]
                if (msg.isUser) 1 else 0
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                // Slide rows are always ItemViewHolder because onCreateViewHolder inflates only
                // that holder in mode 0.
                val itemHolder = holder as ItemViewHolder
                val slide = items[position] as Slide
                itemHolder.icon.setImageResource(slide.iconRes)
                itemHolder.titleView.setText(slide.titulo)
                itemHolder.subtitleView.setText(slide.subtitulo)
            }
            else -> {
                val msg = (items as ArrayList<ChatMessage>)[position]
                // A holder of any other class is left unbound.
                if (holder is BotMessageViewHolder) {
                    holder.messageText.text = msg.text
                    holder.timeText.text = msg.time
                } else if (holder is UserMessageViewHolder) {
                    holder.messageText.text = msg.text
                    // The user's own messages get the sent mark after the time; bot messages show the time alone.
                    holder.timeText.text = "${msg.time} vv"
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (this.viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_onboarding, parent, false)
                return ItemViewHolder(view)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                // View type 1 (user message) inflates item_message_user into UserMessageViewHolder,
                // and type 0 the bot pair; onBindViewHolder fills text by holder class.
                return if (viewType == 1) {
                    val view = inflater.inflate(R.layout.item_message_user, parent, false)
                    UserMessageViewHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.item_message_bot, parent, false)
                    BotMessageViewHolder(view)
                }
            }
        }
    }
}
