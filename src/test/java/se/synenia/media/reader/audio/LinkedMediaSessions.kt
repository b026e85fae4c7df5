package se.synenia.media.reader.audio

import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ParceledListSlice
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.os.Binder
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Robolectric has no media session service: its sessions never hear their controllers' commands and its
 * controllers never hear from their sessions. This shadow (set in robolectric.properties) links them in
 * the process as the system service does: a command reaches the session's callback, and the session's
 * playback state, metadata, queue and end reach every controller that registered a callback.
 */
@Implements(MediaSessionManager::class)
class LinkedMediaSessionManager : ShadowMediaSessionManager() {
    /**
     * The manager under construction, whose service field is replaced below.
     */
    @RealObject private lateinit var manager: MediaSessionManager

    @Implementation
    override fun __constructor__(context: Context) {
        super.__constructor__(context)
        // Only createSession is answered: package name, callback and tag, in that order. Every
        // other call gets the return type's default.
        ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager::class.java) { method, args ->
            if (method.name == "createSession") LinkedSession(args[0] as String, args[1] as ISessionCallback, args[2] as String).session else null
        })
    }
}

/**
 * Android binds only a service that can run: here the app's own service runs only where a test gave its
 * binder (AudioTestService), and is otherwise not bound, where Robolectric would connect a null binder.
 */
@Implements(Instrumentation::class)
class StartedServicesInstrumentation : ShadowInstrumentation() {
    /**
     * Binding another package's service goes to Robolectric as usual. The app's own service binds
     * only with a given binder, otherwise this returns false as an unbindable service would.
     */
    override fun bindService(intent: Intent, connection: ServiceConnection, flags: Int): Boolean =
        (intent.component?.packageName != RuntimeEnvironment.getApplication().packageName ||
            getServiceConnectionDataWrapper(intent).binderForBindService != null) && super.bindService(intent, connection, flags)
}

/** Lets Android's own MediaController run, against the controller binder of [LinkedSession]. */
@Implements(MediaController::class)
class RealMediaController

private class LinkedSession(packageName: String, callback: ISessionCallback, tag: String) {
    /**
     * Filled by registerCallback on the controller and emptied by unregisterCallback.
     */
    private val callbacks = mutableListOf<ISessionControllerCallback>()
    /**
     * Keyed by getter name without "get", so getPackageName reads "PackageName".
     */
    private val values = mutableMapOf<String, Any?>("PackageName" to packageName, "Tag" to tag)

    /**
     * Iterates over a copy, so a callback may unregister while events are sent.
     */
    private fun tell(event: (ISessionControllerCallback) -> Unit) = callbacks.toList().forEach(event)

    /**
     * Each setQueue gets a fresh binder that stores the whole list and tells every controller.
     */
    private fun queueBinder() = ParcelableListBinder(MediaSession.QueueItem::class.java) { queue ->
        values["Queue"] = ParceledListSlice(queue)
        tell { it.onQueueChanged(ParceledListSlice(queue)) }
    }

    val controller: ISessionController = proxy(ISessionController::class.java) { method, args ->
        val name = method.name
        // A command maps to its session callback by name: "play" becomes "onPlay", and COMMANDS
        // covers the names that do not follow that rule.
        val command = COMMANDS[name] ?: "on" + name.replaceFirstChar { it.uppercase() }
        when {
            name == "registerCallback" -> callbacks += args[1] as ISessionControllerCallback
            // Matched by binder, because the callback passed to unregister need not be the object
            // that was registered.
            name == "unregisterCallback" -> callbacks.removeAll { it.asBinder() === (args[0] as ISessionControllerCallback).asBinder() }
            // A getter with nothing stored gives null, which proxy turns into the type's default.
            name.startsWith("get") -> values[name.removePrefix("get")]
            else -> callback.javaClass.methods.firstOrNull { it.name == command }?.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
        }
    }

    val session: ISession = proxy(ISession::class.java) { method, args ->
        when (method.name) {
            "getController" -> controller
            "getBinderForSetQueue" -> queueBinder() // takes one queue
            "resetQueue" -> values.remove("Queue").also { tell { it.onQueueChanged(null) } }
            "setFlags" -> values.put("Flags", (args[0] as Int).toLong())
            "setPlaybackState" -> values.put("PlaybackState", args[0]).also { tell { it.onPlaybackStateChanged(args[0] as android.media.session.PlaybackState?) } }
            "setMetadata" -> values.put("Metadata", args[0]).also { tell { it.onMetadataChanged(args[0] as android.media.MediaMetadata?) } }
            "setExtras" -> values.put("Extras", args[0]).also { tell { it.onExtrasChanged(args[0] as android.os.Bundle?) } }
            "destroySession" -> tell { it.onSessionDestroyed() }
            else -> null
        }
    }

    companion object {
        private val COMMANDS = mapOf("skipToQueueItem" to "onSkipToTrack", "sendCustomAction" to "onCustomAction", "sendCommand" to "onCommand")
    }
}

/** An in-process binder interface whose calls [handle] answers; unanswered calls give the type's default. */
private fun <T> proxy(type: Class<T>, handle: (Method, Array<Any?>) -> Any?): T {
    // One binder per proxy keeps asBinder() stable, which unregisterCallback relies on.
    val binder = Binder()
    return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
        when (method.name) {
            "asBinder" -> binder
            "hashCode" -> System.identityHashCode(self)
            "equals" -> self === args[0]
            "toString" -> type.simpleName
            else -> handle(method, args ?: emptyArray()).takeIf { method.returnType != Void.TYPE } ?: DEFAULTS[method.returnType]
        }
    })
}

private val DEFAULTS = mapOf(java.lang.Boolean.TYPE to false, Integer.TYPE to 0, java.lang.Long.TYPE to 0L, java.lang.Float.TYPE to 0f)
