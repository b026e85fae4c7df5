/*
 * Stores the user's purpose consents in private SharedPreferences as a JSON map, together with the
 * configuration hash and save timestamps, and tells subscribers when storage changes. The three
 * save methods build a purpose-to-boolean map from Prenly purposes and pass it to one shared
 * writer that runs on the io scheduler. The getters and readConsents read preferences directly,
 * and readConsents rebuilds the map by purpose name. One process-wide instance comes from
 * instance(context).
 */
package se.synenia.media.reader.consentmanagement

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.EnumMap
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.PrenlyCmp

class PrenlyConsentStorage private constructor(val application: Context) {

    /**
     * A PublishSubject only delivers to current subscribers, so a change emitted before someone
     * subscribes is not replayed to them.
     */
    private var cmpStorageUpdatesStream = PublishSubject.create<PrenlyConsentStorageChange>()
    private val sharedPreferences: SharedPreferences =
        application.getSharedPreferences("${application.packageName}_PrenlyCMP", Context.MODE_PRIVATE)
    private val gson by lazy { Gson() }

    sealed class PrenlyConsentStorageChange {
        object ConsentsModified : PrenlyConsentStorageChange()
        object ConsentsStorageCleared : PrenlyConsentStorageChange()
    }

    /**
     * Persists the given consents together with the accept-all / reject-all timestamps
     * and notifies subscribers once done.
     */
    private fun saveDomainConsents(
        prenlyCmp: PrenlyCmp,
        consents: Map<Cmp.Purpose, Boolean>
    ): Completable {
        return Completable.fromAction {
            val consentsJson = gson.toJson(consents)
            val now = System.currentTimeMillis()
            // Accept-all is checked first. An empty map gives (now, 0), even though it would also
            // pass the reject check. For {mandatory A=true, B=false}, accept-all fails because B
            // is false, while reject-all passes because A is ignored, giving (0, now).
            val (acceptAllTimestamp, rejectAllTimestamp) = when {
                didUserAcceptedAll(consents) -> Pair(now, 0L)
                didUserRejectAll(consents) -> Pair(0L, now)
                else -> Pair(0L, 0L)
            }

            // apply() updates the in-memory values right away and writes to disk in the
            // background, so reads made after this see the new data.
            sharedPreferences.edit()
                .putString(PRENLY_CMP_CONSENTS, consentsJson)
                .putString(PRENLY_CMP_VERSION_HASH, prenlyCmp.versionHash)
                .putLong(PRENLY_CMP_CONSENT_TIMESTAMP, now)
                .putLong(PRENLY_CMP_ACCEPT_ALL_TIMESTAMP, acceptAllTimestamp)
                .putLong(PRENLY_CMP_REJECT_ALL_TIMESTAMP, rejectAllTimestamp)
                .apply()
            // This is emitted after the edit, on the io thread, so subscribers that read storage
            // here see the saved values.
            cmpStorageUpdatesStream.onNext(PrenlyConsentStorageChange.ConsentsModified)
        }.subscribeOn(Schedulers.io())
    }

    fun saveAllAccepted(prenlyCmp: PrenlyCmp): Completable {
        return saveDomainConsents(prenlyCmp, prenlyCmp.config.texts.purposes.toMapOfDomainConsents { true })
    }

    /**
     * Purposes that are not changeable stay true, and every changeable purpose is set to false.
     */
    fun saveAllRejected(prenlyCmp: PrenlyCmp): Completable {
        return saveDomainConsents(
            prenlyCmp,
            prenlyCmp.config.texts.purposes.toMapOfDomainConsents { !it.changeable }
        )
    }

    fun saveConsents(prenlyCmp: PrenlyCmp, purposes: List<PrenlyCmp.Config.PrenlyPurposes>): Completable {
        return saveDomainConsents(prenlyCmp, purposes.toMapOfDomainConsents { it.approved })
    }

    fun subscribeForPrenlyCmpStorageUpdates(): Observable<PrenlyConsentStorageChange> {
        return cmpStorageUpdatesStream.hide()
    }

