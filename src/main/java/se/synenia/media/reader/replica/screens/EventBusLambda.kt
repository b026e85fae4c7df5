/*
 * Returns, on each call, the EventBus that EventBus.get gives for the "replica" key.
 */
package se.synenia.media.reader.replica.screens

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.thread.EventBus

internal object EventBusLambda : Lambda<EventBus>(0), Function0<EventBus> {
    override fun invoke(): EventBus = EventBus.get("replica")
}
