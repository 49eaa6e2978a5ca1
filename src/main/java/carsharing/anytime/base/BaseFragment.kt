/*
 * Base for fragments: it gives each instance its own presenter in onCreate and lazily injects the
 * two analytics objects from Koin.
 */
package carsharing.anytime.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import carsharing.anytime.analytics.AnalyticEvents
import org.koin.android.ext.android.inject
import presenter.ActiveOrdersPresenter
import ru.belnolor.analytics.Analytics

abstract class BaseFragment : Fragment() {

    /**
     * Uninitialized until onCreate; reading it earlier throws.
     */
    lateinit var holder: ActiveOrdersPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder = ActiveOrdersPresenter()
    }

    val analyticsTracker: AnalyticEvents
        by inject()

    val analytics: Analytics
        by inject()
}
