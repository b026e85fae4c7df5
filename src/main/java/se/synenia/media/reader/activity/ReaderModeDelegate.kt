package se.synenia.media.reader.activity

import android.app.Activity
import android.content.Intent

/** Hands the id of the article last read between the readers, as an activity result. */
class ReaderModeDelegate(private val activity: Activity) {

    /** The article id from the result of the reader started with [requestCode] 1, or null. */
    fun readOnArticleIdResult(requestCode: Int, resultCode: Int, data: Intent?): Int? =
        if (requestCode == REQUEST_CODE_READER && resultCode == Activity.RESULT_OK) {
            // -1 is both the default for a missing extra and mapped to null, so an article id of
            // -1 cannot be handed back.
            data?.getIntExtra(EXTRA_ARTICLE_ID, -1)?.takeIf { it != -1 }
        } else {
            null
        }

    /** Sets the activity's result to [articleId]; with none, the result is left as it is. */
    fun setActivityResult(articleId: Int?) {
        // With no id, setResult is not called here, so the caller gets whatever result was set
        // before, RESULT_CANCELED if none.
        articleId ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ARTICLE_ID, articleId))
    }

    companion object {
        /**
         * This must equal the request code the reader is started with, or readOnArticleIdResult
         * ignores the result.
         */
        private const val REQUEST_CODE_READER = 1
        const val EXTRA_ARTICLE_ID = "article_id"
    }
}
