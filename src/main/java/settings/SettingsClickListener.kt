package settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import permissions.PermissionRequester

/** "Abrir ajustes": the app's system settings page, where a refused permission can be granted. */
class SettingsClickListener(private val requester: PermissionRequester) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val host = requester.host
        // The "package" scheme with the app's own name opens its details page, whichever button
        // carries this listener.
        host.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", host.packageName, null)))
    }
}
