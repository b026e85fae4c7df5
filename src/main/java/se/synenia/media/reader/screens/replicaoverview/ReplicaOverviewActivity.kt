/*
 * Shows page thumbnails for an issue and its inserts and returns the chosen page or ad to the
 * caller as the activity result. onCreate wires the adapter's callbacks to the view model, then
 * subscribes to its streams: items fill the list, bookmark state drives the name and the next and
 * previous buttons, bookmark events scroll the list, and open-page or open-ad events finish the
 * activity with extras. Each subscription is bound to the lifecycle through AutoDispose. On first
 * creation, loadIssue reads the issue from the intent, loads it and hands it to the view model
 * with the page to mark.
 */
package se.synenia.media.reader.screens.replicaoverview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ReadingModeActivity
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewViewModel.SelectedPage
import se.synenia.media.reader.screens.replicaoverview.adapter.ReplicaOverviewAdapter

/**
 * The page thumbnails of an issue and its inserts. A tapped page or ad is handed back to the
 * reader as the result (extras "IssueIdentifier", "spreadId", "pageId", "interstitialAd").
 */
class ReplicaOverviewActivity : ReadingModeActivity(R.layout.activity_replica_overview) {
    /**
     * Koin supplies an AndroidX view model, so it survives configuration changes and the
     * subscriptions made in onCreate reattach to the same streams.
     */
    private val viewModel: ReplicaOverviewViewModel by viewModel()
    private val adapter = ReplicaOverviewAdapter()

