/*
 * Turns SharedPreferences values into Rx streams. One change listener, shared by all streams,
 * emits changed keys. Each Preference filters those keys down to its own and re-reads its value,
 * starting with the current one.
 */
package se.synenia.media.reader.utils.rxpreferences

import android.content.SharedPreferences
import io.reactivex.rxjava3.core.Observable

/** SharedPreferences values as streams: the current value, then the value after each change. */
class RxPreferences(private val preferences: SharedPreferences) {

    /**
     * share() registers the single listener on the first subscription, and setCancellable
     * unregisters it when the last subscriber leaves.
     */
    private val keyChanges: Observable<String> = Observable.create<String> { emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key != null) emitter.onNext(key)
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }.share()

    fun getBoolean(key: String, defaultValue: Boolean): Preference<Boolean> =
        Preference(key) { preferences.getBoolean(key, defaultValue) }

    inner class Preference<T : Any>(private val key: String, private val read: () -> T) {
        /**
         * startWithItem(key) gives each subscriber the current value first; every later change to
         * the key triggers a fresh read, and equal consecutive values are not filtered out.
         */
        fun asObservable(): Observable<T> = keyChanges.filter { it == key }.startWithItem(key).map { read() }
    }
}
