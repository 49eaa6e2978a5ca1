/*
 * Marker type for lifecycle-aware helpers attached to a screen.
 */
package ru.belnolor.core.plugins

import androidx.lifecycle.LifecycleObserver

interface ScreenPlugin : LifecycleObserver
