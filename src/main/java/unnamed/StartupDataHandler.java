/*
 * Turns server responses into app state, acting as both an RxJava Consumer and Function whose
 * behaviour is chosen by the integer variant given at construction. As a Consumer it takes an
 * access-token response, saves the user token, announces it on the event bus and sets the
 * favourites-transfer flag. As a Function with variant 0 it maps an app-configuration transfer
 * object into a domain AppConfig, saves that config as JSON with a timestamp and version code,
 * replaces the repository's API client with one built from the new context token, and returns the
 * config. With any other variant it maps a MeTO into a Me, saves the user, event data and
 * favourites, posts change notifications and returns Unit. Most of the state it changes lives on
 * the shared ApiRepository; the favourites-transfer flag lives in the global Preferences object.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

import se.synenia.domain.consentmanagement.Cmp;
import se.synenia.domain.consentmanagement.FeatureByPurpose;
import se.synenia.domain.consentmanagement.NoCmp;
import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.AppConfigFavorites;
import se.synenia.domain.model.AppConfigSettings;
import se.synenia.domain.model.Favorites;
import se.synenia.domain.model.InAppProducts;
import se.synenia.domain.model.Me;
import se.synenia.domain.model.StartPageData;
import se.synenia.domain.model.User;
import se.synenia.domain.model.startpage.TabPage;
import se.synenia.domain.model.startpage.banner.BannerTargetAppData;
import se.synenia.domain.model.startpage.banner.BannerTargetIssueData;
import se.synenia.domain.model.startpage.banner.BannerTargetLinkData;
import se.synenia.domain.reporting.model.PulseStatisticsModule;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.prenlyapi.api.PrenlyRestApiImpl;
import se.synenia.prenlyapi.api.model.BasicUserInfoTO;
import se.synenia.prenlyapi.api.model.FavoritesTO;
import se.synenia.prenlyapi.api.model.MeTO;
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO;
import se.synenia.prenlyapi.api.model.appconfig.Auth;
import se.synenia.prenlyapi.api.model.appconfig.CmpTO;
import se.synenia.prenlyapi.api.model.appconfig.ContextToken;
import se.synenia.prenlyapi.api.model.appconfig.Definition;
import se.synenia.prenlyapi.api.model.appconfig.DidomiCmp;
import se.synenia.prenlyapi.api.model.appconfig.InAppProduct;
import se.synenia.prenlyapi.api.model.appconfig.LatestIssueParams;
import se.synenia.prenlyapi.api.model.appconfig.NoAuthModule;
import se.synenia.prenlyapi.api.model.appconfig.OAuth2AuthorizationCode;
import se.synenia.prenlyapi.api.model.appconfig.PrenlyCmp;
import se.synenia.prenlyapi.api.model.appconfig.SourcepointCmp;
import se.synenia.prenlyapi.api.model.appconfig.Spid;
import se.synenia.prenlyapi.api.model.appconfig.StartPage;
import se.synenia.prenlyapi.api.model.appconfig.StartPageDefinition;
import se.synenia.prenlyapi.api.model.appconfig.StartPageLayout;
import se.synenia.prenlyapi.api.model.appconfig.Statistics;
import se.synenia.prenlyapi.api.model.appconfig.StatisticsModuleTO;
import se.synenia.prenlyapi.api.model.appconfig.Tabbar;
import se.synenia.prenlyapi.api.model.appconfig.Theme;
import se.synenia.prenlyapi.api.model.appconfig.TitlePage;
import se.synenia.prenlyapi.api.model.appconfig.Topbar;
import se.synenia.prenlyapi.api.model.appconfig.UserPass;
import se.synenia.prenlyapi.api.model.appconfig.UsercentricsCmp;
import se.synenia.prenlyapi.api.model.authentication.AuthenticateAccessTokenResponseTO;
import se.synenia.prenlyapi.api.model.startpage.ArticlesParams;
import se.synenia.prenlyapi.api.model.startpage.BannerImage;
import se.synenia.prenlyapi.api.model.startpage.CarouselStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.ComponentHolder;
import se.synenia.prenlyapi.api.model.startpage.PodcastStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.SingleIssueStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.StartPagePart;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartArticles;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartBanner;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarousel;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarouselLarge;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarouselMedium;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarouselSmall;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartEmpty;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartHistorical;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartLatestIssueHeader;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartPodcast;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartSingleIssue;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartText;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartTitleGroup;
import se.synenia.prenlyapi.api.model.startpage.StartPageTopBar;
import se.synenia.prenlyapi.api.model.startpage.TextStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.TitleGroupStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerParams;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTarget;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetApp;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetEmpty;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetIssue;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetLink;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetLogin;
import se.synenia.storage.model.appconfig.AppConfigurationStorage;

/**
 * Both interfaces take Object, so the expected input type is enforced only by the casts inside
 * each branch. A value of the wrong type fails with ClassCastException before any mapping starts.
 */
public final class StartupDataHandler implements Consumer<Object>, Function<Object, Object> {
    /**
     * Selects the branch in apply: 0 maps an app configuration, and any other value maps user
     * info. accept and handleAccessToken run the same steps for every value.
     */
    public final int variant;
    /**
     * Repository whose storageUtils, titleStorageUtils, eventBus, appSettings, packageInfo and
     * networkProvider are read here. apply also overwrites its api field in the configuration
     * branch.
     */
    public final ApiRepository session;

    /**
     * Keeps both arguments as given, with no checks. A null repository fails only when a handler
     * first dereferences it.
     */
    public StartupDataHandler(ApiRepository apiRepository, int variant) {
        this.variant = variant;
        this.session = apiRepository;
    }

    /**
     * Stores the new user token before posting the event, so listeners that read preferences on
     * the event see the new value; then asks the start page to offer the favourites transfer.
     */
    public void handleAccessToken(AuthenticateAccessTokenResponseTO accessTokenResponse) {
        int variant = this.variant;
        ApiRepository session = this.session;
        // Both branches run identical steps, so the variant does not change the outcome of a token
        // response.
        switch (variant) {
            case 0: {
                String prenlyUserToken = accessTokenResponse.getPrenlyUserToken();

                UserPreferences userPreferences = session.storageUtils;
                userPreferences.setPrenlyToken(prenlyUserToken);
                session.eventBus.postUserTokenUpdatedEvent(prenlyUserToken);
                // The flag is written to the global Preferences singleton, not to the repository's
                // storage. It is set to true on every token response, including repeated ones.
                Preferences.INSTANCE.setShowTransferFavorites(true);
                return;
            }
            default: {
                String prenlyUserToken = accessTokenResponse.getPrenlyUserToken();

                UserPreferences userPreferences = session.storageUtils;
                userPreferences.setPrenlyToken(prenlyUserToken);
                session.eventBus.postUserTokenUpdatedEvent(prenlyUserToken);
                Preferences.INSTANCE.setShowTransferFavorites(true);
                return;
            }
        }
    }

    @Override
    public void accept(Object value) {
        // Both branches delegate to handleAccessToken. The cast throws ClassCastException for any
        // value that is not an AuthenticateAccessTokenResponseTO.
        switch (variant) {
            case 0:
                handleAccessToken((AuthenticateAccessTokenResponseTO) value);
                return;
            default:
                handleAccessToken((AuthenticateAccessTokenResponseTO) value);
                return;
        }
    }

