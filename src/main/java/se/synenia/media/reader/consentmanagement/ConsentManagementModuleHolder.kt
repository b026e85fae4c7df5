package se.synenia.media.reader.consentmanagement

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.NoCmp
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager

/**
 * The consent management platform that the app configuration names. The in-house platform keeps
 * the user's consents in PrenlyConsentStorage; without a platform nothing is asked.
 */
object ConsentManagementModuleHolder {

    /**
     * Looked up again on every use, always with the application context, so no activity is held
     * here.
     */
    private val storage: PrenlyConsentStorage
        get() = PrenlyConsentStorage.instance(SyneniaReaderApplication.getContext())

    /**
     * Set only while the stream of subscribeForConsentModuleStatusChanges is subscribed. It stays
     * null until the first configuration arrives, so until then no dialog is shown and no feature
     * has consent.
     */
    private var cmp: Cmp? = null

    /** Emits when the configured platform arrives or changes and when the stored consents change. */
    fun subscribeForConsentModuleStatusChanges(): Observable<ConsentManagementModule.CmpModuleStatus> = Observable.merge(
        AppConfigurationManager.getInstance().observeAppConfiguration
            .map { it.appConfig.cmp }
            .doOnNext { cmp = it }
            .map { ConsentManagementModule.CmpModuleStatus.CONFIGURED },
        Observable.create { emitter ->
            val subscription = storage.subscribeForPrenlyCmpStorageUpdates()
                .subscribe { emitter.onNext(ConsentManagementModule.CmpModuleStatus.CONSENTS_CHANGED) }
            // Disposing the merged stream also ends the storage subscription.
            emitter.setCancellable { subscription.dispose() }
        }
    )

    /**
     * The in-house platform asks for consent when none is stored, when its configuration changed
     * since the consents were given, or when they have expired (a full rejection expires on its own
     * term). The expiry terms are in days.
     */
    fun shouldDisplayConsentIntroDialog(): Boolean {
        val prenlyCmp = cmp as? PrenlyCmp ?: return false
        if (!FlavorConfigHolder.getFlavorConfig().useCmp) return false
        val savedAt = storage.getConsentsSavedTimestamp()
        // A saved timestamp of 0 means no consents were ever stored.
        if (savedAt == 0L || storage.lastDisplayedVersionHash() != prenlyCmp.versionHash) return true
        // A stored rejection timestamp makes the full-rejection term apply instead of the normal
        // one.
        val expiresInDays = if (storage.getRejectAllTimestamp() != 0L) {
            prenlyCmp.config.fullyRejectedConsentExpiresIn
        } else {
            prenlyCmp.config.consentExpiresIn
        }
        // For example, consents saved at T with a term of 30 days are asked for again after T +
        // 2_592_000_000 ms.
        return System.currentTimeMillis() > savedAt + TimeUnit.DAYS.toMillis(expiresInDays.toLong())
    }

    /**
     * Without a platform every feature may run. With the in-house one, a feature needs the consent
     * to one of the purposes that allow it.
     */
    fun hasConsentForFeature(feature: Cmp.Feature): Boolean {
        // A null platform is not NoCmp, so before any configuration every feature is refused.
        val prenlyCmp = cmp as? PrenlyCmp ?: return cmp is NoCmp
        val consents = storage.readConsents()
        // A feature listed under several purposes needs any one of them. A purpose absent from the
        // stored consents counts as not given.
        return prenlyCmp.featureByPurpose.features.any { (purpose, features) -> feature in features && consents[purpose] == true }
    }

    /** The in-house platform's report names each stored purpose by its configuration id. */
    fun getConsentReport(): ConsentManagementReport {
        // Any other platform gets empty maps and no module type.
        if (cmp !is PrenlyCmp) return ConsentManagementReport(emptyMap(), emptyMap(), emptyMap())
        val consents = storage.readConsents()
        return ConsentManagementReport(consents.mapKeys { it.key.id }, emptyMap(), consents, PRENLY_MODULE_TYPE)
    }

    private const val PRENLY_MODULE_TYPE = "prenly"

    /**
     * Lists the platform's purposes, checked as the user chose them before (a purpose the user may
     * not change stays checked), and stores all accepted, all rejected or the checked set.
     */
    fun displayCmpSettingsDialog(activity: Activity) {
        val prenlyCmp = cmp as? PrenlyCmp ?: return
        val purposes = prenlyCmp.config.texts.purposes
        val consents = storage.readConsents()
        val checked = BooleanArray(purposes.size) {
            // The list is checked against the configuration's purpose ids. An id that is unknown
            // to the stored consents starts unchecked unless it is unchangeable.
            !purposes[it].changeable || consents[Cmp.Purpose.byId(purposes[it].id)] == true
        }
        AlertDialog.Builder(activity)
            .setTitle(prenlyCmp.config.texts.introduction.heading)
            .setMultiChoiceItems(purposes.map { it.heading }.toTypedArray(), checked) { dialog, which, isChecked ->
                checked[which] = isChecked || !purposes[which].changeable
                // The list has already unticked the row, so it is ticked again; the array alone
                // would not show it.
                if (!purposes[which].changeable) (dialog as AlertDialog).listView.setItemChecked(which, true)
            }
            .setCancelable(false)
            .setPositiveButton(R.string.consent_accept_all) { _, _ -> storage.saveAllAccepted(prenlyCmp).subscribe() }
            .setNegativeButton(R.string.consent_reject_all) { _, _ -> storage.saveAllRejected(prenlyCmp).subscribe() }
            .setNeutralButton(R.string.consent_save_choices) { _, _ ->
                purposes.forEachIndexed { index, purpose -> purpose.approved = checked[index] }
                // AlertDialog buttons dismiss the dialog, and the save runs without anything
                // waiting for it.
                storage.saveConsents(prenlyCmp, purposes).subscribe()
            }
            .show()
    }
}
