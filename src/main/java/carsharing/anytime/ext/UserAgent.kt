package carsharing.anytime.ext

import android.content.Context
import android.os.Build

/**
 * The User-Agent the app names itself by: package and version, then the Android release and the
 * device model.
 */
fun getUserAgent(context: Context): String {
    val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    return "${context.packageName}/$versionName (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
