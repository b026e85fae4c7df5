/*
 * Wraps an AudioPlayerViewModel as a one-argument function that passes an Int progress value to
 * userChangedPosition.
 */
package se.synenia.media.reader.replica.screens

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.audio.AudioPlayerViewModel

internal class UserChangedPositionLambda(private val model: AudioPlayerViewModel) :
    Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(progress: Int) = model.userChangedPosition(progress)
}
