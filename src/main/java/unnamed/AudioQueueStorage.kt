package unnamed

/** A list of audio items, as the audio service keeps it between runs. */
data class AudioQueue(val items: List<AudioItem>)

/** The item the service played last and where in it playback was, in milliseconds. */
data class CurrentlyPlayedItem(val audioItem: AudioItem, val position: Long)

/** Where the audio service keeps its queue, its recently played items and its current item. */
interface AudioQueueStorage {
    /**
     * Each getter may return null.
     */
    fun getAudioQueue(): AudioQueue?

    fun getLastCurrentlyPlayedItem(): CurrentlyPlayedItem?

    fun getRecentlyPlayedAudioQueue(): AudioQueue?

    fun saveAudioQueue(queue: AudioQueue)

    /**
     * Takes null as well as an item; the two queue setters do not.
     */
    fun saveCurrentlyPlayedItem(nowPlayingItem: CurrentlyPlayedItem?)

    fun saveRecentlyPlayedAudioQueue(queue: AudioQueue)
}
