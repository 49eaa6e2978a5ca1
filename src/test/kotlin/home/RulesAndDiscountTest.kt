/*
 * Follows the About screen's links with Robolectric. Each click is read back as the next started
 * intent, and that intent is used to build the target activity, so About → RulesListActivity →
 * WebViewActivity and About → DiscountActivity are checked intent by intent. List contents are
 * compared with what the session reads directly from the standIn backend (documents and
 * manufacturers), so the counts follow the seeded data. Only the first two rule titles are fixed
 * in the test.
 */
package home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.presentation.agreements.RulesListActivity
import carsharing.anytime.presentation.app.AboutAppActivity
import carsharing.anytime.presentation.discount.DiscountActivity
import carsharing.anytime.presentation.replenishment.WebViewActivity
import orders.StandInSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 25 (from About), 26 and 28's terms link: the rules list and the discount tables, from the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
class RulesAndDiscountTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created with the test instance, so each test runs signed in; its settle waits for the
     * screens and its call reads the backend directly.
     */
    private val session = StandInSession()

    /**
     * Measuring and laying out at a fixed 1080×1920 size makes the list bind view holders, so the
     * row at position can be found; a position that does not fit in that height gives null and
     * fails the !!.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun `about's terms link opens the rules list, whose rule opens its document in the web view`() {
        val about = Robolectric.buildActivity(AboutAppActivity::class.java, AboutAppActivity.createIntent(app)).setup().get()
        about.findViewById<View>(R.id.tv_terms_of_service).performClick()
        val rulesIntent = shadowOf(about).nextStartedActivity
        assertEquals(RulesListActivity::class.java.name, rulesIntent.component!!.className)

        val rules = Robolectric.buildActivity(RulesListActivity::class.java, rulesIntent).setup().get()
        val list = rules.findViewById<RecyclerView>(R.id.recyclerView)
        // The documents load asynchronously, so settle waits until the adapter has rows.
        session.settle { list.adapter!!.itemCount > 0 }
        val documents = session.call("GET", "documents").getAsJsonArray("data")
        // The row count must equal the number of documents the backend returns.
        assertEquals(documents.size(), list.adapter!!.itemCount)
        // Each row is itself a TextView, so its text is the rule's title.
        val titles = (0..1).map { (list.row(it) as TextView).text.toString() }
        assertEquals("СОГЛАСИЕ НА ОБРАБОТКУ ПЕРСОНАЛЬНЫХ ДАННЫХ", titles[0])
        assertTrue(titles[1].startsWith("Соглашение об использовании"))

        list.row(0).performClick()
        val document = shadowOf(rules).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, document.component!!.className)
        val url = documents[0].asJsonObject.get("url").asString
        // The rule's url is not opened directly: WebViewActivity receives it wrapped as the url
        // parameter of a document-viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=$url", document.getStringExtra("url"))
    }

    @Test
    fun `about's tables open by their entries, and the over-mileage table lists the stand-in's priced models and its card opens the rental agreement`() {
        val about = Robolectric.buildActivity(AboutAppActivity::class.java, AboutAppActivity.createIntent(app)).setup().get()
        // Each entry's intent is read back right after its click, so the three intents stay in
        // click order.
        val tables = listOf(R.id.tv_mileage_costs, R.id.tv_liability_limits, R.id.tv_discounts).map {
            about.findViewById<View>(it).performClick()
            shadowOf(about).nextStartedActivity
        }
        // The three entries share DiscountActivity and differ only by the list_type extra: 0, 1
        // and 2.
        assertEquals(listOf(DiscountActivity::class.java.name to 0, DiscountActivity::class.java.name to 1, DiscountActivity::class.java.name to 2),
            tables.map { it.component!!.className to it.getIntExtra("list_type", -1) })
        val screen = Robolectric.buildActivity(DiscountActivity::class.java, tables[0]).setup().get()
        val table = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val models = session.call("GET", "manufacturers").getAsJsonArray("data").map { it.asJsonObject }
            .filter { it.has("pricePerKm") && !it.get("pricePerKm").isJsonNull }
        // Settling on the exact count keeps the assertion from running before the adapter's
        // update.
        session.settle { table.adapter!!.itemCount == models.size }
        assertTrue(models.isNotEmpty())
        assertEquals(models.size, table.adapter!!.itemCount)

        screen.findViewById<View>(R.id.agreement).performClick()
        val agreement = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, agreement.component!!.className)
        // The agreement card opens WebViewActivity on a URL ending in the rental agreement's file
        // path.
        assertTrue(agreement.getStringExtra("url")!!.endsWith("/files/rentalAgreement.pdf"))
    }
}
