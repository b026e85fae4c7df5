/*
 * Turns the configured tab list into the start page's TabPage values. Each domain tab's type is
 * mapped first, and tabs that map to null are dropped before indexing, so ids run 0, 1, 2 over the
 * kept tabs only. The helpers below map each type to a fallback label string resource and each
 * icon to a drawable.
 */
package se.synenia.media.reader.screens.startpage.model

import se.synenia.media.reader.R
import se.synenia.domain.model.startpage.TabPage as DomainTabPage
import se.synenia.domain.model.startpage.TabPage.TabPageIcon
import se.synenia.domain.model.startpage.TabPage.TabPageType as DomainTabPageType

/**
 * Maps the configured tabs to the tabs the start page shows. Tabs of an unknown type have no page
 * and are left out; each shown tab gets its index in the result as id.
 */
fun startPageTabPagesFromDomainModels(tabPages: List<DomainTabPage>): List<TabPage> =
    tabPages.mapNotNull { tabPage -> tabPageType(tabPage.type)?.let { tabPage to it } }
        .mapIndexed { index, (tabPage, type) ->
            TabPage(
                index,
                tabPage.name,
                fallbackName(type),
                icon(tabPage.icon),
                type,
                tabPage.customTabProperties?.let {
                    // Copies the configured custom properties field by field. A tab without them
                    // gets null, and for a custom tab StartPageAdapter then passes
                    // WebFragment.PROPERTIES_EMPTY instead.
                    TabPage.CustomTabProperties(it.showBrowserNavigator, it.enableJsBridge, it.extraHttpHeaders, it.url)
                }
            )
        }

/**
 * Has no else branch, so the compiler makes this when cover every domain type. A type added there
 * must be mapped here before the code builds.
 */
private fun tabPageType(type: DomainTabPageType): TabPage.TabPageType? = when (type) {
    DomainTabPageType.START -> TabPage.TabPageType.START
    DomainTabPageType.TITLE_PAGE -> TabPage.TabPageType.TITLE_PAGE
    DomainTabPageType.ARCHIVE -> TabPage.TabPageType.ARCHIVE
    DomainTabPageType.PODCASTS -> TabPage.TabPageType.PODCASTS
    DomainTabPageType.MY_CONTENT -> TabPage.TabPageType.MY_CONTENT
    DomainTabPageType.SETTINGS -> TabPage.TabPageType.SETTINGS
    DomainTabPageType.CUSTOM -> TabPage.TabPageType.CUSTOM
    // Null drops the tab. For example, domain types [START, UNKNOWN, SETTINGS] give pages with id
    // 0 for START and id 1 for SETTINGS, so later ids shift down.
    DomainTabPageType.UNKNOWN -> null
}

/**
 * The label used when a tab has no configured name. StartPageAdapter reads it only for pages it
 * shows with TabLabelFragment.
 */
private fun fallbackName(type: TabPage.TabPageType): Int = when (type) {
    TabPage.TabPageType.START -> R.string.tab_title_start
    TabPage.TabPageType.TITLE_PAGE -> R.string.tab_title_titles
    TabPage.TabPageType.ARCHIVE -> R.string.tab_title_archive
    TabPage.TabPageType.PODCASTS -> R.string.tab_title_podcasts
    TabPage.TabPageType.MY_CONTENT -> R.string.tab_title_my_content
    TabPage.TabPageType.SETTINGS -> R.string.tab_title_settings
    TabPage.TabPageType.CUSTOM -> R.string.tab_title_custom
}

/**
 * UNKNOWN gets a drawable of its own instead of being dropped, so an unknown icon never removes a
 * tab the way an unknown type does.
 */
private fun icon(icon: TabPageIcon): Int = when (icon) {
    TabPageIcon.CALENDAR -> R.drawable.tab_icon_calendar
    TabPageIcon.CART -> R.drawable.tab_icon_cart
    TabPageIcon.CHESS_HORSE -> R.drawable.tab_icon_chess_horse
    TabPageIcon.CLOCK -> R.drawable.tab_icon_clock
    TabPageIcon.CONTACT -> R.drawable.tab_icon_contact
    TabPageIcon.DOWNLOAD -> R.drawable.tab_icon_download
    TabPageIcon.GALLERY -> R.drawable.tab_icon_gallery
    TabPageIcon.GEAR -> R.drawable.tab_icon_gear
    TabPageIcon.GRID -> R.drawable.tab_icon_grid
    TabPageIcon.HEADPHONES -> R.drawable.tab_icon_headphones
    TabPageIcon.HEART -> R.drawable.tab_icon_heart
    TabPageIcon.HEART_OUTLINE -> R.drawable.tab_icon_heart_outline
    TabPageIcon.HOUSE -> R.drawable.tab_icon_house
    TabPageIcon.LINK -> R.drawable.tab_icon_link
    TabPageIcon.LIST -> R.drawable.tab_icon_list
    TabPageIcon.MAGNIFIER -> R.drawable.tab_icon_magnifier
    TabPageIcon.MICROPHONE -> R.drawable.tab_icon_microphone
    TabPageIcon.NEWS -> R.drawable.tab_icon_news
    TabPageIcon.NEWSPAPER -> R.drawable.tab_icon_newspaper
    TabPageIcon.SEARCH -> R.drawable.tab_icon_search
    TabPageIcon.SUDOKU -> R.drawable.tab_icon_sudoku
    TabPageIcon.TOOLS -> R.drawable.tab_icon_tools
    TabPageIcon.USER -> R.drawable.tab_icon_user
    TabPageIcon.USER_WITH_PAPER -> R.drawable.tab_icon_user_with_paper
    TabPageIcon.VIDEO -> R.drawable.tab_icon_video
    TabPageIcon.WEB -> R.drawable.tab_icon_web
    TabPageIcon.UNKNOWN -> R.drawable.tab_icon_unknown
}
