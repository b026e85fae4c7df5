/*
 * Shows one interstitial ad inside a WebView. onCreate reads the ad id and title id from the
 * arguments, and onCreateView inflates the binding. onViewCreated then configures the WebView and
 * requests the ad from the application's ads manager. When the ad arrives, loadAd picks the script
 * for the current orientation, wraps it in a minimal HTML page and loads it. binding must exist
 * before setupWebView or loadAd runs, which the onCreateView then onViewCreated order ensures.
 */
package se.synenia.media.reader.replica.screens

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import se.synenia.domain.model.InterstitialAd
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.base.R
import se.synenia.media.reader.databinding.FragmentInterstitialBinding
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.web.InterceptWebViewClient
import unnamed.Logger

class InterstitialFragment : Fragment() {

    /**
     * The ads manager is read from the application singleton when the fragment is constructed.
     */
    private val adsManager = SyneniaReaderApplication.instance.adsManager

    /**
     * The empty id and the -1 title id stay as the values when arguments are missing, and they are
     * passed to the ad request unchanged.
     */
    private var interstitialAdId = ""
    private var titleId = -1

    /**
     * This is assigned in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding : FragmentInterstitialBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWebView()

        // The ad is loaded on the io scheduler and shown on the main thread, and the subscription is
        // disposed with the fragment lifecycle so loadAd is not called on a destroyed view.
        adsManager.interstitialAd(titleId, interstitialAdId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(
                        { interstitialAd -> loadAd(interstitialAd) },
                        { Logger.error() }
                )
    }

    private fun loadAd(interstitialAd: InterstitialAd) {
        val orientation = resources.configuration.orientation
        // Each orientation falls back to the other orientation's script. For example, in portrait
        // with only a landscape script, the landscape script is used.
        var fragment = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            interstitialAd.scriptPortrait ?: interstitialAd.scriptLandscape
        else
            interstitialAd.scriptLandscape ?: interstitialAd.scriptPortrait

        fragment = wrap(fragment!!)
        // Both the base URL and the history URL are null, so the page has no origin of its own.
        binding.webViewInterstitial.loadDataWithBaseURL(null, fragment, "text/html", "UTF-8", null)
    }

    /**
     * The script is inserted verbatim into the body. The viewport meta sets the width to the
     * device width and disables user scaling, and the style removes body margins and uses
     * border-box sizing.
     */
    private fun wrap(script: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta http-equiv=\"content-Type\" content=\"text/html; charset=UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" ><style>* {-webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; } body { display: block; margin: 0; padding: 0; }</style></head><body>" + script + "</body></html>"


    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun setupWebView() {
        binding.webViewInterstitial.apply {
            // Swallow move and scroll events so the ad cannot be scrolled.
            setOnTouchListener { _, event -> (event.action == MotionEvent.ACTION_MOVE) || (event.action == MotionEvent.ACTION_SCROLL) }
            // Setting a listener, even an empty one, marks the view as clickable.
            setOnClickListener { }

            // The background is transparent so the layout behind shows wherever the ad draws
            // nothing.
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
            with(settings) {
                javaScriptEnabled = true
                builtInZoomControls = false
                displayZoomControls = false
                // Together with useWideViewPort, this makes the WebView honour the page's viewport
                // meta and fit the content to the screen width.
                loadWithOverviewMode = true
                setSupportZoom(false)
                useWideViewPort = true
            }
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            isScrollContainer = false

            webChromeClient = WebChromeClient()
            webViewClient = object : InterceptWebViewClient() {
                override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
                    super.onReceivedError(webView, errorCode, description, failingUrl)
                    // A snackbar with the request-failed message is shown on every error this
                    // callback reports.
                    SnackBarHelper.showSnackBar(getString(R.string.toastmsg_request_failed))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            interstitialAdId = it.getString(ARG_INTERSTITIAL_AD_ID) ?: ""
            titleId = it.getInt(ARG_INTERSTITIAL_AD_TITLE_ID, -1)

            // when stops at the first matching branch, so only one warning is logged even if both
            // values are invalid.
            when {
                interstitialAdId.isBlank() -> Logger.warn()
                titleId == -1 -> Logger.warn()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = FragmentInterstitialBinding.inflate(inflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val ARG_INTERSTITIAL_AD_ID = "ad_id"
        private const val ARG_INTERSTITIAL_AD_TITLE_ID = "title_id"
        private const val ARG_POSITION = "position"

        /**
         * The id and title id are read back in onCreate under the same keys.
         */
        fun newInstance(position: Int, id: String, titleId: Int): InterstitialFragment {
            val fragment = InterstitialFragment()
            val args = bundleOf(
                ARG_POSITION to position,
                ARG_INTERSTITIAL_AD_ID to id,
                ARG_INTERSTITIAL_AD_TITLE_ID to titleId
            )
            fragment.arguments = args
            return fragment
        }
    }
}
