/*
 * Builds a bottom navigation bar from a tab-page model and reports taps back to the caller as
 * tab-page ids. setupTabBar fills the bar. When there are more pages than the bar can hold, the
 * first maxItemCount - 1 pages go on the bar, the rest go into a PopupMenu, and a last "more" item
 * opens that popup. Each menu item id is the page's index in the model, and tabIndexToTabPage maps
 * it back to its TabPage. Popup items have no built-in checked styling, so their icon tint and
 * title colour are swapped by hand from per-state maps that setupTabBar fills. checkMenuItem syncs
 * the checked item and relies on setupTabBar having built the menus.
 */
package se.synenia.media.reader.screens.startpage

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuItemCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.color.MaterialColors
import com.google.android.material.navigation.NavigationBarView
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.utils.ColorUtils

/**
 * Callbacks receive TabPage.id, not the menu item id, which is only the page's index in the model.
 */
class StartPageTabsController(
    private val context: Context,
    private val tabBar: BottomNavigationView,
    private val onTabSelected: (tabPageId: Int) -> Unit,
    private val onTabReselected: (tabPageId: Int) -> Unit
) {
    companion object {
        /**
         * Int.MIN_VALUE cannot collide with tab item ids, which are non-negative list indices.
         */
        private const val ID_MENU_MORE = Int.MIN_VALUE
        private val STATE_CHECKED = intArrayOf(android.R.attr.state_checked)
        /**
         * A negated attribute matches any state in which the item is not checked.
         */
        private val STATE_UNCHECKED = intArrayOf(-android.R.attr.state_checked)
    }

    private val itemDeselectedColor: Int =
        ContextCompat.getColor(context, R.color.tab_default_color)
    /**
     * Used as the selected colour when the model's selected-text colour string cannot be parsed;
     * falls back to primary_color if the theme has no colorPrimary.
     */
    private val tabBarTintDefaultColor: Int =
        MaterialColors.getColor(
            context,
            com.google.android.material.R.attr.colorPrimary,
            ResourcesCompat.getColor(
                context.resources,
                se.synenia.media.reader.base.R.color.primary_color,
                context.theme
            )
        )
    /**
     * Takes the icon of the theme's overflow action button, and falls back to AppCompat's overflow
     * drawable when neither src nor srcCompat yields one.
     */
    private val overflowTabIcon: Drawable? = run {
        val attrsSrcCompat = intArrayOf(
            androidx.appcompat.R.attr.srcCompat,
            android.R.attr.src
        )
        attrsSrcCompat.sort() // obtainStyledAttributes expects a sorted attribute array

        val typedArray = context.obtainStyledAttributes(
            null, attrsSrcCompat,
            androidx.appcompat.R.attr.actionOverflowButtonStyle,
            androidx.appcompat.R.style.Widget_AppCompat_ActionButton_Overflow
        )
        val drawable = try {
            // Any exception here, such as too few attributes being set for getIndex, gives null so
            // the fallback below is used.
            typedArray.getDrawable(typedArray.getIndex(0)) ?: typedArray.getDrawable(typedArray.getIndex(1))
        } catch (th: Throwable) {
            null
        }
        // Recycle only after the drawable has been read out.
        typedArray.recycle()

        return@run drawable ?: ContextCompat.getDrawable(
            context,
            androidx.appcompat.R.drawable.abc_ic_menu_overflow_material
        )
    }
    /**
     * Keys are compared by array identity, so lookups must pass the same
     * STATE_CHECKED/STATE_UNCHECKED instances, not equal copies.
     */
    private val overflowTabIconStateTint = HashMap<IntArray, ColorStateList>()
    private val overflowTabTextStateTint = HashMap<IntArray, ForegroundColorSpan>()
    private val overflowPopupMenu: PopupMenu = PopupMenu(context, tabBar).apply {
        // Show the icons of the overflow items in the popup
        setForceShowIcon(true)
    }
    /**
     * Keyed by menu item id, which equals the page's index in tabPages; it covers bar and popup
     * items alike.
     */
    private val tabIndexToTabPage: HashMap<Int, TabPage> = HashMap()

    init {
        tabBar.setOnItemSelectedListener(object : NavigationBarView.OnItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                return handleTabOrMoreSelected(item)
            }
        })
        tabBar.setOnItemReselectedListener(object : NavigationBarView.OnItemReselectedListener {
            override fun onNavigationItemReselected(item: MenuItem) {
                handleTabOrMoreReselected(item)
            }
        })
        overflowPopupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Popup items keep their own checked flag, so a checked item counts as a
                // reselection.
                val success =
                    if (item.isChecked) handleTabReselected(item) else handleTabSelected(item)
                // On an unknown item id nothing is re-checked and the click is reported as
                // unhandled.
                return if (!success) false else {
                    // Check the chosen overflow item and uncheck the others
                    checkOverflowMenuItemById(overflowPopupMenu, item.itemId)
                    true
                }
            }
        })
    }

    private fun addTabBarItem(menu: Menu, tabItem: TabPage, itemId: Int): MenuItem {
        tabIndexToTabPage[itemId] = tabItem
        val text = tabItem.name ?: context.getString(tabItem.fallbackNameResourceId)
        // Order equals the id, so items keep model order, and the "more" item, added with order
        // maxItemCount - 1, sorts after the bar tabs.
        val menuItem = menu.add(Menu.NONE, itemId, itemId, text)
        menuItem.icon = ContextCompat.getDrawable(context, tabItem.icon)
        return menuItem
    }

    private fun applyOverflowMenuItemState(menuItem: MenuItem, state: IntArray) {
        // getValue throws if the maps are empty, which they are unless setupTabBar took the
        // overflow branch.
        val tintStateList = overflowTabIconStateTint.getValue(state)
        MenuItemCompat.setIconTintList(menuItem, tintStateList)

        // Clears every existing span before adding the colour span, so repeated toggles don't
        // stack colours; a null title stays null.
        val spannableString = menuItem.title?.let { title ->
            ((title as? SpannableString) ?: SpannableString(title)).also { spannableString ->
                spannableString.getSpans(0, spannableString.length, Any::class.java).forEach { span ->
                    spannableString.removeSpan(span)
                }
                spannableString.setSpan(overflowTabTextStateTint.getValue(state), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        menuItem.title = spannableString
    }

    private fun checkOverflowMenuItem(item: MenuItem, checked: Boolean) {
        // Restyles only on an actual change, avoiding a title rebuild for items already in the
        // wanted state.
        if (item.isChecked != checked) {
            item.isChecked = checked
            applyOverflowMenuItemState(item, if (checked) STATE_CHECKED else STATE_UNCHECKED)
        }
    }

    private fun checkOverflowMenuItemById(menu: PopupMenu, itemId: Int) {
        for (i in 0 until menu.menu.size()) {
            val item = menu.menu.getItem(i)
            checkOverflowMenuItem(item, item.itemId == itemId)
        }
    }

    /**
     * The checked state gets the parsed model colour, or the theme primary if parsing fails; every
     * other state gets the deselected colour.
     */
    private fun createTabBarItemColor(textSelectedColor: String): ColorStateList {
        return ColorStateList(
            arrayOf(
                STATE_CHECKED,
                STATE_UNCHECKED
            ),
            intArrayOf(
                ColorUtils.parseColor(textSelectedColor, tabBarTintDefaultColor),
                itemDeselectedColor
            )
        )
    }

    private fun handleTabOrMoreReselected(menuItem: MenuItem): Boolean {
        // Returning false stops the bar from checking "more" on its own; it is checked only
        // through checkMenuItem.
        return if (menuItem.itemId == ID_MENU_MORE) {
            overflowPopupMenu.show()
            false
        } else {
            handleTabReselected(menuItem)
        }
    }

    private fun handleTabOrMoreSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == ID_MENU_MORE) {
            overflowPopupMenu.show()
            false
        } else {
            handleTabSelected(menuItem)
        }
    }

    private fun handleTabReselected(menuItem: MenuItem): Boolean {
        // An unknown id returns false, so neither the bar nor the popup changes its checked item.
        val tab = tabIndexToTabPage[menuItem.itemId]
        if (tab != null) {
            onTabReselected.invoke(tab.id)
            return true
        }
        return false
    }

    private fun handleTabSelected(menuItem: MenuItem): Boolean {
        val tab = tabIndexToTabPage[menuItem.itemId]
        if (tab != null) {
            onTabSelected.invoke(tab.id)
            return true
        }
        return false
    }

    private fun applyTabBarBackgroundColor(
        backgroundColor: String,
        @ColorRes uiColorResId: Int
    ) {
        val barColor = ColorUtils.parseColor(
            backgroundColor,
            ResourcesCompat.getColor(context.resources, uiColorResId, context.theme)
        )
        tabBar.setBackgroundColor(barColor)
    }

    private fun uncheckAllOverflowMenuItems(menu: PopupMenu) {
        for (i in 0 until menu.menu.size()) {
            checkOverflowMenuItem(menu.menu.getItem(i), false)
        }
    }

    fun checkMenuItem(tabId: Int) {
        // E.g. maxItemCount 5 with 7 pages: the bar holds ids 0–3 plus "more" at position 4. tabId
        // 5 checks bar item 4 and popup item 5, while tabId 2 checks bar item 2 and clears the
        // popup. With 5 or fewer pages, the bar position equals the id.
        if (tabIndexToTabPage.size > tabBar.maxItemCount && tabId >= tabBar.maxItemCount - 1) {
            tabBar.menu.getItem(tabBar.maxItemCount - 1).isChecked = true
            checkOverflowMenuItemById(overflowPopupMenu, tabId)
        } else {
            tabBar.menu.getItem(tabId).isChecked = true
            uncheckAllOverflowMenuItems(overflowPopupMenu)
        }
        overflowPopupMenu.dismiss() // In case popup is open while tab selected
    }

    fun setupTabBar(tabPagesModel: StartPageModel.Success.TabPagesModel) {
        val tabBarMenu = tabBar.menu
        // Everything is reset so the bar can be rebuilt from a new model without stale items,
        // mappings or tints.
        tabBarMenu.clear()
        overflowPopupMenu.dismiss() // In case popup is open while tab selected
        overflowPopupMenu.menu.clear()
        tabIndexToTabPage.clear()
        overflowTabIconStateTint.clear()
        overflowTabTextStateTint.clear()

        val tabBarItemColor = createTabBarItemColor(tabPagesModel.tabBarSelectedTextColor)
        // E.g. 5 pages with maxItemCount 5 all fit, because no slot is needed for "more".
        if (tabPagesModel.tabPages.size <= tabBar.maxItemCount) {
            // No need for overflow menu
            tabPagesModel.tabPages.forEachIndexed { index, item ->
                addTabBarItem(tabBarMenu, item, index)
            }
        } else {
            // Apply icon tint states to overflow items
            arrayOf(STATE_CHECKED, STATE_UNCHECKED).forEach { state ->
                val color = tabBarItemColor.getColorForState(state, itemDeselectedColor)
                overflowTabIconStateTint[state] = ColorStateList.valueOf(color)
                overflowTabTextStateTint[state] = ForegroundColorSpan(color)
            }

            tabPagesModel.tabPages.forEachIndexed { index, item ->
                val menu = if (index < tabBar.maxItemCount - 1) tabBarMenu
                else overflowPopupMenu.menu
                val menuItem = addTabBarItem(menu, item, index)
                if (index >= tabBar.maxItemCount - 1) {
                    // Popup items start unchecked, and this gives their titles the deselected
                    // colour span.
                    applyOverflowMenuItemState(menuItem, STATE_UNCHECKED)
                }
            }
            // Add popup item last, since we later depend on it being at the end
            tabBarMenu
                .add(Menu.NONE, ID_MENU_MORE, tabBar.maxItemCount - 1, se.synenia.media.reader.base.R.string.more)
                .setIcon(overflowTabIcon)
        }
        // The bar is shown only after its items exist.
        tabBar.visibility = View.VISIBLE


        // Falls back to the tabBarBackgroundColorDefault resource when the colour string cannot be
        // parsed.
        applyTabBarBackgroundColor(
            tabPagesModel.tabBarBackgroundColor,
            tabPagesModel.tabBarBackgroundColorDefault
        )

        // Apply state tint
        tabBar.itemTextColor = tabBarItemColor
        // The same state list tints both text and icons, so the checked tab shows the model's
        // selected colour.
        tabBar.itemIconTintList = tabBarItemColor
    }
}
