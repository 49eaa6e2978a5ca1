/*
 * Builds a Bundle holding one nullable extra under Constants.PARAMS, the same key that
 * getStartParams reads.
 */
package ru.belnolor.core.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import ru.belnolor.core.navigation.params.Constants
import java.io.Serializable

object NavigationArgs {

    fun create(extra: Serializable?): Bundle = bundleOf(Constants.PARAMS to extra)
    fun create(extra: Parcelable?): Bundle = bundleOf(Constants.PARAMS to extra)
}
