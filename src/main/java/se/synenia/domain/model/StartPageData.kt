/*
 * Holds the start page settings of the app configuration as mutable beans with null or empty
 * defaults, so any field left unset stays null. StartPageData nests a StartPageLayout whose parts
 * list starts empty. LatestIssueParams holds the texts, titles and colors of one component.
 */
package se.synenia.domain.model

import se.synenia.domain.model.startpage.StartPagePart
import se.synenia.domain.model.startpage.StartPageTopBar

class StartPageData {
    var backgroundColor: String? = null
    var primaryColor: String? = null
    var secondaryColor: String? = null
    var backgroundImage: String? = null
    var topBar: StartPageTopBar? = null
    var layout: StartPageLayout? = null
}

class StartPageLayout {
    var type: String? = null
    var parts: List<StartPagePart> = emptyList()
}

class LatestIssueParams {
    var header: String? = null
    var subheader: String? = null
    var titles: List<Int>? = null
    var issueId: String? = null
    var logotype: String? = null
    var backgroundColor: String? = null
    var descriptionBackgroundColor: String? = null
    var primaryTextColor: String? = null
    var secondaryTextColor: String? = null
    var buttonBackgroundColor: String? = null
    var buttonTextColor: String? = null
    @JvmField
    var buttonText: String? = null
    @JvmField
    var showIssueDownloadButton: Boolean = false
}
