/*
 * Converts a domain AppConfig into AppConfigurationStorage. The public toStorage builds the
 * top-level object and passes each nested piece to a private toStorage overload, chosen by
 * parameter type: auth, consent management, tab pages, statistics, start page data, start page
 * parts, component holders, banner images and banner targets. Each storage object is created empty
 * and then filled by setters inside apply blocks. A nullable domain piece maps to null in storage.
 * Carousel-like parts hand their params to CarouselParamsMapper.
 */
package unnamed

import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.DidomiCmp
import se.synenia.domain.consentmanagement.FeatureByPurpose
import se.synenia.domain.consentmanagement.NoCmp
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.domain.consentmanagement.SourcepointCmp
import se.synenia.domain.consentmanagement.UsercentricsCmp
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.Auth
import se.synenia.domain.model.NoAuthModule
import se.synenia.domain.model.OAuth2AuthorizationCode
import se.synenia.domain.model.Spid
import se.synenia.domain.model.StartPageData
import se.synenia.domain.model.UserPass
import se.synenia.domain.model.startpage.BannerImage
import se.synenia.domain.model.startpage.ComponentHolder
import se.synenia.domain.model.startpage.StartPagePart
import se.synenia.domain.model.startpage.StartPagePartArticles
import se.synenia.domain.model.startpage.StartPagePartBanner
import se.synenia.domain.model.startpage.StartPagePartCarousel
import se.synenia.domain.model.startpage.StartPagePartCarouselLarge
import se.synenia.domain.model.startpage.StartPagePartCarouselMedium
import se.synenia.domain.model.startpage.StartPagePartCarouselSmall
import se.synenia.domain.model.startpage.StartPagePartEmpty
import se.synenia.domain.model.startpage.StartPagePartHistorical
import se.synenia.domain.model.startpage.StartPagePartLatestIssueHeader
import se.synenia.domain.model.startpage.StartPagePartPodcast
import se.synenia.domain.model.startpage.StartPagePartSingleIssue
import se.synenia.domain.model.startpage.StartPagePartText
import se.synenia.domain.model.startpage.StartPagePartTitleGroup
import se.synenia.domain.model.startpage.TabPage
import se.synenia.domain.model.startpage.banner.BannerTarget
import se.synenia.domain.model.startpage.banner.BannerTargetApp
import se.synenia.domain.model.startpage.banner.BannerTargetEmpty
import se.synenia.domain.model.startpage.banner.BannerTargetIssue
import se.synenia.domain.model.startpage.banner.BannerTargetLink
import se.synenia.domain.model.startpage.banner.BannerTargetLogin
import se.synenia.domain.reporting.model.Statistics
import se.synenia.storage.model.appconfig.AppConfigurationStorage
import se.synenia.storage.model.appconfig.Settings
import se.synenia.storage.model.appconfig.CmpStorageModel
import se.synenia.storage.model.startpage.banner.BannerTargetAppData
import se.synenia.storage.model.startpage.banner.BannerTargetIssueData
import se.synenia.storage.model.startpage.banner.BannerTargetLinkData
import se.synenia.storage.model.appconfig.Auth as StorageAuth
import se.synenia.storage.model.appconfig.ContextToken as StorageContextToken
import se.synenia.storage.model.appconfig.DidomiCmp as StorageDidomiCmp
import se.synenia.storage.model.appconfig.Favorites as StorageFavorites
import se.synenia.storage.model.appconfig.InAppProducts as StorageInAppProducts
import se.synenia.storage.model.appconfig.LatestIssueParams as StorageLatestIssueParams
import se.synenia.storage.model.appconfig.NoAuthModule as StorageNoAuthModule
import se.synenia.storage.model.appconfig.NoCmp as StorageNoCmp
import se.synenia.storage.model.appconfig.OAuth2AuthorizationCode as StorageOAuth2AuthorizationCode
import se.synenia.storage.model.appconfig.PrenlyCmp as StoragePrenlyCmp
import se.synenia.storage.model.appconfig.PulseStatisticsModule as StoragePulseStatisticsModule
import se.synenia.storage.model.appconfig.SourcepointCmp as StorageSourcepointCmp
import se.synenia.storage.model.appconfig.Spid as StorageSpid
import se.synenia.storage.model.appconfig.StartPageData as StorageStartPageData
import se.synenia.storage.model.appconfig.StartPageLayout as StorageStartPageLayout
import se.synenia.storage.model.appconfig.Statistics as StorageStatistics
import se.synenia.storage.model.appconfig.TabPage as StorageTabPage
import se.synenia.storage.model.appconfig.TitlePage as StorageTitlePage
import se.synenia.storage.model.appconfig.UserPass as StorageUserPass
import se.synenia.storage.model.appconfig.UsercentricsCmp as StorageUsercentricsCmp
import se.synenia.storage.model.startpage.ArticlesParams as StorageArticlesParams
import se.synenia.storage.model.startpage.BannerImage as StorageBannerImage
import se.synenia.storage.model.startpage.ComponentHolder as StorageComponentHolder
import se.synenia.storage.model.startpage.PodcastStartPageComponentParams as StoragePodcastStartPageComponentParams
import se.synenia.storage.model.startpage.SingleIssueStartPageComponentParams as StorageSingleIssueStartPageComponentParams
import se.synenia.storage.model.startpage.StartPagePart as StorageStartPagePart
import se.synenia.storage.model.startpage.StartPagePartArticles as StorageStartPagePartArticles
import se.synenia.storage.model.startpage.StartPagePartBanner as StorageStartPagePartBanner
import se.synenia.storage.model.startpage.StartPagePartCarousel as StorageStartPagePartCarousel
import se.synenia.storage.model.startpage.StartPagePartCarouselLarge as StorageStartPagePartCarouselLarge
import se.synenia.storage.model.startpage.StartPagePartCarouselMedium as StorageStartPagePartCarouselMedium
import se.synenia.storage.model.startpage.StartPagePartCarouselSmall as StorageStartPagePartCarouselSmall
import se.synenia.storage.model.startpage.StartPagePartEmpty as StorageStartPagePartEmpty
import se.synenia.storage.model.startpage.StartPagePartHistorical as StorageStartPagePartHistorical
import se.synenia.storage.model.startpage.StartPagePartLatestIssueHeader as StorageStartPagePartLatestIssueHeader
import se.synenia.storage.model.startpage.StartPagePartPodcast as StorageStartPagePartPodcast
import se.synenia.storage.model.startpage.StartPagePartSingleIssue as StorageStartPagePartSingleIssue
import se.synenia.storage.model.startpage.StartPagePartText as StorageStartPagePartText
import se.synenia.storage.model.startpage.StartPagePartTitleGroup as StorageStartPagePartTitleGroup
import se.synenia.storage.model.startpage.StartPageTopBar as StorageStartPageTopBar
import se.synenia.storage.model.startpage.TextStartPageComponentParams as StorageTextStartPageComponentParams
import se.synenia.storage.model.startpage.TitleGroupStartPageComponentParams as StorageTitleGroupStartPageComponentParams
import se.synenia.storage.model.startpage.banner.BannerParams as StorageBannerParams
import se.synenia.storage.model.startpage.banner.BannerTarget as StorageBannerTarget
import se.synenia.storage.model.startpage.banner.BannerTargetApp as StorageBannerTargetApp
import se.synenia.storage.model.startpage.banner.BannerTargetEmpty as StorageBannerTargetEmpty
import se.synenia.storage.model.startpage.banner.BannerTargetIssue as StorageBannerTargetIssue
import se.synenia.storage.model.startpage.banner.BannerTargetLink as StorageBannerTargetLink
import se.synenia.storage.model.startpage.banner.BannerTargetLogin as StorageBannerTargetLogin

