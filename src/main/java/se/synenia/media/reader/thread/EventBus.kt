package se.synenia.media.reader.thread

/**
 * The app's event buses: the default one and buses by name ("activity", "replica", ...). Each
 * hands events to the `onEvent...` methods of its registered objects (`onEventMainThread` on the
 * main thread).
 */
class EventBus private constructor(private val bus: de.greenrobot.event.EventBus) {

    fun register(subscriber: Any) = bus.register(subscriber)

    fun unregister(subscriber: Any) = bus.unregister(subscriber)

    fun isRegistered(subscriber: Any): Boolean = bus.isRegistered(subscriber)

    fun post(event: Any) = bus.post(event)

    companion object {
        // Wraps the library's default bus, so it is shared with code that uses that bus directly.
        private val default = EventBus(de.greenrobot.event.EventBus.getDefault())
        private val named = HashMap<String, EventBus>()

        @JvmStatic
        fun getDefault(): EventBus = default

        @JvmStatic
        fun get(name: String): EventBus = synchronized(named) {
            // Synchronized so threads asking for the same name get the same bus; each named bus is
            // made once and kept.
            named.getOrPut(name) { EventBus(de.greenrobot.event.EventBus.builder().build()) }
        }
    }
}
