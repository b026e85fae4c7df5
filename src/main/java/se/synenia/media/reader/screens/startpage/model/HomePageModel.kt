package se.synenia.media.reader.screens.startpage.model

import se.synenia.domain.model.StartPageData
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

/** What the home tab shows: the configured start page, with checksums that tell when to rebuild it. */
data class HomePageModel(
    val startPage: StartPageData? = null,
    val homeTabChecksum: String? = null,
    val startPageWithTitlesChecksum: String? = null,
    val userTitleSelection: UserTitleSelection = UserTitleSelection.NotSelected
)
