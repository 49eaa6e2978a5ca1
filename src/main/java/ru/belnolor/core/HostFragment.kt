/*
 * Hosts child fragments in its own container, listens to the child fragment stack while the view
 * exists, and calls onStackEmpty, which by default calls finish, once the listener reports an
 * empty stack.
 */
package ru.belnolor.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.belnolor.core.ui.FragmentHost
import ru.belnolor.core.ui.FragmentStackListener

/**
 * HostFragment будет закрыт если стак его дочерний fragment manager опустел.
 */
abstract class HostFragment : BaseFragment(R.layout.fragment_base_host), FragmentHost {

  /**
   * Lazy, so one listener instance is shared by every start/stop pair across view recreations.
   */
  private val fragmentStackListener by lazy {
    FragmentStackListener {
      if (it.isEmpty()) onStackEmpty()
    }
  }

  override val fragmentContainer: Int get() = R.id.vFragmentHostContainer
  override val fragmentHost: Fragment get() = this

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    // Paired with stop in onDestroyView, so the stack is watched only while the view exists.
    fragmentStackListener.start(childFragmentManager)
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onDestroyView() {
    fragmentStackListener.stop(childFragmentManager)
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Null only on a fresh creation, so onFirstCreated is skipped when state is restored.
    if (savedInstanceState == null) {
      onFirstCreated()
    }
  }

  open fun onFirstCreated() {

  }

  /**
   * Override to keep the host open after its children are gone.
   */
  open fun onStackEmpty() {
    finish()
  }
}