/**
 * Builds the stored form of an app configuration; AppConfigMapper reads it back. Start page parts
 * and banner targets of a kind the stored form lacks are left out.
 */
object AppConfigStorageMapper {
    /**
     * The result is built in one constructor call. Auth, favorites, startPage, statistics,
     * titlePage and contextToken stay null when the domain value is null. titlesWithAds becomes an
     * empty list when it is null. Settings is always built and keeps only accountDeleteUrl.
     * homeTabChecksum is stored under startPageArchive, and collectiveWorkMode is stored as its
     * jsonValue. Tab pages and in-app products are mapped one for one, in order.
     */
    @JvmStatic
    fun toStorage(appConfig: AppConfig) = AppConfigurationStorage(
        appName = appConfig.appName,
        archiveDatepickerEarliestDate = appConfig.archiveDatepickerEarliestDate,
        auth = appConfig.auth?.let { toStorage(it) },
        cmp = toStorage(appConfig.cmp),
        favorites = appConfig.favorites?.let { StorageFavorites().apply { titlesEnabled = it.titlesEnabled } },
        isAppHasIssueSearch = appConfig.appHasIssueSearch,
        startPageArchive = appConfig.homeTabChecksum,
        isSharingEnabled = appConfig.isSharingEnabled,
        topBarBackgroundColor = appConfig.topBarBackgroundColor,
        topBarTextColor = appConfig.topBarTextColor,
        tabBarSelectedTextColor = appConfig.tabBarSelectedTextColor,
        tabBarBackgroundColor = appConfig.tabBarBackgroundColor,
        tabPages = appConfig.tabPages.map { toStorage(it) },
        inAppProducts = appConfig.inAppProducts.map {
            // Each in-app product becomes a new storage object with its six fields copied, and the
            // list order is kept.
            StorageInAppProducts().apply {
                packageName = it.packageName
                productName = it.productName
                purchaseType = it.purchaseType
                purchaseKind = it.purchaseKind
                titleIds = it.titleIds
                active = it.active
            }
        },
        titlesWithAds = appConfig.titlesWithAds.orEmpty(),
        startPage = appConfig.startPage?.let { toStorage(it) },
        statistics = appConfig.statistics?.let { toStorage(it) },
        mediaHost = appConfig.mediaHost,
        settings = Settings(appConfig.settings.accountDeleteUrl),
        archiveTitleSingleSelect = appConfig.archiveTitleSingleSelect,
        appRating = appConfig.appRating,
        titlePage = appConfig.titlePage?.let { StorageTitlePage().apply { enabled = it.enabled } },
        collectiveWorkMode = appConfig.collectiveWorkMode?.jsonValue,
        contextToken = appConfig.contextToken?.let {
            // ApiContextProvider uses a context token's apiUrl only while enabled is true, so both
            // fields are kept.
            StorageContextToken().apply {
                enabled = it.enabled
                apiUrl = it.apiUrl
            }
        },
    )

