package se.synenia.media.reader.screens.startpage.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import se.synenia.media.reader.screens.podcastbrowserpage.view.PodcastBrowserFragment
import se.synenia.media.reader.screens.startpage.HomePageFragment
import se.synenia.media.reader.fragment.WebFragment
import se.synenia.media.reader.screens.startpage.model.TabPage

/**
 * One page per tab of the start page, in tab order. A page shows its tab's label until the tab's
 * own screen is joined.
 */
class StartPageAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {

    interface OnStartPageFragmentContentScrolled {
        fun onScrolled(scrollPosition: Int)
    }

    /**
     * Any new list notifies a change of the whole set; the item ids of the new list decide which
     * pages are kept.
     */
    var tabPages: List<TabPage> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = tabPages.size

    override fun createFragment(position: Int): Fragment {
        // Callers must pass a position below tabPages.size.
        val tabPage = tabPages[position]
        if (tabPage.type == TabPage.TabPageType.START) return HomePageFragment()
        if (tabPage.type == TabPage.TabPageType.CUSTOM) {
            // A custom tab without properties gets WebFragment.PROPERTIES_EMPTY.
            return WebFragment.newInstance(tabPage.name, tabPage.customTabProperties ?: WebFragment.PROPERTIES_EMPTY)
        }
        if (tabPage.type == TabPage.TabPageType.PODCASTS) return PodcastBrowserFragment()
        // TITLE_PAGE, ARCHIVE, MY_CONTENT and SETTINGS get only a label page. A null name falls
        // back to the type's string resource.
        return TabLabelFragment.newInstance(tabPage.name ?: activity.getString(tabPage.fallbackNameResourceId))
    }

    // A changed tab list gives new ids, so the pages of the old list are replaced.
    override fun getItemId(position: Int): Long = tabPages[position].hashCode().toLong()

    /**
     * Must match getItemId, so FragmentStateAdapter can drop the fragments whose tab is gone.
     */
    override fun containsItem(itemId: Long): Boolean = tabPages.any { it.hashCode().toLong() == itemId }
}
