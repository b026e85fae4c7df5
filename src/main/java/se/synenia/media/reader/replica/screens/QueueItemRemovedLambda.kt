/*
 * Wraps an AudioPlayerViewModel as a one-argument function that passes a Long id to
 * queueItemRemoved.
 */
package se.synenia.media.reader.replica.screens

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.audio.AudioPlayerViewModel

internal class QueueItemRemovedLambda(private val model: AudioPlayerViewModel) :
    Lambda<Unit>(1), Function1<Long, Unit> {
    override fun invoke(id: Long) = model.queueItemRemoved(id)
}