    @Override
    public Object apply(Object value) {
        int variant = this.variant;
        ApiRepository session = this.session;
        // Variant 0 returns the mapped AppConfig; every other variant returns Unit.INSTANCE
        // after storing user data.
        switch (variant) {
            case 0: {
                // Only an AppConfigurationTO is accepted here. A MeTO or any other value throws
                // ClassCastException before any state is touched.
                AppConfigurationTO appConfigTO = (AppConfigurationTO) value;

                // Called before any field of the response is read. Its effect on the repository
                // therefore happens even if a later mapping step throws and the api field is never
                // replaced.
                session.clearContextTokenData();

                // Read once and consulted only for the useCmp switch that decides whether the
                // server's consent module is mapped at all.
                AppSettings appVariantConfiguration = session.appSettings;

                String appName = appConfigTO.getAppName();

                // The authentication module is mapped by concrete type. Each of the four known
                // subtypes becomes its domain counterpart carrying enabled and showLogin. A null
                // module gives a null authentication. Any other subtype throws
                // NoWhenBranchMatchedException, which aborts the whole configuration mapping.
                Auth authenticationTO = appConfigTO.getAuth();
                se.synenia.domain.model.Auth authentication;
                if (authenticationTO instanceof OAuth2AuthorizationCode) {
                    boolean enabled = authenticationTO.getEnabled();
                    boolean showLogin = authenticationTO.getShowLogin();
                    OAuth2AuthorizationCode.Config authConfig = ((OAuth2AuthorizationCode) authenticationTO).getConfig();
                    se.synenia.domain.model.OAuth2AuthorizationCode.Config configDomain;
                    // A missing config yields a domain module with a null config. A present config
                    // must carry an oauth2 block, because getOauth2 is dereferenced three times
                    // without a check.
                    if (authConfig != null) {
                        String externalLogoutUrl = authConfig.getExternalLogoutUrl();
                        String authorizationEndpoint = authConfig.getOauth2().getAuthorizationEndpoint();
                        String clientId = authConfig.getOauth2().getClientId();
                        String scope = authConfig.getOauth2().getScope();

                        se.synenia.domain.model.OAuth2AuthorizationCode.Oauth2 oauthDomain = new se.synenia.domain.model.OAuth2AuthorizationCode.Oauth2(authorizationEndpoint, clientId, scope);
                        configDomain = new se.synenia.domain.model.OAuth2AuthorizationCode.Config(externalLogoutUrl, oauthDomain);
                    } else {
                        configDomain = null;
                    }
                    authentication = new se.synenia.domain.model.OAuth2AuthorizationCode(enabled, showLogin, configDomain);
                } else if (authenticationTO instanceof Spid) {
                    boolean enabled = authenticationTO.getEnabled();
                    boolean showLogin = authenticationTO.getShowLogin();
                    Spid.Config authConfig = ((Spid) authenticationTO).getConfig();
                    se.synenia.domain.model.Spid.Config configDomain;
                    // Same shape as the OAuth2 branch: a null config passes through as null. A
                    // present config has its oauth2 block dereferenced directly for the public and
                    // server client ids.
                    if (authConfig != null) {
                        String apiEnvironment = authConfig.getApiEnvironment();
                        String publicClientId = authConfig.getOauth2().getPublicClientId();
                        String serverClientId = authConfig.getOauth2().getServerClientId();

                        se.synenia.domain.model.Spid.Oauth2 oauthDomain = new se.synenia.domain.model.Spid.Oauth2(publicClientId, serverClientId);
                        configDomain = new se.synenia.domain.model.Spid.Config(apiEnvironment, oauthDomain);
                    } else {
                        configDomain = null;
                    }
                    authentication = new se.synenia.domain.model.Spid(enabled, showLogin, configDomain);
                } else if (authenticationTO instanceof UserPass) {
                    boolean enabled = authenticationTO.getEnabled();
                    boolean showLogin = authenticationTO.getShowLogin();

                    authentication = new se.synenia.domain.model.UserPass(enabled, showLogin);
                } else if (authenticationTO instanceof NoAuthModule) {
                    boolean enabled = authenticationTO.getEnabled();
                    boolean showLogin = authenticationTO.getShowLogin();

                    authentication = new se.synenia.domain.model.NoAuthModule(enabled, showLogin);
                } else if (authenticationTO != null) {
                    throw new NoWhenBranchMatchedException();
                } else {
                    authentication = null;
                }

                // The consent module is read from the response even when the switch below ignores
                // it.
                CmpTO cmpTO = appConfigTO.getCmp();
                Cmp cmp;
                // When the app variant turns consent management off, every server value becomes
                // NoCmp, including an unknown subtype. NoWhenBranchMatchedException can therefore
                // only be thrown here while useCmp is on.
                if (appVariantConfiguration.getAppVariantConfig().getUseCmp()) {
                    if (cmpTO instanceof PrenlyCmp) {
                        PrenlyCmp prenlyCmp = (PrenlyCmp) cmpTO;
                        // Every provider branch converts featureByPurpose with the same mapper and
                        // copies versionHash unchanged. Only the provider-specific Config differs
                        // between branches.
                        FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper.toFeatureByPurpose(prenlyCmp.getFeatureByPurpose());

                        String versionHash = prenlyCmp.getVersionHash();

                        PrenlyCmp.Config configPrenlyTO = prenlyCmp.getConfig();
                        // The texts block and its introduction and customSettings components are
                        // dereferenced without null checks. A Prenly config lacking any of them
                        // throws NullPointerException.
                        PrenlyCmp.Config.PrenlyCmpTextComponent introductionTO = configPrenlyTO.getTexts().getIntroduction();

                        String introductionHeading = introductionTO.getHeading();
                        String introductionDescriptionHtml = introductionTO.getDescriptionHtml();
                        se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent prenlyCmpTextComponent = new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(introductionHeading, introductionDescriptionHtml);

                        PrenlyCmp.Config.PrenlyCmpTextComponent customSettingsTO = configPrenlyTO.getTexts().getCustomSettings();

                        String customSettingsHeading = customSettingsTO.getHeading();
                        String customSettingsDescriptionHtml = customSettingsTO.getDescriptionHtml();

                        se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent prenlyCmpTextComponent2 = new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(customSettingsHeading, customSettingsDescriptionHtml);

                        Iterable<? extends PrenlyCmp.Config.PrenlyPurposesTO> purposesTO = configPrenlyTO.getTexts().getPurposes();
                        // collectionSizeOrDefault returns the size when the iterable is a
                        // Collection and 10 otherwise. It only sets the initial capacity and does
                        // not limit how many purposes are added.
                        ArrayList<se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes> purposes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(purposesTO, 10));

                        for (PrenlyCmp.Config.PrenlyPurposesTO prenlyPurposesTO : purposesTO) {
                            String id = prenlyPurposesTO.getId();
                            String heading = prenlyPurposesTO.getHeading();
                            String descriptionHtml = prenlyPurposesTO.getDescriptionHtml();

                            // Each purpose starts with its default flags; only id, heading and
                            // HTML description come from the server.
                            purposes.add(new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes(id, heading, descriptionHtml));
                        }

                        // Purposes keep the server's order. An empty server list gives an empty
                        // purpose list, not null.
                        se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts prenlyCmpTexts = new se.synenia.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts(prenlyCmpTextComponent, prenlyCmpTextComponent2, purposes);

                        // Both expiry values are copied as plain ints with no range check, so zero
                        // or negative values reach the domain Config unchanged.
                        int consentExpiresIn = configPrenlyTO.getConsentExpiresIn();

                        int fullyRejectedConsentExpiresIn = configPrenlyTO.getFullyRejectedConsentExpiresIn();

                        se.synenia.domain.consentmanagement.PrenlyCmp.Config prenlyCmpConfig = new se.synenia.domain.consentmanagement.PrenlyCmp.Config(prenlyCmpTexts, consentExpiresIn, fullyRejectedConsentExpiresIn);

                        cmp = new se.synenia.domain.consentmanagement.PrenlyCmp(featureByPurpose, versionHash, prenlyCmpConfig);
                    } else if (cmpTO instanceof DidomiCmp) {
                        DidomiCmp didomiCmp = (DidomiCmp) cmpTO;
                        FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper.toFeatureByPurpose(didomiCmp.getFeatureByPurpose());

                        String versionHash = didomiCmp.getVersionHash();

                        // The config block is dereferenced directly. Its apiKey and noticeId are
                        // copied unchanged, with no defaults for null.
                        DidomiCmp.Config configDidomiTO = didomiCmp.getConfig();

                        String apiKey = configDidomiTO.getApiKey();

                        String noticeId = configDidomiTO.getNoticeId();

                        // Walks every Purpose constant. Any constant other than the three named
                        // ones falls to the default branch, gets no id and is left out. Only
                        // non-null ids become entries, so the map can hold fewer keys than the
                        // enum: a functional id, a null analytical id and a marketing id give a
                        // map with two keys.
                        EnumMap<Cmp.Purpose, String> purposeIds = new EnumMap<>(Cmp.Purpose.class);
                        for (Cmp.Purpose cmpPurpose : Cmp.Purpose.values()) {
                            String purposeId;
                            switch (cmpPurpose) {
                                case FUNCTIONAL:
                                    purposeId = configDidomiTO.getPurposeIds().getFunctional();
                                    break;
                                case ANALYTICAL:
                                    purposeId = configDidomiTO.getPurposeIds().getAnalytical();
                                    break;
                                case MARKETING:
                                    purposeId = configDidomiTO.getPurposeIds().getMarketing();
                                    break;
                                default:
                                    purposeId = null;
                                    break;
                            }

                            if (purposeId != null) {
                                purposeIds.put(cmpPurpose, purposeId);
                            }
                        }

                        // The raw Map type comes from ConsentManagementModelsMapper.toIdsByFeature and is passed
                        // on unchanged.
                        Map vendorIdsByFeature = ConsentManagementModelsMapper.toIdsByFeature(configDidomiTO.getVendorIdsByFeature());

                        se.synenia.domain.consentmanagement.DidomiCmp.Config didomiConfig = new se.synenia.domain.consentmanagement.DidomiCmp.Config(apiKey, noticeId, purposeIds, vendorIdsByFeature);

                        cmp = new se.synenia.domain.consentmanagement.DidomiCmp(featureByPurpose, versionHash, didomiConfig);
                    } else if (cmpTO instanceof SourcepointCmp) {
                        SourcepointCmp sourcepointCmp = (SourcepointCmp) cmpTO;
                        FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper.toFeatureByPurpose(sourcepointCmp.getFeatureByPurpose());

                        String versionHash = sourcepointCmp.getVersionHash();

                        SourcepointCmp.Config configSourcepointTO = sourcepointCmp.getConfig();

                        // accountId and propertyId are ints copied without checks. The two strings
                        // that follow are also copied unchanged.
                        int accountId = configSourcepointTO.getAccountId();

                        int propertyId = configSourcepointTO.getPropertyId();

                        String propertyName = configSourcepointTO.getPropertyName();

                        String privacyManagerId = configSourcepointTO.getPrivacyManagerId();

                        // Filters the same way as the Didomi ids, but each value is a list. A null
                        // list is dropped, while an empty list is kept as an entry with no ids.
                        EnumMap<Cmp.Purpose, List<String>> purposeIds = new EnumMap<>(Cmp.Purpose.class);
                        for (Cmp.Purpose cmpPurpose : Cmp.Purpose.values()) {
                            List<String> purposeIdList;
                            switch (cmpPurpose) {
                                case FUNCTIONAL:
                                    purposeIdList = configSourcepointTO.getPurposeIds().getFunctional();
                                    break;
                                case ANALYTICAL:
                                    purposeIdList = configSourcepointTO.getPurposeIds().getAnalytical();
                                    break;
                                case MARKETING:
                                    purposeIdList = configSourcepointTO.getPurposeIds().getMarketing();
                                    break;
                                default:
                                    purposeIdList = null;
                                    break;
                            }

                            if (purposeIdList != null) {
                                purposeIds.put(cmpPurpose, purposeIdList);
                            }
                        }

                        // The Sourcepoint config takes the two ints first, then the two strings,
                        // then the purpose map. The two strings share a type, so their order must
                        // match the constructor.
                        se.synenia.domain.consentmanagement.SourcepointCmp.Config sourcepointConfig = new se.synenia.domain.consentmanagement.SourcepointCmp.Config(accountId, propertyId, propertyName, privacyManagerId, purposeIds);

                        cmp = new se.synenia.domain.consentmanagement.SourcepointCmp(featureByPurpose, versionHash, sourcepointConfig);
                    } else if (cmpTO instanceof UsercentricsCmp) {
                        UsercentricsCmp usercentricsCmp = (UsercentricsCmp) cmpTO;
                        FeatureByPurpose featureByPurpose = ConsentManagementModelsMapper.toFeatureByPurpose(usercentricsCmp.getFeatureByPurpose());

                        String versionHash = usercentricsCmp.getVersionHash();

                        UsercentricsCmp.Config configUsercentricsTO = usercentricsCmp.getConfig();

                        String settingsId = configUsercentricsTO.getSettingsId();

                        // Uses the same raw-Map mapper as the Didomi vendor ids. The result is
                        // passed on unchanged.
                        Map serviceIdsByFeature = ConsentManagementModelsMapper.toIdsByFeature(configUsercentricsTO.getServiceIdsByFeature());

                        se.synenia.domain.consentmanagement.UsercentricsCmp.Config usercentricsConfig = new se.synenia.domain.consentmanagement.UsercentricsCmp.Config(settingsId, serviceIdsByFeature);

                        cmp = new se.synenia.domain.consentmanagement.UsercentricsCmp(featureByPurpose, versionHash, usercentricsConfig);
                    } else if (cmpTO instanceof se.synenia.prenlyapi.api.model.appconfig.NoCmp || cmpTO == null) {
                        cmp = new NoCmp();
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    cmp = new NoCmp();
                }

                // The favorites and archive blocks are dereferenced without null checks and read
                // field by field, so both must be present in the response.
                boolean titlesEnabled = appConfigTO.getFavorites().getTitlesEnabled();

                AppConfigFavorites favorites = new AppConfigFavorites(titlesEnabled);

                // The Date is passed on as the same object reference, not a copy.
                Date datepickerEarliestDate = appConfigTO.getArchive().getDatepickerEarliestDate();

                boolean searchEnabled = appConfigTO.getArchive().getSearchEnabled();

                boolean titleSingleSelect = appConfigTO.getArchive().getTitleSingleSelect();

                StartPage startPageTO = appConfigTO.getStartPage();
                // The checksum is null whenever the start page block is missing. It is taken
                // straight from the transfer object, not derived from the mapped StartPageData.
                String startpageChecksum = startPageTO != null ? startPageTO.getChecksum() : null;

                boolean sharingEnabled = appConfigTO.getSharingEnabled();

                // Each of the four theme colours walks theme, definition and topbar or tabbar on
                // its own, and stays null if any link is missing. For example, a definition with a
                // topbar but no tabbar yields both topbar colours and two null tabbar colours.
                Theme theme = appConfigTO.getTheme();
                String backgroundColor = null;
                if (theme != null) {
                    Definition definition = theme.getDefinition();

                    if (definition != null) {
                        Topbar topbar = definition.getTopbar();

                        if (topbar != null) {
                            backgroundColor = topbar.getBackgroundColor();
                        }
                    }
                }

                Theme theme2 = appConfigTO.getTheme();
                String textColor = null;
                if (theme2 != null) {
                    Definition definition2 = theme2.getDefinition();

                    if (definition2 != null) {
                        Topbar topbar2 = definition2.getTopbar();

                        if (topbar2 != null) {
                            textColor = topbar2.getTextColor();
                        }
                    }
                }

                Theme theme3 = appConfigTO.getTheme();
                String selectedTextColor = null;
                if (theme3 != null) {
                    Definition definition3 = theme3.getDefinition();

                    if (definition3 != null) {
                        Tabbar tabbar = definition3.getTabbar();

                        if (tabbar != null) {
                            selectedTextColor = tabbar.getSelectedTextColor();
                        }
                    }
                }

                Theme theme4 = appConfigTO.getTheme();
                String tabbarBackgroundColor = null;

                if (theme4 != null) {
                    Definition definition4 = theme4.getDefinition();

                    if (definition4 != null) {
                        Tabbar tabbar2 = definition4.getTabbar();

                        if (tabbar2 != null) {
                            tabbarBackgroundColor = tabbar2.getBackgroundColor();
                        }
                    }
                }

                // Tab pages map one to one in server order, with no filtering. The domain list has
                // exactly as many entries as the transfer list, unless an entry throws.
                Iterable<? extends se.synenia.prenlyapi.api.model.appconfig.TabPage> tabPagesTO = appConfigTO.getTabPages();

                ArrayList<TabPage> tabPages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tabPagesTO, 10));

                for (se.synenia.prenlyapi.api.model.appconfig.TabPage tabPageTO : tabPagesTO) {
                    // The name is copied as the title without a null check.
                    String title = tabPageTO.name;

                    se.synenia.prenlyapi.api.model.appconfig.TabPage.TabPageType typeTO = tabPageTO.type;
                    TabPage.TabPageType tabPageType;
                    // A Java switch on a null enum throws NullPointerException, so every tab page
                    // must carry a type. The default branch throws NoWhenBranchMatchedException
                    // for any constant not listed.
                    switch (typeTO) {
                        case START:
                            tabPageType = TabPage.TabPageType.START;
                            break;
                        case ARCHIVE:
                            tabPageType = TabPage.TabPageType.ARCHIVE;
                            break;
                        case MY_CONTENT:
                            tabPageType = TabPage.TabPageType.MY_CONTENT;
                            break;
                        case TITLE_PAGE:
                            tabPageType = TabPage.TabPageType.TITLE_PAGE;
                            break;
                        case PODCASTS:
                            tabPageType = TabPage.TabPageType.PODCASTS;
                            break;
                        case SETTINGS:
                            tabPageType = TabPage.TabPageType.SETTINGS;
                            break;
                        case CUSTOM:
                            tabPageType = TabPage.TabPageType.CUSTOM;
                            break;
                        case UNKNOWN:
                            tabPageType = TabPage.TabPageType.UNKNOWN;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }

                    TabPage.TabPageIcon tabPageIcon;
                    se.synenia.prenlyapi.api.model.appconfig.TabPage.TabPageIcon icon = tabPageTO.icon;

                    // Same rules as the type switch: the icon must be non-null, each listed
                    // constant maps to the domain constant of the same name, and an unlisted
                    // constant throws.
                    switch (icon) {
                        case CALENDAR:
                            tabPageIcon = TabPage.TabPageIcon.CALENDAR;
                            break;
                        case CART:
                            tabPageIcon = TabPage.TabPageIcon.CART;
                            break;
                        case CHESS_HORSE:
                            tabPageIcon = TabPage.TabPageIcon.CHESS_HORSE;
                            break;
                        case CLOCK:
                            tabPageIcon = TabPage.TabPageIcon.CLOCK;
                            break;
                        case CONTACT:
                            tabPageIcon = TabPage.TabPageIcon.CONTACT;
                            break;
                        case DOWNLOAD:
                            tabPageIcon = TabPage.TabPageIcon.DOWNLOAD;
                            break;
                        case GALLERY:
                            tabPageIcon = TabPage.TabPageIcon.GALLERY;
                            break;
                        case GEAR:
                            tabPageIcon = TabPage.TabPageIcon.GEAR;
                            break;
                        case GRID:
                            tabPageIcon = TabPage.TabPageIcon.GRID;
                            break;
                        case HEADPHONES:
                            tabPageIcon = TabPage.TabPageIcon.HEADPHONES;
                            break;
                        case HEART:
                            tabPageIcon = TabPage.TabPageIcon.HEART;
                            break;
                        case HEART_OUTLINE:
                            tabPageIcon = TabPage.TabPageIcon.HEART_OUTLINE;
                            break;
                        case HOUSE:
                            tabPageIcon = TabPage.TabPageIcon.HOUSE;
                            break;
                        case LINK:
                            tabPageIcon = TabPage.TabPageIcon.LINK;
                            break;
                        case LIST:
                            tabPageIcon = TabPage.TabPageIcon.LIST;
                            break;
                        case MAGNIFIER:
                            tabPageIcon = TabPage.TabPageIcon.MAGNIFIER;
                            break;
                        case MICROPHONE:
                            tabPageIcon = TabPage.TabPageIcon.MICROPHONE;
                            break;
                        case NEWS:
                            tabPageIcon = TabPage.TabPageIcon.NEWS;
                            break;
                        case NEWSPAPER:
                            tabPageIcon = TabPage.TabPageIcon.NEWSPAPER;
                            break;
                        case SEARCH:
                            tabPageIcon = TabPage.TabPageIcon.SEARCH;
                            break;
                        case SUDOKU:
                            tabPageIcon = TabPage.TabPageIcon.SUDOKU;
                            break;
                        case TOOLS:
                            tabPageIcon = TabPage.TabPageIcon.TOOLS;
                            break;
                        case USER:
                            tabPageIcon = TabPage.TabPageIcon.USER;
                            break;
                        case USER_WITH_PAPER:
                            tabPageIcon = TabPage.TabPageIcon.USER_WITH_PAPER;
                            break;
                        case VIDEO:
                            tabPageIcon = TabPage.TabPageIcon.VIDEO;
                            break;
                        case WEB:
                            tabPageIcon = TabPage.TabPageIcon.WEB;
                            break;
                        case UNKNOWN:
                            tabPageIcon = TabPage.TabPageIcon.UNKNOWN;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }

                    TabPage.CustomTabProperties customTabPropertiesDomain;
                    se.synenia.prenlyapi.api.model.appconfig.TabPage.CustomTabProperties customTabProperties = tabPageTO.customTabProperties;
                    // Custom-tab properties are optional. When they are present, url and
                    // extraHttpHeaders must be non-null: Intrinsics.checkNotNull throws
                    // NullPointerException, which aborts the whole configuration mapping rather
                    // than skipping the tab.
                    if (customTabProperties != null) {
                        String url = customTabProperties.url;

                        boolean showBrowserNavigator = customTabProperties.showBrowserNavigator;

                        List<String> extraHttpHeaders = customTabProperties.extraHttpHeaders;

                        boolean enableJsBridge = customTabProperties.enableJsBridge;

                        Intrinsics.checkNotNull(extraHttpHeaders);
                        Intrinsics.checkNotNull(url);
                        // The domain constructor takes the headers before the url, the reverse of
                        // the order in which they are read above.
                        customTabPropertiesDomain = new TabPage.CustomTabProperties(extraHttpHeaders, url, showBrowserNavigator, enableJsBridge);
                    } else {
                        customTabPropertiesDomain = null;
                    }

                    // Arguments are positional: icon, title, type, then the custom properties,
                    // which stay null for tabs without them.
                    tabPages.add(new TabPage(tabPageIcon, title, tabPageType, customTabPropertiesDomain));
                }

                Iterable<? extends InAppProduct> inAppProductsTO = appConfigTO.getInAppProducts();

                ArrayList<InAppProducts> inAppProductList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(inAppProductsTO, 10));

