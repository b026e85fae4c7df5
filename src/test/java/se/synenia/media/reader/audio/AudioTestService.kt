package se.synenia.media.reader.audio

import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.activity.idleUntil
import se.synenia.tts.TtsService
import standin.Backend

/**
 * Runs the app's audio service as Android would: created, bound by the player's media browser, and
 * destroyed at the end of a test. Every audio URL plays on Robolectric's MediaPlayer for [lengthMillis].
 */
class AudioTestService(private val lengthMillis: Int = 300_000) {
    lateinit var controller: ServiceController<TtsService>

    fun start() {
        // Every data source reports lengthMillis as its duration, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(lengthMillis, 0) }
        controller = Robolectric.buildService(TtsService::class.java).create()
        // Android binds a media browser with this action. The binder is handed to the
        // application's bindService for this component.
        val binder = controller.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        val app = ApplicationProvider.getApplicationContext<SyneniaReaderApplication>()
        // Without this binder, StartedServicesInstrumentation refuses to bind the app's service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TtsService::class.java), binder)
    }

    /**
     * Ends the service as the system does when its process goes: destroyed, its clients disconnected.
     * The player, made once for all tests, connects again only on its next command, so one that sent
     * none in this test is not a client and sees nothing.
     */
    fun stop() {
        // Destroyed first, then its clients are told, in the order the system uses.
        controller.destroy()
        val app = ApplicationProvider.getApplicationContext<SyneniaReaderApplication>()
        val clients = shadowOf(app).boundServiceConnections
        clients.forEach { it.onServiceDisconnected(ComponentName(app, TtsService::class.java)) }
        // Only a connected player reports Closed. Waiting with no clients would never end.
        if (clients.isNotEmpty()) idleUntil { playerState().playbackDetails.state == unnamed.PlaybackState.Closed }
    }
}

/** The player's latest state, as the screens receive it. */
fun playerState(): CurrentPlayerState = PlayerStateHolder.playerState.blockingFirst()

/** The id of what plays now, if anything does. */
fun playing(): String? = playerState().takeIf { it.playbackDetails.state == unnamed.PlaybackState.Playing }?.playbackDetails?.mediaId

/** The ids of the player's queue, in order. */
fun queueIds(): List<String> = playerState().queue.map { it.mediaId }

/** Starts the backend stand-in, waiting while another test run on this machine holds its port. */
fun startBackendWhenFree(): Backend {
    // Gives up after 600_000 ms, ten minutes, retrying every two seconds.
    val end = System.currentTimeMillis() + 600_000
    while (true) {
        try {
            return Backend.start()
        } catch (e: java.net.BindException) {
            // Fails with IllegalStateException once the deadline has passed.
            check(System.currentTimeMillis() < end) { "Port of the backend stand-in stays in use" }
            Thread.sleep(2000)
        }
    }
}
