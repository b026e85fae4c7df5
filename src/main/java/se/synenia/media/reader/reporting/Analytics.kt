/*
 * Forwards app events to tracking reporters, holding them back until the consent module has
 * reported its status. On init, the object subscribes to the app configuration. Each config
 * emission rebuilds the reporter list and replaces the consent subscription. Events are built as
 * closures over a Reporter. Before the first consent emission, or a consent error, they wait in a
 * small queue; after that they run at once against the reporters, with exceptions recorded to
 * Crashlytics. A process lifecycle observer flushes tracker events when the app stops.
 */
package se.synenia.media.reader.reporting

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.disposables.Disposable
import java.util.EnumMap
import java.util.LinkedList
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.domain.model.ReplicaPage
import se.synenia.domain.model.Title
import se.synenia.domain.reporting.model.PulseStatisticsModule
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.consentmanagement.ConsentManagementReport
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.utils.DateUtils
import se.synenia.media.reader.utils.IssueTitleFinder
import se.synenia.media.reader.utils.Preferences
import timber.log.Timber
import unnamed.ConsentPurpose
import unnamed.GlobalEventData
import unnamed.GlobalEventDataProvider
import unnamed.MatomoReporter
import unnamed.PulseReporterConfiguration
import unnamed.Reporter
import unnamed.ReporterConfig
import unnamed.ReporterInitConfiguration
import unnamed.SharedConsentReport
import unnamed.TrackingEventDataProvider
import unnamed.TrackingReporter

object Analytics {

    /**
     * Set to true by the first consent emission or consent error, and no shown code ever sets it
     * back to false.
     */
    private var readyToSend = false
    /**
     * Commands that arrive before readyToSend is true; each one is later run against every
     * reporter.
     */
    private val eventsQueue = LinkedList<(Reporter) -> Unit>()
    /**
     * Assigned by initReportersBasedOnConfig on each config emission, so anything reading it
     * earlier must check isInitialized.
     */
    private lateinit var reporters: List<Reporter>
    /**
     * Kept so that resubscribing can dispose the previous consent subscription first.
     */
    private var cmpSubscription: Disposable? = null

