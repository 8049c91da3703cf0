/*
 * Defines an abstract client whose public methods check their arguments and then hand the call to
 * a matching protected abstract on* hook that a subclass implements. Each wrapper returns an
 * InvalidData result for a missing required argument without calling the hook. It catches any
 * Exception the hook throws and logs it at error level, and it replaces a null hook result with a
 * freshly constructed empty result object. Instances come from the static getInstance methods,
 * which cache one client per class name and client name in a lock-guarded map. getInstance builds
 * subclasses through their (Context, String) constructor by reflection and falls back to
 * DefaultLocalControlClient when that fails. register changes which class the single-class
 * getInstance overload builds.
 */
package com.htc.magnet.android.console;

import android.content.Context;

import com.htc.magnet.android.vita.core.json.JsonFactory;
import com.htc.magnet.android.vita.core.log.Logger;
import com.htc.magnet.android.vita.core.util.StringUtils;
import com.htc.magnet.android.vita.mod.android.app.ApplicationContextProxy;
import com.htc.magnet.android.vita.mod.android.json.AndroidJsonFactory;
import com.htc.magnet.android.vita.mod.android.log.AndroidLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses need a public constructor taking (Context, String), because doGetInstance looks the
 * constructor up with getConstructor, which finds only public constructors. A subclass without one
 * is silently replaced by DefaultLocalControlClient, and that fallback is what gets cached.
 */
public abstract class LocalControlClient {

    /**
     * Tag passed to every Logger.getInstance call in this class, so all of its log lines share the
     * simple class name.
     */
    private static final String TAG = LocalControlClient.class.getSimpleName();

    /**
     * Monitor for every read and write of sInstances; the HashMap itself has no synchronization,
     * so code touching the map must hold this lock.
     */
    private static final Object INSTANCES_LOCK = new Object();
    /**
     * Cache of created clients, keyed by the client class's full name, an underscore and the
     * client name. For example, class com.example.MyClient with name "main" gives the key
     * "com.example.MyClient_main". Entries are only ever added, never removed.
     */
    private static Map<String, LocalControlClient> sInstances = new HashMap<String, LocalControlClient>();

    /**
     * Class used by getInstance(Context, String); it starts as DefaultLocalControlClient and is
     * replaced by register.
     */
    private static Class<? extends LocalControlClient> sDefaultClass = DefaultLocalControlClient.class;

    /**
     * Name the instance was created under; together with the class name it forms the cache key,
     * and subclasses read it through getName.
     */
    private String mName;
    /**
     * Always the application context, never the context object passed in, because the constructor
     * unwraps it.
     */
    private Context mContext;

    static {
        // Runs once when the class is loaded, before any getInstance call, so the Logger used
        // throughout this class already has the Android implementation registered.
        Logger.register(AndroidLogger.class);
        JsonFactory.register(AndroidJsonFactory.class);
    }

    protected LocalControlClient(Context context, String name) {
        // Storing the application context keeps a statically cached client from holding on to a
        // shorter-lived context. The call dereferences context, and doGetInstance rejects a null
        // context before the reflective constructor runs.
        mContext = context.getApplicationContext();
        mName = name;
    }

