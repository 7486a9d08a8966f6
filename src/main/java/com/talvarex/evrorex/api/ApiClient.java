package com.talvarex.evrorex.api;

/**
 * The services by what the screens ask them for. Each getter hands out the ApiServiceFactory
 * service whose host serves the calls made through it: search on the search host, magazine lists
 * on the lists host, article details on the article hosts, and the services/mobile paths on the
 * services host.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /** Magazine lists by category (magazine-filter). */
    public static ApiServices getApi() {
        return ApiServiceFactory.evrorexMaglistsDefault();
    }

    public static ApiServices getMagazineService() {
        return ApiServiceFactory.evrorexMaglistsDefault();
    }

    /** Magazine search and filtering on the search host. */
    public static ApiServices getMagazinesService() {
        return ApiServiceFactory.magSearchCachedService();
    }

    public static ApiServices getArticlesService() {
        return ApiServiceFactory.magSearchCachedService();
    }

    public static ApiServices getConnectService() {
        return ApiServiceFactory.magSearchCachedService();
    }

    public static ApiServices getDiscoverService() {
        return ApiServiceFactory.magSearchCachedService();
    }

    public static ApiServices getKeywordsService() {
        return ApiServiceFactory.devMobileV4ClService();
    }

    /** Stores and languages. */
    public static ApiServices getStoresService() {
        return ApiServiceFactory.evrorexMagServices();
    }

    public static ApiServices getStoreService() {
        return ApiServiceFactory.evrorexMagServices();
    }

    public static ApiServices getIssueApi() {
        return ApiServiceFactory.evrorexMagServices();
    }

    public static ApiServices getContentService() {
        return ApiServiceFactory.evrorexMagServicesTimed();
    }

    /** Calls whose paths start at the services host's root (services/mobile/v4/...). */
    public static ApiServices getApiServices() {
        return ApiServiceFactory.servicesHost();
    }

    public static ApiServices getServices() {
        return ApiServiceFactory.servicesHost();
    }

    public static ApiServices getSearchService() {
        return ApiServiceFactory.servicesHost();
    }

    public static ApiServices getArticleService() {
        return ApiServiceFactory.servicesHost();
    }

    public static ApiServices getPurchaseApi() {
        return ApiServiceFactory.servicesHost();
    }

    public static ApiServices getPurchaseService() {
        return ApiServiceFactory.servicesHost();
    }

    public static ApiServices getMagazineServices() {
        return ApiServiceFactory.mobileV4ClientService();
    }

    /** Family sharing and the other gfp calls. */
    public static ApiServices getApiService() {
        return ApiServiceFactory.mobileV4NlGfpService();
    }

    /** Articles of a magazine and related articles. */
    public static ApiServices getArticleApi() {
        return ApiServiceFactory.maglistsV1Service();
    }

    public static ApiServices getContentApi() {
        return ApiServiceFactory.magArticlesHostService();
    }

    /** Followed news keywords (webservices/following_keys.php) on the live news host. */
    public static ApiServices getFollowApi() {
        return ApiServiceFactory.cdnLiveService();
    }

    /** The user's saved articles, bookmarks and follows. */
    public static ApiServices getUserApi() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getService() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    /**
     * The community calls (posts, likes, follows, groups, users): no community host is named, so
     * they go to the usrmeta host, which CommunityUserPosts already reaches for them through
     * getService().
     */
    public static ApiServices getCommunityService() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getUserService() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getPostService() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getNotificationServices() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getTopUsersApi() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getGroupsApi() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getGroupServices() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }

    public static ApiServices getCountryService() {
        return ApiServiceFactory.userMetaServiceByFlag();
    }
}
