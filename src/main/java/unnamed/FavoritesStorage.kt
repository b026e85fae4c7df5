package unnamed

/**
 * Keeps the user's favourite titles on the device.
 */
interface FavoritesStorage {
    fun setLocalFavorites(titleIds: List<Int>)
}
