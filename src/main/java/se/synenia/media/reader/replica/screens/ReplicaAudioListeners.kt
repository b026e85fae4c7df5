/*
 * Every call builds a new listener bound to the model passed in, so each listener acts on that
 * model only. The seek listener takes an Int, the two queue-item listeners take a Long, and the
 * other six take no argument.
 */
package se.synenia.media.reader.replica.screens

import se.synenia.media.reader.audio.AudioPlayerViewModel

// The maxi player's listeners: each forwards to the audio view model.

internal fun controlButtonClickListener(model: AudioPlayerViewModel): () -> Unit = ControlButtonClickedLambda(model)

internal fun skipBackClickListener(model: AudioPlayerViewModel): () -> Unit = SkipBackClickedLambda(model)

internal fun skipForwardClickListener(model: AudioPlayerViewModel): () -> Unit = SkipForwardClickedLambda(model)

internal fun nextClickListener(model: AudioPlayerViewModel): () -> Unit = SkipToNextLambda(model)

internal fun previousClickListener(model: AudioPlayerViewModel): () -> Unit = SkipToPreviousLambda(model)

internal fun seekToListener(model: AudioPlayerViewModel): (Int) -> Unit = UserChangedPositionLambda(model)

internal fun queueItemSwipedListener(model: AudioPlayerViewModel): (Long) -> Unit = QueueItemRemovedLambda(model)

internal fun clearQueueItemsListener(model: AudioPlayerViewModel): () -> Unit = QueueClearedLambda(model)

internal fun queueItemClickedListener(model: AudioPlayerViewModel): (Long) -> Unit = PlaySelectedQueueItemLambda(model)
