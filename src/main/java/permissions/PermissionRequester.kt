package permissions

import android.app.Activity

/** The screen a refused permission is explained on. */
class PermissionRequester(val host: Activity)
