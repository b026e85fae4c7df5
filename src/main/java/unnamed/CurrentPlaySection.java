/*
 * Immutable value holding the playing media's metadata, a queue index and a playback state, with
 * equality and hashing over all three fields. The two-argument constructor delegates to the full
 * one with Stopped as the state, and the full constructor rejects null metadata or state before
 * assigning anything.
 */
package unnamed;

import android.support.v4.media.MediaMetadataCompat;

import kotlin.jvm.internal.Intrinsics;

public final class CurrentPlaySection {
    public final MediaMetadataCompat currentlyPlayedMediaMetadata;
    public final PlaybackState playbackState;
    public final int recentlyPlayedQueueIndex;

    public CurrentPlaySection(MediaMetadataCompat mediaMetadataCompat, int i) {
        this(mediaMetadataCompat, i, PlaybackState.Stopped);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CurrentPlaySection)) {
            return false;
        }
        CurrentPlaySection currentPlaySection = (CurrentPlaySection) obj;
        if (!Intrinsics.areEqual(this.currentlyPlayedMediaMetadata, currentPlaySection.currentlyPlayedMediaMetadata)) {
            return false;
        }
        if (this.recentlyPlayedQueueIndex != currentPlaySection.recentlyPlayedQueueIndex) {
            return false;
        }
        // Playback states are compared by reference, so two sections match only when they hold the
        // same state instance.
        return this.playbackState == currentPlaySection.playbackState;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as 31*(31*metadataHash + index) + stateHash; for a metadata hash of 1,
        // index 2 and state hash 3 that gives (31+2)*31+3 = 1026. Metadata is non-null by
        // construction, so this cannot fail on it.
        return this.playbackState.hashCode() + (((this.currentlyPlayedMediaMetadata.hashCode() * 31) + this.recentlyPlayedQueueIndex) * 31);
    }

    @Override
    public final String toString() {
        return "CurrentPlaySection(currentlyPlayedMediaMetadata=" + this.currentlyPlayedMediaMetadata + ", recentlyPlayedQueueIndex=" + this.recentlyPlayedQueueIndex + ", playbackState=" + this.playbackState + ")";
    }

    public CurrentPlaySection(MediaMetadataCompat mediaMetadataCompat, int i, PlaybackState playbackStatus) {
        Intrinsics.checkNotNullParameter(mediaMetadataCompat, "currentlyPlayedMediaMetadata");
        Intrinsics.checkNotNullParameter(playbackStatus, "playbackState");
        this.currentlyPlayedMediaMetadata = mediaMetadataCompat;
        this.recentlyPlayedQueueIndex = i;
        this.playbackState = playbackStatus;
    }
}
