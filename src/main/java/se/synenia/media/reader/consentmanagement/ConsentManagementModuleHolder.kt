package se.synenia.media.reader.consentmanagement

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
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

    private val storage: PrenlyConsentStorage
        get() = PrenlyConsentStorage.instance(SyneniaReaderApplication.getContext())

    private var cmp: Cmp? = null

    /** Emits when the configured platform arrives or changes and when the stored consents change. */
    fun subscribeForConsentModuleStatusChanges(): Observable<Any> = Observable.merge(
        AppConfigurationManager.getInstance().observeAppConfiguration
            .map { it.appConfig.cmp }
            .doOnNext { cmp = it },
        Observable.create<Any> { emitter ->
            val subscription = storage.subscribeForPrenlyCmpStorageUpdates().subscribe { emitter.onNext(it) }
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
        if (savedAt == 0L || storage.lastDisplayedVersionHash() != prenlyCmp.versionHash) return true
        val expiresInDays = if (storage.getRejectAllTimestamp() != 0L) {
            prenlyCmp.config.fullyRejectedConsentExpiresIn
        } else {
            prenlyCmp.config.consentExpiresIn
        }
        return System.currentTimeMillis() > savedAt + TimeUnit.DAYS.toMillis(expiresInDays.toLong())
    }

    /**
     * Without a platform every feature may run. With the in-house one, a feature needs the consent
     * to one of the purposes that allow it.
     */
    fun hasConsentForFeature(feature: Cmp.Feature): Boolean {
        val prenlyCmp = cmp as? PrenlyCmp ?: return cmp is NoCmp
        val consents = storage.readConsents()
        return prenlyCmp.featureByPurpose.features.any { (purpose, features) -> feature in features && consents[purpose] == true }
    }

    fun getConsentReport(): ConsentManagementReport =
        ConsentManagementReport(emptyMap(), emptyMap(), if (cmp is PrenlyCmp) storage.readConsents() else emptyMap())

    /** Shows the platform's introduction with the choice to accept or reject all purposes. */
    fun displayCmpSettingsDialog(activity: Activity) {
        val prenlyCmp = cmp as? PrenlyCmp ?: return
        val introduction = prenlyCmp.config.texts.introduction
        AlertDialog.Builder(activity)
            .setTitle(introduction.heading)
            .setMessage(HtmlCompat.fromHtml(introduction.descriptionHtml.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT))
            .setCancelable(false)
            .setPositiveButton(R.string.consent_accept_all) { _, _ -> storage.saveAllAccepted(prenlyCmp).subscribe() }
            .setNegativeButton(R.string.consent_reject_all) { _, _ -> storage.saveAllRejected(prenlyCmp).subscribe() }
            .show()
    }
}
