/*
 * Converts an AppConfigurationStorage record into the domain AppConfig, building new domain
 * objects for its nested sections. toAppConfig is the only public entry point. It reads each
 * storage field, passes sections through the private to* helpers only when they are present, and
 * assembles the result in one constructor call. Polymorphic sections (authentication, consent
 * management, start page parts, banner targets and statistics modules) are mapped with ordered
 * instanceof chains, each subtype to its domain counterpart. Auth, consent, tab type and tab icon
 * values that no branch handles throw NoWhenBranchMatchedException, while unrecognized start page
 * parts and statistics modules are dropped and unrecognized banner targets become null. The
 * helpers share no state, so the order in which they are called does not matter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import se.synenia.domain.consentmanagement.Cmp;
import se.synenia.domain.consentmanagement.FeatureByPurpose;
import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.AppConfigFavorites;
import se.synenia.domain.model.AppConfigSettings;
import se.synenia.domain.model.startpage.banner.BannerTargetAppData;
import se.synenia.domain.model.startpage.banner.BannerTargetIssueData;
import se.synenia.domain.model.startpage.banner.BannerTargetLinkData;
import se.synenia.domain.reporting.model.PulseStatisticsModule;
import se.synenia.storage.model.appconfig.AppConfigurationStorage;
import se.synenia.storage.model.appconfig.Auth;
import se.synenia.storage.model.appconfig.CmpStorageModel;
import se.synenia.storage.model.appconfig.ContextToken;
import se.synenia.storage.model.appconfig.DidomiCmp;
import se.synenia.storage.model.appconfig.Favorites;
import se.synenia.storage.model.appconfig.InAppProducts;
import se.synenia.storage.model.appconfig.LatestIssueParams;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.OAuth2AuthorizationCode;
import se.synenia.storage.model.appconfig.PrenlyCmp;
import se.synenia.storage.model.appconfig.SourcepointCmp;
import se.synenia.storage.model.appconfig.Spid;
import se.synenia.storage.model.appconfig.StartPageData;
import se.synenia.storage.model.appconfig.StartPageLayout;
import se.synenia.storage.model.appconfig.Statistics;
import se.synenia.storage.model.appconfig.StatisticsModule;
import se.synenia.storage.model.appconfig.TabPage;
import se.synenia.storage.model.appconfig.TitlePage;
import se.synenia.storage.model.appconfig.UserPass;
import se.synenia.storage.model.appconfig.UsercentricsCmp;
import se.synenia.storage.model.startpage.ArticlesParams;
import se.synenia.storage.model.startpage.BannerImage;
import se.synenia.storage.model.startpage.CarouselStartPageComponentParams;
import se.synenia.storage.model.startpage.ComponentHolder;
import se.synenia.storage.model.startpage.PodcastStartPageComponentParams;
import se.synenia.storage.model.startpage.SingleIssueStartPageComponentParams;
import se.synenia.storage.model.startpage.StartPagePart;
import se.synenia.storage.model.startpage.StartPagePartArticles;
import se.synenia.storage.model.startpage.StartPagePartBanner;
import se.synenia.storage.model.startpage.StartPagePartCarousel;
import se.synenia.storage.model.startpage.StartPagePartCarouselLarge;
import se.synenia.storage.model.startpage.StartPagePartCarouselMedium;
import se.synenia.storage.model.startpage.StartPagePartCarouselSmall;
import se.synenia.storage.model.startpage.StartPagePartEmpty;
import se.synenia.storage.model.startpage.StartPagePartHistorical;
import se.synenia.storage.model.startpage.StartPagePartLatestIssueHeader;
import se.synenia.storage.model.startpage.StartPagePartPodcast;
import se.synenia.storage.model.startpage.StartPagePartSingleIssue;
import se.synenia.storage.model.startpage.StartPagePartText;
import se.synenia.storage.model.startpage.StartPagePartTitleGroup;
import se.synenia.storage.model.startpage.StartPageTopBar;
import se.synenia.storage.model.startpage.TextStartPageComponentParams;
import se.synenia.storage.model.startpage.TitleGroupStartPageComponentParams;
import se.synenia.storage.model.startpage.banner.BannerParams;
import se.synenia.storage.model.startpage.banner.BannerTarget;
import se.synenia.storage.model.startpage.banner.BannerTargetApp;
import se.synenia.storage.model.startpage.banner.BannerTargetEmpty;
import se.synenia.storage.model.startpage.banner.BannerTargetIssue;
import se.synenia.storage.model.startpage.banner.BannerTargetLink;
import se.synenia.storage.model.startpage.banner.BannerTargetLogin;

/**
 * The class is abstract and has only static members, so it is never instantiated for use;
 * toAppConfig is its one public method and every other method is a private step of that
 * conversion.
 */
