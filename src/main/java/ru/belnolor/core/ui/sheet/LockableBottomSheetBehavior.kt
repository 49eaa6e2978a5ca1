package ru.belnolor.core.ui.sheet

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V>()
