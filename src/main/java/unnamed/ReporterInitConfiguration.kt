package unnamed

/** Configuration of one analytics reporter, handed to `Analytics.init` at start. */
interface ReporterInitConfiguration