                // Each product is copied field by field into a fresh InAppProducts. titleIds is
                // assigned by reference, so the domain object shares that list with the transfer
                // object.
                for (InAppProduct inAppProductTO : inAppProductsTO) {
                    InAppProducts inAppProduct = new InAppProducts();
                    inAppProduct.packageName = inAppProductTO.packageName;
                    inAppProduct.productName = inAppProductTO.productName;
                    inAppProduct.purchaseType = inAppProductTO.purchaseType;
                    inAppProduct.purchaseKind = inAppProductTO.purchaseKind;
                    inAppProduct.titleIds = inAppProductTO.titleIds;
                    inAppProduct.active = inAppProductTO.active;

                    inAppProductList.add(inAppProduct);
                }

                // toMutableList copies into a new list, so later changes to the returned list do
                // not touch inAppProductList.
                List inAppProducts = CollectionsKt.toMutableList(inAppProductList);

                // Passed through unchanged; whatever the server sent, including null, reaches
                // AppConfig as given.
                List<Integer> titleIdsWithAds = appConfigTO.getTitleIdsWithAds();

                // The start page is read a second time from the same response. With no start page
                // or no definition, startPageData is null. If only the definition is missing, the
                // checksum above is still set while startPageData is null.
                StartPage startPage = appConfigTO.getStartPage();
                StartPageDefinition definitionTO = startPage != null ? startPage.getDefinition() : null;
                StartPageData startPageData;
                if (definitionTO != null) {
                    StartPageData data = new StartPageData();
                    data.setBackgroundColor(definitionTO.getBackgroundColor());

                    data.setPrimaryColor(definitionTO.getPrimaryColor());

                    data.setSecondaryColor(definitionTO.getSecondaryColor());

                    data.setBackgroundImage(definitionTO.getBackgroundImage());

                    // The topbar and layout blocks are dereferenced without checks, so a
                    // definition lacking either throws NullPointerException. The topbar's colours,
                    // image and hidden flag are copied field by field.
                    StartPageTopBar startPageTopBarTO = definitionTO.getTopBar();

                    se.synenia.domain.model.startpage.StartPageTopBar startPageTopBar = new se.synenia.domain.model.startpage.StartPageTopBar();
                    startPageTopBar.backgroundColor = startPageTopBarTO.backgroundColor;
                    startPageTopBar.image = startPageTopBarTO.image;
                    startPageTopBar.textColor = startPageTopBarTO.textColor;
                    startPageTopBar.hidden = startPageTopBarTO.hidden;

                    data.setTopBar(startPageTopBar);

                    StartPageLayout layoutTO = definitionTO.layout;

                    se.synenia.domain.model.StartPageLayout startPageLayout = new se.synenia.domain.model.StartPageLayout();
                    startPageLayout.setType(layoutTO.getType());
                    Iterable<? extends StartPagePart> partsTO = layoutTO.getParts();

                    // Unrecognised part types map to null and are skipped, so the domain list can
                    // be shorter than the server list. For example, parts articles, an unknown
                    // type and text give a layout of two parts, in their original order.
                    ArrayList<se.synenia.domain.model.startpage.StartPagePart> parts = new ArrayList<>();

                    for (StartPagePart partTO : partsTO) {
                        se.synenia.domain.model.startpage.StartPagePart startPagePart;
                        // Parts are matched through an instanceof chain, so the order of checks
                        // matters. The large, medium and small carousel checks come before the
                        // plain carousel check. If any sized type is a subclass of
                        // StartPagePartCarousel, moving the plain check up would map it as a plain
                        // carousel.
                        if (partTO instanceof StartPagePartArticles) {
                            StartPagePartArticles articlesTO = (StartPagePartArticles) partTO;
                            se.synenia.domain.model.startpage.StartPagePartArticles articles = new se.synenia.domain.model.startpage.StartPagePartArticles();
                            startPagePart = articles;

                            articles.id = articlesTO.id;

                            ArticlesParams params = articlesTO.params;
                            se.synenia.domain.model.startpage.ArticlesParams articlesParams = new se.synenia.domain.model.startpage.ArticlesParams();
                            articlesParams.setHeader(params.getHeader());
                            articlesParams.setDescription(params.getDescription());
                            List<Integer> titles = params.getTitles();
                            // Titles are copied into a new mutable list, so the domain params can
                            // change their list without touching the transfer object.
                            articlesParams.setTitles(CollectionsKt.toMutableList(titles));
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

                            articles.params = articlesParams;
                        } else if (partTO instanceof StartPagePartLatestIssueHeader) {
                            StartPagePartLatestIssueHeader latestIssueHeaderTO = (StartPagePartLatestIssueHeader) partTO;
                            se.synenia.domain.model.startpage.StartPagePartLatestIssueHeader latestIssueHeader = new se.synenia.domain.model.startpage.StartPagePartLatestIssueHeader();
                            startPagePart = latestIssueHeader;

                            // The params block is dereferenced directly, so a latest-issue header
                            // without params throws NullPointerException. Each value is copied
                            // without defaults.
                            LatestIssueParams params = latestIssueHeaderTO.params;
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
                            latestIssueParams.buttonText = params.getButtonText();
                            latestIssueParams.showIssueDownloadButton = params.showIssueDownloadButton;

                            latestIssueHeader.params = latestIssueParams;
                        } else if (partTO instanceof StartPagePartSingleIssue) {
                            StartPagePartSingleIssue singleIssueTO = (StartPagePartSingleIssue) partTO;
                            se.synenia.domain.model.startpage.StartPagePartSingleIssue singleIssue = new se.synenia.domain.model.startpage.StartPagePartSingleIssue();
                            startPagePart = singleIssue;

                            SingleIssueStartPageComponentParams params = singleIssueTO.params;
                            se.synenia.domain.model.startpage.SingleIssueStartPageComponentParams singleIssueParams = new se.synenia.domain.model.startpage.SingleIssueStartPageComponentParams();
                            // All single-issue fields are plain field copies. titles is shared by
                            // reference with the transfer params.
                            singleIssueParams.titles = params.titles;
                            singleIssueParams.issueId = params.issueId;
                            singleIssueParams.header = params.header;
                            singleIssueParams.subHeader = params.subHeader;
                            singleIssueParams.backgroundColor = params.backgroundColor;
                            singleIssueParams.textColorHeader = params.textColorHeader;
                            singleIssueParams.textColorSubheader = params.textColorSubheader;
                            singleIssueParams.textColorBody = params.textColorBody;
                            singleIssueParams.buttonColor = params.buttonColor;
                            singleIssueParams.showIssueDownloadButton = params.showIssueDownloadButton;

                            singleIssue.params = singleIssueParams;
                        } else if (partTO instanceof StartPagePartBanner) {
                            StartPagePartBanner bannerTO = (StartPagePartBanner) partTO;
                            se.synenia.domain.model.startpage.StartPagePartBanner banner = new se.synenia.domain.model.startpage.StartPagePartBanner();
                            startPagePart = banner;

                            BannerParams params = bannerTO.params;

                            // Each image keeps its sizeClass and source. Images keep server order
                            // and none are filtered out.
                            Iterable<? extends BannerImage> imagesTO = params.images;
                            ArrayList<se.synenia.domain.model.startpage.BannerImage> imageList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(imagesTO, 10));

                            for (BannerImage bannerImageTO : imagesTO) {
                                se.synenia.domain.model.startpage.BannerImage bannerImage = new se.synenia.domain.model.startpage.BannerImage();
                                bannerImage.sizeClass = bannerImageTO.sizeClass;
                                bannerImage.source = bannerImageTO.source;

                                imageList.add(bannerImage);
                            }
                            List images = CollectionsKt.toMutableList(imageList);

                            BannerTarget bannerTargetTO = params.target;
                            se.synenia.domain.model.startpage.banner.BannerTarget bannerTarget;
                            // The banner target is mapped by type. Issue, link and app targets
                            // copy their data block, which is dereferenced without a null check.
                            // Login and empty targets carry no data. Any other type, including a
                            // null target, leaves the banner target null.
                            if (bannerTargetTO instanceof BannerTargetIssue) {
                                BannerTargetIssue targetIssueTO = (BannerTargetIssue) bannerTargetTO;
                                se.synenia.domain.model.startpage.banner.BannerTargetIssue targetIssue = new se.synenia.domain.model.startpage.banner.BannerTargetIssue();
                                bannerTarget = targetIssue;

                                BannerTargetIssueData issueData = new BannerTargetIssueData();
                                se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetIssueData issueDataTO = targetIssueTO.data;
                                issueData.title = issueDataTO.title;
                                issueData.issue = issueDataTO.issue;

                                targetIssue.data = issueData;
                            } else if (bannerTargetTO instanceof BannerTargetLink) {
                                BannerTargetLink targetLinkTO = (BannerTargetLink) bannerTargetTO;
                                se.synenia.domain.model.startpage.banner.BannerTargetLink targetLink = new se.synenia.domain.model.startpage.banner.BannerTargetLink();
                                bannerTarget = targetLink;

                                BannerTargetLinkData linkData = new BannerTargetLinkData();
                                linkData.url = targetLinkTO.data.url;

                                targetLink.data = linkData;
                            } else if (bannerTargetTO instanceof BannerTargetLogin) {
                                bannerTarget = new se.synenia.domain.model.startpage.banner.BannerTargetLogin();
                            } else if (bannerTargetTO instanceof BannerTargetApp) {
                                BannerTargetApp targetAppTO = (BannerTargetApp) bannerTargetTO;
                                se.synenia.domain.model.startpage.banner.BannerTargetApp targetApp = new se.synenia.domain.model.startpage.banner.BannerTargetApp();
                                bannerTarget = targetApp;

                                BannerTargetAppData appData = new BannerTargetAppData();
                                appData.appId = targetAppTO.data.appId;

                                targetApp.data = appData;
                            } else {
                                bannerTarget = bannerTargetTO instanceof BannerTargetEmpty
                                        ? new se.synenia.domain.model.startpage.banner.BannerTargetEmpty() : null;
                            }

                            String altText = params.altText;

                            // Banner params take images, target and alt text positionally. The
                            // target may be null, as described above.
                            banner.params = new se.synenia.domain.model.startpage.banner.BannerParams(images, bannerTarget, altText);
                        } else if (partTO instanceof StartPagePartText) {
                            StartPagePartText textTO = (StartPagePartText) partTO;
                            se.synenia.domain.model.startpage.StartPagePartText text = new se.synenia.domain.model.startpage.StartPagePartText();
                            startPagePart = text;

                            TextStartPageComponentParams params = textTO.params;
                            se.synenia.domain.model.startpage.TextStartPageComponentParams textParams = new se.synenia.domain.model.startpage.TextStartPageComponentParams();
                            // Text part fields are copied one by one, with no defaults applied to
                            // null values.
                            textParams.header = params.header;
                            textParams.body = params.body;
                            textParams.backgroundColor = params.backgroundColor;
                            textParams.textColorHeader = params.textColorHeader;
                            textParams.textColorBody = params.textColorBody;
                            textParams.separatorColor = params.separatorColor;

                            text.params = textParams;
                        } else if (partTO instanceof StartPagePartCarouselLarge) {
                            StartPagePartCarouselLarge carouselLargeTO = (StartPagePartCarouselLarge) partTO;
                            se.synenia.domain.model.startpage.StartPagePartCarouselLarge carouselLarge = new se.synenia.domain.model.startpage.StartPagePartCarouselLarge();
                            startPagePart = carouselLarge;

                            CarouselStartPageComponentParams params = carouselLargeTO.params;
                            carouselLarge.params = CarouselParamsMapper.toDomain(params);
                        } else if (partTO instanceof StartPagePartCarouselMedium) {
                            StartPagePartCarouselMedium carouselMediumTO = (StartPagePartCarouselMedium) partTO;
                            se.synenia.domain.model.startpage.StartPagePartCarouselMedium carouselMedium = new se.synenia.domain.model.startpage.StartPagePartCarouselMedium();
                            startPagePart = carouselMedium;

                            CarouselStartPageComponentParams params = carouselMediumTO.params;
                            carouselMedium.params = CarouselParamsMapper.toDomain(params);
                        } else if (partTO instanceof StartPagePartCarouselSmall) {
                            StartPagePartCarouselSmall carouselSmallTO = (StartPagePartCarouselSmall) partTO;
                            se.synenia.domain.model.startpage.StartPagePartCarouselSmall carouselSmall = new se.synenia.domain.model.startpage.StartPagePartCarouselSmall();
                            startPagePart = carouselSmall;

                            CarouselStartPageComponentParams params = carouselSmallTO.params;
                            carouselSmall.params = CarouselParamsMapper.toDomain(params);
                        } else if (partTO instanceof StartPagePartCarousel) {
                            StartPagePartCarousel carouselTO = (StartPagePartCarousel) partTO;
                            se.synenia.domain.model.startpage.StartPagePartCarousel carousel = new se.synenia.domain.model.startpage.StartPagePartCarousel();
                            startPagePart = carousel;

                            CarouselStartPageComponentParams params = carouselTO.params;
                            carousel.params = CarouselParamsMapper.toDomain(params);

                            // Only the plain carousel copies an id; the sized carousels leave
                            // theirs unset.
                            carousel.id = carouselTO.id;
                        } else if (partTO instanceof StartPagePartTitleGroup) {
                            StartPagePartTitleGroup titleGroupTO = (StartPagePartTitleGroup) partTO;
                            se.synenia.domain.model.startpage.StartPagePartTitleGroup titleGroup = new se.synenia.domain.model.startpage.StartPagePartTitleGroup();
                            startPagePart = titleGroup;

                            titleGroup.id = titleGroupTO.id;

                            TitleGroupStartPageComponentParams params = titleGroupTO.params;
                            se.synenia.domain.model.startpage.TitleGroupStartPageComponentParams titleGroupParams = new se.synenia.domain.model.startpage.TitleGroupStartPageComponentParams();
                            titleGroupParams.internalSpacing = params.internalSpacing;
                            titleGroupParams.externalSpacing = params.externalSpacing;
                            // groupTypes is assigned by reference.
                            titleGroupParams.groupTypes = params.groupTypes;

                            // Both components are dereferenced without null checks, so a title
                            // group must carry both a primary and a secondary component. Each
                            // component's params object is passed on as the same reference.
                            ComponentHolder primaryComponentTO = params.primaryComponent;
                            se.synenia.domain.model.startpage.ComponentHolder primaryComponent = new se.synenia.domain.model.startpage.ComponentHolder();
                            primaryComponent.name = primaryComponentTO.name;
                            primaryComponent.params = primaryComponentTO.params;

                            titleGroupParams.primaryComponent = primaryComponent;

                            ComponentHolder secondaryComponentTO = params.secondaryComponent;
                            se.synenia.domain.model.startpage.ComponentHolder secondaryComponent = new se.synenia.domain.model.startpage.ComponentHolder();
                            secondaryComponent.name = secondaryComponentTO.name;
                            secondaryComponent.params = secondaryComponentTO.params;

                            titleGroupParams.secondaryComponent = secondaryComponent;

                            titleGroup.params = titleGroupParams;
                        } else if (partTO instanceof StartPagePartHistorical) {
                            StartPagePartHistorical historicalTO = (StartPagePartHistorical) partTO;
                            se.synenia.domain.model.startpage.StartPagePartHistorical historical = new se.synenia.domain.model.startpage.StartPagePartHistorical();
                            startPagePart = historical;

                            CarouselStartPageComponentParams params = historicalTO.params;
                            historical.params = CarouselParamsMapper.toDomain(params);
                        } else if (partTO instanceof StartPagePartPodcast) {
                            StartPagePartPodcast podcastTO = (StartPagePartPodcast) partTO;
                            se.synenia.domain.model.startpage.StartPagePartPodcast podcast = new se.synenia.domain.model.startpage.StartPagePartPodcast();
                            startPagePart = podcast;

                            podcast.id = podcastTO.id;

                            PodcastStartPageComponentParams params = podcastTO.params;
                            // Sixteen positional arguments, many of them colour strings of the
                            // same type. A swapped pair still compiles but silently mixes the
                            // colours.
                            podcast.params = new se.synenia.domain.model.startpage.PodcastStartPageComponentParams(params.getHeader(), params.getDescription(), params.getPodcastChannelIds(), params.getSortOrder(), params.getEpisodesLimit(), params.getIncludeElements(), params.getBackgroundColor(), params.getHeaderTextColor(), params.getDescriptionTextColor(), params.getPlayIconColor(), params.getQueueIconColor(), params.getPodcastEpisodeBackgroundColor(), params.getPodcastImageBackgroundColor(), params.getTextLabelColor(), params.getEpisodeNameTextColor(), params.getPodcastsLinkTextColor());
                        } else if (partTO instanceof StartPagePartEmpty) {
                            StartPagePartEmpty emptyTO = (StartPagePartEmpty) partTO;
                            se.synenia.domain.model.startpage.StartPagePartEmpty empty = new se.synenia.domain.model.startpage.StartPagePartEmpty();
                            startPagePart = empty;

                            CarouselStartPageComponentParams params = emptyTO.params;
                            // Empty parts are still kept in the layout and still carry mapped
                            // carousel params; only unrecognised types are dropped.
                            empty.params = CarouselParamsMapper.toDomain(params);
                        } else {
                            startPagePart = null;
                        }

                        if (startPagePart != null) {
                            parts.add(startPagePart);
                        }
                    }

