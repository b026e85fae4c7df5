/*
 * Binds the views of layout activity_compose_audio_player. inflate creates the layout and passes
 * its root to bind, which finds the Compose host and the audio player by id and keeps them in
 * public final fields. bind casts the root to FrameLayout, so the layout's root must be one.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.compose.ui.platform.ComposeView;
import se.synenia.media.reader.R;
import se.synenia.media.reader.audio.AudioPlayerView;

/** View binding of layout activity_compose_audio_player: a Compose screen over the mini audio player. */
public final class ActivityComposeAudioPlayerBinding {
    private final FrameLayout rootView;
    public final ComposeView composeView;
    public final AudioPlayerView audioPlayer;

    private ActivityComposeAudioPlayerBinding(FrameLayout rootView, ComposeView composeView, AudioPlayerView audioPlayer) {
        this.rootView = rootView;
        this.composeView = composeView;
        this.audioPlayer = audioPlayer;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityComposeAudioPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityComposeAudioPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and then added by hand, so root is the new view
        // and not the parent. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_compose_audio_player, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityComposeAudioPlayerBinding bind(View root) {
        return new ActivityComposeAudioPlayerBinding((FrameLayout) root,
                root.findViewById(R.id.compose_view), root.findViewById(R.id.audio_player));
    }
}