    override fun onCreate(pSavedState: Bundle?) {
        super.onCreate(pSavedState)
        val list = findViewById<RecyclerView>(R.id.replica_overview_list)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = adapter
        // Null identifiers from the adapter are dropped here and never reach the view model.
        adapter.setIssueHandlerListener(object : ReplicaOverviewAdapter.IssueHandlerListener {
            override fun showIssues(issueIdentifier: IssueIdentifier?) {
                issueIdentifier?.let(viewModel::expandIssueAndFetchIfNeeded)
            }

            override fun hideIssues(issueIdentifier: IssueIdentifier?) {
                issueIdentifier?.let(viewModel::collapseIssue)
            }
        })
        adapter.setPageClickListener { issueIdentifier, spreadId, pageNumber -> viewModel.pageClicked(issueIdentifier, spreadId, pageNumber) }
        adapter.setInterstitialAdClickListener(viewModel::interstitialAdClicked)
        // The bookmark of the first shown item is the hovered one.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // findFirstVisibleItemPosition gives -1 when nothing is laid out, and the listener
                // stops there. Otherwise it scans forward to the first item with a bookmark, since
                // an ad item's bookmark can be null. Example: if positions 3 and 4 have no
                // bookmark and 5 has one, position 5's bookmark is reported.
                val first = layoutManager.findFirstVisibleItemPosition().takeIf { it >= 0 } ?: return
                (first until adapter.itemCount).firstNotNullOfOrNull { adapter.getItemAt(it)?.bookmark }?.let(viewModel::updateBookmarkHovered)
            }
        })
        val next = findViewById<View>(R.id.next_bookmark)
        val previous = findViewById<View>(R.id.previous_bookmark)
        next.setOnClickListener { viewModel.nextBookmarkClicked() }
        previous.setOnClickListener { viewModel.previousBookmarkClicked() }

        val scope = AndroidLifecycleScopeProvider.from(this)
        // Each item list replaces the adapter's items and hides the progress view.
        viewModel.itemsStream.autoDispose(scope).subscribe { items ->
            adapter.setItems(items)
            findViewById<View>(R.id.replica_overview_progress).visibility = View.GONE
        }
        // The buttons are enabled only as hasNext and hasPrevious say, so they are disabled at the
        // ends of the bookmark list.
        viewModel.bookmarkStream.autoDispose(scope).subscribe { state ->
            findViewById<TextView>(R.id.bookmark_name).text = state.name
            next.isEnabled = state.hasNext
            previous.isEnabled = state.hasPrevious
        }
        // The event is an adapter position; an offset of 0 puts that item at the top of the list.
        viewModel.goToBookmarkEventStream.autoDispose(scope).subscribe { layoutManager.scrollToPositionWithOffset(it, 0) }
        viewModel.errorMessageStream.autoDispose(scope).subscribe { showMessage(it.message.orEmpty()) }
        // Only the two open streams switch to the main thread here; the other subscriptions run on
        // the thread their stream emits on.
        viewModel.openReplicaPageStream.observeOn(AndroidSchedulers.mainThread()).autoDispose(scope).subscribe {
            finishWith(Intent().putExtra("IssueIdentifier", it.issueIdentifier).putExtra("spreadId", it.spreadId).putExtra("pageId", it.pageId))
        }
        viewModel.openInterstitialAdStream.observeOn(AndroidSchedulers.mainThread()).autoDispose(scope).subscribe {
            // For an ad, pageId holds the page the ad follows, no spreadId is put, and the ad's id
            // goes under interstitialAd.
            finishWith(
                Intent().putExtra("IssueIdentifier", it.adItem.issueIdentifier).putExtra("pageId", it.adItem.pageNumber)
                    .putExtra("interstitialAd", it.adItem.ad.id)
            )
        }
        // Loading runs only on first creation; after recreation the retained view model is left as
        // it is.
        if (pSavedState == null) loadIssue()
    }

    /** Loads the issue the reader shows and sets it, with its context issue, as the overview's issue. */
    private fun loadIssue() {
        // Without an issue id in the intent nothing loads and the progress view stays shown.
        val issueIdentifier = IntentCompat.getParcelableExtra(intent, EXTRA_ISSUE_ID, IssueIdentifier::class.java) ?: return
        val contextIssueIdentifier = IntentCompat.getParcelableExtra(intent, EXTRA_CONTEXT_ISSUE_ID, IssueIdentifier::class.java)
        // An ad id selects the interstitial after the given page; otherwise the spread index is
        // used, and a missing int falls back to 0. Example: startActivityIntent with spreadIndex 3
        // gives Spread(3).
        val selectedPage = intent.getStringExtra(EXTRA_AD_ID)?.let { SelectedPage.Interstitial(it, intent.getIntExtra(EXTRA_PAGE_NUMBER, 0)) }
            ?: SelectedPage.Spread(intent.getIntExtra(EXTRA_SPREAD_INDEX, 0))
        // On success the loaded issue and the optional context issue become the primary issue; on
        // failure the progress view is hidden and an error snackbar shown.
        PrenlyIssueManager.getInstance().loadIssue(issueIdentifier)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe { result ->
                if (result.indicatesSuccess()) {
                    viewModel.setPrimaryIssue(ReadingModeActivity.IssueContainer(result.data, contextIssueIdentifier), selectedPage)
                } else {
                    findViewById<View>(R.id.replica_overview_progress).visibility = View.GONE
                    showMessage(getString(R.string.snackbar_open_issue_failed))
                }
            }
    }

    private fun showMessage(message: String) {
        Snackbar.make(findViewById(R.id.replica_overview_root), message, Snackbar.LENGTH_LONG).show()
    }

    private fun finishWith(data: Intent) {
        // setResult must come before finish so the caller receives RESULT_OK with the extras.
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The extra keys are private, so callers must build intents with the two factory methods
     * below.
     */
    companion object {
        private const val EXTRA_CONTEXT_ISSUE_ID = "contextIssueId"
        private const val EXTRA_ISSUE_ID = "issueId"
        private const val EXTRA_SPREAD_INDEX = "spreadIndex"
        private const val EXTRA_AD_ID = "adId"
        private const val EXTRA_PAGE_NUMBER = "pageNumber"

        /** Opens the overview of the issue with the spread at [spreadIndex] marked. */
        @JvmStatic
        fun startActivityIntent(context: Context, contextIssueId: IssueIdentifier?, issueId: IssueIdentifier, spreadIndex: Int): Intent =
            Intent(context, ReplicaOverviewActivity::class.java)
                .putExtra(EXTRA_CONTEXT_ISSUE_ID, contextIssueId)
                .putExtra(EXTRA_ISSUE_ID, issueId)
                .putExtra(EXTRA_SPREAD_INDEX, spreadIndex)

        /** Opens the overview of the issue with the ad [adId] after the page [pageNumber] marked. */
        @JvmStatic
        fun startActivityWithInterstitialAd(
            context: Context, contextIssueId: IssueIdentifier?, issueId: IssueIdentifier, adId: String, pageNumber: Int,
        ): Intent = Intent(context, ReplicaOverviewActivity::class.java)
            .putExtra(EXTRA_CONTEXT_ISSUE_ID, contextIssueId)
            .putExtra(EXTRA_ISSUE_ID, issueId)
            .putExtra(EXTRA_AD_ID, adId)
            .putExtra(EXTRA_PAGE_NUMBER, pageNumber)
    }
}
