package se.synenia.media.reader.job

/** Fetches the titles; its failures are reported in a CriticalErrorEvent with one of these reasons. */
class FetchTitlesJob {
    /**
     * Two failure reasons, which CriticalErrorEvent handlers tell apart by value.
     */
    enum class ErrorReason { WRITING_TO_FILE_FAILED, FILE_NOT_FOUND }
}
