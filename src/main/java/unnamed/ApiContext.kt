package unnamed

import se.synenia.media.reader.R
import se.synenia.media.reader.activity.SyneniaReaderApplication

/**
 * Where the app's backend is: the base URL of its REST API, from the app's settings (api_url).
 */
class ApiContext(val apiUrl: String = SyneniaReaderApplication.context.getString(R.string.api_url))
