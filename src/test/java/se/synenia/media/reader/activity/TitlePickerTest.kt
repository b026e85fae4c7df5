/*
 * Tests the title picker in a setup where the user chooses a title: before each test, Koin gets a
 * TitleManager that offers the choice. On first start, dismissing the instructions brings up a
 * picker dialog. Picking a title stores it, and the home view model takes it up; closing the
 * picker leaves no title, so a later start offers it again. Pickers are found through
 * ShadowDialog's list of shown dialogs. That list keeps each dialog shown during the test, so a
 * count above one means a later start opened another picker.
 */
package se.synenia.media.reader.activity

import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.startpage.HomePageFragment
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class TitlePickerTest {
    private val backend = Backend.start()
    /**
     * Each activity a test starts is kept here, so tearDown can destroy all of them; some tests
     * start two.
     */
    private val controllers = mutableListOf<ActivityController<StartPageActivity>>()

    /** A flavour that lets the user choose the title to read. */
    @Before fun flavourWithAChosenTitle() {
        // Loaded before any activity starts, so StartPageActivity resolves this manager instead of
        // the default.
        loadKoinModules(module { single<TitleManager> { TitleManagerImpl({ RepositoryFactory.obtainRepo() }, true) } })
    }

    @After fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        backend.stop()
    }

    private fun launch(): StartPageActivity =
        Robolectric.buildActivity(StartPageActivity::class.java).setup().also { controllers += it }.get()

    /** Starts the app for the first time and leaves the instructions: the picker follows. */
    private fun pickerAfterInstructions(): AlertDialog {
        val activity = launch()
        idleUntil { activity.findViewById<View>(R.id.start_page_message).isShown }
        activity.findViewById<View>(R.id.start_page_message_button).performClick()
        idleUntil { pickers().any { it.isShowing } }
        // single() requires that exactly one picker has been shown so far.
        return pickers().single()
    }

    /** The picker dialogs shown so far: the dialogs with a single-tap list (the consent dialog's list has check boxes). */
    private fun pickers() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { it.listView != null && it.listView.choiceMode == ListView.CHOICE_MODE_NONE }

    /**
     * Starts a second activity and waits until its tab bar has loaded. It then gives a second
     * picker 500 ms to appear; runCatching swallows the timeout, so a missing picker gives false
     * instead of failing the test.
     */
    private fun laterStartOffersThePicker(): Boolean {
        val activity = launch()
        idleUntil { activity.findViewById<BottomNavigationView>(R.id.start_page_tab_bar).menu.size() > 0 }
        runCatching { idleUntil(500) { pickers().size > 1 } }
        return pickers().size > 1
    }

    @Test fun titlePickerListsTheTitlesAndTheChoiceIsStoredAndFollowedByTheHomeModel() {
        val picker = pickerAfterInstructions()
        val list = picker.listView
        assertEquals(listOf("Daily Courier", "Weekend Magazine"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Position 1 is "Weekend Magazine", which the assertion below expects to be stored as
        // title 2.
        list.performItemClick(null, 1, 1)

        val titleManager = TitleManagerImpl.getInstance()
        assertEquals(UserTitleSelection.Selected(2), titleManager.getUserTitle())
        // The home fragment of the first activity, which was already showing when the choice was
        // made.
        val home = controllers[0].get().supportFragmentManager.fragments.filterIsInstance<HomePageFragment>().single()
        idleUntil { home.viewModel.uiData().value?.userTitleSelection == UserTitleSelection.Selected(2) }
        // Once a title is stored, a later start shows no further picker.
        assertEquals(false, laterStartOffersThePicker())
    }

    @Test fun closingThePickerKeepsNoTitleAndTheNextStartOffersItAgain() {
        // The negative button closes the picker without a choice.
        pickerAfterInstructions().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(UserTitleSelection.NotSelected, TitleManagerImpl.getInstance().getUserTitle())
        assertEquals(true, laterStartOffersThePicker())
    }
}
