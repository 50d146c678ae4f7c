package common.core.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Asks Android for permissions and runs a block once all of them are granted. */
object Permissions {
    private val pending = mutableMapOf<Int, () -> Unit>()

    fun storage(): Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun request(activity: Activity, requestCode: Int, vararg permissions: String, granted: () -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            granted()
        } else {
            pending[requestCode] = granted
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /** Called by the base activity with the answer to a request made here. */
    fun onResult(requestCode: Int, grantResults: IntArray) {
        val granted = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            granted()
        }
    }
}
