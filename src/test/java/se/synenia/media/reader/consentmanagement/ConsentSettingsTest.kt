/*
 * Checks the consent dialog that StartPageActivity shows, and what PrenlyConsentStorage holds
 * after each of its buttons. Accepting stores every purpose as granted, and rejecting stores none
 * and records a reject time. Saving a choice from the list stores just the ticked purposes and
 * resets the reject time. Clearing the stored data makes the intro dialog due again. The Backend
 * and the activity belong to each test instance and are torn down together with the context token
 * data.
 */
package se.synenia.media.reader.consentmanagement

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.synenia.domain.consentmanagement.Cmp.Purpose.ANALYTICAL
import se.synenia.domain.consentmanagement.Cmp.Purpose.FUNCTIONAL
import se.synenia.domain.consentmanagement.Cmp.Purpose.MARKETING
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class ConsentSettingsTest {
    /**
     * A field initializer, so each test method's new instance starts its own Backend, which
     * tearDown stops.
     */
    private val backend = Backend.start()
    private val controller = Robolectric.buildActivity(StartPageActivity::class.java)
    /**
     * Evaluated at every use, against the controller's activity.
     */
    private val storage get() = PrenlyConsentStorage.instance(controller.get())

    @After fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    private fun dialog(): AlertDialog {
        // Waits until the newest dialog is an AlertDialog that is actually showing, since it
        // appears asynchronously after setup.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun choose(button: Int, dialog: AlertDialog = dialog()) {
        // The saved timestamp taken before the click is the signal: the wait ends only once the
        // storage has written again, and the looper is then idled so the rest of the click's work
        // runs.
        val savedBefore = storage.getConsentsSavedTimestamp()
        dialog.getButton(button).performClick()
        idleUntil { storage.getConsentsSavedTimestamp() != savedBefore }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun consentsChosenInTheSettingsDialogAreStoredAndDecideTheIntro() {
        // Cleared before setup, so no earlier consent keeps the intro dialog from appearing.
        storage.clearConsentData()
        controller.setup()
        val dialog = dialog()
        assertEquals(listOf("Functional", "Analytics", "Marketing"),
            (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })

        choose(DialogInterface.BUTTON_POSITIVE, dialog)
        assertEquals(mapOf(FUNCTIONAL to true, ANALYTICAL to true, MARKETING to true), storage.readConsents())
        assertEquals("v1", storage.lastDisplayedVersionHash())
        assertEquals(0L, storage.getRejectAllTimestamp())
        assertFalse(ConsentManagementModuleHolder.shouldDisplayConsentIntroDialog())

        ConsentManagementModuleHolder.displayCmpSettingsDialog(controller.get())
        choose(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(mapOf(FUNCTIONAL to false, ANALYTICAL to false, MARKETING to false), storage.readConsents())
        assertNotEquals(0L, storage.getRejectAllTimestamp())

        ConsentManagementModuleHolder.displayCmpSettingsDialog(controller.get())
        val settings = dialog()
        // Position 2 is the third entry in the listed order, Marketing; clicking it ticks just
        // that purpose before the neutral button saves the selection.
        settings.listView.performItemClick(null, 2, 2)
        choose(DialogInterface.BUTTON_NEUTRAL, settings)
        assertEquals(mapOf(FUNCTIONAL to false, ANALYTICAL to false, MARKETING to true), storage.readConsents())
        // A saved selection that is not a reject-all sets the reject timestamp back to 0.
        assertEquals(0L, storage.getRejectAllTimestamp())
        assertFalse(ConsentManagementModuleHolder.shouldDisplayConsentIntroDialog())

        storage.clearConsentData()
        assertEquals(0L, storage.getConsentsSavedTimestamp())
        assertEquals("no_data", storage.lastDisplayedVersionHash())
        assertTrue(ConsentManagementModuleHolder.shouldDisplayConsentIntroDialog())
    }
}
