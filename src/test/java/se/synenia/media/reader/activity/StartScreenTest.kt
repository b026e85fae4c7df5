/*
 * Starts StartPageActivity against a local Backend on a phone-sized screen with native graphics.
 * It waits until "Home" is visible, then collects the shown texts and renders the window into a
 * PNG bitmap.
 */
package se.synenia.media.reader.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

/**
 * The start command (README "Start"): the backend stand-in, the application and the launcher as a
 * user starts them. Prints the texts on the screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartScreenTest {
    /**
     * Started when the test instance is created, so it is already running before the activity asks
     * for its configuration.
     */
    private val backend = Backend.start()

    @After fun tearDown() {
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData() // the stopped backend's token is unknown to the next one
    }

    @Test fun launcherShowsTheStartScreen() {
        val controller = Robolectric.buildActivity(StartPageActivity::class.java).setup()
        val root = controller.get().window.decorView
        // "Home" is the first tab's title, so seeing it means the configuration has loaded and the
        // tab bar has been built.
        idleUntil { visibleTexts(root).contains("Home") }

        val texts = visibleTexts(root)
        println("Texts on the start screen:\n" + texts.joinToString("\n") { "  $it" })
        // The bitmap matches the decor view's laid-out size for the configured qualifiers; native
        // graphics mode is what makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        assertTrue(png.length() > 0)
        controller.pause().stop().destroy()
    }

    /**
     * Walks the tree depth-first in child order; a hidden view is skipped together with its
     * subtree, and blank texts are dropped.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
