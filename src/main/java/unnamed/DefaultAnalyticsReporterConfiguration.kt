package unnamed

/** The flavours' default analytics set-up: no reporter beyond what the app configuration names. */
class DefaultAnalyticsReporterConfiguration : ReporterInitConfiguration
