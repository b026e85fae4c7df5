/*
 * Checks the mapping between a page's audio ids and internal ones, and the host rule of
 * CustomTab.Data: "42" gains the "ext-wv-" prefix and maps back, an id already prefixed in upper
 * case and an empty id stay as they are, and null is no web view id.
 */
package se.synenia.media.reader.web

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.pushmessages.entity.NotificationDestinationTarget.CustomTab
import se.synenia.media.reader.web.model.audioIdToExternal
import se.synenia.media.reader.web.model.audioIdToInternal
import se.synenia.media.reader.web.model.isWebViewAudioId

@RunWith(RobolectricTestRunner::class)
class WebAudioIdTest {
    @Test fun webViewAudioIdsRoundTrip() {
        assertEquals("ext-wv-42", audioIdToInternal("42"))
        assertEquals("EXT-WV-42", audioIdToInternal("EXT-WV-42"))
        assertEquals("", audioIdToInternal(""))
        assertEquals("42", audioIdToExternal(audioIdToInternal("42")))
        assertTrue("ext-wv-1".isWebViewAudioId)
        assertFalse(null.isWebViewAudioId)
    }

    /**
     * The target must be absolute and on the base URI's host, or construction throws
     * IllegalArgumentException.
     */
    @Test fun customTabTargetMustStayOnItsHost() {
        val data = CustomTab.Data(Uri.parse("https://a.example/base"), Uri.parse("https://a.example/page"))
        assertEquals("https://a.example/page", CustomTab(data).uri.toString())
        assertThrows { CustomTab.Data(Uri.parse("https://a.example/"), Uri.parse("https://b.example/page")) }
        assertThrows { CustomTab.Data(Uri.parse("https://a.example/"), Uri.parse("/page")) }
    }

    /**
     * Fails when nothing is thrown as well as on any other exception type.
     */
    private fun assertThrows(block: () -> Unit) {
        assertTrue(runCatching(block).exceptionOrNull() is IllegalArgumentException)
    }
}