public abstract class AppConfigMapper {
    /**
     * Reads storage field by field and passes the results to the AppConfig constructor in one
     * positional call, so edits to the argument list must follow the constructor's parameters, not
     * the order of the reads above it. Sections guarded by a null check (auth, favorites, start
     * page, statistics, title page, context token) become null when absent. The consent model is
     * never null because toCmp turns a missing value into NoCmp. Strings, booleans, the date and
     * titlesWithAds are handed over exactly as the getters return them.
     */
    public static AppConfig toAppConfig(AppConfigurationStorage storage) {
        String appName = storage.getAppName();
        Date archiveDatepickerEarliestDate = storage.getArchiveDatepickerEarliestDate();
        Auth auth = storage.getAuth();
        // The null check is needed because toAuth ends in a throw for anything it does not match,
        // and a null reference fails every instanceof test; without this guard a config lacking
        // auth would throw instead of yielding a null domain auth.
        se.synenia.domain.model.Auth domainAuth = auth != null ? toAuth(auth) : null;
        // No null check is needed here: toCmp handles null itself and returns a NoCmp, so the
        // domain config never holds a null consent model.
        Cmp cmp = toCmp(storage.getCmp());
        Favorites favorites = storage.getFavorites();
        AppConfigFavorites domainFavorites = favorites != null ? toFavorites(favorites) : null;
        boolean appHasIssueSearch = storage.isAppHasIssueSearch();
        boolean archiveTitleSingleSelect = storage.getArchiveTitleSingleSelect();
        String startPageArchive = storage.getStartPageArchive();
        boolean sharingEnabled = storage.isSharingEnabled();
        String topBarBackgroundColor = storage.getTopBarBackgroundColor();
        String topBarTextColor = storage.getTopBarTextColor();
        String tabBarSelectedTextColor = storage.getTabBarSelectedTextColor();
        String tabBarBackgroundColor = storage.getTabBarBackgroundColor();
        Iterable<TabPage> tabPages = storage.getTabPages();
        // collectionSizeOrDefault only sizes the list: it returns the element count when tabPages
        // is a Collection and 10 otherwise. tabPages is iterated without a null check, so storage
        // must supply a list; an empty list produces an empty domain list.
        ArrayList<se.synenia.domain.model.startpage.TabPage> tabPageList = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(tabPages, 10));
        for (TabPage page : tabPages) {
            tabPageList.add(toTabPage(page));
        }
        // toMutableList returns a new mutable list holding the mapped pages in storage order. Each
        // storage page yields exactly one domain page, or toTabPage throws, so the two counts
        // always match.
        List domainTabPages = CollectionsKt.toMutableList(tabPageList);
        Iterable<InAppProducts> inAppProducts = storage.getInAppProducts();
        ArrayList<se.synenia.domain.model.InAppProducts> inAppProductList = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(inAppProducts, 10));
        // Follows the same pattern as the tab pages: one domain product per storage product, in
        // order, with no filtering; a null inAppProducts would fail at this loop.
        for (InAppProducts products : inAppProducts) {
            inAppProductList.add(toInAppProducts(products));
        }
        List domainInAppProducts = CollectionsKt.toMutableList(inAppProductList);
        // titlesWithAds is handed to AppConfig exactly as the getter returns it, with no mapping
        // or copy made here, unlike the tab pages and products above.
        List<Integer> titlesWithAds = storage.getTitlesWithAds();
        StartPageData startPage = storage.getStartPage();
        se.synenia.domain.model.StartPageData domainStartPage = startPage != null ? toStartPageData(startPage) : null;
        Statistics statistics = storage.getStatistics();
        se.synenia.domain.reporting.model.Statistics domainStatistics = statistics != null ? toStatistics(statistics)
                : null;
        String mediaHost = storage.getMediaHost();
        // getSettings() is dereferenced with no null check, so storage must always carry a
        // settings object; only the account delete URL is carried into AppConfigSettings.
        AppConfigSettings settings = new AppConfigSettings(storage.getSettings().getAccountDeleteUrl());
        String appRating = storage.getAppRating();
        TitlePage titlePage = storage.getTitlePage();
        se.synenia.domain.model.TitlePage domainTitlePage = titlePage != null ? toTitlePage(titlePage) : null;
        ContextToken contextToken = storage.getContextToken();
        se.synenia.domain.model.ContextToken domainContextToken = contextToken != null
                ? toContextToken(contextToken) : null;
        // The stored work mode is a string. The loop picks the first enum constant whose JSON
        // value equals it under Objects.equals, and if no constant matches, collectiveWorkMode
        // stays null rather than causing a throw. For example, a stored value equal to one
        // constant's JSON value selects that constant, and any other string gives null. Because
        // Objects.equals treats two nulls as equal, a null stored value matches only a constant
        // whose own JSON value is null.
        AppConfig.CollectiveWorkMode collectiveWorkMode = null;
        for (AppConfig.CollectiveWorkMode mode : AppConfig.CollectiveWorkMode.values()) {
            if (Objects.equals(mode.getJsonValue(), storage.getCollectiveWorkMode())) {
                collectiveWorkMode = mode;
                break;
            }
        }
        // The final argument is always false here and is not taken from storage.
        return new AppConfig(appName, archiveDatepickerEarliestDate, domainAuth, cmp, domainFavorites,
                appHasIssueSearch, startPageArchive, sharingEnabled, topBarBackgroundColor, topBarTextColor,
                tabBarSelectedTextColor, tabBarBackgroundColor, domainTabPages, domainInAppProducts, titlesWithAds,
                domainStartPage, domainStatistics, mediaHost, settings, archiveTitleSingleSelect, appRating,
                domainTitlePage, domainContextToken, collectiveWorkMode, false);
    }

    /**
     * Tests four storage auth subtypes in order. In every branch, enabled and showLogin come from
     * the shared Auth getters. Any other subtype, and null, reaches the throw at the end, which is
     * why toAppConfig filters out null before calling.
     */
    private static se.synenia.domain.model.Auth toAuth(Auth auth) {
        if (auth instanceof OAuth2AuthorizationCode) {
            boolean enabled = auth.getEnabled();
            boolean showLogin = auth.getShowLogin();
            OAuth2AuthorizationCode.Config config = ((OAuth2AuthorizationCode) auth).getConfig();
            se.synenia.domain.model.OAuth2AuthorizationCode.Config domainConfig;
            // A present config must carry its oauth2 block, because getOauth2() is dereferenced
            // three times without a check; an absent config maps to a null domain config rather
            // than failing.
            if (config != null) {
                String externalLogoutUrl = config.getExternalLogoutUrl();
                String authorizationEndpoint = config.getOauth2().getAuthorizationEndpoint();
                String clientId = config.getOauth2().getClientId();
                String scope = config.getOauth2().getScope();
                // The authorization endpoint, client ID and scope are copied unchanged into the
                // domain Oauth2 object; nothing is validated or defaulted here.
                se.synenia.domain.model.OAuth2AuthorizationCode.Oauth2 oauth2 = new se.synenia.domain.model.OAuth2AuthorizationCode.Oauth2(
                        authorizationEndpoint, clientId, scope);
                domainConfig = new se.synenia.domain.model.OAuth2AuthorizationCode.Config(externalLogoutUrl, oauth2);
            } else {
                domainConfig = null;
            }
            return new se.synenia.domain.model.OAuth2AuthorizationCode(enabled, showLogin, domainConfig);
        } else if (auth instanceof Spid) {
            boolean enabled = auth.getEnabled();
            boolean showLogin = auth.getShowLogin();
            Spid.Config config = ((Spid) auth).getConfig();
            se.synenia.domain.model.Spid.Config domainConfig;
            // Follows the same shape as the OAuth2 branch: a null config yields a null domain
            // config, while a present one must have a non-null oauth2 holding both client IDs.
            if (config != null) {
                String apiEnvironment = config.getApiEnvironment();
                String publicClientId = config.getOauth2().getPublicClientId();
                String serverClientId = config.getOauth2().getServerClientId();
                se.synenia.domain.model.Spid.Oauth2 oauth2 = new se.synenia.domain.model.Spid.Oauth2(publicClientId,
                        serverClientId);
                domainConfig = new se.synenia.domain.model.Spid.Config(apiEnvironment, oauth2);
            } else {
                domainConfig = null;
            }
            return new se.synenia.domain.model.Spid(enabled, showLogin, domainConfig);
        } else if (auth instanceof UserPass) {
            // UserPass and NoAuthModule carry no config, so only the two shared flags are copied.
            return new se.synenia.domain.model.UserPass(auth.getEnabled(), auth.getShowLogin());
        } else if (auth instanceof NoAuthModule) {
            return new se.synenia.domain.model.NoAuthModule(auth.getEnabled(), auth.getShowLogin());
        }
        // Reached only for a null auth or a subtype that none of the branches above names. A new
        // storage auth type therefore needs its own branch before this line, or the whole
        // conversion throws.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Each consent branch converts featureByPurpose through ConsentManagementModelsMapper and
     * copies versionHash unchanged, then builds the type-specific config. Because instanceof picks
     * the first match, branch order matters only if one subtype extends another. The code after
     * the chain handles both NoCmp and null.
     */
    private static Cmp toCmp(CmpStorageModel cmp) {
        if (cmp instanceof PrenlyCmp) {
            PrenlyCmp prenlyCmp = (PrenlyCmp) cmp;
            FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper
                    .toFeatureByPurpose(prenlyCmp.getFeatureByPurpose());
            String versionHash = prenlyCmp.getVersionHash();
            // config, its texts, the introduction and the custom settings component are all
            // dereferenced without checks, so this branch requires each of them to be present; a
            // null anywhere in that chain throws NullPointerException.
            PrenlyCmp.Config config = prenlyCmp.getConfig();
            PrenlyCmp.Config.PrenlyCmpTextComponent introduction = config.getTexts().getIntroduction();
            se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent domainIntroduction = new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(
                    introduction.getHeading(), introduction.getDescriptionHtml());
            PrenlyCmp.Config.PrenlyCmpTextComponent customSettings = config.getTexts().getCustomSettings();
            se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent domainCustomSettings = new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(
                    customSettings.getHeading(), customSettings.getDescriptionHtml());
            // Each stored purpose becomes one domain purpose with id, heading and HTML
            // description, in the same order. An empty purpose list yields an empty list, not
            // null, and purposeList is passed on directly without a further copy.
            Iterable<PrenlyCmp.Config.PrenlyPurposesTO> purposes = config.getTexts().getPurposes();
            ArrayList<se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes> purposeList = new ArrayList<>(
                    CollectionsKt.collectionSizeOrDefault(purposes, 10));
            for (PrenlyCmp.Config.PrenlyPurposesTO purpose : purposes) {
                purposeList.add(new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes(
                        purpose.getId(), purpose.getHeading(), purpose.getDescriptionHtml()));
            }
            se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts texts = new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts(
                    domainIntroduction, domainCustomSettings, purposeList);
            // The two expiry values are passed through unchanged, after the texts, in the
            // constructor's order.
            se.synenia.domain.consentmanagement.PrenlyCmp.Config domainConfig = new se.synenia.domain.consentmanagement.PrenlyCmp.Config(
                    texts, config.getConsentExpiresIn(), config.getFullyRejectedConsentExpiresIn());
            return new se.synenia.domain.consentmanagement.PrenlyCmp(featureByPurpose, versionHash, domainConfig);
        } else if (cmp instanceof DidomiCmp) {
            DidomiCmp didomiCmp = (DidomiCmp) cmp;
            FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper
                    .toFeatureByPurpose(didomiCmp.getFeatureByPurpose());
            String versionHash = didomiCmp.getVersionHash();
            DidomiCmp.Config config = didomiCmp.getConfig();
            String apiKey = config.getApiKey();
            String noticeId = config.getNoticeId();
            // The storage config exposes one getter per purpose, and this loop folds them into an
            // EnumMap keyed by Cmp.Purpose. A purpose whose ID is null gets no entry, so consumers
            // see a missing key rather than a null value. For example, functional "a", analytical
            // null and marketing "b" give a two-entry map with FUNCTIONAL and MARKETING. EnumMap
            // keeps its keys in enum declaration order.
            EnumMap<Cmp.Purpose, String> purposeIds = new EnumMap<>(Cmp.Purpose.class);
            for (Cmp.Purpose purpose : Cmp.Purpose.values()) {
                String purposeId;
                switch (purpose) {
                    case FUNCTIONAL:
                        purposeId = config.getPurposeIds().getFunctional();
                        break;
                    case ANALYTICAL:
                        purposeId = config.getPurposeIds().getAnalytical();
                        break;
                    case MARKETING:
                        purposeId = config.getPurposeIds().getMarketing();
                        break;
                    // Any Purpose constant other than the three named ones takes this branch and
                    // is left out of the map, so a new purpose needs its own case here to be
                    // carried over.
                    default:
                        purposeId = null;
                        break;
                }
                if (purposeId != null) {
                    purposeIds.put(purpose, purposeId);
                }
            }
            // Vendor IDs per feature are converted by
            // ConsentManagementModelsMapper.toIdsByFeature, and the result is passed on as
            // returned.
            Map vendorIdsByFeature = ConsentManagementModelsMapper.toIdsByFeature(config.getVendorIdsByFeature());
            se.synenia.domain.consentmanagement.DidomiCmp.Config domainConfig = new se.synenia.domain.consentmanagement.DidomiCmp.Config(
                    apiKey, noticeId, purposeIds, vendorIdsByFeature);
            return new se.synenia.domain.consentmanagement.DidomiCmp(featureByPurpose, versionHash, domainConfig);
        } else if (cmp instanceof SourcepointCmp) {
            SourcepointCmp sourcepointCmp = (SourcepointCmp) cmp;
            FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper
                    .toFeatureByPurpose(sourcepointCmp.getFeatureByPurpose());
            String versionHash = sourcepointCmp.getVersionHash();
            SourcepointCmp.Config config = sourcepointCmp.getConfig();
            // accountId and propertyId are read as int, while the property name and privacy
            // manager ID are strings copied unchanged.
            int accountId = config.getAccountId();
            int propertyId = config.getPropertyId();
            String propertyName = config.getPropertyName();
            String privacyManagerId = config.getPrivacyManagerId();
            // This loop does the same folding as the branch above, but each purpose maps to a list
            // of IDs. A null list is skipped while an empty list is kept, so an empty list still
            // produces a key and a null list does not.
            EnumMap<Cmp.Purpose, List<String>> purposeIds = new EnumMap<>(Cmp.Purpose.class);
            for (Cmp.Purpose purpose : Cmp.Purpose.values()) {
                List<String> ids;
                switch (purpose) {
                    case FUNCTIONAL:
                        ids = config.getPurposeIds().getFunctional();
                        break;
                    case ANALYTICAL:
                        ids = config.getPurposeIds().getAnalytical();
                        break;
                    case MARKETING:
                        ids = config.getPurposeIds().getMarketing();
                        break;
                    default:
                        ids = null;
                        break;
                }
                if (ids != null) {
                    purposeIds.put(purpose, ids);
                }
            }
            se.synenia.domain.consentmanagement.SourcepointCmp.Config domainConfig = new se.synenia.domain.consentmanagement.SourcepointCmp.Config(
                    accountId, propertyId, propertyName, privacyManagerId, purposeIds);
            return new se.synenia.domain.consentmanagement.SourcepointCmp(featureByPurpose, versionHash, domainConfig);
        } else if (cmp instanceof UsercentricsCmp) {
            UsercentricsCmp usercentricsCmp = (UsercentricsCmp) cmp;
            FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper
                    .toFeatureByPurpose(usercentricsCmp.getFeatureByPurpose());
            String versionHash = usercentricsCmp.getVersionHash();
            UsercentricsCmp.Config config = usercentricsCmp.getConfig();
            String settingsId = config.getSettingsId();
            // Service IDs per feature go through the same toIdsByFeature conversion used for
            // vendor IDs above.
            Map serviceIdsByFeature = ConsentManagementModelsMapper.toIdsByFeature(config.getServiceIdsByFeature());
            se.synenia.domain.consentmanagement.UsercentricsCmp.Config domainConfig = new se.synenia.domain.consentmanagement.UsercentricsCmp.Config(
                    settingsId, serviceIdsByFeature);
            return new se.synenia.domain.consentmanagement.UsercentricsCmp(featureByPurpose, versionHash, domainConfig);
        }
        // Rejects any subtype that is not handled above and is neither NoCmp nor null; new storage
        // consent types need their own branch before this check.
        if (!(cmp instanceof NoCmp) && cmp != null) {
            throw new NoWhenBranchMatchedException();
        }
        // A missing CMP is treated as "No CMP"
        return new se.synenia.domain.consentmanagement.NoCmp();
    }

    /**
     * Only the titlesEnabled flag is carried over.
     */
    private static AppConfigFavorites toFavorites(Favorites favorites) {
        return new AppConfigFavorites(favorites.getTitlesEnabled());
    }

    /**
     * Converts the type and icon enums constant by constant to domain constants of the same name,
     * then copies the optional custom tab properties. The domain constructor takes the icon first,
     * followed by name, type and properties.
     */
    private static se.synenia.domain.model.startpage.TabPage toTabPage(TabPage page) {
        String name = page.name;
        se.synenia.domain.model.startpage.TabPage.TabPageType type;
        // A switch on an enum throws NullPointerException when page.type is null, so every stored
        // tab page needs a type. UNKNOWN is an explicit constant mapped like the others; it is not
        // a fallback for missing values.
        switch (page.type) {
            case START:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.START;
                break;
            case ARCHIVE:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.ARCHIVE;
                break;
            case MY_CONTENT:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.MY_CONTENT;
                break;
            case TITLE_PAGE:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.TITLE_PAGE;
                break;
            case PODCASTS:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.PODCASTS;
                break;
            case SETTINGS:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.SETTINGS;
                break;
            case CUSTOM:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.CUSTOM;
                break;
            case UNKNOWN:
                type = se.synenia.domain.model.startpage.TabPage.TabPageType.UNKNOWN;
                break;
            // Reached only by a storage type constant that has no case above. A new constant must
            // be added here, with a matching domain constant, or conversion of the whole config
            // fails.
            default:
                throw new NoWhenBranchMatchedException();
        }
        se.synenia.domain.model.startpage.TabPage.TabPageIcon tabPageIcon;
        // The icon switch follows the same rules as the type switch: a null icon throws
        // NullPointerException, and each listed constant maps to the domain constant of the same
        // name.
        switch (page.icon) {
            case CALENDAR:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.CALENDAR;
                break;
            case CART:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.CART;
                break;
            case CHESS_HORSE:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.CHESS_HORSE;
                break;
            case CLOCK:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.CLOCK;
                break;
            case CONTACT:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.CONTACT;
                break;
            case DOWNLOAD:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.DOWNLOAD;
                break;
            case GALLERY:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.GALLERY;
                break;
            case GEAR:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.GEAR;
                break;
            case GRID:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.GRID;
                break;
            case HEADPHONES:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.HEADPHONES;
                break;
            case HEART:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.HEART;
                break;
            case HEART_OUTLINE:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.HEART_OUTLINE;
                break;
            case HOUSE:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.HOUSE;
                break;
            case LINK:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.LINK;
                break;
            case LIST:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.LIST;
                break;
            case MAGNIFIER:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.MAGNIFIER;
                break;
            case MICROPHONE:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.MICROPHONE;
                break;
            case NEWS:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.NEWS;
                break;
            case NEWSPAPER:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.NEWSPAPER;
                break;
            case SEARCH:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.SEARCH;
                break;
            case SUDOKU:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.SUDOKU;
                break;
            case TOOLS:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.TOOLS;
                break;
            case USER:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.USER;
                break;
            case USER_WITH_PAPER:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.USER_WITH_PAPER;
                break;
            case VIDEO:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.VIDEO;
                break;
            case WEB:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.WEB;
                break;
            case UNKNOWN:
                tabPageIcon = se.synenia.domain.model.startpage.TabPage.TabPageIcon.UNKNOWN;
                break;
            // As with the type switch, an icon constant without a case here aborts toAppConfig
            // with NoWhenBranchMatchedException.
            default:
                throw new NoWhenBranchMatchedException();
        }
        TabPage.CustomTabProperties customTabProperties = page.customTabProperties;
        se.synenia.domain.model.startpage.TabPage.CustomTabProperties properties;
        // Custom properties are optional: null maps to null, and otherwise headers, URL and the
        // two flags are copied field by field. extraHttpHeaders is passed as the same reference,
        // with no copy made here.
        if (customTabProperties != null) {
            properties = new se.synenia.domain.model.startpage.TabPage.CustomTabProperties(
                    customTabProperties.extraHttpHeaders, customTabProperties.url,
                    customTabProperties.showBrowserNavigator, customTabProperties.enableJsBridge);
        } else {
            properties = null;
        }
        return new se.synenia.domain.model.startpage.TabPage(tabPageIcon, name, type, properties);
    }

    /**
     * Copies the in-app product fields one by one; the package name comes from the storage field
     * packageName.
     */
    private static se.synenia.domain.model.InAppProducts toInAppProducts(InAppProducts products) {
        // titleIds is assigned by reference, so the storage and domain products share the same
        // titleIds object after this call.
        se.synenia.domain.model.InAppProducts domainProducts = new se.synenia.domain.model.InAppProducts();
        domainProducts.packageName = products.packageName;
        domainProducts.productName = products.productName;
        domainProducts.purchaseType = products.purchaseType;
        domainProducts.purchaseKind = products.purchaseKind;
        domainProducts.titleIds = products.titleIds;
        domainProducts.active = products.active;
        return domainProducts;
    }

    /**
     * Copies the start page colors and background image, builds a new top bar and layout, then
     * converts each layout part according to its concrete type. Parts that no branch recognizes
     * become null and are filtered out before the layout is stored. As a result, unknown part
     * types disappear without an error and the remaining parts keep their order.
     */
    private static se.synenia.domain.model.StartPageData toStartPageData(StartPageData startPage) {
        se.synenia.domain.model.StartPageData data = new se.synenia.domain.model.StartPageData();
        data.setBackgroundColor(startPage.getBackgroundColor());
        data.setPrimaryColor(startPage.getPrimaryColor());
        data.setSecondaryColor(startPage.getSecondaryColor());
        data.setBackgroundImage(startPage.getBackgroundImage());
        // topBar and layout are dereferenced without null checks, so a stored start page must
        // contain both.
        StartPageTopBar topBar = startPage.getTopBar();
        se.synenia.domain.model.startpage.StartPageTopBar startPageTopBar = new se.synenia.domain.model.startpage.StartPageTopBar();
        startPageTopBar.backgroundColor = topBar.backgroundColor;
        startPageTopBar.image = topBar.image;
        startPageTopBar.textColor = topBar.textColor;
        startPageTopBar.hidden = topBar.hidden;
        data.setTopBar(startPageTopBar);
        StartPageLayout layout = startPage.getLayout();
        se.synenia.domain.model.StartPageLayout startPageLayout = new se.synenia.domain.model.StartPageLayout();
        startPageLayout.setType(layout.getType());
        Iterable<StartPagePart> parts = layout.getParts();
        ArrayList<se.synenia.domain.model.startpage.StartPagePart> partList = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (StartPagePart part : parts) {
            se.synenia.domain.model.startpage.StartPagePart domainPart;
            // The chain takes the first instanceof test that matches, so each storage part yields
            // exactly one domain part or null. For example, a layout of an articles part, an
            // unrecognized part and a text part gives a partList of articles, null and text, which
            // the filter below reduces to two parts in that order.
            if (part instanceof StartPagePartArticles) {
                StartPagePartArticles articles = (StartPagePartArticles) part;
                se.synenia.domain.model.startpage.StartPagePartArticles startPagePartArticles = new se.synenia.domain.model.startpage.StartPagePartArticles();
                domainPart = startPagePartArticles;
                // The articles, podcast, plain carousel and title group parts copy an id. The
                // latest-issue, single-issue, banner, text, historical and empty parts and the
                // three sized carousels set none.
                startPagePartArticles.id = articles.id;
                // params is dereferenced immediately, so an articles part must carry params; each
                // field is then copied across through its getter and the setter of the same name.
                ArticlesParams params = articles.params;
                se.synenia.domain.model.startpage.ArticlesParams articlesParams = new se.synenia.domain.model.startpage.ArticlesParams();
                articlesParams.setHeader(params.getHeader());
                articlesParams.setDescription(params.getDescription());
                // Titles are passed through CollectionsKt.toMutableList rather than assigned
                // directly as in the latest-issue branch below.
                articlesParams.setTitles(CollectionsKt.toMutableList(params.getTitles()));
                articlesParams.setIssueId(params.getIssueId());
                articlesParams.setShowAudioPlayAll(params.getShowAudioPlayAll());
                articlesParams.setShowAudioPlayAndQueue(params.getShowAudioPlayAndQueue());
                articlesParams.setBackgroundColor(params.getBackgroundColor());
                articlesParams.setArticleBackgroundColor(params.getArticleBackgroundColor());
                articlesParams.setArticleImageBackgroundColor(params.getArticleImageBackgroundColor());
                articlesParams.setHeaderTextColor(params.getHeaderTextColor());
                articlesParams.setDescriptionTextColor(params.getDescriptionTextColor());
                articlesParams.setArticleLabelTextColor(params.getArticleLabelTextColor());
                articlesParams.setArticleHeadingTextColor(params.getArticleHeadingTextColor());
                articlesParams.setArticleExcerptTextColor(params.getArticleExcerptTextColor());
                articlesParams.setPlayIconColor(params.getPlayIconColor());
                articlesParams.setQueueIconColor(params.getQueueIconColor());
                startPagePartArticles.params = articlesParams;
            } else if (part instanceof StartPagePartLatestIssueHeader) {
                StartPagePartLatestIssueHeader header = (StartPagePartLatestIssueHeader) part;
                se.synenia.domain.model.startpage.StartPagePartLatestIssueHeader startPagePartLatestIssueHeader = new se.synenia.domain.model.startpage.StartPagePartLatestIssueHeader();
                domainPart = startPagePartLatestIssueHeader;
                // secondaryTextColor is read from a public field, although the other colors use
                // getters. buttonText and showIssueDownloadButton are both read and written as
                // fields rather than through accessors.
                LatestIssueParams params = header.params;
                se.synenia.domain.model.LatestIssueParams latestIssueParams = new se.synenia.domain.model.LatestIssueParams();
                latestIssueParams.setHeader(params.getHeader());
                latestIssueParams.setSubheader(params.getSubheader());
                latestIssueParams.setTitles(params.getTitles());
                latestIssueParams.setIssueId(params.getIssueId());
                latestIssueParams.setLogotype(params.getLogotype());
                latestIssueParams.setBackgroundColor(params.getBackgroundColor());
                latestIssueParams.setDescriptionBackgroundColor(params.getDescriptionBackgroundColor());
                latestIssueParams.setPrimaryTextColor(params.getPrimaryTextColor());
                latestIssueParams.setSecondaryTextColor(params.secondaryTextColor);
                latestIssueParams.setButtonBackgroundColor(params.getButtonBackgroundColor());
                latestIssueParams.setButtonTextColor(params.getButtonTextColor());
                latestIssueParams.buttonText = params.buttonText;
                latestIssueParams.showIssueDownloadButton = params.showIssueDownloadButton;
                startPagePartLatestIssueHeader.params = latestIssueParams;
            } else if (part instanceof StartPagePartSingleIssue) {
                StartPagePartSingleIssue issue = (StartPagePartSingleIssue) part;
                se.synenia.domain.model.startpage.StartPagePartSingleIssue startPagePartSingleIssue = new se.synenia.domain.model.startpage.StartPagePartSingleIssue();
                domainPart = startPagePartSingleIssue;
                // All ten single-issue fields are public fields copied one to one, and titles is
                // assigned by reference.
                SingleIssueStartPageComponentParams params = issue.params;
                se.synenia.domain.model.startpage.SingleIssueStartPageComponentParams singleIssueStartPageComponentParams = new se.synenia.domain.model.startpage.SingleIssueStartPageComponentParams();
                singleIssueStartPageComponentParams.titles = params.titles;
                singleIssueStartPageComponentParams.issueId = params.issueId;
                singleIssueStartPageComponentParams.header = params.header;
                singleIssueStartPageComponentParams.subHeader = params.subHeader;
                singleIssueStartPageComponentParams.backgroundColor = params.backgroundColor;
                singleIssueStartPageComponentParams.textColorHeader = params.textColorHeader;
                singleIssueStartPageComponentParams.textColorSubheader = params.textColorSubheader;
                singleIssueStartPageComponentParams.textColorBody = params.textColorBody;
                singleIssueStartPageComponentParams.buttonColor = params.buttonColor;
                singleIssueStartPageComponentParams.showIssueDownloadButton = params.showIssueDownloadButton;
                startPagePartSingleIssue.params = singleIssueStartPageComponentParams;
            } else if (part instanceof StartPagePartBanner) {
                StartPagePartBanner banner = (StartPagePartBanner) part;
                se.synenia.domain.model.startpage.StartPagePartBanner startPagePartBanner = new se.synenia.domain.model.startpage.StartPagePartBanner();
                domainPart = startPagePartBanner;
                BannerParams params = banner.params;
                // Each banner image becomes a new domain image that carries only sizeClass and
                // source. The loop requires params and images to be non-null, and an empty image
                // list yields an empty list.
                Iterable<BannerImage> images = params.images;
                ArrayList<se.synenia.domain.model.startpage.BannerImage> imageList = new ArrayList<>(
                        CollectionsKt.collectionSizeOrDefault(images, 10));
                for (BannerImage image : images) {
                    se.synenia.domain.model.startpage.BannerImage bannerImage = new se.synenia.domain.model.startpage.BannerImage();
                    bannerImage.sizeClass = image.sizeClass;
                    bannerImage.source = image.source;
                    imageList.add(bannerImage);
                }
                // toMutableList makes a second mutable list from imageList, and the mapped images
                // reach BannerParams in their stored order.
                List domainImages = CollectionsKt.toMutableList(imageList);
                // The target is matched by subtype. Issue, link and app targets copy their data
                // into a new domain data object, while login and empty targets carry no data. A
                // null target or an unlisted subtype leaves domainTarget null, but the banner is
                // still kept, with a null target, rather than dropped.
                BannerTarget target = params.target;
                se.synenia.domain.model.startpage.banner.BannerTarget domainTarget;
                if (target instanceof BannerTargetIssue) {
                    BannerTargetIssue targetIssue = (BannerTargetIssue) target;
                    se.synenia.domain.model.startpage.banner.BannerTargetIssue domainTargetIssue = new se.synenia.domain.model.startpage.banner.BannerTargetIssue();
                    domainTarget = domainTargetIssue;
                    BannerTargetIssueData data1 = new BannerTargetIssueData();
                    // The issue target's data must be non-null, because title and issue are read
                    // from it directly.
                    se.synenia.storage.model.startpage.banner.BannerTargetIssueData issueData = targetIssue.data;
                    data1.title = issueData.title;
                    data1.issue = issueData.issue;
                    domainTargetIssue.data = data1;
                } else if (target instanceof BannerTargetLink) {
                    BannerTargetLink targetLink = (BannerTargetLink) target;
                    se.synenia.domain.model.startpage.banner.BannerTargetLink domainTargetLink = new se.synenia.domain.model.startpage.banner.BannerTargetLink();
                    domainTarget = domainTargetLink;
                    BannerTargetLinkData data1 = new BannerTargetLinkData();
                    // Only the URL moves across, and targetLink.data is dereferenced, so it must
                    // be present.
                    data1.url = targetLink.data.url;
                    domainTargetLink.data = data1;
                } else if (target instanceof BannerTargetLogin) {
                    domainTarget = new se.synenia.domain.model.startpage.banner.BannerTargetLogin();
                } else if (target instanceof BannerTargetApp) {
                    BannerTargetApp targetApp = (BannerTargetApp) target;
                    se.synenia.domain.model.startpage.banner.BannerTargetApp domainTargetApp = new se.synenia.domain.model.startpage.banner.BannerTargetApp();
                    domainTarget = domainTargetApp;
                    BannerTargetAppData data1 = new BannerTargetAppData();
                    data1.appId = targetApp.data.appId;
                    domainTargetApp.data = data1;
                } else {
                    // instanceof is false for null, so a missing target ends up here and becomes
                    // null, the same result as an unrecognized target type.
                    domainTarget = target instanceof BannerTargetEmpty
                            ? new se.synenia.domain.model.startpage.banner.BannerTargetEmpty() : null;
                }
                // BannerParams takes images, target and alt text positionally, and altText is
                // passed exactly as read from the storage params.
                startPagePartBanner.params = new se.synenia.domain.model.startpage.banner.BannerParams(domainImages,
                        domainTarget, params.altText);
            } else if (part instanceof StartPagePartText) {
                StartPagePartText text = (StartPagePartText) part;
                se.synenia.domain.model.startpage.StartPagePartText startPagePartText = new se.synenia.domain.model.startpage.StartPagePartText();
                domainPart = startPagePartText;
                TextStartPageComponentParams params = text.params;
                se.synenia.domain.model.startpage.TextStartPageComponentParams textStartPageComponentParams = new se.synenia.domain.model.startpage.TextStartPageComponentParams();
                // All six text fields are copied as public fields without checks, so null values
                // in storage stay null in the domain params.
                textStartPageComponentParams.header = params.header;
                textStartPageComponentParams.body = params.body;
                textStartPageComponentParams.backgroundColor = params.backgroundColor;
                textStartPageComponentParams.textColorHeader = params.textColorHeader;
                textStartPageComponentParams.textColorBody = params.textColorBody;
                textStartPageComponentParams.separatorColor = params.separatorColor;
                startPagePartText.params = textStartPageComponentParams;
            } else if (part instanceof StartPagePartPodcast) {
                StartPagePartPodcast podcast = (StartPagePartPodcast) part;
                se.synenia.domain.model.startpage.StartPagePartPodcast startPagePartPodcast = new se.synenia.domain.model.startpage.StartPagePartPodcast();
                domainPart = startPagePartPodcast;
                startPagePartPodcast.id = podcast.id;
                PodcastStartPageComponentParams params = podcast.params;
                // The podcast params constructor takes sixteen positional values. Their order must
                // match its parameters exactly, because a swap between two parameters of the same
                // type would still compile and would put the values in the wrong slots.
                startPagePartPodcast.params = new se.synenia.domain.model.startpage.PodcastStartPageComponentParams(
                        params.getHeader(),
                        params.getDescription(),
                        params.getPodcastChannelIds(),
                        params.getSortOrder(),
                        params.getEpisodesLimit(),
                        params.getIncludeElements(),
                        params.getBackgroundColor(),
                        params.getHeaderTextColor(),
                        params.getDescriptionTextColor(),
                        params.getPlayIconColor(),
                        params.getQueueIconColor(),
                        params.getPodcastEpisodeBackgroundColor(),
                        params.getPodcastImageBackgroundColor(),
                        params.getTextLabelColor(),
                        params.getEpisodeNameTextColor(),
                        params.getPodcastsLinkTextColor());
            } else if (part instanceof StartPagePartCarouselLarge) {
                // The large, medium and small carousel checks come before the plain
                // StartPagePartCarousel check. Because the chain stops at the first instanceof
                // match, moving the plain check above them would send any of them that extends it
                // into that branch instead.
                se.synenia.domain.model.startpage.StartPagePartCarouselLarge startPagePartCarouselLarge = new se.synenia.domain.model.startpage.StartPagePartCarouselLarge();
                domainPart = startPagePartCarouselLarge;
                CarouselStartPageComponentParams params = ((StartPagePartCarouselLarge) part).params;
                // All carousel-style parts, including historical and empty, get their params from
                // CarouselParamsMapper.toParams; they differ only in the class of the domain part
                // created.
                startPagePartCarouselLarge.params = CarouselParamsMapper.toParams(params);
            } else if (part instanceof StartPagePartCarouselMedium) {
                se.synenia.domain.model.startpage.StartPagePartCarouselMedium startPagePartCarouselMedium = new se.synenia.domain.model.startpage.StartPagePartCarouselMedium();
                domainPart = startPagePartCarouselMedium;
                CarouselStartPageComponentParams params = ((StartPagePartCarouselMedium) part).params;
                startPagePartCarouselMedium.params = CarouselParamsMapper.toParams(params);
            } else if (part instanceof StartPagePartCarouselSmall) {
                se.synenia.domain.model.startpage.StartPagePartCarouselSmall startPagePartCarouselSmall = new se.synenia.domain.model.startpage.StartPagePartCarouselSmall();
                domainPart = startPagePartCarouselSmall;
                CarouselStartPageComponentParams params = ((StartPagePartCarouselSmall) part).params;
                startPagePartCarouselSmall.params = CarouselParamsMapper.toParams(params);
            } else if (part instanceof StartPagePartCarousel) {
                StartPagePartCarousel carousel = (StartPagePartCarousel) part;
                se.synenia.domain.model.startpage.StartPagePartCarousel startPagePartCarousel = new se.synenia.domain.model.startpage.StartPagePartCarousel();
                domainPart = startPagePartCarousel;
                startPagePartCarousel.params = CarouselParamsMapper.toParams(carousel.params);
                // The plain carousel is the only carousel-style part whose id is copied.
                startPagePartCarousel.id = carousel.id;
            } else if (part instanceof StartPagePartTitleGroup) {
                StartPagePartTitleGroup group = (StartPagePartTitleGroup) part;
                se.synenia.domain.model.startpage.StartPagePartTitleGroup startPagePartTitleGroup = new se.synenia.domain.model.startpage.StartPagePartTitleGroup();
                domainPart = startPagePartTitleGroup;
                startPagePartTitleGroup.id = group.id;
                TitleGroupStartPageComponentParams params = group.params;
                se.synenia.domain.model.startpage.TitleGroupStartPageComponentParams titleGroupStartPageComponentParams = new se.synenia.domain.model.startpage.TitleGroupStartPageComponentParams();
                // The spacing values and group types are copied directly, and groupTypes is
                // assigned by reference.
                titleGroupStartPageComponentParams.internalSpacing = params.internalSpacing;
                titleGroupStartPageComponentParams.externalSpacing = params.externalSpacing;
                titleGroupStartPageComponentParams.groupTypes = params.groupTypes;
                // Both the primary and the secondary holder are required, since their name and
                // params are read without checks. Each holder's params object is assigned by
                // reference rather than converted, so the domain holder refers to the same params
                // object as the storage holder.
                ComponentHolder primaryComponent = params.primaryComponent;
                se.synenia.domain.model.startpage.ComponentHolder primaryHolder = new se.synenia.domain.model.startpage.ComponentHolder();
                primaryHolder.name = primaryComponent.name;
                primaryHolder.params = primaryComponent.params;
                titleGroupStartPageComponentParams.primaryComponent = primaryHolder;
                ComponentHolder secondaryComponent = params.secondaryComponent;
                se.synenia.domain.model.startpage.ComponentHolder secondaryHolder = new se.synenia.domain.model.startpage.ComponentHolder();
                secondaryHolder.name = secondaryComponent.name;
                secondaryHolder.params = secondaryComponent.params;
                titleGroupStartPageComponentParams.secondaryComponent = secondaryHolder;
                startPagePartTitleGroup.params = titleGroupStartPageComponentParams;
            } else if (part instanceof StartPagePartHistorical) {
                se.synenia.domain.model.startpage.StartPagePartHistorical startPagePartHistorical = new se.synenia.domain.model.startpage.StartPagePartHistorical();
                domainPart = startPagePartHistorical;
                CarouselStartPageComponentParams params = ((StartPagePartHistorical) part).params;
                startPagePartHistorical.params = CarouselParamsMapper.toParams(params);
            } else if (part instanceof StartPagePartEmpty) {
                se.synenia.domain.model.startpage.StartPagePartEmpty startPagePartEmpty = new se.synenia.domain.model.startpage.StartPagePartEmpty();
                domainPart = startPagePartEmpty;
                CarouselStartPageComponentParams params = ((StartPagePartEmpty) part).params;
                startPagePartEmpty.params = CarouselParamsMapper.toParams(params);
            } else {
                // Unrecognized part types map to null here and are removed by the filter below,
                // instead of failing the whole config.
                domainPart = null;
            }
            partList.add(domainPart);
        }
        // Removes the nulls left by unrecognized parts and keeps the other parts in layout order;
        // if every part is unrecognized, the layout ends up with an empty list.
        ArrayList<se.synenia.domain.model.startpage.StartPagePart> nonNullParts = new ArrayList<>();
        for (se.synenia.domain.model.startpage.StartPagePart domainPart : partList) {
            if (domainPart != null) {
                nonNullParts.add(domainPart);
            }
        }
        // The filtered list is copied once more into a new ArrayList before it is stored on the
        // layout.
        startPageLayout.setParts(new ArrayList<>(nonNullParts));
        data.setLayout(startPageLayout);
        return data;
    }

    /**
     * Keeps only modules of the storage PulseStatisticsModule type and skips every other module
     * type. A statistics block with no such module therefore yields a Statistics with an empty
     * list. Kept modules stay in storage order.
     */
    private static se.synenia.domain.reporting.model.Statistics toStatistics(Statistics statistics) {
        Iterable<StatisticsModule> modules = statistics.getModules();
        ArrayList<PulseStatisticsModule> moduleList = new ArrayList<>();
        for (StatisticsModule module : modules) {
            PulseStatisticsModule domainModule;
            if (module instanceof se.synenia.storage.model.appconfig.PulseStatisticsModule) {
                se.synenia.storage.model.appconfig.PulseStatisticsModule.Config config = ((se.synenia.storage.model.appconfig.PulseStatisticsModule) module)
                        .getConfig();
                PulseStatisticsModule.Config domainConfig;
                // A missing config gives a module with a null config, and a config without a
                // consent purpose mapping gives a domain config with a null mapping; neither case
                // drops the module.
                if (config != null) {
                    se.synenia.storage.model.appconfig.PulseStatisticsModule.ConsentPurposeMapping consentPurposeMapping = config
                            .getConsentPurposeMapping();
                    PulseStatisticsModule.ConsentPurposeMapping mapping;
                    if (consentPurposeMapping != null) {
                        // The four purpose values are passed in the order analytics, marketing,
                        // advertisement, personalization, matching the constructor positions.
                        mapping = new PulseStatisticsModule.ConsentPurposeMapping(
                                consentPurposeMapping.getAnalytics(),
                                consentPurposeMapping.getMarketing(),
                                consentPurposeMapping.getAdvertisement(),
                                consentPurposeMapping.getPersonalization());
                    } else {
                        mapping = null;
                    }
                    domainConfig = new PulseStatisticsModule.Config(config.getClientId(), config.getSubscriptionName(),
                            mapping);
                } else {
                    domainConfig = null;
                }
                domainModule = new PulseStatisticsModule(domainConfig);
            } else {
                domainModule = null;
            }
            // domainModule is null only for module types that did not match, so this check is what
            // drops them from the result.
            if (domainModule != null) {
                moduleList.add(domainModule);
            }
        }
        return new se.synenia.domain.reporting.model.Statistics(moduleList);
    }

    /**
     * Only the enabled flag is copied onto a domain page created with the no-argument constructor.
     */
    private static se.synenia.domain.model.TitlePage toTitlePage(TitlePage titlePage) {
        se.synenia.domain.model.TitlePage page = new se.synenia.domain.model.TitlePage();
        page.enabled = titlePage.enabled;
        return page;
    }

    /**
     * Copies the enabled flag and the API URL as given, without checking the URL.
     */
    private static se.synenia.domain.model.ContextToken toContextToken(ContextToken contextToken) {
        return new se.synenia.domain.model.ContextToken(contextToken.enabled, contextToken.apiUrl);
    }
}
