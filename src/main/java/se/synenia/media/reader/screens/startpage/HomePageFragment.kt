/*
 * Builds the home tab's content from the home page model. Each new model destroys the previous
 * components, clears their views and adds a fresh view per podcast part. Components are also
 * destroyed when the view goes, so none outlive it.
 */
package se.synenia.media.reader.screens.startpage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import se.synenia.domain.model.startpage.StartPagePartPodcast
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter.OnStartPageFragmentContentScrolled
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.widget.startpage.PodcastStartPageComponent
import se.synenia.media.reader.widget.startpage.StartPageProgressComponent

/**
 * The home tab: it observes the home page model, rebuilds its parts for each new model, hides the
 * loading indicator when the model arrives and reports the scroll position of its content.
 */
class HomePageFragment : Fragment(R.layout.fragment_home_page) {

    /**
     * Scoped to this fragment, so the model survives configuration changes but not the fragment.
     */
    val viewModel: HomePageViewModel by viewModels()

    private var onStartPageFragmentContentScrolled: OnStartPageFragmentContentScrolled? = null

    private val components = mutableListOf<StartPageProgressComponent>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the vertical position is passed on, and only while a listener is set.
        view.findViewById<NestedScrollView>(R.id.home_page_scroll).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ -> onStartPageFragmentContentScrolled?.onScrolled(scrollY) }
        )
        viewModel.uiData().observe(viewLifecycleOwner) { showParts(view.findViewById(R.id.home_page_parts), it) }
        viewModel.uiEvents().observe(viewLifecycleOwner) {
            if (it is HomePageViewModel.HideLoadingEvent) view.findViewById<View>(R.id.home_page_loading).visibility = View.GONE
        }
        // Called after both observers are registered.
        viewModel.subscribeForHomePageUiState()
    }

    // A part is shown only through the component of its kind: the podcast strip is the one there is.
    private fun showParts(parts: ViewGroup, model: HomePageModel) {
        // Old components are released before their views are removed, and the list is rebuilt each
        // time, so repeated models do not pile up components.
        destroyComponents()
        parts.removeAllViews()
        // A null start page or layout gives no parts; a part that is not a podcast part, or has
        // null params, is skipped but still uses its index. Example: parts [text, podcast] give
        // one view created with "part_1".
        model.startPage?.layout?.parts.orEmpty().forEachIndexed { i, part ->
            val params = (part as? StartPagePartPodcast)?.params ?: return@forEachIndexed
            val component = PodcastStartPageComponent(part.id, params)
            components += component
            parts.addView(component.create(requireActivity(), parts, null, null, "part_$i"))
        }
    }

    private fun destroyComponents() {
        components.forEach { it.onDestroyView() }
        components.clear()
    }

    /**
     * Components are released before the fragment's own view teardown runs.
     */
    override fun onDestroyView() {
        destroyComponents()
        super.onDestroyView()
    }

    /**
     * Passing null removes the listener, and scroll changes are then ignored.
     */
    fun setOnContentScrolledListener(callback: OnStartPageFragmentContentScrolled?) {
        onStartPageFragmentContentScrolled = callback
    }
}
