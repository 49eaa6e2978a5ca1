/*
 * Checks that App, started by the test application, has left Koin running with five modules, and
 * that every definition in those modules can be built. Each definition is resolved from the global
 * Koin with one Robolectric activity as its parameter. A definition fails if it throws or returns
 * something that is not its primary type. All failures are gathered and compared with an empty
 * list, so a single run names every broken definition.
 */
package carsharing.anytime

import androidx.fragment.app.FragmentActivity
import carsharing.anytime.analytics.AnalyticsModule
import carsharing.anytime.datasource.mindbox.mindboxModule
import carsharing.anytime.koin.appModule
import carsharing.anytime.location.locationHelperModule
import carsharing.anytime.presentation.delivered.carInspectionModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 1: the program's start in App. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun `App starts Koin with its five modules and every definition in them resolves`() {
        val koin = GlobalContext.get()
        // Definitions that take the calling screen (view models, the map, the KYC check) get one.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // These five modules are the set the test expects App to load. The test checks only their
        // definitions.
        val modules = listOf(appModule, locationHelperModule, AnalyticsModule.getModule(), carInspectionModule, mindboxModule)

        // Module.definitions is internal to Koin; its JVM getter is public.
        val definitions = modules.flatMap { Module::class.java.getMethod("getDefinitions").invoke(it) as Set<BeanDefinition<*>> }
        // Each failure is described by the definition and the exception, or by null when the
        // resolved value was of the wrong type.
        val failures = definitions.mapNotNull { definition ->
            val made = runCatching { koin.get(definition.primaryType, definition.qualifier) { parametersOf(activity) } }
            // A definition passes only when resolution gives a non-null instance of its primary
            // type.
            if (made.getOrNull()?.let(definition.primaryType::isInstance) == true) null
            else "$definition: ${made.exceptionOrNull()}"
        }

        // Compared with an empty list so that the assertion message prints every failing
        // definition.
        assertEquals(emptyList<String>(), failures)
        // Guards against the reflective read returning too few definitions, which would let the
        // check above pass with nothing tested.
        assertTrue(definitions.size > 70)
    }
}
