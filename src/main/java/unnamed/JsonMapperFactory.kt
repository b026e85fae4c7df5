package unnamed

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategies

/**
 * Builds the Jackson mappers the app reads and writes its stored JSON with; names are in snake_case
 * as the server writes them.
 */
object JsonMapperFactory {
    /**
     * Built once on first use; it skips unknown properties.
     */
    private val shared: ObjectMapper by lazy { create(true) }

    /** A new mapper; [ignoreUnknown] lets it skip properties that the target class lacks. */
    @JvmStatic
    fun create(ignoreUnknown: Boolean): ObjectMapper =
        ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, !ignoreUnknown)

    /**
     * Shared by every caller, so reconfiguring it changes reading and writing everywhere.
     */
    @JvmStatic
    fun mapper(): ObjectMapper = shared
}