    /**
     * The when picks the storage subtype. The trailing apply then sets enabled and showLogin on
     * whichever object came out, so no branch has to set them itself. For example, a UserPass with
     * enabled true and showLogin false becomes an empty StorageUserPass that then gets true and
     * false. Any other Auth subtype throws NoWhenBranchMatchedException.
     */
    private fun toStorage(auth: Auth): StorageAuth = when (auth) {
        is OAuth2AuthorizationCode -> StorageOAuth2AuthorizationCode().apply {
            // A null OAuth2 config stays null. When a config is present, its oauth2 block is
            // always read and built, so the domain oauth2 value must be present.
            config = auth.config?.let { domainConfig ->
                StorageOAuth2AuthorizationCode.Config().apply {
                    externalLogoutUrl = domainConfig.externalLogoutUrl
                    oauth2 = StorageOAuth2AuthorizationCode.Oauth2().apply {
                        authorizationEndpoint = domainConfig.oauth2.authorizationEndpoint
                        clientId = domainConfig.oauth2.clientId
                        scope = domainConfig.oauth2.scope
                    }
                }
            }
        }
        is Spid -> StorageSpid().apply {
            // Works like the OAuth2 case: a null config stays null, and otherwise apiEnvironment
            // and both client ids are copied into a new Oauth2 block.
            config = auth.config?.let { domainConfig ->
                StorageSpid.Config().apply {
                    apiEnvironment = domainConfig.apiEnvironment
                    oauth2 = StorageSpid.Oauth2().apply {
                        publicClientId = domainConfig.oauth2.publicClientId
                        serverClientId = domainConfig.oauth2.serverClientId
                    }
                }
            }
        }
        is UserPass -> StorageUserPass()
        is NoAuthModule -> StorageNoAuthModule()
        else -> throw NoWhenBranchMatchedException()
    }.apply {
        // Runs after the when, for every auth type alike.
        enabled = auth.enabled
        showLogin = auth.showLogin
    }

