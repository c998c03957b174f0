/*
 * Provides one function object whose behaviour depends on the `action` given at construction. It
 * is passed as a success callback for Firestore tasks and as the edit dialog's result handler.
 * Each branch casts the incoming `Any?` to the type its action expects, so a mismatched pairing
 * throws ClassCastException. Several branches chain a further write and register a new callback to
 * run after it. For example, action 2 saves the name and then action 4 confirms it, and action 1
 * saves the photo URL and then action 6 confirms it. Every branch returns Unit.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.OtpVerificationActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity

class ProfileCallback(
    val activity: PerfilUsuarioActivity,
    val action: Int
) : (Any?) -> Any? {
	override fun invoke(p1: Any?): Any? {
		when (action) {
			// Adds up "price" over the query's documents, counting a missing price as 0. For
			// example, prices 10.5, missing and 4 give 14.5 with a count of 3. It then loads up to
			// 1000 HistoriesGrua records for this client and passes the count and total on to
			// TripStatsCallback.
			0 -> {
				val snapshot = p1 as QuerySnapshot
				val y = PerfilUsuarioActivity.noValue
				val count = snapshot.size()
				var luidos = 0.0
				val documents = snapshot.documents
				var index0 = 0
				var element0 = documents
				while (index0 < element0.size) {
					val doc = element0[index0]
					val d = doc.getDouble("price")
					luidos += if (d != null) d.toDouble() else 0.0
					index0++
				}
				val compared = luidos
				activity.firestore.collection("HistoriesGrua").whereEqualTo("idClient", activity.uid).limit(1000L).get().addOnSuccessListener(SuccessDispatcher(11, TripStatsCallback(count, compared, activity)))
				return Unit
			}
			1 -> {
				val url = p1 as Uri
				// Stores the photo Uri as a string in url_foto. Action 6 shows the confirmation
				// only after the update succeeds.
				activity.firestore.collection("Clients").document(activity.uid).update("url_foto", url.toString()).addOnSuccessListener(SuccessDispatcher(16, ProfileCallback(activity, 6)))
				return Unit
			}
			2 -> {
				val nuevoValor = p1 as String
				val y = PerfilUsuarioActivity.noValue
				// Action 4 shows its confirmation only after the name update succeeds.
				activity.firestore.collection("Clients").document(activity.uid).update("nombre_completo", nuevoValor).addOnSuccessListener(SuccessDispatcher(13, ProfileCallback(activity, 4)))
				return Unit
			}
			3 -> {
				val doc = p1 as DocumentSnapshot
				val y = PerfilUsuarioActivity.noValue
				// A missing phone becomes an empty string and a missing flag becomes false. An
				// empty phone therefore always opens the edit dialog.
				val phone = doc.getString("telefono") ?: ""
				val verified = doc.getBoolean("telefono_verificado") ?: false
				// An unverified phone goes to OTP verification; otherwise the phone can be edited
				if (phone.length > 0 && !verified) {
					activity.startActivity(Intent(activity, OtpVerificationActivity::class.java).putExtra("extra_phone", phone))
				} else {
					// The dialog passes the new value to action 7. Action 7 has no branch of its
					// own, so it is handled by the else branch.
					activity.showEditDialog("Teléfono", phone, 3, ProfileCallback(activity, 7))
				}
				return Unit
			}
			4 -> {
				val y = PerfilUsuarioActivity.noValue
				app.helpers.Messages.showSuccess("Nombre actualizado", activity)
				return Unit
			}
			5 -> {
				// Sets both the deletion flag and a server-side timestamp in one update.
				// CompleteListener receives the task whether it succeeds or fails.
				activity.firestore.collection("Clients").document(activity.uid).update("account_deleted", true, "deletionRequestedAt", FieldValue.serverTimestamp()).addOnCompleteListener(CompleteListener(activity, 1))
				return Unit
			}
			6 -> {
				val y = PerfilUsuarioActivity.noValue
				app.helpers.Messages.showSuccess("Foto actualizada", activity)
				return Unit
			}
			else -> {
				// Any action without its own branch lands here, including 7. It writes the new
				// phone and resets telefono_verificado to false in a single update, so the new
				// number needs verification again.
				val nuevoValor = p1 as String
				val y = PerfilUsuarioActivity.noValue
				activity.firestore.collection("Clients").document(activity.uid).update(mapOf("telefono" to nuevoValor, "telefono_verificado" to false)).addOnSuccessListener(SuccessDispatcher(17, ActivityCallback(13, activity, nuevoValor)))
				return Unit
			}
		}
	}
}
