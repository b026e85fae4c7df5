package se.synenia.media.reader.screens.podcastbrowserpage.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import se.synenia.media.reader.ui.util.setContentWithKoin

/** The start page's podcasts tab: the podcast browser, without a back button. */
class PodcastBrowserFragment : Fragment() {
    /**
     * Each new view gets a fresh ComposeView; setContentWithKoin lets the screen resolve its view
     * model.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply { setContentWithKoin { PodcastBrowserScreen() } }
}
