/*
 * Describes one tab of the start page. Its icon and type come from closed enums that each end with
 * UNKNOWN. The nullable customTabProperties holds a URL, extra HTTP headers, and switches for the
 * browser navigator and the JavaScript bridge.
 */
package se.synenia.domain.model.startpage

/** A tab of the start page's tab bar. */
class TabPage(
    val icon: TabPageIcon,
    val name: String?,
    val type: TabPageType,
    val customTabProperties: CustomTabProperties?,
) {
    enum class TabPageType { START, ARCHIVE, MY_CONTENT, TITLE_PAGE, PODCASTS, SETTINGS, CUSTOM, UNKNOWN }

    enum class TabPageIcon {
        CALENDAR, CART, CHESS_HORSE, CLOCK, CONTACT, DOWNLOAD, GALLERY, GEAR, GRID, HEADPHONES, HEART,
        HEART_OUTLINE, HOUSE, LINK, LIST, MAGNIFIER, MICROPHONE, NEWS, NEWSPAPER, SEARCH, SUDOKU, TOOLS,
        USER, USER_WITH_PAPER, VIDEO, WEB, UNKNOWN
    }

    class CustomTabProperties(
        val extraHttpHeaders: List<String>,
        val url: String,
        val showBrowserNavigator: Boolean,
        val enableJsBridge: Boolean,
    )
}
