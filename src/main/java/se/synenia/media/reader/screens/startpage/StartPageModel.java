/*
 * Holds the outcome of loading the start page: an Error with the throwable, or a Success with the
 * AppConfig and a TabPagesModel that carries the tabs and the tab bar colours. Both cases record
 * wasForcedFetch, whether the load was a forced fetch. Every field is final and set once in its
 * constructor, and no getter copies or changes what it returns.
 */
package se.synenia.media.reader.screens.startpage;

import androidx.annotation.ColorRes;
import java.util.List;
import se.synenia.domain.model.AppConfig;
import se.synenia.media.reader.screens.startpage.model.TabPage;

/**
 * What the start page shows: the tab bar of a loaded app configuration, or the error of a failed
 * load. Java, because the tab bar colours come from the configuration as they are and the tab bar
 * reads them as plain strings.
 */
public abstract class StartPageModel {

    /**
     * Private, so only classes nested in this one can extend it, which leaves Error and Success as
     * its cases.
     */
    private StartPageModel() {
    }

    public static final class Error extends StartPageModel {
        private final Throwable throwable;
        private final boolean wasForcedFetch;

        /**
         * The throwable is stored as given, with no null check.
         */
        public Error(Throwable throwable, boolean wasForcedFetch) {
            this.throwable = throwable;
            this.wasForcedFetch = wasForcedFetch;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public boolean getWasForcedFetch() {
            return wasForcedFetch;
        }
    }

    public static final class Success extends StartPageModel {
        private final AppConfig appConfig;
        private final TabPagesModel tabPagesModel;
        private final boolean wasForcedFetch;

        public Success(AppConfig appConfig, TabPagesModel tabPagesModel, boolean wasForcedFetch) {
            this.appConfig = appConfig;
            this.tabPagesModel = tabPagesModel;
            this.wasForcedFetch = wasForcedFetch;
        }

        public AppConfig getAppConfig() {
            return appConfig;
        }

        public TabPagesModel getTabPagesModel() {
            return tabPagesModel;
        }

        public boolean getWasForcedFetch() {
            return wasForcedFetch;
        }

        public static final class TabPagesModel {
            /**
             * Kept as the list passed in, not a copy, so later changes to that list show through
             * getTabPages.
             */
            private final List<TabPage> tabPages;
            /**
             * A colour string taken from the configuration as it is; the tab bar is left to parse
             * it.
             */
            private final String tabBarBackgroundColor;
            /**
             * A colour resource id, not a colour value, so it must be resolved through resources
             * before it is drawn.
             */
            @ColorRes
            private final int tabBarBackgroundColorDefault;
            private final String tabBarSelectedTextColor;

            public TabPagesModel(List<TabPage> tabPages, String tabBarBackgroundColor,
                                 @ColorRes int tabBarBackgroundColorDefault, String tabBarSelectedTextColor) {
                this.tabPages = tabPages;
                this.tabBarBackgroundColor = tabBarBackgroundColor;
                this.tabBarBackgroundColorDefault = tabBarBackgroundColorDefault;
                this.tabBarSelectedTextColor = tabBarSelectedTextColor;
            }

            public List<TabPage> getTabPages() {
                return tabPages;
            }

            public String getTabBarBackgroundColor() {
                return tabBarBackgroundColor;
            }

            @ColorRes
            public int getTabBarBackgroundColorDefault() {
                return tabBarBackgroundColorDefault;
            }

            public String getTabBarSelectedTextColor() {
                return tabBarSelectedTextColor;
            }
        }
    }
}