    /**
     * This when has no else branch, so it compiles only while its branches cover every Cmp
     * subtype; a new subtype needs a branch here. Each provider other than NoCmp first gets its
     * purpose mapping and version hash through withIds, then gets its own config. NoCmp stores
     * neither.
     */
    private fun toStorage(cmp: Cmp): CmpStorageModel = when (cmp) {
        is PrenlyCmp -> StoragePrenlyCmp().apply {
            // Sets featureByPurpose and versionHash on the storage object before its config is
            // filled.
            withIds(cmp.featureByPurpose, cmp.versionHash)
            config = StoragePrenlyCmp.Config().apply {
                // The introduction and custom settings texts go through the PrenlyCmpTextComponent
                // overload. Each purpose is copied with its id, heading and HTML description, and
                // the list order is kept.
                texts = StoragePrenlyCmp.Config.Texts().apply {
                    introduction = toStorage(cmp.config.texts.introduction)
                    customSettings = toStorage(cmp.config.texts.customSettings)
                    purposes = cmp.config.texts.purposes.map {
                        StoragePrenlyCmp.Config.PrenlyPurposesTO().apply {
                            id = it.id
                            heading = it.heading
                            descriptionHtml = it.descriptionHtml
                        }
                    }
                }
                // Both expiry values are copied as they are; this code does not convert them.
                consentExpiresIn = cmp.config.consentExpiresIn
                fullyRejectedConsentExpiresIn = cmp.config.fullyRejectedConsentExpiresIn
            }
        }
        is DidomiCmp -> StorageDidomiCmp().apply {
            withIds(cmp.featureByPurpose, cmp.versionHash)
            config = StorageDidomiCmp.Config().apply {
                apiKey = cmp.config.apiKey
                noticeId = cmp.config.noticeId
                purposeIds = StorageDidomiCmp.PurposeIds().apply {
                    // Map lookups by purpose give null for a purpose that has no entry, so a
                    // missing purpose leaves that storage field null.
                    functional = cmp.config.purposeIds[Cmp.Purpose.FUNCTIONAL]
                    analytical = cmp.config.purposeIds[Cmp.Purpose.ANALYTICAL]
                    marketing = cmp.config.purposeIds[Cmp.Purpose.MARKETING]
                }
                // Converts the feature-keyed map into a map keyed by each feature's id; see toIds.
                vendorIdsByFeature = toIds(cmp.config.vendorIdsByFeature)
            }
        }
        is SourcepointCmp -> StorageSourcepointCmp().apply {
            withIds(cmp.featureByPurpose, cmp.versionHash)
            config = StorageSourcepointCmp.Config().apply {
                accountId = cmp.config.accountId
                propertyId = cmp.config.propertyId
                propertyName = cmp.config.propertyName
                privacyManagerId = cmp.config.privacyManagerId
                purposeIds = StorageSourcepointCmp.PurposeIds().apply {
                    // Same lookup as for the Didomi purposes: a missing purpose gives a null
                    // field.
                    functional = cmp.config.purposeIds[Cmp.Purpose.FUNCTIONAL]
                    analytical = cmp.config.purposeIds[Cmp.Purpose.ANALYTICAL]
                    marketing = cmp.config.purposeIds[Cmp.Purpose.MARKETING]
                }
            }
        }
        is UsercentricsCmp -> StorageUsercentricsCmp().apply {
            withIds(cmp.featureByPurpose, cmp.versionHash)
            config = StorageUsercentricsCmp.Config().apply {
                settingsId = cmp.config.settingsId
                // Keyed by feature id, the same way as the Didomi vendor ids.
                serviceIdsByFeature = toIds(cmp.config.serviceIdsByFeature)
            }
        }
        is NoCmp -> StorageNoCmp()
    }

