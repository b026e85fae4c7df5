/*
 * Persists the audio queue, the recently played queue and the currently played item as Gson JSON
 * in a private SharedPreferences file named after the package plus "_AudioQueue". Reads parse the
 * stored string. A missing key reads as an empty string, which Gson turns into null. A string that
 * fails to parse is logged and deleted, and null is returned. Writes use apply, so they are stored
 * asynchronously.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import org.koin.core.annotation.Single

import unnamed.AudioQueue
import unnamed.AudioQueueStorage
import unnamed.CurrentlyPlayedItem
import unnamed.GsonHolder
import unnamed.Logger

@Single(binds = [AudioQueueStorage::class])
class SharedPreferenceAudioQueueStorage(val context: Context) : AudioQueueStorage {
    private val audioQueueStorageKey = "com.prenly.audioQueue_storage_key"
    private val recentlyPlayedAudioQueueStorageKey = "com.prenly.recentlyPlayedAudioQueue_storage_key"
    private val currentlyPlayedAudioStorageKey = "com.prenly.currentlyPlayedAudio_storage_key"
    private val gson: Gson = GsonHolder.lazyGson.value
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("${context.packageName}_AudioQueue", Context.MODE_PRIVATE)

    /**
     * Shared by both queue keys. Deleting a corrupt value means the next read returns null instead
     * of failing again.
     */
    private fun readJson(key: String): AudioQueue? {
        val contentsJsonString = sharedPreferences.getString(key, "")
        return try {
            gson.fromJson(contentsJsonString, AudioQueue::class.java)
        } catch (e: Exception) {
            Logger.warn()

            // Delete corrupt preference.
            sharedPreferences.edit().remove(key).apply()
            null
        }
    }

    private fun saveQueueJsonString(
        queueStorageKey: String,
        audioQueue: AudioQueue,
    ) {
        val contentsJsonString = gson.toJson(audioQueue)
        sharedPreferences.edit().putString(queueStorageKey, contentsJsonString).apply()
    }

    override fun getAudioQueue(): AudioQueue? = readJson(audioQueueStorageKey)

    /**
     * Same read-and-delete handling as readJson, but for the currently played item type.
     */
    override fun getLastCurrentlyPlayedItem(): CurrentlyPlayedItem? {
        val contentsJsonString = sharedPreferences.getString(currentlyPlayedAudioStorageKey, "")

        return try {
            gson.fromJson(contentsJsonString, CurrentlyPlayedItem::class.java)
        } catch (e: Exception) {
            Logger.warn()

            // Delete corrupt preference.
            sharedPreferences.edit().remove(currentlyPlayedAudioStorageKey).apply()
            null
        }
    }

    override fun getRecentlyPlayedAudioQueue(): AudioQueue? = readJson(recentlyPlayedAudioQueueStorageKey)

    override fun saveAudioQueue(queue: AudioQueue) {
        saveQueueJsonString(audioQueueStorageKey, queue)
    }

    override fun saveCurrentlyPlayedItem(nowPlayingItem: CurrentlyPlayedItem?) {
        // A null item is stored as an empty string, which reads back as null from
        // getLastCurrentlyPlayedItem.
        val contentsJsonString: String = nowPlayingItem?.let { gson.toJson(it) }.orEmpty()
        sharedPreferences.edit().putString(currentlyPlayedAudioStorageKey, contentsJsonString).apply()
    }

    override fun saveRecentlyPlayedAudioQueue(queue: AudioQueue) {
        saveQueueJsonString(recentlyPlayedAudioQueueStorageKey, queue)
    }
}
