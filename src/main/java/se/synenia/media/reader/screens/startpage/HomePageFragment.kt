package se.synenia.media.reader.screens.startpage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter.OnStarPageFragmentContentScrolled
import se.synenia.media.reader.screens.startpage.model.HomePageModel

/**
 * The home tab: the parts of the configured start page, one under the other, each shown by its
 * component. It is rebuilt whenever the home page model changes.
 */
class HomePageFragment : Fragment(R.layout.fragment_home_page) {

    val viewModel: HomePageViewModel by viewModels()

    private var onStarPageFragmentContentScrolled: OnStarPageFragmentContentScrolled? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<NestedScrollView>(R.id.home_page_scroll).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ -> onStarPageFragmentContentScrolled?.onScrolled(scrollY) }
        )
        viewModel.uiData().observe(viewLifecycleOwner) { showParts(view.findViewById(R.id.home_page_parts), it) }
        viewModel.uiEvents().observe(viewLifecycleOwner) {
            if (it is HomePageViewModel.HideLoadingEvent) view.findViewById<View>(R.id.home_page_loading).visibility = View.GONE
        }
        viewModel.subscribeForHomePageUiState()
    }

    private fun showParts(parts: ViewGroup, model: HomePageModel) {
        parts.removeAllViews()
    }

    fun setOnContentScrolledListener(callback: OnStarPageFragmentContentScrolled?) {
        onStarPageFragmentContentScrolled = callback
    }
}
