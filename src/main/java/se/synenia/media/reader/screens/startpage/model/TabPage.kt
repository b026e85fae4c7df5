package se.synenia.media.reader.screens.startpage.model

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

/**
 * A page of the start screen's tab bar. The id is the page's index in the shown tab list, which
 * is also its position in the tab bar menu.
 */
data class TabPage(
    val id: Int,
    val name: String?,
    @StringRes val fallbackNameResourceId: Int,
    @DrawableRes val icon: Int,
    val type: TabPageType,
    val customTabProperties: CustomTabProperties?
) {
    /**
     * TabPage is a data class, so its hashCode comes from all fields; StartPageAdapter uses it as
     * the page id.
     */
    enum class TabPageType { START, TITLE_PAGE, ARCHIVE, PODCASTS, MY_CONTENT, SETTINGS, CUSTOM }

    /**
     * Parcelable, so it can travel in a Bundle.
     */
    @Parcelize
    data class CustomTabProperties(
        val showBrowserNavigator: Boolean,
        val enableJsBridge: Boolean,
        val extraHttpHeaders: List<String>,
        val url: String
    ) : Parcelable
}
