package unnamed

/** A Matomo reporter set-up: the site id and the tracker's address. */
open class ReporterConfig(val siteId: Int, val url: String) : ReporterInitConfiguration
