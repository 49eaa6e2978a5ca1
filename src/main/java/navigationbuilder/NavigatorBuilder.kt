package navigationbuilder

import android.net.Uri
import navigation.Navigator

/**
 * Builds the custom-tab Navigator. The uri is the address the tabs are meant for (the caller's
 * document viewer); with no custom-tabs service bound there is nothing to warm up with it.
 */
class NavigatorBuilder(@Suppress("UNUSED_PARAMETER") uri: Uri) {

    private var color: Int = 0

    fun setColor(color: Int): NavigatorBuilder {
        this.color = color
        return this
    }

    fun build(): Navigator = Navigator(color)
}
