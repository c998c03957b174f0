/*
 * Handles a finished Play services task in one of two ways, chosen by kind. For 0, on success it
 * stores the task result as the signed-in user's token in clientes_tokens. Any other kind resets
 * tariff defaults and clears the session through ProfileActionTask.
 */
package app.callbacks

import androidx.appcompat.app.AppCompatActivity
import app.helpers.TariffCalculator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.provider.AuthManager

class CompleteListener<T>(
    private val activity: AppCompatActivity,
    private val kind: Int
) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        when (kind) {
            0 -> {
                // The activity must match the kind, since each branch casts it and a mismatch
                // throws ClassCastException.
                val mapaActivity = activity as MapaActivity
                if (task.isSuccessful) {
                    mapaActivity.auth.currentUser?.uid?.let { uid ->
                        mapaActivity.firestore.collection("clientes_tokens").document(uid).set(mapOf("token" to task.result))
                    }
                }
            }

            else -> {
                TariffCalculator.resetDefaults()
                AuthManager().clearSession(ProfileActionTask(activity as PerfilUsuarioActivity, 3))
            }
        }
    }
}
