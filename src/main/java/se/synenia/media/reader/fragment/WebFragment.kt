/*
 * Hosts a WebView whose start URL, extra headers, top-bar visibility and JavaScript bridge come
 * from the CustomTabProperties that newInstance puts in the arguments. onViewCreated binds the
 * layout, sets up the top bar and the WebView, and adds a scroll listener. onResume then loads the
 * start URL with headers once per view. loadUrl waits until the fragment is resumed and queues
 * URLs while a page is loading; the WebViewClient drains that queue on page start. On page finish
 * it hides the progress bar, runs any pending action and refreshes the back icon. onDestroyView
 * releases the binding and bridge and resets fragmentLoaded so a recreated view loads again.
 */
package se.synenia.media.reader.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.parametersOf

import se.synenia.media.reader.R
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.databinding.FragmentWebBinding
import se.synenia.media.reader.dialog.SubscriptionModalDialog
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.screens.startpage.ReselectableTab
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter.OnStartPageFragmentContentScrolled
import se.synenia.media.reader.screens.startpage.model.TabPage.CustomTabProperties
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.CustomTabUtil
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.web.flushAsync
import se.synenia.media.reader.web.handleIntentUri
import se.synenia.media.reader.web.InterceptWebChromeClient
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.web.openNonBrowserApp

import timber.log.Timber

class WebFragment : TopBarLabelFragment(R.layout.fragment_web), ReselectableTab {

