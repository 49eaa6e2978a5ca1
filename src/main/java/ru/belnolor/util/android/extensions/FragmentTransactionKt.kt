package ru.belnolor.util.android.extensions

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Безопасный commit транзакции.
 * Проверяет, что состояние fragment manager еще не было сохранено и он еще не был уничтожен.
 * Пример использования:
 * fragmentManager.beginTransaction().safeCommit(fragmentManager)
 */
fun FragmentTransaction.safeCommit(manager: FragmentManager, now: Boolean = false) {
    // Committing after state is saved throws IllegalStateException, so both cases skip the commit
    // silently.
    val isStateSaved = manager.isStateSaved || manager.isDestroyed
    if (!isStateSaved) {
        if (now) commitNow() else commit()
    }
}
