/*
 * Backs a RecyclerView list of services. Each row is inflated from layoutRes and titled with its
 * service's name, and each row's click handler carries that row's service.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DialogActionClickListener
import com.evbevel.auty.R
import com.evbevel.auty.models.Service

/** The services offered (Firestore "Services"); a tap hands the chosen service to [listener]. */
class ServiceAdapter(
    private val layoutRes: Int,
    val listener: (Service) -> Any?
) : RecyclerView.Adapter<ServiceAdapter.ServiceHolder>() {

    /**
     * Callers replace this list as a whole, and assigning it does not notify the RecyclerView
     * here.
     */
    var items: List<Service> = emptyList()

    class ServiceHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Every row layout passed as layoutRes must contain tvServiceTitle, or creating the holder
        // throws.
        val title: TextView = view.findViewById(R.id.tvServiceTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ServiceHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ServiceHolder, position: Int) {
        val service = items[position]
        holder.title.text = service.name
        holder.itemView.setOnClickListener(DialogActionClickListener(12, this, service))
    }
}
