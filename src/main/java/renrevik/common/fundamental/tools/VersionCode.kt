package renrevik.common.fundamental.tools

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The installed version code of this application, as the server's app control expects it.
 */
val Context.versionCode: Long
    get() = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
