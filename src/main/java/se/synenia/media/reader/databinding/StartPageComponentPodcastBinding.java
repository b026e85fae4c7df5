/*
 * Binds the podcast strip of the start page. inflate creates layout start_page_component_podcast,
 * and bind finds its header, its button and its list by id and keeps them in public final fields.
 * The root is cast to LinearLayout, so the layout's root must be one.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import se.synenia.media.reader.R;

/** View binding of layout start_page_component_podcast: the podcast strip's header, its link and its grid. */
public final class StartPageComponentPodcastBinding {
    private final LinearLayout rootView;
    public final TextView header;
    public final Button openPodcastsButton;
    public final RecyclerView articlesList;

    private StartPageComponentPodcastBinding(LinearLayout rootView, TextView header, Button openPodcastsButton, RecyclerView articlesList) {
        this.rootView = rootView;
        this.header = header;
        this.openPodcastsButton = openPodcastsButton;
        this.articlesList = articlesList;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static StartPageComponentPodcastBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and then added by hand, so root is the new view
        // itself and not the parent. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.start_page_component_podcast, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static StartPageComponentPodcastBinding bind(View root) {
        return new StartPageComponentPodcastBinding((LinearLayout) root, root.findViewById(R.id.header),
                root.findViewById(R.id.open_podcasts_button), root.findViewById(R.id.articles_list));
    }
}