    /**
     * Rewrites the domain purpose-to-features map using ids. For example, a purpose with id "p"
     * mapped to features with ids "a" and "b" becomes "p" to ["a", "b"]. If two purposes share an
     * id, associate keeps the later entry. A null version hash is stored as null.
     */
    private fun CmpStorageModel.withIds(domainFeatureByPurpose: FeatureByPurpose, domainVersionHash: String?) {
        featureByPurpose = domainFeatureByPurpose.features.entries.associate { (purpose, features) ->
            purpose.id to features.map { it.id }
        }
        versionHash = domainVersionHash
    }

    /**
     * Replaces each feature key with its id and passes the id lists through unchanged. If two
     * features share an id, the later entry wins.
     */
    private fun toIds(idsByFeature: Map<Cmp.Feature, List<String>>) =
        idsByFeature.entries.associate { (feature, ids) -> feature.id to ids }

    /**
     * Copies the heading and HTML description of one CMP text block.
     */
    private fun toStorage(text: PrenlyCmp.Config.PrenlyCmpTextComponent) =
        StoragePrenlyCmp.Config.PrenlyCmpTextComponent().apply {
            heading = text.heading
            descriptionHtml = text.descriptionHtml
        }

    /**
     * Type and icon are converted by enum constant name through valueOf. A domain constant with no
     * storage constant of the same name throws IllegalArgumentException, so the two enums must
     * keep matching names. Custom tab properties stay null when absent.
     */
    private fun toStorage(page: TabPage) = StorageTabPage().apply {
        name = page.name
        type = StorageTabPage.TabPageType.valueOf(page.type.name)
        icon = StorageTabPage.TabPageIcon.valueOf(page.icon.name)
        customTabProperties = page.customTabProperties?.let {
            StorageTabPage.CustomTabProperties().apply {
                extraHttpHeaders = it.extraHttpHeaders
                url = it.url
                showBrowserNavigator = it.showBrowserNavigator
                enableJsBridge = it.enableJsBridge
            }
        }
    }

