/*
 * Tracks whether the app may read photos and drives the request flow as a remembered Compose
 * object. The status is read from the system at creation, after each request result and on resume.
 * onPermissionChange fires only when images are readable, with full or limited access.
 * rememberImagePermissionState creates the object once and attaches the result launcher on every
 * composition. Compose then calls onRemembered and onForgotten, which add and remove the lifecycle
 * observer.
 */
package renrevik.image.basic.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

enum class ImagePermissionStatus {
    /**
     * No access, and the system gives no rationale (never asked, or refused for good).
     */
    UserReject,

    /**
     * No access after a refusal; asking again shows the system dialog.
     */
    ShowRationale,

    /**
     * Access to the photos the user selected only (Android 14 and above).
     */
    LimitedAccess,

    /**
     * Full access: nothing to show.
     */
    Hide
}

/**
 * Reads the photo permission (READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before)
 * into status. onPermissionChange runs whenever images can be read: at start, after a request's
 * answer and when a return to the app finds the access changed.
 */
class ImagePermissionState(
    private val context: Context,
    private val activity: Activity?,
    private val lifecycle: Lifecycle,
    private val enabled: Boolean,
    private val onPermissionChange: () -> Unit,
) : RememberObserver {

    /**
     * Set by rememberImagePermissionState in the same composition that creates the object.
     * onRemembered runs after that composition, so its request finds the launcher.
     */
    internal var launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>? = null
    /**
     * Tells a first UserReject, where nothing was asked yet, from one after a refusal.
     */
    private var requested = false

    var status by mutableStateOf(readStatus())
        private set

    /**
     * The callback fires only on a change. Returning from the settings page with new access
     * reloads images, while a resume with no change does nothing.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            val newStatus = readStatus()
            if (newStatus != status) {
                status = newStatus
                if (canRead()) onPermissionChange()
            }
        }
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun readStatus(): ImagePermissionStatus {
        // Only the first entry decides full access. On Android 14 and above, a grant of
        // READ_MEDIA_VISUAL_USER_SELECTED alone gives LimitedAccess.
        val permission = requestPermissions.first()
        return when {
            granted(permission) -> ImagePermissionStatus.Hide
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) -> ImagePermissionStatus.LimitedAccess

            // Without an activity the rationale cannot be checked, so the status falls to
            // UserReject.
            activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ->
                ImagePermissionStatus.ShowRationale

            else -> ImagePermissionStatus.UserReject
        }
    }

    private fun canRead() =
        status == ImagePermissionStatus.Hide || status == ImagePermissionStatus.LimitedAccess

    /**
     * The granted map is ignored. The status is read again from the system, which also covers a
     * partial grant.
     */
    internal fun onRequestResult() {
        status = readStatus()
        if (canRead()) onPermissionChange()
    }

    /**
     * Every request asks for the whole requestPermissions array, so on Android 14 the system
     * dialog can offer both full and selected-photos access.
     */
    private fun request() {
        requested = true
        launcher?.launch(requestPermissions)
    }

    /**
     * Asks again; once a request was refused for good the system no longer asks, so the app's
     * settings page is opened instead.
     */
    fun buttonClick() {
        // Example: the first tap with UserReject and requested false sends a request. If the user
        // refuses for good, the status stays UserReject with requested true, so the next tap opens
        // settings.
        if (status == ImagePermissionStatus.UserReject && requested) {
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an activity.
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            request()
        }
    }

    /**
     * Starts observing, then either reports readable access at once or, when enabled, asks
     * straight away.
     */
    override fun onRemembered() {
        lifecycle.addObserver(lifecycleObserver)
        if (canRead()) {
            onPermissionChange()
        } else if (enabled) {
            request()
        }
    }

    override fun onForgotten() {
        lifecycle.removeObserver(lifecycleObserver)
    }

    /**
     * Removing an observer that was never added has no effect, so both exits do the same thing.
     */
    override fun onAbandoned() {
        lifecycle.removeObserver(lifecycleObserver)
    }

    companion object {
        /**
         * The first entry is the full access permission.
         */
        val requestPermissions: Array<String> = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            )

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

/**
 * enabled asks for the permission at once when there is no access.
 */
@Composable
fun rememberImagePermissionState(
    enabled: Boolean,
    onPermissionChange: () -> Unit
): ImagePermissionState {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // rememberUpdatedState lets the object, created once, call the latest onPermissionChange.
    // enabled, context and activity are kept from the first composition only.
    val currentOnPermissionChange by rememberUpdatedState(onPermissionChange)
    val state = remember {
        ImagePermissionState(context, activity, lifecycle, enabled) { currentOnPermissionChange() }
    }
    // Reassigned on every recomposition. The launcher is itself remembered, so the reference stays
    // valid.
    state.launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { state.onRequestResult() }
    return state
}
