package se.synenia.media.reader.titlemanager

import se.synenia.domain.model.FavoriteTransferList

/** Earlier favourites that are not favourites now. */
fun FavoriteTransferList.getNewFavorites(): List<Int> = previousTitleIds.filter { it !in currentTitleIds }

/**
 * Previous [1, 2, 3] and current [2] give new favourites [1, 3], so this is true.
 */
fun FavoriteTransferList.hasNewFavorites(): Boolean = getNewFavorites().isNotEmpty()