    /**
     * Builds a filtered copy of the input: null entries and entries whose id is null or whitespace
     * are dropped. For example, [a(id "x"), null, b(id " ")] becomes [a]. A null input list
     * becomes an empty list, so the hook never receives null and never sees an unusable id. The
     * caller's list is not modified.
     */
    public LocalControl.ClientCheckContentV2ListResult checkContentV2List(
            List<LocalControl.RequiredCheckingContentInfo> requiredContentInfoList) {
        List<LocalControl.RequiredCheckingContentInfo> safeRequiredContentInfoList =
                new ArrayList<LocalControl.RequiredCheckingContentInfo>();
        if (requiredContentInfoList != null) {
            for (LocalControl.RequiredCheckingContentInfo requiredContentInfo : requiredContentInfoList) {
                if ((requiredContentInfo != null) && (!StringUtils.isNullOrWhiteSpace(requiredContentInfo.getId()))) {
                    safeRequiredContentInfoList.add(requiredContentInfo);
                }
            }
        }
        LocalControl.ClientCheckContentV2ListResult result = null;
        // Any Exception from the hook is logged and swallowed, leaving result null so the fallback
        // below applies; Errors are not caught and still propagate.
        try {
            result = onCheckContentV2List(safeRequiredContentInfoList);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        // Callers never get null back; a failed or null-returning hook yields a newly constructed
        // default result object.
        if (result == null) {
            return new LocalControl.ClientCheckContentV2ListResult();
        }
        return result;
    }

    /**
     * A null or whitespace curationId returns a result with InvalidData status and never reaches
     * the hook; the other arguments, including country and locale, pass through unchecked.
     */
    public LocalControl.ClientCheckProductV1ListResult checkProductV1ListByCuration(LocalControl.ClientType clientType,
            LocalControl.HeadMountedDisplayType headMountedDisplayType, String country, String locale, String curationId) {
        if (StringUtils.isNullOrWhiteSpace(curationId)) {
            return new LocalControl.ClientCheckProductV1ListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientCheckProductV1ListResult result = null;
        try {
            result = onCheckProductV1ListByCuration(clientType, headMountedDisplayType, country, locale, curationId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientCheckProductV1ListResult();
        }
        return result;
    }

    /**
     * Only genreId is validated; the enum arguments, country and locale may be null and are passed
     * to the hook as given.
     */
    public LocalControl.ClientCheckProductV1ListResult checkProductV1ListByGenre(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country,
            String locale, String genreId) {
        if (StringUtils.isNullOrWhiteSpace(genreId)) {
            return new LocalControl.ClientCheckProductV1ListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientCheckProductV1ListResult result = null;
        try {
            result = onCheckProductV1ListByGenre(clientType, categoryType, platformType, country, locale, genreId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientCheckProductV1ListResult();
        }
        return result;
    }

    /**
     * Shared worker for both getInstance overloads. It throws IllegalArgumentException for a null
     * class, a null context or a blank name, and the public callers catch that and return an
     * uncached DefaultLocalControlClient instead.
     */
    private static <T extends LocalControlClient> LocalControlClient doGetInstance(Class<T> clientClass, Context context, String name) throws IllegalArgumentException {
        if ((clientClass == null) || (context == null) || (StringUtils.isNullOrWhiteSpace(name))) {
            throw new IllegalArgumentException(
                    String.format("Invalid argument to get %s instance", LocalControlClient.class.getName()));
        }
        // Because the class name is part of the key, the same name under two different client
        // classes gives two separate cached instances.
        String key = clientClass.getName() + "_" + name;
        LocalControlClient client = null;
        // The cache lookup happens under the lock, but construction below runs outside it, so two
        // threads may both construct a client for the same key. The second locked block lets only
        // one of them be stored, and both threads return that one.
        synchronized (INSTANCES_LOCK) {
            if (sInstances.containsKey(key)) {
                client = sInstances.get(key);
            }
        }
        if (client == null) {
            Logger.getInstance(TAG).info("Initializing " + key + "...");
            try {
                // Requires a public (Context, String) constructor; a missing constructor, an
                // abstract class or any exception inside the constructor ends in the catch below.
                // newInstance wraps a constructor's own exception in InvocationTargetException,
                // which is also an Exception and is caught.
                Constructor<T> constructor = clientClass.getConstructor(new Class<?>[] { Context.class, String.class });
                client = (LocalControlClient) constructor.newInstance(new Object[] { context, name });
            } catch (Exception e) {
                // Failure is logged only at info level and leaves client null, which triggers the
                // default-class fallback that follows.
                Logger.getInstance(TAG).info(String.format("Can not initialize client instance with class %s: %s",
                        clientClass.getName(), e));
            }
        }
        // Fall back to the default implementation when the requested class can not be created
        if (client == null) {
            Logger.getInstance(TAG).info(String.format("Initializing %s...", DefaultLocalControlClient.class.getName()));
            client = new DefaultLocalControlClient(context, name);
        }
        // Inserts only when the key is absent, so an entry already stored under this key is kept
        // and returned.
        // A fallback DefaultLocalControlClient is stored under the requested class's key. Later
        // calls with the same class and name therefore reuse it and do not retry construction.
        synchronized (INSTANCES_LOCK) {
            if (!sInstances.containsKey(key)) {
                sInstances.put(key, client);
            }
            // Returns the stored entry rather than the local client, so a thread that lost a
            // construction race gets the instance another thread stored first.
            return sInstances.get(key);
        }
    }

    /**
     * Convenience overload: asks for no specific version (null) and uses the Viveport content
     * source.
     */
    public LocalControl.ClientGetContentV1ContentDetailsResult getContentV1ContentDetails(String contentId,
            String userId) {
        return getContentV1ContentDetails(contentId, null, userId, LocalControl.ContentSourceType.Viveport);
    }

    public LocalControl.ClientGetContentV1ContentDetailsResult getContentV1ContentDetails(String contentId,
            String requestedVersion, String userId, LocalControl.ContentSourceType contentSourceType) {
        // Only contentId is required; requestedVersion and userId may be null and reach the hook
        // as given.
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetContentV1ContentDetailsResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetContentV1ContentDetailsResult result = null;
        try {
            result = onGetContentV1ContentDetails(contentId, requestedVersion, userId, contentSourceType);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV1ContentDetailsResult();
        }
        return result;
    }

    /**
     * Same defaults as the shorter getContentV1ContentDetails overload: a null requestedVersion
     * and the Viveport source.
     */
    public LocalControl.ClientGetContentV1ContentDetailsExtraResult getContentV1ContentDetailsExtra(String contentId,
            String userId) {
        return getContentV1ContentDetailsExtra(contentId, null, userId, LocalControl.ContentSourceType.Viveport);
    }

    public LocalControl.ClientGetContentV1ContentDetailsExtraResult getContentV1ContentDetailsExtra(String contentId,
            String requestedVersion, String userId, LocalControl.ContentSourceType contentSourceType) {
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetContentV1ContentDetailsExtraResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetContentV1ContentDetailsExtraResult result = null;
        try {
            result = onGetContentV1ContentDetailsExtra(contentId, requestedVersion, userId, contentSourceType);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV1ContentDetailsExtraResult();
        }
        return result;
    }

    /**
     * No shorter overload exists here; requestedVersion and userId are passed through unchecked,
     * and only contentId is validated.
     */
    public LocalControl.ClientGetContentV1ContentInstallStatusResult getContentV1ContentInstallStatus(String contentId,
            String requestedVersion, String userId) {
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetContentV1ContentInstallStatusResult()
                    .setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetContentV1ContentInstallStatusResult result = null;
        try {
            result = onGetContentV1ContentInstallStatus(contentId, requestedVersion, userId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV1ContentInstallStatusResult();
        }
        return result;
    }

    /**
     * Convenience overload with a null storeName and the Viveport content source.
     */
    public LocalControl.ClientGetContentV1ContentOwnershipResult getContentV1ContentOwnership(String contentId,
            String userId) {
        return getContentV1ContentOwnership(contentId, userId, null, LocalControl.ContentSourceType.Viveport);
    }

    public LocalControl.ClientGetContentV1ContentOwnershipResult getContentV1ContentOwnership(String contentId,
            String userId, String storeName, LocalControl.ContentSourceType contentSourceType) {
        // Ownership needs both ids; a blank contentId or a blank userId returns InvalidData
        // without calling the hook.
        if ((StringUtils.isNullOrWhiteSpace(contentId)) || (StringUtils.isNullOrWhiteSpace(userId))) {
            return new LocalControl.ClientGetContentV1ContentOwnershipResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetContentV1ContentOwnershipResult result = null;
        try {
            result = onGetContentV1ContentOwnership(contentId, userId, storeName, contentSourceType);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV1ContentOwnershipResult();
        }
        return result;
    }

    /**
     * Launch status is queried by content id alone, so no user is involved at this level.
     */
    public LocalControl.ClientGetContentV1LaunchStatusResult getContentV1LaunchStatus(String contentId) {
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetContentV1LaunchStatusResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetContentV1LaunchStatusResult result = null;
        try {
            result = onGetContentV1LaunchStatus(contentId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV1LaunchStatusResult();
        }
        return result;
    }

    /**
     * Mirrors getContentV1ContentInstallStatus but calls the V2 hook and returns the V2 result
     * type.
     */
    public LocalControl.ClientGetContentV2ContentInstallStatusResult getContentV2ContentInstallStatus(String contentId,
            String requestedVersion, String userId) {
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetContentV2ContentInstallStatusResult()
                    .setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetContentV2ContentInstallStatusResult result = null;
        try {
            result = onGetContentV2ContentInstallStatus(contentId, requestedVersion, userId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV2ContentInstallStatusResult();
        }
        return result;
    }

    /**
     * Takes no arguments, so there is nothing to validate and the hook is always called.
     */
    public LocalControl.ClientGetContentV2ListResult getContentV2List() {
        LocalControl.ClientGetContentV2ListResult result = null;
        try {
            result = onGetContentV2List();
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetContentV2ListResult();
        }
        return result;
    }

    /**
     * Accessor for subclasses; it returns the application context captured in the constructor.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Wraps the host locale hook with the same catch-and-default handling used by every other
     * wrapper.
     */
    public LocalControl.ClientGetHostV1LocaleResult getHostV1Locale() {
        LocalControl.ClientGetHostV1LocaleResult result = null;
        try {
            result = onGetHostV1Locale();
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetHostV1LocaleResult();
        }
        return result;
    }

    public LocalControl.ClientGetHostV1VersionResult getHostV1Version() {
        LocalControl.ClientGetHostV1VersionResult result = null;
        try {
            result = onGetHostV1Version();
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetHostV1VersionResult();
        }
        return result;
    }

    /**
     * A null context is replaced with the application context from ApplicationContextProxy. The
     * class comes from sDefaultClass at call time, so register must run before the first call for
     * its class to be used. If doGetInstance throws, for example for a blank name, the error is
     * logged as fatal and a new DefaultLocalControlClient is returned. That client is not cached,
     * so each such call creates another one.
     */
    public static LocalControlClient getInstance(Context context, String name) {
        if (context == null) {
            context = ApplicationContextProxy.getInstance().getApplicationContext();
        }
        LocalControlClient client;
        try {
            client = doGetInstance(sDefaultClass, context, name);
        } catch (Exception e) {
            Logger.getInstance(TAG).fatal(String.format("Instance initialization error %s", e));
            Logger.getInstance(TAG).info(String.format("Initializing %s...", DefaultLocalControlClient.class.getName()));
            client = new DefaultLocalControlClient(context, name);
        }
        return client;
    }

    /**
     * Same flow as the other overload, but the caller chooses the class. A null clientClass makes
     * doGetInstance throw, which ends in an uncached DefaultLocalControlClient.
     */
    public static <T extends LocalControlClient> LocalControlClient getInstance(Class<T> clientClass, Context context, String name) {
        if (context == null) {
            context = ApplicationContextProxy.getInstance().getApplicationContext();
        }
        LocalControlClient client;
        try {
            client = doGetInstance(clientClass, context, name);
        } catch (Exception e) {
            Logger.getInstance(TAG).fatal(String.format("Instance initialization error: %s", e));
            Logger.getInstance(TAG).info(String.format("Initializing %s...", DefaultLocalControlClient.class.getName()));
            client = new DefaultLocalControlClient(context, name);
        }
        return client;
    }

    /**
     * Returns the name supplied at creation, the same value used in the cache key.
     */
    protected String getName() {
        return mName;
    }

    /**
     * No argument is required here; all four are forwarded to the hook unchecked.
     */
    public LocalControl.ClientGetProductV1CurationMapResult getProductV1CurationMap(LocalControl.ClientType clientType,
            LocalControl.HeadMountedDisplayType headMountedDisplayType, String country, String locale) {
        LocalControl.ClientGetProductV1CurationMapResult result = null;
        try {
            result = onGetProductV1CurationMap(clientType, headMountedDisplayType, country, locale);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1CurationMapResult();
        }
        return result;
    }

    public LocalControl.ClientGetProductV1DetailsResult getProductV1DetailsByContent(String contentId,
            LocalControl.ProductPlatformType productPlatformType, String country, String locale) {
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetProductV1DetailsResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1DetailsResult result = null;
        try {
            result = onGetProductV1DetailsByContent(contentId, productPlatformType, country, locale);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1DetailsResult();
        }
        return result;
    }

    public LocalControl.ClientGetProductV1DetailsListResult getProductV1DetailsListByContent(
            List<String> contentIdList, LocalControl.ProductPlatformType productPlatformType, String country, String locale) {
        // Only a null or empty list is rejected; unlike checkContentV2List, null or blank elements
        // inside the list are passed to the hook unfiltered.
        if ((contentIdList == null) || (contentIdList.isEmpty())) {
            return new LocalControl.ClientGetProductV1DetailsListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1DetailsListResult result = null;
        try {
            result = onGetProductV1DetailsListByContent(contentIdList, productPlatformType, country, locale);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1DetailsListResult();
        }
        return result;
    }

    /**
     * Like getProductV1CurationMap, no argument is required, so every call reaches the hook.
     */
    public LocalControl.ClientGetProductV1GenreMapResult getProductV1GenreMap(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country,
            String locale) {
        LocalControl.ClientGetProductV1GenreMapResult result = null;
        try {
            result = onGetProductV1GenreMap(clientType, categoryType, platformType, country, locale);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1GenreMapResult();
        }
        return result;
    }

    public LocalControl.ClientGetProductV1ListResult getProductV1ListByContent(LocalControl.ClientType clientType,
            List<String> contentIdList, String country, String locale) {
        // The same list check as getProductV1DetailsListByContent: an empty list gives
        // InvalidData, while blank elements are not filtered.
        if ((contentIdList == null) || (contentIdList.isEmpty())) {
            return new LocalControl.ClientGetProductV1ListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1ListResult result = null;
        try {
            result = onGetProductV1ListByContent(clientType, contentIdList, country, locale);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1ListResult();
        }
        return result;
    }

    /**
     * Same curationId check as checkProductV1ListByCuration, but it calls the list hook and
     * returns the list result type.
     */
    public LocalControl.ClientGetProductV1ListResult getProductV1ListByCuration(
            LocalControl.ClientType clientType, LocalControl.HeadMountedDisplayType headMountedDisplayType, String country, String locale, String curationId) {
        if (StringUtils.isNullOrWhiteSpace(curationId)) {
            return new LocalControl.ClientGetProductV1ListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1ListResult result = null;
        try {
            result = onGetProductV1ListByCuration(clientType, headMountedDisplayType, country, locale, curationId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1ListResult();
        }
        return result;
    }

    /**
     * A blank genreId returns InvalidData without reaching the hook; the remaining arguments are
     * passed through as given.
     */
    public LocalControl.ClientGetProductV1ListResult getProductV1ListByGenre(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country, String locale, String genreId) {
        if (StringUtils.isNullOrWhiteSpace(genreId)) {
            return new LocalControl.ClientGetProductV1ListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1ListResult result = null;
        try {
            result = onGetProductV1ListByGenre(clientType, categoryType, platformType, country, locale, genreId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1ListResult();
        }
        return result;
    }

    public LocalControl.ClientGetProductV1ListResult getProductV1ListByKeyword(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country,
            String locale, String keyword) {
        // A blank keyword is rejected, so searches for an empty or all-space term never reach the
        // hook.
        if (StringUtils.isNullOrWhiteSpace(keyword)) {
            return new LocalControl.ClientGetProductV1ListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1ListResult result = null;
        try {
            result = onGetProductV1ListByKeyword(clientType, categoryType, platformType, country, locale, keyword);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1ListResult();
        }
        return result;
    }

    /**
     * offset and limit are strings forwarded without parsing or range checks; only contentId is
     * validated.
     */
    public LocalControl.ClientGetProductV1ReviewListResult getProductV1ReviewListByContent(String contentId,
            String offset, String limit) {
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientGetProductV1ReviewListResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetProductV1ReviewListResult result = null;
        try {
            result = onGetProductV1ReviewListByContent(contentId, offset, limit);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetProductV1ReviewListResult();
        }
        return result;
    }

    public LocalControl.ClientGetUserV1ListResult getUserV1List() {
        // Unlike most wrappers, result starts as an empty object rather than null. If the hook
        // throws, that pre-built object is returned, which matches the outcome of the null
        // fallback used elsewhere.
        LocalControl.ClientGetUserV1ListResult result = new LocalControl.ClientGetUserV1ListResult();
        try {
            result = onGetUserV1List();
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetUserV1ListResult();
        }
        return result;
    }

    public LocalControl.ClientGetUserV1UserInternalDetailsResult getUserV1UserInternalDetails(String userId) {
        // The user id is required; a blank id yields InvalidData without calling the hook.
        if (StringUtils.isNullOrWhiteSpace(userId)) {
            return new LocalControl.ClientGetUserV1UserInternalDetailsResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetUserV1UserInternalDetailsResult result = null;
        try {
            result = onGetUserV1UserInternalDetails(userId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetUserV1UserInternalDetailsResult();
        }
        return result;
    }

    public LocalControl.ClientGetUserV1UserInternalIdResult getUserV1UserInternalId(String userId) {
        if (StringUtils.isNullOrWhiteSpace(userId)) {
            return new LocalControl.ClientGetUserV1UserInternalIdResult().setStatus(ClientGenericStatus.InvalidData);
        }
        // Pre-built like getUserV1List: when the hook throws, this empty object is the value
        // returned.
        LocalControl.ClientGetUserV1UserInternalIdResult result = new LocalControl.ClientGetUserV1UserInternalIdResult();
        try {
            result = onGetUserV1UserInternalId(userId);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetUserV1UserInternalIdResult();
        }
        return result;
    }

    /**
     * Delegates with null scopes, which in turn delegates with a null audience; all three
     * overloads end in the same validated call.
     */
    public LocalControl.ClientGetUserV2UserAccessTokenResult getUserV2UserAccessToken(String userId) {
        return getUserV2UserAccessToken(userId, null);
    }

    public LocalControl.ClientGetUserV2UserAccessTokenResult getUserV2UserAccessToken(String userId, List<String> scopes) {
        return getUserV2UserAccessToken(userId, scopes, null);
    }

    public LocalControl.ClientGetUserV2UserAccessTokenResult getUserV2UserAccessToken(String userId, List<String> scopes, String audience) {
        // Only userId is checked; null scopes and a null audience are legal and reach the hook as
        // null.
        if (StringUtils.isNullOrWhiteSpace(userId)) {
            return new LocalControl.ClientGetUserV2UserAccessTokenResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientGetUserV2UserAccessTokenResult result = new LocalControl.ClientGetUserV2UserAccessTokenResult();
        try {
            result = onGetUserV2UserAccessToken(userId, scopes, audience);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientGetUserV2UserAccessTokenResult();
        }
        return result;
    }

    /**
     * Reports false when the hook throws, so a failing readiness check looks the same as "not
     * ready".
     */
    public boolean isReady() {
        boolean isReady = false;
        try {
            isReady = onIsReady();
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        return isReady;
    }

    /**
     * Convenience overload with a null storeName and the Viveport source; it chains on to the
     * custom-argument overload with the mode Disabled.
     */
    public LocalControl.ClientLaunchContentV2Result launchContentV2(String contentId, String userId) {
        return launchContentV2(contentId, userId, null, LocalControl.ContentSourceType.Viveport);
    }

    public LocalControl.ClientLaunchContentV2Result launchContentV2(String contentId, String userId, String storeName,
            LocalControl.ContentSourceType contentSourceType) {
        // Passing Disabled with a null argument means callers of the shorter overloads never
        // supply a custom launch argument.
        return launchContentV2(contentId, userId, storeName, contentSourceType, LocalControl.ContentCustomLaunchArgumentMode.Disabled,
                null);
    }

    public LocalControl.ClientLaunchContentV2Result launchContentV2(String contentId, String userId, String storeName,
            LocalControl.ContentSourceType contentSourceType, LocalControl.ContentCustomLaunchArgumentMode customLaunchArgumentMode,
            String customLaunchArgument) {
        // Launching needs both a content id and a user id; either blank returns InvalidData before
        // the hook runs.
        if ((StringUtils.isNullOrWhiteSpace(contentId)) || (StringUtils.isNullOrWhiteSpace(userId))) {
            return new LocalControl.ClientLaunchContentV2Result().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientLaunchContentV2Result result = null;
        try {
            result = onLaunchContentV2(contentId, userId, storeName, contentSourceType, customLaunchArgumentMode, customLaunchArgument);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientLaunchContentV2Result();
        }
        return result;
    }

    /**
     * Changes only the class used by later getInstance(Context, String) calls. Clients already
     * cached stay keyed under their old class name and are still returned for that class.
     */
    public static <T extends LocalControlClient> void register(Class<T> clientClass) {
        // Registering the class that is already the default returns early and logs nothing.
        if (clientClass == sDefaultClass) {
            return;
        }
        sDefaultClass = clientClass;
        Logger.getInstance(TAG)
                .info("Register default " + LocalControlClient.class.getName() + " type to " + sDefaultClass.getName());
    }

    public LocalControl.ClientSetContentV1ContentInstallActionResult setContentV1ContentInstallAction(String contentId,
            String userId, LocalControl.ContentInstallActionType contentInstallActionType) {
        // Only contentId is validated; userId and the action type may be null when they reach the
        // hook.
        if (StringUtils.isNullOrWhiteSpace(contentId)) {
            return new LocalControl.ClientSetContentV1ContentInstallActionResult().setStatus(ClientGenericStatus.InvalidData);
        }
        LocalControl.ClientSetContentV1ContentInstallActionResult result = null;
        try {
            result = onSetContentV1ContentInstallAction(contentId, userId, contentInstallActionType);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        if (result == null) {
            return new LocalControl.ClientSetContentV1ContentInstallActionResult();
        }
        return result;
    }

    /**
     * A null identity returns this without calling the hook. Otherwise the hook's return value is
     * passed back as is, so it may be a different client instance. If the hook throws, this is
     * returned.
     */
    public LocalControlClient setIdentity(LocalControl.ClientIdentityInfo identityInfo) {
        if (identityInfo == null) {
            return this;
        }
        LocalControlClient client = this;
        try {
            client = onSetIdentity(identityInfo);
        } catch (Exception e) {
            Logger.getInstance(TAG).error(e.toString());
        }
        return client;
    }

    /**
     * Each hook receives arguments that its public wrapper has already validated. A hook may throw
     * any Exception or return null; the wrapper turns either case into a logged error and a
     * default result.
     */
    protected abstract LocalControl.ClientCheckContentV2ListResult onCheckContentV2List(
            List<LocalControl.RequiredCheckingContentInfo> requiredContentInfoList) throws Exception;

    protected abstract LocalControl.ClientCheckProductV1ListResult onCheckProductV1ListByCuration(
            LocalControl.ClientType clientType, LocalControl.HeadMountedDisplayType headMountedDisplayType, String country, String locale, String curationId) throws Exception;

    protected abstract LocalControl.ClientCheckProductV1ListResult onCheckProductV1ListByGenre(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType,
            String country, String locale, String genreId) throws Exception;

    protected abstract LocalControl.ClientGetContentV1ContentDetailsResult onGetContentV1ContentDetails(String contentId,
            String requestedVersion, String userId, LocalControl.ContentSourceType contentSourceType) throws Exception;

    protected abstract LocalControl.ClientGetContentV1ContentDetailsExtraResult onGetContentV1ContentDetailsExtra(String contentId,
            String requestedVersion, String userId, LocalControl.ContentSourceType contentSourceType) throws Exception;

    protected abstract LocalControl.ClientGetContentV1ContentInstallStatusResult onGetContentV1ContentInstallStatus(
            String contentId, String requestedVersion, String userId) throws Exception;

    protected abstract LocalControl.ClientGetContentV1ContentOwnershipResult onGetContentV1ContentOwnership(
            String contentId, String userId, String storeName, LocalControl.ContentSourceType contentSourceType) throws Exception;

    protected abstract LocalControl.ClientGetContentV1LaunchStatusResult onGetContentV1LaunchStatus(String contentId) throws Exception;

    protected abstract LocalControl.ClientGetContentV2ContentInstallStatusResult onGetContentV2ContentInstallStatus(
            String contentId, String requestedVersion, String userId) throws Exception;

    protected abstract LocalControl.ClientGetContentV2ListResult onGetContentV2List() throws Exception;

    protected abstract LocalControl.ClientGetHostV1LocaleResult onGetHostV1Locale() throws Exception;

    protected abstract LocalControl.ClientGetHostV1VersionResult onGetHostV1Version() throws Exception;

    protected abstract LocalControl.ClientGetProductV1CurationMapResult onGetProductV1CurationMap(
            LocalControl.ClientType clientType, LocalControl.HeadMountedDisplayType headMountedDisplayType, String country, String locale) throws Exception;

    protected abstract LocalControl.ClientGetProductV1DetailsResult onGetProductV1DetailsByContent(String contentId,
            LocalControl.ProductPlatformType productPlatformType, String country, String locale) throws Exception;

    protected abstract LocalControl.ClientGetProductV1DetailsListResult onGetProductV1DetailsListByContent(
            List<String> contentId, LocalControl.ProductPlatformType productPlatformType, String country, String locale) throws Exception;

    protected abstract LocalControl.ClientGetProductV1GenreMapResult onGetProductV1GenreMap(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country,
            String locale) throws Exception;

    protected abstract LocalControl.ClientGetProductV1ListResult onGetProductV1ListByContent(LocalControl.ClientType clientType,
            List<String> contentId, String country, String locale) throws Exception;

    protected abstract LocalControl.ClientGetProductV1ListResult onGetProductV1ListByCuration(
            LocalControl.ClientType clientType, LocalControl.HeadMountedDisplayType headMountedDisplayType, String country, String locale, String curationId) throws Exception;

    protected abstract LocalControl.ClientGetProductV1ListResult onGetProductV1ListByGenre(LocalControl.ClientType clientType,
            LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country,
            String locale, String genreId) throws Exception;

    protected abstract LocalControl.ClientGetProductV1ListResult onGetProductV1ListByKeyword(
            LocalControl.ClientType clientType, LocalControl.ProductCategoryType categoryType, LocalControl.ProductPlatformType platformType, String country, String locale, String keyword) throws Exception;

    protected abstract LocalControl.ClientGetProductV1ReviewListResult onGetProductV1ReviewListByContent(String contentId,
            String offset, String limit) throws Exception;

    protected abstract String onGetUserAgent() throws Exception;

    protected abstract LocalControl.ClientGetUserV1ListResult onGetUserV1List() throws Exception;

    protected abstract LocalControl.ClientGetUserV1UserInternalDetailsResult onGetUserV1UserInternalDetails(String userId)
            throws Exception;

    protected abstract LocalControl.ClientGetUserV1UserInternalIdResult onGetUserV1UserInternalId(String userId) throws Exception;

    protected abstract LocalControl.ClientGetUserV2UserAccessTokenResult onGetUserV2UserAccessToken(String userId, List<String> scopes, String audience)
            throws Exception;

    /**
     * Throwing from this hook makes isReady report false rather than propagating.
     */
    protected abstract boolean onIsReady() throws Exception;

    protected abstract LocalControl.ClientLaunchContentV2Result onLaunchContentV2(String contentId, String userId, String storeName,
            LocalControl.ContentSourceType contentSourceType, LocalControl.ContentCustomLaunchArgumentMode customLaunchArgumentMode, String customLaunchArgument)
            throws Exception;

    protected abstract LocalControl.ClientSetContentV1ContentInstallActionResult onSetContentV1ContentInstallAction(String contentId,
            String userId, LocalControl.ContentInstallActionType contentInstallActionType) throws Exception;

    /**
     * The returned client becomes the return value of setIdentity, so an implementation can return
     * this or another configured instance.
     */
    protected abstract LocalControlClient onSetIdentity(LocalControl.ClientIdentityInfo identityInfo) throws Exception;
}