                    // The layout receives a fresh ArrayList copy of the collected parts.
                    startPageLayout.setParts(new ArrayList<>(parts));

                    data.setLayout(startPageLayout);
                    startPageData = data;
                } else {
                    startPageData = null;
                }

                // Statistics is null when the block is absent. When present, only Pulse modules
                // survive. Modules Pulse plus another type give Statistics with one module, and an
                // empty module list gives Statistics with an empty list rather than null.
                Statistics statisticsTO = appConfigTO.getStatistics();
                se.synenia.domain.reporting.model.Statistics statistics;
                if (statisticsTO != null) {
                    Iterable<? extends StatisticsModuleTO> modulesTO = statisticsTO.getModules();
                    ArrayList modules = new ArrayList<>();

                    for (StatisticsModuleTO moduleTO : modulesTO) {
                        PulseStatisticsModule module;
                        if (moduleTO instanceof se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule) {
                            se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule.Config configTO = ((se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule) moduleTO).getConfig();
                            PulseStatisticsModule.Config moduleConfig;
                            // A Pulse module without a config is still kept, with a null config.
                            // Likewise, a config without a consent purpose mapping keeps a null
                            // mapping.
                            if (configTO != null) {
                                String clientId = configTO.getClientId();

                                String subscriptionName = configTO.getSubscriptionName();

                                se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule.ConsentPurposeMapping consentPurposeMappingTO = configTO.getConsentPurposeMapping();
                                PulseStatisticsModule.ConsentPurposeMapping consentPurposeMapping;
                                if (consentPurposeMappingTO != null) {
                                    // The four purpose lists are passed by reference, with no
                                    // filtering or defaults.
                                    List<String> analytics = consentPurposeMappingTO.getAnalytics();

                                    List<String> marketing = consentPurposeMappingTO.getMarketing();

                                    List<String> advertisement = consentPurposeMappingTO.getAdvertisement();

                                    List<String> personalization = consentPurposeMappingTO.getPersonalization();

                                    consentPurposeMapping = new PulseStatisticsModule.ConsentPurposeMapping(analytics, marketing, advertisement, personalization);
                                } else {
                                    consentPurposeMapping = null;
                                }

                                moduleConfig = new PulseStatisticsModule.Config(clientId, subscriptionName, consentPurposeMapping);
                            } else {
                                moduleConfig = null;
                            }
                            module = new PulseStatisticsModule(moduleConfig);
                        } else {
                            module = null;
                        }

                        if (module != null) {
                            modules.add(module);
                        }
                    }

                    statistics = new se.synenia.domain.reporting.model.Statistics(modules);
                } else {
                    statistics = null;
                }

                // The media host is passed on unchanged.
                String mediaHost = appConfigTO.getMediaHost();

                // The settings, titlePage and contextToken blocks are dereferenced without null
                // checks, so each must be present in the response.
                String accountDeleteUrl = appConfigTO.getSettings().getAccountDeleteUrl();

                AppConfigSettings settings = new AppConfigSettings(accountDeleteUrl);

                String appRating = appConfigTO.getAppRating();

                TitlePage titlePageTO = appConfigTO.getTitlePage();

                se.synenia.domain.model.TitlePage titlePage = new se.synenia.domain.model.TitlePage();
                titlePage.enabled = titlePageTO.enabled;

                ContextToken contextTokenTO = appConfigTO.getContextToken();

                boolean enabled = contextTokenTO.getEnabled();

                String apiUrl = contextTokenTO.getApiUrl();

                // This context token is later handed to the new API client, once the config has
                // been saved.
                se.synenia.domain.model.ContextToken contextToken = new se.synenia.domain.model.ContextToken(enabled, apiUrl);

                // First work mode whose JSON value matches the configured one, or null.
                AppConfig.CollectiveWorkMode workMode = null;
                // The value is compared through Intrinsics.areEqual, so a null server value can only
                // match an entry whose JSON value is null. With no match the work mode stays null.
                for (Object entry : AppConfig.CollectiveWorkMode.getEntries()) {
                    if (Intrinsics.areEqual(((AppConfig.CollectiveWorkMode) entry).getJsonValue(), appConfigTO.getCollectiveWorkMode())) {
                        workMode = (AppConfig.CollectiveWorkMode) entry;
                        break;
                    }
                }

                // AppConfig takes twenty-five positional arguments, many of them Strings or
                // booleans, so the order must match the constructor exactly. The last argument is
                // always true on this path.
                AppConfig appConfigDomain = new AppConfig(appName, datepickerEarliestDate, authentication, cmp, favorites, searchEnabled, startpageChecksum, sharingEnabled, backgroundColor, textColor, selectedTextColor, tabbarBackgroundColor, tabPages, inAppProducts, titleIdsWithAds, startPageData, statistics, mediaHost, settings, titleSingleSelect, appRating, titlePage, contextToken, workMode, true);

                String appConfigJson;
                // The domain config is converted to its storage model before serialising, so the
                // saved JSON follows the storage model's shape. A JsonProcessingException is
                // logged and replaced by an empty string; the save, the client rebuild and the
                // return still go ahead. Other exceptions are not caught and propagate.
                try {
                    AppConfigurationStorage appConfigStorage = AppConfigStorageMapper.toStorage(appConfigDomain);
                    appConfigJson = JsonMapperFactory.create(true).writeValueAsString(appConfigStorage);
                    Intrinsics.checkNotNull(appConfigJson);
                } catch (JsonProcessingException jsonProcessingException) {
                    Timber.e(jsonProcessingException);
                    appConfigJson = "";
                }

                // The save time and the installed app version code are stored alongside the JSON.
                long currentTimeMillis = System.currentTimeMillis();

                int versionCode = session.packageInfo.appVersionCode();

                UserPreferences userPreferences = session.storageUtils;
                // Saved before the API client is replaced. If building the client throws, the new
                // JSON stays stored.
                userPreferences.saveAppConfigJson(appConfigJson, currentTimeMillis, versionCode);

                se.synenia.domain.model.ContextToken contextTokenDomain = appConfigDomain.getContextToken();

                NetworkProvider networkProvider = session.networkProvider;

                PrenlyRestApiImpl.Companion companion = PrenlyRestApiImpl.Companion;

                // The new client is built from the network provider's context, the config's
                // context token, the provider's context-token storage and the app version name. It
                // replaces session.api, so code that reads that field afterwards uses it.
                ApiContextProvider contextTokenProvider = new ApiContextProvider(networkProvider.apiContext, contextTokenDomain);
                session.api = companion.getInstance(contextTokenProvider, new ContextTokenStorage(networkProvider.contextTokenStorage), networkProvider.packageInfo.appVersionName());

                // The sharing flag is stored last, after the API client change.
                userPreferences.setSharingEnabled(appConfigDomain.isSharingEnabled());

                return appConfigDomain;
            }
            default: {
                // Non-zero variants accept only a MeTO; any other type throws ClassCastException.
                MeTO meTO = (MeTO) value;
                boolean loggedIn = meTO.isLoggedIn();
                Map<String, String> globalEventData = meTO.getGlobalEventData();

                FavoritesTO favoritesTO = meTO.getFavoritesTO();
                // The favourites and basic user info blocks are dereferenced without null checks.
                List<Integer> titleIds = favoritesTO.getTitleIds();
                Favorites favorites = new Favorites(titleIds);

                BasicUserInfoTO basicUserInfoTO = meTO.getBasicUserInfo();
                String marketingCloudSubscriberKey = meTO.getMarketingCloudSubscriberKey();

                String userId = basicUserInfoTO.getUserId();

                String customerNumber = basicUserInfoTO.getCustomerNumber();

                String email = basicUserInfoTO.getEmail();

                String telephone = basicUserInfoTO.getTelephone();

                String firstname = basicUserInfoTO.getFirstname();

                String surname = basicUserInfoTO.getSurname();

                // Five text fields fall back to empty strings when null, while customerNumber and
                // the subscriber key pass through and may stay null. For example, a response with
                // a null email and a null customerNumber gives a User with email "" and
                // customerNumber null.
                User user = new User(userId == null ? "" : userId, customerNumber, email == null ? "" : email, telephone == null ? "" : telephone, firstname == null ? "" : firstname, surname == null ? "" : surname, marketingCloudSubscriberKey);
                Me me = new Me(loggedIn, user, globalEventData, favorites);

                // The values stored below are read back from the Me just built. They are the same
                // objects as above, with the empty-string fallbacks already applied.
                User user2 = me.getUser();

                Map<String, String> otherEventData = me.getGlobalEventData();

                List<Integer> titleIds2 = me.getFavorites().getTitleIds();

                UserPreferences userPreferences = session.storageUtils;
                // The user, event data, check date and version code are all written before the
                // event bus post and the repository notification. Anything those trigger can
                // therefore read the new values from storage. Favourites are written last, after
                // both notifications.
                userPreferences.setUser(user2);
                userPreferences = session.storageUtils;
                userPreferences.setGlobalEventData(otherEventData);
                userPreferences.setUserCheckDate();
                userPreferences.updateCachedUserInfoVersionCode();
                session.eventBus.postUserInfoUpdated(user2);
                // Passes the loggedIn flag from the response along with the stored user.
                session.notifyUserInfoChanged(user2, me.isLoggedIn());
                FavoritesStorage titleStorage = session.titleStorageUtils;
                // The server's favourite title ids replace the local favourites. An empty list is
                // passed on as is.
                titleStorage.setLocalFavorites(titleIds2);

                // RxJava 3 rejects null results from a Function, so this branch returns
                // Unit.INSTANCE as its non-null result.
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
