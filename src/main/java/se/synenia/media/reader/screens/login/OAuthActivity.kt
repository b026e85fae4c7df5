package se.synenia.media.reader.screens.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens the sign-in server's authorization page in the browser. The server sends the user back to
 * the app's redirect address, which the start page takes; this screen only tells whether the page
 * could be opened.
 */
class OAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // intent.data is the authorization page the contract put there; BROWSABLE limits the
            // handlers to those that open web links.
            startActivity(Intent(Intent.ACTION_VIEW, intent.data).addCategory(Intent.CATEGORY_BROWSABLE))
            // OK means only that the page was handed to a browser, not that sign-in succeeded.
            setResult(RESULT_OK)
        } catch (e: ActivityNotFoundException) {
            setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_ERROR_CODE, ERROR_NO_BROWSER))
        }
        // No UI of its own; finishes at once in every case.
        finish()
    }

    sealed class LoginResult {
        data object Success : LoginResult()

        data class Error(val errorCode: Int) : LoginResult()
    }

    class LoginContract : ActivityResultContract<Uri, LoginResult>() {
        override fun createIntent(context: Context, input: Uri): Intent =
            Intent(context, OAuthActivity::class.java).setData(input)

        /**
         * Any result but OK is an error. Without a code, for example after back, it is
         * ERROR_GENERAL.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): LoginResult =
            if (resultCode == RESULT_OK) LoginResult.Success
            else LoginResult.Error(intent?.getIntExtra(EXTRA_ERROR_CODE, ERROR_GENERAL) ?: ERROR_GENERAL)
    }

    companion object {
        private const val EXTRA_ERROR_CODE = "error_code"
        const val ERROR_GENERAL = 100
        const val ERROR_NO_BROWSER = 101
    }
}
