/*
 * Runs an action on each tab of a TabLayout, and adds a listener that reacts only to selection;
 * reselection and unselection are ignored.
 */
package ru.belnolor.util.android.extensions

import com.google.android.material.tabs.TabLayout

fun TabLayout.onEachTab(
    action: (position: Int, tab: TabLayout.Tab) -> Unit
) {
    val tabCount = tabCount
    if (tabCount > 0) {
        // Positions where getTabAt returns null are skipped, so the positions the action sees can
        // have gaps.
        repeat(tabCount) { position ->
            action(position, getTabAt(position) ?: return@repeat)
        }
    }
}

fun TabLayout.onTabSelected(selected: (TabLayout.Tab) -> Unit) {
    val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabSelected(tab: TabLayout.Tab) {
            selected(tab)
        }
    }

    addOnTabSelectedListener(tabSelectedListener)
}
