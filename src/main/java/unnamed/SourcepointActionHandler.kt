package unnamed

/** What the app does for actions of a Sourcepoint consent dialog; flavours without one use NONE. */
enum class SourcepointActionHandler { NONE }
