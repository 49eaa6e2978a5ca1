/*
 * Inflates the graph, swaps in a different start destination, and installs the graph in place of
 * the current one.
 */
package ru.belnolor.core.extensions

import androidx.annotation.NavigationRes
import androidx.navigation.NavController

fun NavController.changeStartDestination(@NavigationRes graphResId: Int, startDestinationId: Int) {
    val graph = navInflater.inflate(graphResId)
    graph.setStartDestination(startDestinationId)
    setGraph(graph)
}
