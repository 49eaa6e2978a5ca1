/*
 * Shows the list of rule documents: it observes the profile view model's rules, asks it to load
 * them, and feeds each non-empty result into a RulesAdapter. Tapping a rule opens its url through
 * WebViewActivity.
 */
package carsharing.anytime.presentation.agreements

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.replenishment.WebViewActivity
import app.liveness2.ProfileViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class RulesListActivity : BaseActivity(), RulesAdapter.RuleClickListener {
    private val profileViewModel: ProfileViewModel by viewModel()
    private var adapter: RulesAdapter? = null

    /**
     * Empty results are ignored, so a list already on screen stays there.
     */
    private val rulesObserver = Observer<List<Rule>> { rules ->
        if (!rules.isEmpty()) {
            adapter!!.setRules(rules as ArrayList<Rule>)
        }
    }

    override val statusBarType: TypeStatusBar
        get() = TypeStatusBar.DARK

    override fun onRuleClick(rule: Rule) {
        startActivity(WebViewActivity.createGoogleDocIntent(this, rule.url))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rules_list)

        // LiveData delivers values only once the activity is at least started, so the observer
        // runs after setupRecyclerView below has created the adapter it dereferences.
        this.profileViewModel.rulesLiveData.observe(this, this.rulesObserver)
        this.profileViewModel.loadRules()

        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { v ->
            onBackPressed()
        }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ResourceIds.recyclerView)
            .setLayoutManager(LinearLayoutManager(this))

        this.adapter = RulesAdapter(this, this)

        findViewById<RecyclerView>(ResourceIds.recyclerView)
            .setAdapter(adapter!!)
    }

    companion object {
        /**
         * Builds the explicit intent other screens use to open this list; it carries no extras.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, RulesListActivity::class.java)
    }
}