    private fun toStorage(statistics: Statistics) = StorageStatistics().apply {
        // Every domain module becomes a StoragePulseStatisticsModule, whatever its type. A null
        // config or a null consent purpose mapping stays null.
        modules = statistics.modules.map { module ->
            StoragePulseStatisticsModule().apply {
                config = module.config?.let { domainConfig ->
                    StoragePulseStatisticsModule.Config().apply {
                        clientId = domainConfig.clientId
                        subscriptionName = domainConfig.subscriptionName
                        consentPurposeMapping = domainConfig.consentPurposeMapping?.let {
                            StoragePulseStatisticsModule.ConsentPurposeMapping().apply {
                                analytics = it.analytics
                                marketing = it.marketing
                                advertisement = it.advertisement
                                personalization = it.personalization
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Colors and the background image are copied directly. The top bar and layout are built only
     * when present.
     */
    private fun toStorage(data: StartPageData) = StorageStartPageData().apply {
        backgroundColor = data.backgroundColor
        primaryColor = data.primaryColor
        secondaryColor = data.secondaryColor
        backgroundImage = data.backgroundImage
        topBar = data.topBar?.let {
            StorageStartPageTopBar().apply {
                backgroundColor = it.backgroundColor
                image = it.image
                textColor = it.textColor
                hidden = it.hidden
            }
        }
        layout = data.layout?.let { domainLayout ->
            StorageStartPageLayout().apply {
                type = domainLayout.type
                // mapNotNull drops every part whose toStorage result is null and keeps the order
                // of the rest. For example, articles, then an unhandled part, then text becomes
                // articles, then text.
                parts = domainLayout.parts.mapNotNull { toStorage(it) }
            }
        }
    }

    /**
     * Branches are tried top to bottom and the first matching type wins, so keep any more specific
     * part type above a type it extends. Only the articles, podcast, generic carousel and title
     * group parts copy their id; the others are stored without one. Unhandled part types give
     * null.
     */
    private fun toStorage(part: StartPagePart): StorageStartPagePart? = when (part) {
        is StartPagePartArticles -> StorageStartPagePartArticles().apply {
            id = part.id
            params = part.params?.let {
                StorageArticlesParams().apply {
                    header = it.header
                    description = it.description
                    // For articles a null titles list becomes an empty list, while the other part
                    // types copy titles as they are.
                    titles = it.titles.orEmpty()
                    issueId = it.issueId
                    showAudioPlayAll = it.showAudioPlayAll
                    showAudioPlayAndQueue = it.showAudioPlayAndQueue
                    backgroundColor = it.backgroundColor
                    articleBackgroundColor = it.articleBackgroundColor
                    articleImageBackgroundColor = it.articleImageBackgroundColor
                    headerTextColor = it.headerTextColor
                    descriptionTextColor = it.descriptionTextColor
                    articleLabelTextColor = it.articleLabelTextColor
                    articleHeadingTextColor = it.articleHeadingTextColor
                    articleExcerptTextColor = it.articleExcerptTextColor
                    playIconColor = it.playIconColor
                    queueIconColor = it.queueIconColor
                }
            }
        }
        is StartPagePartLatestIssueHeader -> StorageStartPagePartLatestIssueHeader().apply {
            params = part.params?.let {
                StorageLatestIssueParams().apply {
                    header = it.header
                    subheader = it.subheader
                    titles = it.titles
                    issueId = it.issueId
                    logotype = it.logotype
                    backgroundColor = it.backgroundColor
                    descriptionBackgroundColor = it.descriptionBackgroundColor
                    primaryTextColor = it.primaryTextColor
                    secondaryTextColor = it.secondaryTextColor
                    buttonBackgroundColor = it.buttonBackgroundColor
                    buttonTextColor = it.buttonTextColor
                    buttonText = it.buttonText
                    showIssueDownloadButton = it.showIssueDownloadButton
                }
            }
        }
        is StartPagePartSingleIssue -> StorageStartPagePartSingleIssue().apply {
            params = part.params?.let {
                StorageSingleIssueStartPageComponentParams().apply {
                    titles = it.titles
                    issueId = it.issueId
                    header = it.header
                    subHeader = it.subHeader
                    backgroundColor = it.backgroundColor
                    textColorHeader = it.textColorHeader
                    textColorSubheader = it.textColorSubheader
                    textColorBody = it.textColorBody
                    buttonColor = it.buttonColor
                    showIssueDownloadButton = it.showIssueDownloadButton
                }
            }
        }
        is StartPagePartBanner -> StorageStartPagePartBanner().apply {
            params = part.params?.let {
                StorageBannerParams().apply {
                    // Each banner image is mapped in order. A null target, or a target type that
                    // the target overload does not handle, is stored as null rather than left out.
                    images = it.images.map { image -> toStorage(image) }
                    target = it.target?.let { domainTarget -> toStorage(domainTarget) }
                    altText = it.altText
                }
            }
        }
        is StartPagePartText -> StorageStartPagePartText().apply {
            params = part.params?.let {
                StorageTextStartPageComponentParams().apply {
                    header = it.header
                    body = it.body
                    backgroundColor = it.backgroundColor
                    textColorHeader = it.textColorHeader
                    textColorBody = it.textColorBody
                    separatorColor = it.separatorColor
                }
            }
        }
        is StartPagePartPodcast -> StorageStartPagePartPodcast().apply {
            id = part.id
            params = part.params?.let {
                StoragePodcastStartPageComponentParams().apply {
                    header = it.header
                    description = it.description
                    podcastChannelIds = it.podcastChannelIds
                    sortOrder = it.sortOrder
                    episodesLimit = it.episodesLimit
                    includeElements = it.includeElements
                    backgroundColor = it.backgroundColor
                    headerTextColor = it.headerTextColor
                    descriptionTextColor = it.descriptionTextColor
                    playIconColor = it.playIconColor
                    queueIconColor = it.queueIconColor
                    podcastEpisodeBackgroundColor = it.podcastEpisodeBackgroundColor
                    podcastImageBackgroundColor = it.podcastImageBackgroundColor
                    textLabelColor = it.textLabelColor
                    episodeNameTextColor = it.episodeNameTextColor
                    podcastsLinkTextColor = it.podcastsLinkTextColor
                }
            }
        }
        is StartPagePartCarouselLarge -> StorageStartPagePartCarouselLarge().apply {
            // The large, medium, small, historical and empty parts all pass part.params straight
            // to CarouselParamsMapper and copy no other field.
            params = CarouselParamsMapper.toStorage(part.params)
        }
        is StartPagePartCarouselMedium -> StorageStartPagePartCarouselMedium().apply {
            params = CarouselParamsMapper.toStorage(part.params)
        }
        is StartPagePartCarouselSmall -> StorageStartPagePartCarouselSmall().apply {
            params = CarouselParamsMapper.toStorage(part.params)
        }
        is StartPagePartCarousel -> StorageStartPagePartCarousel().apply {
            id = part.id
            params = CarouselParamsMapper.toStorage(part.params)
        }
        is StartPagePartHistorical -> StorageStartPagePartHistorical().apply {
            params = CarouselParamsMapper.toStorage(part.params)
        }
        is StartPagePartEmpty -> StorageStartPagePartEmpty().apply {
            params = CarouselParamsMapper.toStorage(part.params)
        }
        is StartPagePartTitleGroup -> StorageStartPagePartTitleGroup().apply {
            id = part.id
            params = part.params?.let {
                StorageTitleGroupStartPageComponentParams().apply {
                    internalSpacing = it.internalSpacing
                    externalSpacing = it.externalSpacing
                    groupTypes = it.groupTypes
                    // The primary and secondary components are each mapped only when present.
                    primaryComponent = it.primaryComponent?.let { holder -> toStorage(holder) }
                    secondaryComponent = it.secondaryComponent?.let { holder -> toStorage(holder) }
                }
            }
        }
        else -> null
    }

    /**
     * The component holder's params are passed through as they are, with no conversion.
     */
    private fun toStorage(holder: ComponentHolder) = StorageComponentHolder().apply {
        name = holder.name
        params = holder.params
    }

    private fun toStorage(image: BannerImage) = StorageBannerImage().apply {
        sizeClass = image.sizeClass
        source = image.source
    }

    /**
     * Issue, link and app targets copy their data only when present. Login and empty targets carry
     * no data. Any other target type gives null.
     */
    private fun toStorage(target: BannerTarget): StorageBannerTarget? = when (target) {
        is BannerTargetIssue -> StorageBannerTargetIssue().apply {
            data = target.data?.let {
                BannerTargetIssueData().apply {
                    title = it.title
                    issue = it.issue
                }
            }
        }
        is BannerTargetLink -> StorageBannerTargetLink().apply {
            data = target.data?.let { BannerTargetLinkData().apply { url = it.url } }
        }
        is BannerTargetApp -> StorageBannerTargetApp().apply {
            data = target.data?.let { BannerTargetAppData().apply { appId = it.appId } }
        }
        is BannerTargetLogin -> StorageBannerTargetLogin()
        is BannerTargetEmpty -> StorageBannerTargetEmpty()
        else -> null
    }
}
