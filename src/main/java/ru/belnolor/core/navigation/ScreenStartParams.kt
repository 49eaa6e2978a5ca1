/*
 * Start destination id and optional arguments used by initNavGraph.
 */
package ru.belnolor.core.navigation

import android.os.Bundle

data class ScreenStartParams(val navId: Int, val bundle: Bundle? = null)
