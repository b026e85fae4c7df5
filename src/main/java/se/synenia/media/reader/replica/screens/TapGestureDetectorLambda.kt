/*
 * Builds a new GestureDetector for the replica activity on each call; its listener returns true
 * for every down event and every confirmed single tap and does nothing else.
 */
package se.synenia.media.reader.replica.screens

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.jvm.internal.Lambda

internal class TapGestureDetectorLambda(private val activity: ReplicaActivity) :
    Lambda<GestureDetector>(0), Function0<GestureDetector> {
    override fun invoke(): GestureDetector = GestureDetector(
        activity,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent) = true
            override fun onSingleTapConfirmed(e: MotionEvent) = true
        }
    )
}