    /**
     * Ids that Cmp.Purpose.byId does not recognise are dropped. If two entries map to the same
     * purpose, toMap keeps the later one.
     */
    fun List<PrenlyCmp.Config.PrenlyPurposes>.toMapOfDomainConsents(
        hasConsent: (PrenlyCmp.Config.PrenlyPurposes) -> Boolean
    ): Map<Cmp.Purpose, Boolean> {
        return mapNotNull { purpose ->
            Cmp.Purpose.byId(purpose.id)?.let { mappedPurpose ->
                mappedPurpose to hasConsent(purpose)
            }
        }.toMap()
    }

    private fun didUserAcceptedAll(consents: Map<Cmp.Purpose, Boolean>): Boolean {
        // An empty map counts as accepting all.
        return consents.isEmpty() || consents.all { it.value }
    }

    private fun didUserRejectAll(consents: Map<Cmp.Purpose, Boolean>): Boolean {
        // Mandatory purposes are left out, so only the optional ones must all be false.
        return consents.filterNot { it.key.mandatory }.all { !it.value }
    }

    /**
     * Subclassing TypeToken keeps the generic map type so that Gson can see it at runtime.
     */
    private class ReadConsentsTypeToken : TypeToken<Map<String, Boolean>>()

    fun clearConsentData() {
        /**
         * This removes every key, so afterwards the timestamps read 0 and lastDisplayedVersionHash
         * returns "no_data". Unlike the save methods, it runs and emits on the caller's thread.
         */
        sharedPreferences.edit().clear().apply()
        cmpStorageUpdatesStream.onNext(PrenlyConsentStorageChange.ConsentsStorageCleared)
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    fun getConsentsSavedTimestamp(): Long {
        return sharedPreferences.getLong(PRENLY_CMP_CONSENT_TIMESTAMP, 0L)
    }

    fun getRejectAllTimestamp(): Long {
        return sharedPreferences.getLong(PRENLY_CMP_REJECT_ALL_TIMESTAMP, 0L)
    }

    /**
     * The hash of the PrenlyCMP configuration in use when the consents were last saved,
     * or "no_data" when nothing is stored.
     */
    fun lastDisplayedVersionHash(): String {
        return sharedPreferences.getString(PRENLY_CMP_VERSION_HASH, null) ?: "no_data"
    }

    fun readConsents(): Map<Cmp.Purpose, Boolean> {
        // A missing key falls back to "{}", and an empty string yields an empty map. Names that
        // Cmp.Purpose.byName does not recognise are dropped, and the result is an EnumMap ordered
        // by the enum's ordinal.
        val consentsJson = sharedPreferences.getString(PRENLY_CMP_CONSENTS, "{}")
        return consentsJson?.takeIf { it.isNotEmpty() }
            ?.let {
                gson.fromJson<Map<String, Boolean>>(it, ReadConsentsTypeToken().type)!!.mapNotNull { (key, value) ->
                    Cmp.Purpose.byName(key)?.let { purpose ->
                        purpose to value
                    }
                }.toMap(EnumMap(Cmp.Purpose::class.java))
            } ?: emptyMap()
    }

    companion object {
        private const val PRENLY_CMP_CONSENTS = "prenlycmp_consents"
        private const val PRENLY_CMP_VERSION_HASH = "prenlycmp_versionHash"
        private const val PRENLY_CMP_CONSENT_TIMESTAMP = "prenlycmp_consentTimestamp"
        private const val PRENLY_CMP_ACCEPT_ALL_TIMESTAMP = "prenlycmp_acceptAllTimestamp"
        private const val PRENLY_CMP_REJECT_ALL_TIMESTAMP = "prenlycmp_rejectAllTimestamp"

        // Singleton
        @Volatile
        private var instance: PrenlyConsentStorage? = null

        /**
         * This uses double-checked locking on a volatile field, so only the first caller's context
         * is kept and later contexts are ignored.
         */
        fun instance(context: Context): PrenlyConsentStorage {
            return instance ?: synchronized(this) {
                instance ?: PrenlyConsentStorage(context).also { instance = it }
            }
        }
    }
}
