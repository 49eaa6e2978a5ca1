/*
 * Helpers for a FragmentHost. The first runs a transaction only after closing an open sheet. The
 * second walks navigation up through the local controller and then the enclosing one.
 */
package ru.belnolor.core.extensions

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import ru.belnolor.core.ui.FragmentHost
import ru.belnolor.core.ui.sheet.SheetFragment
import ru.belnolor.util.android.extensions.getAllFragments

fun FragmentHost.makeSheetTransaction(transaction: () -> Unit) {
    // The first child that is not a NavHostFragment is taken. If that child is missing or is not a
    // SheetFragment, the transaction runs immediately.
    val sheetFragment = fragmentHost
        .getAllFragments()
        .filterNot { it is NavHostFragment }
        .firstOrNull() as? SheetFragment

    sheetFragment?.close(transaction) ?: transaction.invoke()
}

fun FragmentHost.navigateUp(navController: NavController) {
    if (navController.navigateUp().not()) {
        // findNavController throws when fragmentHost has no enclosing controller, and in that case
        // finish() is called instead.
        runCatching { fragmentHost.findNavController() }
            .onSuccess { external ->
                if (!external.navigateUp()) {
                    fragmentHost.finish()
                }
            }
            .onFailure { finish() }
    }
}
