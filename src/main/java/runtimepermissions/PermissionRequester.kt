package runtimepermissions

import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import ru.belnolor.rxpermission.DeliRxPermission
import ru.belnolor.rxpermission.Permission

/**
 * Asks for runtime permissions for one activity through the app's DeliRxPermission and tells each
 * answer as granted or not, and whether the system would show a rationale.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    class Result(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

    fun requestEach(permission: String): Observable<Result> =
        DeliRxPermission.getInstance(activity.application)
            .request(permission)
            .map { Result(it.name, it is Permission.Granted, it is Permission.Denied) }
            .toObservable()
}