    @JvmStatic
    fun init(context: Context, reporterInitConfigurations: List<ReporterInitConfiguration>) {

        // The config subscription starts before the lifecycle observer is added, so onStop may run
        // before any reporter exists.
        initUsingAppConfig(context, reporterInitConfigurations)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver)
    }

    @VisibleForTesting
    internal fun initReportersBasedOnConfig(context: Context, configurations: List<ReporterInitConfiguration>, config: AppConfig) {
        // first, check if all configuration is of a known type
        if (!configurations.all { it is ReporterConfig }) {
            Timber.i("Trying to init unknown reporter")
        }

        // Entries that are not ReporterConfig are dropped. Every ReporterConfig becomes a
        // TrackingReporter built from its siteId and url, and the previous list is replaced
        // wholesale.
        reporters = configurations
            .filterIsInstance<ReporterConfig>()
            .map {
                TrackingReporter(it.siteId, context, it.url)
            }

        // Only reporters that are MatomoReporter get a provider, and that provider reads
        // Preferences each time event data is requested.
        reporters.forEach { reporter ->
            when (reporter) {


                is MatomoReporter -> {
                    (reporter as TrackingReporter).eventDataProvider = object : TrackingEventDataProvider {
                        override fun getGlobalEventData(): GlobalEventData {
                            return Preferences.getGlobalEventData()
                        }
                    }
                }

            }
        }
    }

    @SuppressLint("CheckResult")
    private fun initUsingAppConfig(context: Context, reporterInitConfigurations: List<ReporterInitConfiguration>) {
        // The returned Disposable is not kept, so this subscription is not disposed here.
        AppConfigurationManager.getInstance()
            .observeAppConfiguration
            .map { it.appConfig }
            .subscribe(
                { appConfig ->
                    initReportersBasedOnConfig(context, reporterInitConfigurations, appConfig)
                    // Runs on every AppConfig emission, so each emission rebuilds the reporter
                    // list and replaces the consent subscription.
                    subscribeForCmpUpdates()
                },
                { Timber.e("Could not get AppConfig from AppConfigurationManager") }
            )
    }

    /**
     * Runs the command on every reporter once readyToSend is true; otherwise queues it. One try
     * block wraps the whole loop, so an exception from one reporter skips the reporters after it
     * for that command.
     */
    private fun invokeReporterWithCrashlyticsWrapper(command: (Reporter) -> Unit) {
        if (readyToSend) {
            try {

                for (reporter in reporters) {
                    command(reporter)
                }

            } catch (e: Exception) {
                Timber.e("caught exception when invoking cx: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            Timber.d("queueing cx")
            eventsQueue.add(command)
            // The check runs after the add, so the queue holds at most nine commands. For example,
            // a tenth add makes the size 10, and the oldest command is removed, leaving 9.
            if (eventsQueue.size >= 10) {
                eventsQueue.removeFirst()
            }
        }
    }

    private fun getSlug(article: Article): String = article.slug

    /**
     * A null issue yields an empty string, so the parameter is still sent rather than left out.
     */
    private fun getSlug(issue: Issue?): String = if (issue == null) "" else issue.slug

    private fun getSlug(title: Title?): String = if (title == null) "" else title.slug

    private fun getCmpFeatureForMatomoTracking(): Cmp.Feature = Cmp.Feature.MATOMO_ANALYTICS

    private fun getUserTrackingCmpFeatureForMatomoTracking(): Cmp.Feature = Cmp.Feature.MATOMO_ANALYTICS_USER_TRACKING

    /**
     * Returns false for any reporter with no mapped user-tracking feature, so user tracking is
     * denied by default.
     */
    private fun isUserTrackingAllowedForReporter(reporter: Reporter): Boolean {
        val cmpUserTrackingFeature = mapReporterToCmpUserTrackingFeature(reporter)

        return if (cmpUserTrackingFeature != null) {
            ConsentManagementModuleHolder.hasConsentForFeature(cmpUserTrackingFeature)
        } else {
            false
        }
    }

    private fun mapReporterToCmpUserTrackingFeature(reporter: Reporter): Cmp.Feature? {
        return when (reporter) {


            is MatomoReporter -> getUserTrackingCmpFeatureForMatomoTracking()


            else -> {
                Timber.w("Unknown reporter ${reporter::class.simpleName}")
                null
            }
        }
    }

    /**
     * Throws for any reporter that is not a MatomoReporter. updateReportersCmpStatus calls it for
     * every reporter, so an unmapped type stops that update loop.
     */
    private fun mapReporterToCmpFeature(reporter: Reporter): Cmp.Feature {
        return when (reporter) {


            is MatomoReporter -> getCmpFeatureForMatomoTracking()


            else -> throw UnsupportedOperationException("Reporter not handled: ${reporter::class.simpleName}")
        }
    }

    @SuppressLint("CheckResult")
    @VisibleForTesting
    internal fun subscribeForCmpUpdates() {
        // Each config emission calls this method, so the old subscription is disposed here to keep
        // handlers from stacking.
        cmpSubscription?.dispose()
        cmpSubscription = ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges()
            .subscribe(
                {
                    // Consent flags are applied before the queue is flushed, so replayed events
                    // see the current opt-out state.
                    updateReportersCmpStatus()
                    onConsentStatusChanged()
                },
                {
                    Timber.v("Could not subscribe to consent module changes: $it")
                    // Without consent module updates, queued events are sent right away
                    onConsentStatusChanged()
                }
            )
    }

    /**
     * Only the analytical, marketing and functional purposes are carried over; any other purpose
     * is dropped by mapNotNull before the result is collected into an EnumMap.
     */
    private fun ConsentManagementReport.toShared(): SharedConsentReport {
        return SharedConsentReport(
            this.purposeConsentsStatus,
            this.serviceConsentsStatus,
            this.prenlyConsentsStatus.mapNotNull { (purpose, status) ->
                val consentPurpose: ConsentPurpose? = when (purpose) {
                    Cmp.Purpose.ANALYTICAL -> ConsentPurpose.Analytical
                    Cmp.Purpose.MARKETING -> ConsentPurpose.Marketing
                    Cmp.Purpose.FUNCTIONAL -> ConsentPurpose.Functional
                    else -> null
                }
                consentPurpose?.let { it to status }
            }.toMap(EnumMap<ConsentPurpose, Boolean>(ConsentPurpose::class.java))
        )
    }

    @VisibleForTesting
    @SuppressLint("CheckResult")
    internal fun updateReportersCmpStatus() {
        // Built once per update and given to every TrackingReporter.
        val sharedCmpStatus = ConsentManagementModuleHolder.getConsentReport().toShared()
        reporters.forEach {
            // isConsent covers tracking in general, and tracker.isOptOut below is its inverse.
            // isUserTrackingConsent covers the separate user-tracking feature.
            val isConsent = ConsentManagementModuleHolder.hasConsentForFeature(mapReporterToCmpFeature(it))
            val isUserTrackingConsent = isUserTrackingAllowedForReporter(it)

            when (it) {


                is MatomoReporter -> {
                    (it as TrackingReporter).tracker.isOptOut = !isConsent
                    it.userTrackingAllowed = isUserTrackingConsent
                }

            }

            (it as? TrackingReporter)?.consentReport = sharedCmpStatus
        }
    }

    @VisibleForTesting
    internal fun onConsentStatusChanged() {
        // Only the first call flushes the queue; later calls change nothing here.
        if (!readyToSend) {
            Timber.d("onConsentStatusChanged(), sending all commands")
            // The flag is set before the replay, so each replayed command is sent instead of being
            // added back to the list being iterated.
            readyToSend = true
            eventsQueue.forEach { invokeReporterWithCrashlyticsWrapper(it) }
            eventsQueue.clear()
        }
    }

    object AppLifecycleObserver : DefaultLifecycleObserver {
        /**
         * Runs when the whole process goes to the background. It only dispatches the trackers of
         * MatomoReporter instances, and skips them when no config has arrived yet.
         */
        override fun onStop(owner: LifecycleOwner) {
            // Dispatch pending tracker events right away when the app is stopped
            if (::reporters.isInitialized) {
                reporters.forEach {
                    when (it) {


                        is MatomoReporter -> (it as TrackingReporter).tracker.dispatch()

                    }
                }
            }
        }

        /**
         * The other lifecycle callbacks do nothing.
         */
        override fun onCreate(owner: LifecycleOwner) {}
        override fun onStart(owner: LifecycleOwner) {}
        override fun onResume(owner: LifecycleOwner) {}
        override fun onPause(owner: LifecycleOwner) {}
        override fun onDestroy(owner: LifecycleOwner) {}
    }

    /**
     * Reads the global event data from Preferences on every call instead of caching it.
     */
    class DefaultGlobalEventDataProvider : GlobalEventDataProvider {

        override fun getGlobalEventData(): GlobalEventData {
            return Preferences.getGlobalEventData()
        }
    }

    class AppConfigEventDataProvider(private val appConfig: AppConfig) : GlobalEventDataProvider {

        /**
         * Recomputed on every access from the first PulseStatisticsModule. It falls back to four
         * empty lists when there is no such module or it has no consent-purpose mapping.
         */
        val pulseReporterConfiguration: PulseReporterConfiguration
            get() {
                val statisticsModule = appConfig.statistics?.modules?.find { it is PulseStatisticsModule } as PulseStatisticsModule?
                statisticsModule?.let {
                    return it.toPulseConfiguration() ?: PulseReporterConfiguration(emptyList(), emptyList(), emptyList(), emptyList())
                }
                return PulseReporterConfiguration(emptyList(), emptyList(), emptyList(), emptyList())
            }

        override fun getGlobalEventData(): GlobalEventData {
            return Preferences.getGlobalEventData()
        }
    }


    /**
     * Parameter maps use integer keys. The same key is reused across events, for example 2 for the
     * title slug and 3 for the title id.
     */
    fun sendTitlesOverviewOpen() = invokeReporterWithCrashlyticsWrapper { it.trackEvent("titles_overview_open", emptyMap()) }

    /**
     * The notification flag is sent under key 15 as the string "1" or "0".
     */
    @JvmStatic
    fun sendAppOpen(notificationsActivated: Boolean) = invokeReporterWithCrashlyticsWrapper { reporter ->
        reporter.trackEvent(
            "prenly_app_open", mapOf(
                15 to if (notificationsActivated) "1" else "0"
            )
        )
    }

    fun sendTitleOpen(titleId: Int) {
        // Nothing is queued or sent when the title is not in TitleCache.
        TitleCache.getTitle(titleId)?.let { title -> invokeReporterWithCrashlyticsWrapper { it.trackEvent("title_open", mapOf(2 to title.slug, 3 to title.id.toString())) } }
    }

    @JvmStatic
    fun sendFavoriteTitleAdd(title: Title) {
        invokeReporterWithCrashlyticsWrapper { it.trackEvent("favorite_title_add", mapOf(2 to getSlug(title), 3 to title.id.toString())) }
    }

    @JvmStatic
    fun sendFavoriteTitleRemove(title: Title) {
        invokeReporterWithCrashlyticsWrapper { it.trackEvent("favorite_title_remove", mapOf(2 to getSlug(title), 3 to title.id.toString())) }
    }

    @JvmStatic
    fun sendExternalUrlOpen(url: String) = invokeReporterWithCrashlyticsWrapper { tracker -> tracker.trackEvent("external_url_clicked", mapOf(14 to url)) }

    /**
     * @param title only reported when set
     * @param body truncated to 100 characters
     */
    @JvmStatic
    fun sendPushMessageOpen(
        notificationUid: String,
        sentAt: String,
        title: String?,
        body: String
    ) =
        invokeReporterWithCrashlyticsWrapper { reporter ->
            val params = buildMap<Int, String> {
                // Key 18 is set only when the title is non-null. take(100) keeps the whole body
                // when it is shorter than 100 characters.
                this[16] = notificationUid
                this[17] = sentAt

                title?.let {
                    this[18] = title
                }

                this[19] = body.take(100)
            }

            reporter.trackEvent(
                "prenly_push_notification_open", params
            )
        }

    @JvmStatic
    fun sendBannerClick(bannerType: String, destinationUrl: String) =
        invokeReporterWithCrashlyticsWrapper { reporter ->
            reporter.trackEvent(
                "banner_click",
                mapOf(
                    24 to bannerType,
                    14 to destinationUrl
                )
            )
        }

    @JvmStatic
    fun sendArticleOpen(issue: Issue, article: Article?) {
        // A null article ends the call before anything is queued.
        if (article == null) {
            return
        }
        invokeReporterWithCrashlyticsWrapper { reporter ->
            val title = IssueTitleFinder.getTitleForIssue(issue)
            val params = mutableMapOf(
                10 to article.id.toString(),
                9 to getSlug(article),
                5 to issue.id,
                4 to getSlug(issue),
                6 to DateUtils.toMediumDateStamp(issue.publicationDate),
                13 to article.sectionSlug,
                3 to issue.titleId.toString(),
                2 to getSlug(title)
            )
            // Keys 11 and 14 are added only when the article has a name or an external id.
            article.name?.let { params[11] = it }
            article.externalId?.let { params[14] = it }

            reporter.trackEvent("article_open", params)
        }
    }

    @JvmStatic
    fun sendReplicaPageOpen(issue: Issue, page: ReplicaPage?) {
        if (page == null) {
            return
        }
        invokeReporterWithCrashlyticsWrapper { reporter ->
            val spread = issue.getReplicaSpreadByPage(page)
            // Like the article event, the title lookup is deferred until the command actually
            // runs.
            val title = IssueTitleFinder.getTitleForIssue(issue)

            reporter.trackEvent(
                "replica_page_open", mapOf(
                    3 to issue.titleId.toString(),
                    2 to getSlug(title),
                    5 to issue.id,
                    4 to getSlug(issue),
                    7 to page.pageNumber.toString(),
                    6 to DateUtils.toMediumDateStamp(issue.publicationDate)
                )
            )
        }
    }

    @JvmStatic
    fun sendReplicaBoxLinkClick(issue: Issue, pageNumber: Int, boxUrl: String, boxUrlId: String?) =
        invokeReporterWithCrashlyticsWrapper { reporter ->
            val title = IssueTitleFinder.getTitleForIssue(issue)

            // Key 25 appears only when boxUrlId is non-null. The other keys mirror the replica
            // page event, with the page number under key 7.
            val params = buildMap<Int, String> {

                this[14] = boxUrl
                boxUrlId?.let { this[25] = it }

                this[2] = getSlug(title)
                this[3] = issue.titleId.toString()
                this[6] = DateUtils.toMediumDateStamp(issue.publicationDate)
                this[4] = getSlug(issue)
                this[5] = issue.id
                this[7] = pageNumber.toString()
            }

            reporter.trackEvent("replica_box_link_click", params)
        }

    /**
     * Returns null when the module has no config or no consent-purpose mapping;
     * pulseReporterConfiguration then substitutes empty lists.
     */
    @VisibleForTesting
    internal fun PulseStatisticsModule.toPulseConfiguration() =
        config?.consentPurposeMapping?.let {
            PulseReporterConfiguration(
                it.analytics.toList(),
                it.marketing.toList(),
                it.advertisement.toList(),
                it.personalization.toList()
            )
        }
}
