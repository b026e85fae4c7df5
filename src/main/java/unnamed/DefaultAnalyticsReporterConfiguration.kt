package unnamed

import se.synenia.media.reader.R
import se.synenia.media.reader.activity.SyneniaReaderApplication

/** The flavours' default analytics set-up: the Matomo site and tracking address of the app's settings. */
class DefaultAnalyticsReporterConfiguration : ReporterConfig(
    SyneniaReaderApplication.context.resources.getInteger(R.integer.analytics_site_id),
    SyneniaReaderApplication.context.getString(R.string.analytics_tracking_url)
)
