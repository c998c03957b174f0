/*
 * Handles the two kinds of async payment result for the manager, selected by mode. Mode 0 reads a
 * callable-function response and branches on its status. Approved payments are confirmed, saved
 * and redirected; pending and unknown statuses show a waiting dialog, listen for the result and
 * may schedule a timeout. Declines and errors show a failure dialog, and manual statuses are
 * recorded as manual payments. Any other mode reads a Firestore document of stored payment
 * methods, then either charges the payment or reports that data is missing.
 */
package app.payment

import android.content.Intent
import android.net.Uri
import android.util.Log
import app.helpers.AppHelper
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.functions.HttpsCallableResult

class PaymentResultHandler(
    @JvmField val mode: Int,
    @JvmField val manager: WompiPaymentManager,
    @JvmField val metodoUsado: String,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (mode) {
            0 -> {
                // If the response data is not a map, every field falls back to its default, and
                // the empty status then ends up in the unknown-status path.
                val map    = (result as HttpsCallableResult).data as? Map<*, *>
                val status = (map?.get("status") as? String).orEmpty()
                // The method reported by the server wins; the method the user chose is used only
                // when the server sends none.
                val metodo = (map?.get("metodo") as? String) ?: metodoUsado
                val ref    = (map?.get("referencia") as? String).orEmpty()
                val wompiId = (map?.get("wompiId") as? String).orEmpty()
                val urlPago = map?.get("urlPago") as? String

                with (manager) {
                    dismissDialog()

                    // Status matching ignores case and surrounding spaces, so " approved" counts
                    // as APPROVED.
                    val statusNorm = status.uppercase().trim()
                    when (statusNorm) {
                        "APPROVED" -> {
                            // Keeps the last 8 characters, so "REF-2024ABCDEF" becomes "24ABCDEF";
                            // shorter references stay whole.
                            val shortRef = if (ref.length > 8) ref.takeLast(8) else ref
                            // Confirms, saves, then redirects, so the confirmation is written
                            // before navigation starts.
                            markPaymentConfirmed(metodo, wompiId)
                            saveWompiResult("APPROVED", metodo)
                            beginRedirect(metodo, shortRef)
                        }

                        in listOf("PENDING", "PENDING_APPROVAL") -> {
                            // The id and method are stored on the manager so that later listeners
                            // and the timeout can find this payment.
                            this.wompiId = wompiId
                            redirectRef  = metodo
                            // Opens the payment URL in an external app. A launch failure is only
                            // logged, and the pending flow still continues.
                            if (!urlPago.isNullOrEmpty()) {
                                try {
                                    activity.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse(urlPago))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                } catch (e: Exception) {
                                    AppHelper.logger.logError(PAY_TAG, e)
                                }
                            }
                            showPendingDialog(metodo, fromGateway = true)
                            listenForResult(metodo)
                            // Without a gateway id there is nothing to check, so no timeout is
                            // scheduled.
                            if (wompiId.isNotEmpty()) scheduleTimeout(metodo, wompiId)
                        }

                        in listOf("DECLINED", "VOIDED") -> {
                            saveWompiResult("DECLINED", metodo)
                            showFailureDialog(metodo, statusNorm)
                        }

                        "ERROR" -> showFailureDialog(metodoUsado, "ERROR")

                        else -> {
                            // This check uses the raw status lowercased rather than statusNorm, so
                            // "Efectivo" matches as a manual payment.
                            if (status.lowercase() in listOf("efectivo", "directo", "manual")) {
                                saveManualPayment(metodo)
                                activity.runOnUiThread(PaymentUiTask(1, this, metodo))
                                listenForPaymentUpdates()
                            } else {
                                // Unrecognised statuses get the same handling as pending ones,
                                // leaving Firestore to deliver the final outcome.
                                Log.w(PAY_TAG, "Status desconocido: $status — esperando por Firestore")
                                this.wompiId = wompiId
                                redirectRef  = metodo
                                showPendingDialog(metodo, fromGateway = true)
                                listenForResult(metodo)
                                if (wompiId.isNotEmpty()) scheduleTimeout(metodo, wompiId)
                            }
                        }
                    }
                }
            }

            else -> {
                // In mode 1 the result must be a DocumentSnapshot, or the cast throws.
                val metodos = (result as DocumentSnapshot).get("metodosPago") as? Map<*, *>
                // Whether the stored payment data for the chosen method is usable
                val hasData = when (metodoUsado.trim()) {
                    "Nequi" -> !((metodos?.get("nequi") as? Map<*, *>)
                        ?.get("numero") as? String).isNullOrEmpty()
                    "Daviplata" -> !((metodos?.get("daviplata") as? Map<*, *>)
                        ?.get("numero") as? String).isNullOrEmpty()
                    "Tarjeta déb/créd" -> !(metodos?.get("tarjetas") as? List<*>).isNullOrEmpty()
                    else -> true
                }

                // With usable data the charge goes ahead and the failure path is skipped; methods
                // with no check, such as cash, always land here.
                if (hasData) {
                    manager.chargeOnFinish(metodoUsado, metodoUsado)
                    return
                }

                with(manager) {
                    // No stored data: the dialog closes, a UI task runs, and a SIN_DATOS failure
                    // is shown.
                    dismissDialog()
                    activity.runOnUiThread(PaymentUiTask(0, this, metodoUsado))
                    showFailureDialog(metodoUsado, "SIN_DATOS")
                }
            }
        }
    }
}

private const val PAY_TAG     = "PagoWompiManager"
