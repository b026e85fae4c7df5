package se.synenia.media.reader.screens.startpage.effects

/** Asks the user whether the favourites of an earlier installation should be taken over. */
data class ShowFavoritesEffect(val newFavorites: List<Any>)
