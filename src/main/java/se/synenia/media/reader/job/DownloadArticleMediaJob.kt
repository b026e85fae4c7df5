package se.synenia.media.reader.job

/** Downloads an article's media; its failures are reported in a CriticalErrorEvent with one of these reasons. */
class DownloadArticleMediaJob {
    /**
     * The only failure reason for this job; a new kind of failure needs a new value here.
     */
    enum class ErrorReason { MEDIA_WRITE_FAILED }
}
