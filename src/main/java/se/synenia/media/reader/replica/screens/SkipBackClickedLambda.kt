/*
 * Wraps an AudioPlayerViewModel as a no-argument function that forwards each call to
 * skipBackClicked.
 */
package se.synenia.media.reader.replica.screens

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.audio.AudioPlayerViewModel

internal class SkipBackClickedLambda(private val model: AudioPlayerViewModel) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() = model.skipBackClicked()
}
