/*
 * A coordinator layout that hosts a bottom sheet. The sheet's collapsed peek height is kept equal
 * to the content container's current height as that height changes. Fragments are swapped into the
 * container through setFragment, which links the view of the manager's first fragment to the new
 * fragment by its transition name, using one shared transition instance.
 */
package ru.belnolor.deli_ui_kit.bottom_sheet

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.belnolor.deli_ui_kit.R
import ru.belnolor.util.android.extensions.inflate
import ru.belnolor.util.android.extensions.onHeightChange
import ru.belnolor.util.android.extensions.replace

class DeliBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CoordinatorLayout(context, attrs) {

    /**
     * Created on first use and then reused as the enter transition of every fragment that is set.
     */
    internal val sharedTransition by lazy {
        BottomSheetSharedTransition()
    }

    init {
        inflate(R.layout.view_deli_bottom_sheet)

        val sheetBehavior = BottomSheetBehavior.from(
            findViewById<DeliBottomSheetContainer>(R.id.vDeliBottomSheetContent)
        )

        findViewById<DeliBottomSheetContainer>(R.id.vDeliBottomSheetContent).onHeightChange {
            // The collapsed sheet shows the whole content, because the peek height follows every
            // height change.
            sheetBehavior.peekHeight = it
        }
    }

    fun FragmentManager.setFragment(fragment: Fragment) {
        replace(R.id.vDeliBottomSheetContent, fragment,
            {
                // If the manager holds no fragment, or the first one has no view, the replace runs
                // without a shared element.
                fragments.getOrNull(0)?.let { lastFragment ->
                    lastFragment.view?.apply {
                        addSharedElement(this, transitionName)
                        fragment.sharedElementEnterTransition = sharedTransition
                    }
                }
            },
            true
        )
    }
}