    private val sslConfigurationProvider: PrenlySSLConfigurationProvider by inject()
    /**
     * Reads the homeAsUpIndicator drawable from the theme's ActionBar style on first use,
     * recycling the TypedArray right after the drawable is taken from it.
     */
    private val navIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        requireContext().obtainStyledAttributes(
            null,
            androidx.appcompat.R.styleable.ActionBar,
            androidx.appcompat.R.attr.actionBarStyle,
            0
        ).run {
            getDrawable(androidx.appcompat.R.styleable.ActionBar_homeAsUpIndicator).also {
                recycle()
            }
        }
    }
    /**
     * Reports the WebView's vertical scroll offset to the registered callback, but only while the
     * fragment is resumed; it does nothing once the binding is gone.
     */
    private val onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener {
            val binding = viewBinding ?: return@OnScrollChangedListener
            val scrollY = binding.webView.scrollY
            if (isResumed) {
                onStartPageFragmentContentScrolled?.onScrolled(scrollY)
            }
        }

    private val userManager: UserManager by inject()
    private var javascriptBridge: JavascriptBridge? = null

    private var viewBinding: FragmentWebBinding? = null

    /**
     * True once the start URL has been loaded into the current view; onDestroyView clears it, and
     * so does a token update when no bridge is enabled, making the next onResume reload.
     */
    private var fragmentLoaded = false

    /**
     * Set when a load is issued or a page starts and cleared in onPageFinished; while it is true,
     * loadUrlInternal queues instead of loading.
     */
    private var loadingInProgress = false
    /**
     * FIFO of URLs waiting to load; onPageStarted takes at most one from the head each time.
     */
    private val nextURLs = ArrayDeque<String>()

    private var onStartPageFragmentContentScrolled: OnStartPageFragmentContentScrolled? = null

    /**
     * One-shot action run at the next onPageFinished and then dropped; onReselected uses it to
     * clear history after returning to the start URL.
     */
    private var pendingPageFinishedAction: Runnable? = null

    @SuppressLint("SetJavaScriptEnabled")
    @OptIn(KoinInternalApi::class)
    private fun setupWebView(binding: FragmentWebBinding) {
        setupWebViewClient(binding.webView)
        binding.webView.webChromeClient = InterceptWebChromeClient(requireActivity())
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.setSupportMultipleWindows(true)
        // The bridge is resolved from the Koin scope with the start URL, this WebView and the
        // navigation controller; onDestroyView releases it.
        if (getEnableJsBridgeArg()) {
            javascriptBridge = getKoinScope().get<JavascriptBridge> {
                parametersOf(getUrlArg(), binding.webView, jsBridgeNavController)
            }
        } else {
            Timber.d("No JavaScript bridge for %s", getUrlArg())
        }
    }

    fun loadUrl(url: String) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // If we are at least resumed - we can do it right away.
            loadUrlInternal(url)
        } else {
            // Otherwise defer loading until resumed.
            lifecycle.addObserver(
                object : DefaultLifecycleObserver {
                    override fun onResume(owner: LifecycleOwner) {
                        // The observer removes itself first, so each deferred call loads its URL
                        // on one resume only.
                        owner.lifecycle.removeObserver(this)
                        loadUrlInternal(url)
                    }
                }
            )
        }
    }

    private fun loadUrlInternal(url: String) {
        val binding = viewBinding ?: return
        // A null originalUrl means the WebView has no page yet, so the URL is queued rather than
        // loaded before the start URL from onResume.
        if (binding.webView.originalUrl != null && !loadingInProgress) {
            binding.webView.loadUrl(url)
            loadingInProgress = true
        } else {
            nextURLs.add(url)
        }
    }

    private val properties: CustomTabProperties by lazy(LazyThreadSafetyMode.NONE) {
        // Throws when the arguments have no properties, for example when the fragment is built
        // with its constructor instead of newInstance.
        BundleCompat.getParcelable(requireArguments(), ARG_PROPERTIES, CustomTabProperties::class.java)
            ?: throw IllegalArgumentException("Use `newInstance` to provide arguments to WebFragment")
    }

    private val jsBridgeNavController = object : JavascriptBridge.NavigationController {
        override fun showConsentDialog() {
            ConsentManagementModuleHolder.displayCmpSettingsDialog(requireActivity())
        }

        override fun showSubscriptionRequiredAlert() {
            // The dialog is created and shown only when none with this tag is attached, so
            // repeated bridge calls do not stack dialogs.
            parentFragmentManager.findFragmentByTag(SubscriptionModalDialog.TAG) ?: SubscriptionModalDialog.newInstance()
                .show(parentFragmentManager, SubscriptionModalDialog.TAG)
        }
    }

    private fun setupTopBar(binding: FragmentWebBinding) {
        val showNavigationArg = getShowNavigationArg()
        binding.topBar.isVisible = showNavigationArg
        if (showNavigationArg) {
            // The icon is tinted with the label's default text colour, so it shares the label's
            // colour when it appears on the bar.
            navIcon?.setTint(binding.titleLabel.textColors.defaultColor)
            binding.titleLabel.text = getFragmentLabel(se.synenia.media.reader.base.R.string.tab_title_custom)
            binding.topBar.setBackgroundColor(Preferences.getTopbarColor())
            binding.titleLabel.setTextColor(Preferences.getTopbarTextColor())
            binding.topBar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun setupWebViewClient(view: WebView) {
        view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadingInProgress = true
                // Queued URLs are chained one per page start: with A and B queued, this start
                // loads A, and A's own start then loads B.
                val nextUrl: String? = nextURLs.removeFirstOrNull()
                if (nextUrl != null) {
                    view.loadUrl(nextUrl)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean = request.url?.let { uri -> interceptLoad(view, uri) } ?: false

            // String overload used by older WebView versions; a null string is never intercepted.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                uriString: String?
            ): Boolean = uriString?.let { interceptLoad(view, Uri.parse(it)) } ?: false

            private fun interceptLoad(webView: WebView, uri: Uri): Boolean {
                // The non-browser app is tried only when handleIntentUri does not take the URI.
                return webView.handleIntentUri(uri) || webView.context.openNonBrowserApp(uri)
            }

            override fun onPageFinished(viewFinish: WebView, url: String) {
                super.onPageFinished(viewFinish, url)
                loadingInProgress = false

                // Fades the progress bar out and removes it from layout only when the animation
                // ends.
                viewBinding?.let {
                    it.progressBar.animate()
                        .setDuration(FADE_OUT_ANIM_DURATION)
                        .alpha(0f)
                        .withEndAction { it.progressBar.visibility = View.GONE }
                }

                // runCatching keeps a failing action from breaking the rest of page-finished
                // handling, and the field is cleared so it runs once.
                pendingPageFinishedAction?.let { runCatching { it.run() } }
                pendingPageFinishedAction = null
                viewBinding?.let {
                    updateTopBarNavIcon(it)
                }
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // For an untrusted issuer the load goes on only if the configured SSL data
                // validates the chain; missing SSL data counts as not validated.
                if (error.primaryError == SslError.SSL_UNTRUSTED) {
                    Timber.d("Untrusted certificate issued by %s", error.certificate.issuedBy.dName)

                    val isCertificateValidated =
                        sslConfigurationProvider.sslData?.validateSslCertificateChain(error.certificate) ?: false

                    if (isCertificateValidated) {
                        handler.proceed()
                        return
                    }
                } else {
                    Timber.e("SSL error %d on %s", error.primaryError, error.url)
                }
                // Untrusted chains that fail validation and all other SSL errors reach the default
                // handling, which cancels the load.
                super.onReceivedSslError(view, handler, error)
            }

        }
    }

    /**
     * When the top bar is shown, the back icon appears only if the WebView has history to go back
     * to.
     */
    internal fun updateTopBarNavIcon(binding: FragmentWebBinding) {
        if (binding.topBar.isVisible) {
            binding.topBar.navigationIcon = if (binding.webView.canGoBack()) {
                navIcon
            } else {
                null
            }
        }
    }

    /**
     * Returns true when it stepped back in WebView history, and false when there is no view or no
     * history, leaving back handling to the caller.
     */
    fun goBack(): Boolean {
        val webView = viewBinding?.webView
        if (webView?.canGoBack() == true) {
            webView.goBack()
            return true
        } else {
            return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed from this WebView's observer before the binding reference is
        // dropped.
        viewBinding?.webView?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
        viewBinding = null
        javascriptBridge?.release()
        javascriptBridge = null
        // A new view starts without a page, so the next resume loads the start URL into it.
        fragmentLoaded = false
    }

    @Suppress("unused")
    fun onEventMainThread(event: UserTokenUpdatedEvent?) {
        // Without a bridge, a token change can only take effect by reloading the start URL, whose
        // headers come from userManager.
        if (!getEnableJsBridgeArg()) {
            fragmentLoaded = false
        }
    }

    override fun onReselected() {
        viewBinding?.webView?.also { webView ->
            val webBackForwardList = webView.copyBackForwardList()
            // From the last of 4 entries, goBackOrForward(-3) returns to the first. The start URL
            // is then reloaded with headers, and history is cleared once that page finishes. With
            // no history, a reselect only scrolls back to the top.
            if (webBackForwardList.size > 1 && webView.canGoBack()) {
                webView.goBackOrForward(1 - webBackForwardList.size)
                pendingPageFinishedAction = Runnable { webView.clearHistory() }
                webView.loadUrl(
                    getUrlArg(),
                    CustomTabUtil.createHeaders(userManager, getHeadersArg())
                )
            } else if (webView.scrollY > 0 || webView.scrollX > 0) {
                webView.scrollTo(0, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!fragmentLoaded) {
            viewBinding?.let {
                // Clears the WebView resource cache, disk files included, so the start page is
                // fetched fresh.
                it.webView.clearCache(true)
                it.webView.loadUrl(getUrlArg(), CustomTabUtil.createHeaders(userManager, getHeadersArg()))
            }
            fragmentLoaded = true
        }
    }

    override fun onStop() {
        // Cookies are flushed to storage whenever the fragment stops.
        CookieManager.getInstance().flushAsync()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is stored before setup so WebView callbacks and the scroll listener can
        // reach it.
        val binding = FragmentWebBinding.bind(view).also { viewBinding = it }
        setupTopBar(binding)
        setupWebView(binding)
        binding.webView.viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    fun setOnContentScrolledListener(callback: OnStartPageFragmentContentScrolled?) {
        onStartPageFragmentContentScrolled = callback
    }

    companion object {
        private const val ARG_PROPERTIES = "ARG_PROPERTIES"

        private const val FADE_OUT_ANIM_DURATION = 150L

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            fragmentLabel: String? = null,
            properties: CustomTabProperties
        ): WebFragment {
            val fragment = WebFragment()
            // The label is stored under its own literal key next to the properties.
            val arguments = bundleOf(
                "ARG_EXTRA_LABEL" to fragmentLabel,
                ARG_PROPERTIES to properties
            )
            fragment.arguments = arguments
            return fragment
        }

        private fun WebFragment.getEnableJsBridgeArg(): Boolean = properties.enableJsBridge

        private fun WebFragment.getHeadersArg(): List<String> = properties.extraHttpHeaders

        private fun WebFragment.getShowNavigationArg(): Boolean = properties.showBrowserNavigator

        private fun WebFragment.getUrlArg(): String = properties.url

        /**
         * Properties for a blank page with no navigator, no bridge and no extra headers.
         */
        val PROPERTIES_EMPTY = CustomTabProperties(
            showBrowserNavigator = false,
            enableJsBridge = false,
            extraHttpHeaders = emptyList(),
            url = "about:blank",
        )
    }
}
