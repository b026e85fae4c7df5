package se.synenia.media.reader.titlemanager.model

/** The title the user reads, in a flavour that lets the user choose one. */
sealed class UserTitleSelection {
    /**
     * No title is chosen yet.
     */
    data object NotSelected : UserTitleSelection()

    /**
     * The user's chosen title, by id.
     */
    data class Selected(val titleId: Int) : UserTitleSelection()
}
