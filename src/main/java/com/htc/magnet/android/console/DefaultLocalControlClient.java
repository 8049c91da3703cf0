/*
 * Talks to a single local provider service over an Android bound-service channel and turns its
 * JSON replies into typed result objects for the LocalControlClient hooks. Each onXxx override
 * builds a header map holding the client ID and user agent, describes a REST-style call (verb,
 * resource path with query string, optional JSON body) as a MessageRequest, and hands it to
 * sendMessageRequest. That method first runs checkConnectionStatus, which finds the provider by a
 * hashed intent action, binds, and waits up to two seconds for the connection callback. It then
 * runs the call on TaskRunner with a twenty-second limit and unbinds in a finally block, so each
 * request binds afresh. Paged list hooks loop over per-page helpers, and static parse helpers map
 * JSON subtrees, returning null when required IDs are missing.
 */
package com.htc.magnet.android.console;

import static com.htc.magnet.android.console.DefaultLocalControl.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.htc.magnet.android.console.LocalControl.*;
import com.htc.magnet.android.console.MessageRequest.MessageRequestVerb;
import com.htc.magnet.android.utility.Utility;
import com.htc.magnet.android.vita.core.internal.TaskRunner;
import com.htc.magnet.android.vita.core.json.JsonArray;
import com.htc.magnet.android.vita.core.json.JsonFactory;
import com.htc.magnet.android.vita.core.json.JsonObject;
import com.htc.magnet.android.vita.core.log.Logger;
import com.htc.magnet.android.vita.core.util.Convert;
import com.htc.magnet.android.vita.core.util.EnumUtils;
import com.htc.magnet.android.vita.core.util.StringUtils;
import com.htc.viveport.platform.android.IChannel;

import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DefaultLocalControlClient extends LocalControlClient {
	
	/**
	 * Log tag shared by every Logger call here, including those in the nested callables and the
	 * static parse helpers.
	 */
	private static String TAG = DefaultLocalControlClient.class.getSimpleName();
	
	/**
	 * Seconds checkConnectionStatus waits on the ServiceConnectionCallable future for bindService
	 * plus the onServiceConnected callback; after that the wait is abandoned and the outcome is
	 * read from mIsConnected.
	 */
	private static final int IPC_CONNECTION_TIMEOUT_IN_SEC = 2;
	/**
	 * Seconds sendMessageRequest waits for one Request round trip over the channel; if that time
	 * runs out, the call reports InvalidResponse.
	 */
	private static final int IPC_HANDLE_TIMEOUT_IN_SEC = 20;
	
	/**
	 * Bridges Android's bind callbacks into the owning client: it stores the binder as an IChannel
	 * and flips mIsConnected, always under mServiceConnectionLock, so a thread blocked in
	 * ServiceConnectionCallable sees both fields set once it is woken.
	 */
	private static class DefaultServiceConnection implements ServiceConnection {
		DefaultLocalControlClient mClient = null;

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The lock must be held for notify to be legal, and holding it also orders the two
			// field writes before the waiting thread can resume and return.
			synchronized (mClient.mServiceConnectionLock) {
				mClient.mChannel = IChannel.Stub.asInterface(service);
				mClient.mIsConnected = true;
				// Wakes one thread blocked in mServiceConnectionLock.wait(), normally the
				// ServiceConnectionCallable submitted by checkConnectionStatus for this bind.
				mClient.mServiceConnectionLock.notify();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the provider process goes away; clearing the channel and flag makes the
			// next checkConnectionStatus bind again instead of using a dead binder.
			synchronized (mClient.mServiceConnectionLock) {
				mClient.mChannel = null;
				mClient.mIsConnected = false;
			}
		}
		
		private DefaultServiceConnection(DefaultLocalControlClient client) {
			mClient = client;
		}
	}
	
	/**
	 * Runs on TaskRunner so the calling thread can bound the whole bind-and-wait with Future.get;
	 * it starts the bind and then parks on the lock until onServiceConnected (or the timeout
	 * handler in checkConnectionStatus) wakes it.
	 */
	private static class ServiceConnectionCallable implements Callable<Boolean> {
		
		private DefaultLocalControlClient mClient = null;
		private String mPackageName = null;
		private String mServiceName = null;
		
		private ServiceConnectionCallable(DefaultLocalControlClient client, String packageName, String serviceName) {
			mClient = client;
			mPackageName = packageName;
			mServiceName = serviceName;
		}

		@Override
		public Boolean call() throws Exception {
			// A blank package or service name ends the attempt before any bind;
			// checkConnectionStatus treats the false result as ConnectionTimeout.
			if (StringUtils.isNullOrWhiteSpace(mPackageName) ||
				StringUtils.isNullOrWhiteSpace(mServiceName)) {
				return false;
			}
			
			// bindService returning false means no callback will arrive, so the method returns
			// false at once instead of waiting forever on the lock.
			boolean stat = mClient.bindProvider(mPackageName, mServiceName);
			if (stat) {
				// This wait has no timeout of its own; it ends on the notify from
				// onServiceConnected or the notifyAll issued when the caller's Future.get gives
				// up, which is why checkConnectionStatus re-reads mIsConnected afterwards.
				synchronized (mClient.mServiceConnectionLock) {
					mClient.mServiceConnectionLock.wait();
				}
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * One synchronous IPC exchange: the MessageRequest is serialized with toString, sent through
	 * IChannel.request, and the reply is parsed and paired with a ClientGenericStatus. A parsed
	 * body is present for Ok and for any non-200 code; it is null only when the reply is blank or
	 * not a JSON object.
	 */
	private static class Request implements Callable<Entry<ClientGenericStatus, JsonObject>> {
		
		/**
		 * HTTP status 426, Upgrade Required, as carried in the provider's status-code field.
		 */
		private static final int HTTPS_UPGRADE_REQUIRED = 426;
		
		DefaultLocalControlClient mClient = null;
		MessageRequest mMessageRequest = null;
		
		private Request(DefaultLocalControlClient client, MessageRequest request) {
			mClient = client;
			mMessageRequest = request;
		}

		@Override
		public Entry<ClientGenericStatus, JsonObject> call() throws Exception {
			// mChannel is read without the lock; checkConnectionStatus has just seen it set, but a
			// disconnect in between leaves it null, the call throws, and sendMessageRequest turns
			// the ExecutionException into InvalidResponse.
			String responseString = mClient.mChannel.request(mMessageRequest.toString());
			// A blank reply means the provider returned nothing usable over the channel, reported
			// as NotAvailable rather than InvalidResponse.
			if (StringUtils.isNullOrWhiteSpace(responseString)) {
				// The messaging channel is not working.
				Logger.getInstance(TAG).error("Response is null or white space");
				return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.NotAvailable, null);
			}
			
			JsonObject response = JsonFactory.getInstance().getJsonObject(responseString);
			if (response == null) {
				return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.InvalidResponse, null);
			}
			
			// The HTTP-like status code travels inside the JSON body itself, not as a separate
			// channel value.
			int statusCode = response.parseInt(KeyMessageRequestStatusCode);
			
			if (statusCode != 200) {
				// Non-200 replies keep their parsed body so callers can read error details; for
				// example a 400 reply becomes (InvalidData, body), which
				// onGetUserV2UserAccessToken inspects for its internal status.
				return new SimpleEntry<ClientGenericStatus, JsonObject>(convertFrom(statusCode, responseString), response);
			}
			else {
				return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.Ok, response);
			}
		}
		
		/**
		 * Maps provider status codes: 204 to DataNotReady, 400 to InvalidData, 403 to
		 * InsufficientPermission, 404 to NotAvailable, 426 to UpgradeRequired. Any other code, for
		 * example 500, is logged with the whole reply text and becomes InvalidResponse.
		 */
		private ClientGenericStatus convertFrom(int statusCode, String debugMessage) {
			switch (statusCode) {
			case 204:
				return ClientGenericStatus.DataNotReady;
			case 400:
				return ClientGenericStatus.InvalidData;
			case 403:
				return ClientGenericStatus.InsufficientPermission;
			case 404:
				return ClientGenericStatus.NotAvailable;
			case HTTPS_UPGRADE_REQUIRED:
				return ClientGenericStatus.UpgradeRequired;
			default:
				Logger.getInstance(TAG).error("Unexpected status code. Response: " + debugMessage);
				return ClientGenericStatus.InvalidResponse;
			}
		}
	}
	
	/**
	 * True from onServiceConnected until onServiceDisconnected or onUnbindService clears it;
	 * written under mServiceConnectionLock but read without it in checkConnectionStatus.
	 */
	private boolean mIsConnected = false;
	/**
	 * Monitor guarding mChannel and mIsConnected and serving as the wait/notify point between the
	 * bind callback and ServiceConnectionCallable.
	 */
	private final Object mServiceConnectionLock = new Object();
	/**
	 * Connection object from the most recent bindProvider call; unbindService must receive this
	 * same instance to release that binding.
	 */
	private DefaultServiceConnection mDefaultServiceConnection = null;
	/**
	 * Binder proxy used by Request to send messages; null whenever no connection is established.
	 */
	private IChannel mChannel = null;

	/**
	 * Starts as an empty identity and is replaced only by onSetIdentity; its client ID is put into
	 * the header of every request built here.
	 */
	private LocalControl.ClientIdentityInfo mClientIdentity = new LocalControl.ClientIdentityInfo();
	
	protected DefaultLocalControlClient(Context context, String name) {
		super(context, name);
	}
	
	/**
	 * Creates a new DefaultServiceConnection on each call and overwrites the field, so
	 * onUnbindService always releases the latest binding. BIND_AUTO_CREATE lets Android start the
	 * provider service if it is not running; the return value is bindService's own success flag.
	 */
	private boolean bindProvider(String packageName, String serviceName) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, serviceName));
		mDefaultServiceConnection = new DefaultServiceConnection(this);
		return getContext().bindService(intent, mDefaultServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Runs its checks in a fixed order: calling thread, provider lookup, a bind if not yet
	 * connected, then a final read of mIsConnected. Only the last step can return Ok, so every
	 * path that fails earlier skips binding.
	 */
	private LocalControl.ConnectionStatus checkConnectionStatus() throws Exception {
		// The method blocks on Future.get, and Android delivers ServiceConnection callbacks on the
		// main thread, so waiting here on the main looper would block the very callback being
		// waited for.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return LocalControl.ConnectionStatus.InvalidCallingThread;
		}
		
		// The provider is looked up on every call, even when already connected, so a second
		// installed provider is reported as ProviderNotMatched on the next request.
		ClientFindProviderResult providerResult = findProvider();
		if (providerResult.getProviderStatus() == FindProviderStatus.NotFound) {
			Logger.getInstance(TAG).warn("Provider not found, please install it.");
			return LocalControl.ConnectionStatus.ProviderNotMatched;
		}
		else if (providerResult.getProviderStatus() == FindProviderStatus.Duplicated) {
			Logger.getInstance(TAG).warn("Provider duplicated.");
			return LocalControl.ConnectionStatus.ProviderNotMatched;
		}
		else if (providerResult.getProviderStatus() != FindProviderStatus.Ok) {
			return LocalControl.ConnectionStatus.Unknown;
		}
		
		// sendMessageRequest unbinds in its finally block, which clears this flag, so each request
		// normally binds again here; onIsReady does not unbind, so a connection it establishes
		// stays up.
		if (!mIsConnected) {
			Future<Boolean> task = TaskRunner.submit(new ServiceConnectionCallable(this,
				providerResult.getPackageName(), providerResult.getServiceName()));
			try {
				// A false result comes from blank provider names or a refused bindService and is
				// reported as ConnectionTimeout, although no time actually ran out.
				boolean result = task.get(IPC_CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
				if (!result) {
					return LocalControl.ConnectionStatus.ConnectionTimeout;
				}
			} catch (ExecutionException | InterruptedException | TimeoutException e) {
				Logger.getInstance(TAG).error(e.toString());
				synchronized (mServiceConnectionLock) {
					mServiceConnectionLock.notifyAll();
				}
			}
		}
		
		// The flag decides the result even after a timeout, so a callback that arrived just after
		// Future.get gave up still yields Ok.
		if (!mIsConnected) {
			return LocalControl.ConnectionStatus.Unknown;
		}
		else {
			return LocalControl.ConnectionStatus.Ok;
		}
	}
	
	/**
	 * Shared parser for one product-list page, used by the curation, genre and keyword page
	 * helpers and by onGetProductV1ListByContent. A null body or a missing product array gives
	 * InvalidResponse. Entries that are not objects or lack a product ID or content ID are skipped
	 * without logging.
	 */
	private ClientGetProductV1ListResult doGetProductV1ListPerPage(JsonObject response) {
		JsonArray jsonProductList = null;
		if (response != null) {
			jsonProductList = response.parseJsonArray(KeyGetProductV1ProductList);
		}
		if (jsonProductList == null) {
			return new ClientGetProductV1ListResult()
				.setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		List<ProductInfo> productList = new ArrayList<ProductInfo>();
		for (int i = 0; i < jsonProductList.size(); ++i) {
			JsonObject jsonProduct = jsonProductList.parseJsonObject(i);
			if (jsonProduct == null) {
				continue;
			}
			
			String productId = jsonProduct.parseString(KeyGetProductV1ProductId);
			if (StringUtils.isNullOrWhiteSpace(productId)) {
				continue;
			}
			
			String contentId = jsonProduct.parseString(KeyGetProductV1ContentId);
			if (StringUtils.isNullOrWhiteSpace(contentId)) {
				continue;
			}
			
			// Optional promotion fields use the IfKeyExist readers, and the review count falls
			// back to -1 when its key is absent; the platform string is mapped to
			// ProductPlatformType through EnumUtils.
			ProductInfo product = new ProductInfo()
				.setContentId(contentId)
				.setPlatform(EnumUtils.parseTypeByToString(ProductPlatformType.class, jsonProduct.parseString(KeyGetProductV1ProductPlatform)))
				.setProductId(productId)
				.setPromotionPrice(jsonProduct.parseStringIfKeyExist(KeyGetProductV1PromotionPrice))
				.setPromotionSale(jsonProduct.parseStringIfKeyExist(KeyGetProductV1PromotionSale))
				.setPromotionTag(jsonProduct.parseStringIfKeyExist(KeyGetProductV1PromotionTag))
				.setRating(jsonProduct.parseString(KeyGetProductV1ProductRating))
				.setReviewCount(jsonProduct.parseIntIfKeyExist(KeyGetProductV1ProductReviewCount, -1))
				.setTitle(jsonProduct.parseString(KeyGetProductV1ProductTitle))
				;

			// The image map is keyed by the JSON object's own keys; an entry is dropped when its
			// key is blank, its value is not an object, or its URI cannot be read, while the local
			// URI stays optional and may be null.
			JsonObject jsonImageMap = jsonProduct.parseJsonObject(KeyGetProductV1Image);
			if (jsonImageMap != null) {
				Map<String, ProductImageInfo> imageMap = new HashMap<String, ProductImageInfo>();
				for (String key : jsonImageMap.allKeys()) {
					if (StringUtils.isNullOrWhiteSpace(key)) {
						continue;
					}
					
					JsonObject jsonImage = jsonImageMap.parseJsonObject(key);
					if (jsonImage == null) {
						continue;
					}
					
					URI imageUri = jsonImage.parseUri(KeyGetProductV1ImageUri);
					if (imageUri == null) {
						continue;
					}
					
					URI localImageUri = jsonImage.parseUriIfKeyExist(KeyGetProductV1ImageLocalUri);
					
					imageMap.put(key, new ProductImageInfo().setImageUri(imageUri).setLocalImageUri(localImageUri));
				}
				
				product.setImageMap(imageMap);
			}
			
			// Billing blocks are optional and attached only when present; one-time purchase prices
			// are read as floats, and the subscription block carries only the special-deal flag.
			JsonObject jsonOneTimePurchaseBilling = jsonProduct.parseJsonObjectIfKeyExist(KeyGetProductV1BillingOneTimePurchase);
			if (jsonOneTimePurchaseBilling != null) {
				product.setOneTimePurchaseBilling(new ProductOneTimePurchaseBillingInfo()
					.setCurrencySymbol(jsonOneTimePurchaseBilling.parseString(KeyGetProductV1BillingOneTimePurchaseCurrencySymbol))
					.setCurrentPrice(jsonOneTimePurchaseBilling.parseFloat(KeyGetProductV1BillingOneTimePurchaseCurrentPrice))
					.setOriginalPrice(jsonOneTimePurchaseBilling.parseFloat(KeyGetProductV1BillingOneTimePurchaseOriginalPrice))
					);
			}
			
			JsonObject jsonSubscriptionBilling = jsonProduct.parseJsonObjectIfKeyExist(KeyGetProductV1BillingSubscription);
			if (jsonSubscriptionBilling != null) {
				product.setSubscriptionBilling(new ProductSubscriptionBillingInfo()
					.setSpecialDeal(jsonSubscriptionBilling.parseBooleanIfKeyExist(KeyGetProductV1BillingSubscriptionIsSpecialDeal))
					);
			}
			
			productList.add(product);
		}
		
		// The page's to-index is the reply's from-index plus the reply's page size, not the number
		// of parsed entries; for example from 0 with page size 512 gives 512 even if some entries
		// were skipped.
		int productListFromIndex = response.parseInt(KeyGetProductV1ProductListFromIndex);
		return new ClientGetProductV1ListResult()
			.setProductList(productList)
			.setProductListDigest(response.parseString(KeyGetProductV1ProductListDigest))
			.setProductListFromIndex(productListFromIndex)
			.setProductListToIndex(productListFromIndex + response.parseInt(KeyGetProductV1ProductListPageSize))
			.setProductListTotalSize(response.parseInt(KeyGetProductV1ProductListTotalSize))
			.setStatus(ClientGenericStatus.Ok)
			;
	}
	
	/**
	 * Derives the provider's intent action from getName(): SHA-1 over its bytes, hex-encoded by
	 * Convert.toHexString. Services answering that action are then listed: none gives NotFound,
	 * more than one gives Duplicated, and exactly one gives Ok with its package and class names.
	 */
	private ClientFindProviderResult findProvider() throws Exception {
		// Compute digest using SHA-1
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// getBytes uses the platform default charset, so the digest, and therefore the action
		// string, depends on that charset for non-ASCII names.
		byte[] name = digest.digest(getName().getBytes());
		String channel = Convert.toHexString(name);
		
		// Search package
		Intent intent = new Intent(channel);
		PackageManager packageManager = getContext().getPackageManager();
		List<ResolveInfo> resolveItemList = packageManager.queryIntentServices(intent, 0);
		
		String packageName = null;
		String serviceName = null;
		
		List<String> details = new ArrayList<String>();
		// packageName and serviceName hold the last match seen, but they are returned only when
		// exactly one match was collected.
		for (ResolveInfo resolveItem : resolveItemList) {
			if (resolveItem == null) {
				continue;
			}

			packageName = resolveItem.serviceInfo.applicationInfo.packageName;
			serviceName = resolveItem.serviceInfo.name;
			details.add("Package name: " + packageName + ", Service name: " + serviceName);
		}
		
		// Every non-null match adds one line to details, so more than one line means several
		// packages answer the same action; all of them are logged before returning Duplicated,
		// which checkConnectionStatus reports as ProviderNotMatched.
		if (details.size() > 1) {
			Logger.getInstance(TAG).warn("Duplicated packages with the same channel.\n\t" + StringUtils.join("\n\t", details.toArray(new String[] {})));
			return new ClientFindProviderResult().setProviderStatus(FindProviderStatus.Duplicated);
		}
		
		if (packageName == null ||
			serviceName == null) {
			return new ClientFindProviderResult().setProviderStatus(FindProviderStatus.NotFound);
		}
		else {
			return new ClientFindProviderResult()
				.setProviderStatus(FindProviderStatus.Ok)
				.setPackageName(packageName)
				.setServiceName(serviceName)
				;
		}
	}
	
	/**
	 * Fetches one page of the content list with GET and from/size in the query string. Entries
	 * that are not objects, lack an ID, or have a source type parsed as Unknown are dropped; the
	 * to-index is from-index plus the reply's page size.
	 */
	private ClientGetContentV2ListResult getContentV2ListPerPage(int from, int size) throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/content/v2/list?from=" + from + "&size=" + size)
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		// Any non-Ok status from sendMessageRequest, including connection failures, is passed
		// through unchanged in an otherwise empty result.
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV2ListResult().setStatus(result);
		}
		
		// Request pairs Ok only with a parsed object, so the body is present on this path.
		JsonObject responseData = response.getValue();
		
		JsonArray jsonContentList = responseData.parseJsonArray(KeyGetContentV2ContentList);
		if (jsonContentList == null) {
			return new ClientGetContentV2ListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		List<ContentV2Info> contentList = new ArrayList<ContentV2Info>();
		for (int i = 0; i < jsonContentList.size(); ++i) {
			JsonObject jsonContent = jsonContentList.parseJsonObject(i);
			if (jsonContent == null) {
				continue;
			}
			else if (StringUtils.isNullOrWhiteSpace(jsonContent.parseString(KeyGetContentV2ContentId))) {
				continue;
			}
			
			// Only the source type gates inclusion; install status and visibility are stored as
			// EnumUtils parses them, with no such check.
			ContentSourceType contentSourceType = EnumUtils.parseTypeByToString(
				ContentSourceType.class, jsonContent.parseString(KeyGetContentV2ContentSourceType));
			if (contentSourceType == ContentSourceType.Unknown) {
				continue;
			}
			
			contentList.add(new ContentV2Info()
				.setId(jsonContent.parseString(KeyGetContentV2ContentId))
				.setBranch(jsonContent.parseString(KeyGetContentV2ContentBranch))
				.setEntitlementExpiryTimeInMilli(jsonContent.parseLong(KeyGetContentV2ContentEntitlementExpiryTimeInMilli))
				.setInstallStatus(EnumUtils.parseTypeByToString(ContentInstallStatus.class, jsonContent.parseString(KeyGetContentV2ContentInstallStatus)))
				.setLastUpdateTimeInMilli(jsonContent.parseLong(KeyGetContentV2ContentLastUpdateTimeInMilli))
				.setSourceType(contentSourceType)
				.setUpdateAvailable(jsonContent.parseBoolean(KeyGetContentV2ContentUpdateAvailable))
				.setVisibility(EnumUtils.parseTypeByToString(ContentVisibility.class, jsonContent.parseString(KeyGetContentV2ContentVisibility)))
				);
		}
		
		int contentListFromIndex = responseData.parseInt(KeyGetContentV2ContentListFromIndex);
		return new ClientGetContentV2ListResult()
			.setContentList(contentList)
			.setContentListDigest(responseData.parseString(KeyGetContentV2ContentListDigest))
			.setContentListFromIndex(contentListFromIndex)
			.setContentListToIndex(contentListFromIndex + responseData.parseInt(KeyGetContentV2ContentListPageSize))
			.setContentListTotalSize(responseData.parseInt(KeyGetContentV2ContentListTotalSize))
			.setStatus(ClientGenericStatus.Ok);
	}
	
	/**
	 * Builds the listbycuration query by appending enum toString values and the raw country and
	 * locale; only the search key arrives already URL-encoded from the caller.
	 * StringBuilder.append writes a null country or locale as the text null.
	 */
	private ClientGetProductV1ListResult getProductV1ListByCurationPerPage(ClientType clientType, HeadMountedDisplayType headMountedDisplayType,
		String preferredCountry, String preferredLocale, String encodedKey, int from, int size) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		StringBuilder resourceBuilder = new StringBuilder();
		resourceBuilder.append("/api/product/v1/listbycuration?")
			.append("client_type=").append(clientType).append("&")
			.append("head_mounted_display_type=").append(headMountedDisplayType).append("&")
			.append("country=").append(preferredCountry).append("&")
			.append("locale=").append(preferredLocale).append("&")
			.append("key=").append(encodedKey).append("&")
			.append("from=").append(from).append("&")
			.append("size=").append(size)
			;
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource(resourceBuilder.toString())
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1ListResult().setStatus(result);
		}
		
		// Status and body are checked here; product parsing and paging metadata come from
		// doGetProductV1ListPerPage.
		return doGetProductV1ListPerPage(response.getValue());
	}
	
	/**
	 * Same flow as the curation page helper but against listbygenre, sending category and platform
	 * types in place of the head-mounted display type.
	 */
	private ClientGetProductV1ListResult getProductV1ListByGenrePerPage(ClientType clientType, ProductCategoryType productCategoryType, ProductPlatformType platformType,
		String preferredCountry, String preferredLocale, String encodedKey, int from, int size) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		StringBuilder resourceBuilder = new StringBuilder();
		resourceBuilder.append("/api/product/v1/listbygenre?")
			.append("client_type=").append(clientType).append("&")
			.append("category_type=").append(productCategoryType).append("&")
			.append("platform_type=").append(platformType).append("&")
			.append("country=").append(preferredCountry).append("&")
			.append("locale=").append(preferredLocale).append("&")
			.append("key=").append(encodedKey).append("&")
			.append("from=").append(from).append("&")
			.append("size=").append(size)
			;
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource(resourceBuilder.toString())
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1ListResult().setStatus(result);
		}
		
		return doGetProductV1ListPerPage(response.getValue());
	}
	
	/**
	 * Same flow as the genre page helper with the listbykeyword path; the query parameters and
	 * their order are identical.
	 */
	private ClientGetProductV1ListResult getProductV1ListByKeywordPerPage(ClientType clientType, ProductCategoryType productCategoryType, ProductPlatformType platformType,
		String preferredCountry, String preferredLocale, String encodedKey, int from, int size) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		StringBuilder resourceBuilder = new StringBuilder();
		resourceBuilder.append("/api/product/v1/listbykeyword?")
			.append("client_type=").append(clientType).append("&")
			.append("category_type=").append(productCategoryType).append("&")
			.append("platform_type=").append(platformType).append("&")
			.append("country=").append(preferredCountry).append("&")
			.append("locale=").append(preferredLocale).append("&")
			.append("key=").append(encodedKey).append("&")
			.append("from=").append(from).append("&")
			.append("size=").append(size)
			;
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource(resourceBuilder.toString())
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1ListResult().setStatus(result);
		}
		
		return doGetProductV1ListPerPage(response.getValue());
	}
	
	/**
	 * Sends the content IDs (and branches, when given) to check with PUT on the content list
	 * resource and returns only the digest from the reply. A blank or missing digest is logged and
	 * becomes InvalidResponse. A null input list throws from the loop before any request is sent.
	 */
	@Override
	protected ClientCheckContentV2ListResult onCheckContentV2List(List<RequiredCheckingContentInfo> requiredCheckingContentList) throws Exception {
		JsonArray jsonRequiredCheckingContentList = JsonFactory.getInstance().createJsonArray();
		for (RequiredCheckingContentInfo requiredCheckingContent : requiredCheckingContentList) {
			jsonRequiredCheckingContentList.append(
				JsonFactory.getInstance().createJsonObject()
					.put(BodyCheckContentV2ListRequiredCheckingContentId, requiredCheckingContent.getId())
					.putIfNotNullAndNotWhiteSpace(BodyCheckContentV2ListRequiredCheckingContentBranch, requiredCheckingContent.getBranch())
				);
		}
		
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.put(
				BodyCheckContentV2ListRequiredCheckingContentList,
				jsonRequiredCheckingContentList
			);
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/content/v2/list")
				.setVerb(MessageRequestVerb.Put)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientCheckContentV2ListResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		String contentListDigest = responseData.parseString(KeyCheckContentV2ContentListDigest);
		if (StringUtils.isNullOrWhiteSpace(contentListDigest)) {
			Logger.getInstance(TAG).error("Unexpected content list digest: " + responseData);
			return new ClientCheckContentV2ListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientCheckContentV2ListResult()
			.setContentListDigest(contentListDigest)
			.setStatus(ClientGenericStatus.Ok);
	}
	
	/**
	 * Uses HEAD on the same listbycuration resource as the GET paging, without from and size, and
	 * keeps only the product-list digest from the reply; a blank digest is logged and returned as
	 * InvalidResponse.
	 */
	@Override
	protected ClientCheckProductV1ListResult onCheckProductV1ListByCuration(ClientType clientType, HeadMountedDisplayType headMountedDisplayType,
		String preferredCountry, String preferredLocale, String searchKeywords) throws Exception {
		
		// When URL encoding yields null, the key parameter is sent empty instead of as the text
		// null.
		String encodedKey = StringUtils.urlEncodeByUtf8(searchKeywords);
		if (encodedKey == null) {
			encodedKey = "";
		}
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		StringBuilder resourceBuilder = new StringBuilder();
		resourceBuilder.append("/api/product/v1/listbycuration?")
			.append("client_type=").append(clientType).append("&")
			.append("head_mounted_display_type=").append(headMountedDisplayType).append("&")
			.append("country=").append(preferredCountry).append("&")
			.append("locale=").append(preferredLocale).append("&")
			.append("key=").append(encodedKey)
			;
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource(resourceBuilder.toString())
				.setVerb(MessageRequestVerb.Head)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientCheckProductV1ListResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		String productListDigest = responseData.parseString(KeyCheckProductV1ProductListDigest);
		if (StringUtils.isNullOrWhiteSpace(productListDigest)) {
			Logger.getInstance(TAG).error("Unexpected product list digest: " + responseData);
			return new ClientCheckProductV1ListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientCheckProductV1ListResult()
			.setProductListDigest(productListDigest)
			.setStatus(ClientGenericStatus.Ok);
	}
	
	/**
	 * Same HEAD digest check as the curation variant, against listbygenre with category and
	 * platform types in the query.
	 */
	@Override
	protected ClientCheckProductV1ListResult onCheckProductV1ListByGenre(ClientType clientType, ProductCategoryType productCategoryType, ProductPlatformType platformType,
		String preferredCountry, String preferredLocale, String searchKeywords) throws Exception {
		
		String encodedKey = StringUtils.urlEncodeByUtf8(searchKeywords);
		if (encodedKey == null) {
			encodedKey = "";
		}
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		StringBuilder resourceBuilder = new StringBuilder();
		resourceBuilder.append("/api/product/v1/listbygenre?")
			.append("client_type=").append(clientType).append("&")
			.append("category_type=").append(productCategoryType).append("&")
			.append("platform_type=").append(platformType).append("&")
			.append("country=").append(preferredCountry).append("&")
			.append("locale=").append(preferredLocale).append("&")
			.append("key=").append(encodedKey)
			;
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource(resourceBuilder.toString())
				.setVerb(MessageRequestVerb.Head)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientCheckProductV1ListResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		String productListDigest = responseData.parseString(KeyCheckProductV1ProductListDigest);
		if (StringUtils.isNullOrWhiteSpace(productListDigest)) {
			Logger.getInstance(TAG).error("Unexpected product list digest: " + responseData);
			return new ClientCheckProductV1ListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientCheckProductV1ListResult()
			.setProductListDigest(productListDigest)
			.setStatus(ClientGenericStatus.Ok);
	}
	
	/**
	 * GET for one content item's details; contentId, branch and locale are concatenated into the
	 * path and query without URL encoding, so they are sent exactly as given.
	 */
	@Override
	protected ClientGetContentV1ContentDetailsResult onGetContentV1ContentDetails(String contentId, String branch, String locale, ContentSourceType sourceType) throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/content/v1/content/" + contentId + "/details?" +
					"branch=" + branch + "&" +
					"locale=" + locale + "&" +
					"source_type=" + sourceType
				)
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV1ContentDetailsResult().setStatus(result);
		}
		
		// The parser returns null only for a null body, and a thrown URISyntaxException from a
		// malformed thumbnail URI propagates out of this method.
		ContentDetailsInfo contentDetails = parseContentDetailsInfoFrom(response.getValue());
		if (contentDetails == null) {
			return new ClientGetContentV1ContentDetailsResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		else {
			return new ClientGetContentV1ContentDetailsResult()
				.setContentDetails(contentDetails)
				.setStatus(ClientGenericStatus.Ok)
				;
		}
	}
	
	/**
	 * Same request shape as onGetContentV1ContentDetails but against detailsextra, parsed by
	 * parseContentDetailsExtraInfoFrom; malformed media URIs propagate as exceptions.
	 */
	@Override
	protected ClientGetContentV1ContentDetailsExtraResult onGetContentV1ContentDetailsExtra(String contentId,
		String branch, String locale, ContentSourceType contentSourceType) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/content/v1/content/" + contentId + "/detailsextra?" +
					"branch=" + branch + "&" +
					"locale=" + locale + "&" +
					"source_type=" + contentSourceType
				)
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV1ContentDetailsExtraResult().setStatus(result);
		}
		
		ContentDetailsExtraInfo contentDetailsExtraInfo = parseContentDetailsExtraInfoFrom(response.getValue());
		if (contentDetailsExtraInfo == null) {
			return new ClientGetContentV1ContentDetailsExtraResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		else {
			return new ClientGetContentV1ContentDetailsExtraResult()
				.setContentDetailsExtraInfo(contentDetailsExtraInfo)
				.setStatus(ClientGenericStatus.Ok)
				;
		}
	} 
	
	/**
	 * POSTs to installstatus with the branch in the body (omitted when blank) and the locale in
	 * the query string. Numeric progress fields fall back to -1 when their key is missing; for
	 * example a reply without a remaining-time key yields -1 seconds.
	 */
	@Override
	protected ClientGetContentV1ContentInstallStatusResult onGetContentV1ContentInstallStatus(String contentId, String branch, String locale) throws Exception {
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.putIfNotNullAndNotWhiteSpace(BodyGetContentV1ContentInstallStatusBranch, branch)
			;
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/content/v1/content/" + contentId + "/installstatus?locale=" + locale)
				.setVerb(MessageRequestVerb.Post)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV1ContentInstallStatusResult().setStatus(result);
		}	
		
		JsonObject responseData = response.getValue();
		ClientGetContentV1ContentInstallStatusResult getContentInstallStatusResult = new ClientGetContentV1ContentInstallStatusResult()
			.setInstallStatus(EnumUtils.parseTypeByToString(ContentInstallStatus.class, responseData.parseString(KeyGetContentV1ContentInstallStatus)))
			.setInstantSpeedValue(responseData.parseDouble(KeyGetContentV1ContentInstallInstantSpeedValue, -1.0))
			.setRatioNumberAntecedent(responseData.parseLong(KeyGetContentV1ContentInstallRatioNumberAntecedent, -1L))
			.setRatioNumberConsequent(responseData.parseLong(KeyGetContentV1ContentInstallRatioNumberConsequent, -1L))
			.setRemainingTimeInSec(responseData.parseLong(KeyGetContentV1ContentInstallRemainingTimeInSec, -1L))
			.setStatus(ClientGenericStatus.Ok)
			;
		
		// Text fields are set only when non-blank, so absent or blank values leave whatever
		// defaults the result object carries.
		String currentItem = responseData.parseString(KeyGetContentV1ContentInstallCurrentItem);
		if (!StringUtils.isNullOrWhiteSpace(currentItem)) {
			getContentInstallStatusResult.setCurrentItem(currentItem);
		}
		
		String currentPhase = responseData.parseString(KeyGetContentV1ContentInstallCurrentPhase);
		if (!StringUtils.isNullOrWhiteSpace(currentPhase)) {
			getContentInstallStatusResult.setCurrentPhase(currentPhase);
		}
		
		String ratioNumberUnit = responseData.parseString(KeyGetContentV1ContentInstallRatioNumberUnit);
		if (!StringUtils.isNullOrWhiteSpace(ratioNumberUnit)) {
			getContentInstallStatusResult.setRatioNumberUnit(ratioNumberUnit);
		}
		
		String instantSpeedUnit = responseData.parseString(KeyGetContentV1ContentInstallInstantSpeedUnit);
		if (!StringUtils.isNullOrWhiteSpace(instantSpeedUnit)) {
			getContentInstallStatusResult.setInstantSpeedUnit(instantSpeedUnit);
		}
		
		return getContentInstallStatusResult;
	}
	
	/**
	 * Adds the content's public account ID as an extra header. No verb is set, so the request goes
	 * out with MessageRequest's default verb.
	 */
	@Override
	protected ClientGetContentV1ContentOwnershipResult onGetContentV1ContentOwnership(String contentId, String contentAccountId, String branch, ContentSourceType contentSourceType) throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestPublicAccountId, contentAccountId);
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/content/v1/content/" + contentId + "/ownership" +
					"?branch=" + branch + 
					"&source_type=" + contentSourceType
				));
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV1ContentOwnershipResult().setStatus(result);
		}
		
		// A null or missing content ID in the reply makes the parser return null, which is
		// reported as InvalidResponse.
		ContentOwnershipInfo contentOwnershipInfo = parseContentOwnershipInfoFrom(response.getValue());
		if (contentOwnershipInfo == null) {
			return new ClientGetContentV1ContentOwnershipResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		else {
			return new ClientGetContentV1ContentOwnershipResult()
				.setContentOwnership(contentOwnershipInfo)
				.setStatus(ClientGenericStatus.Ok);
		}
	}
	
	/**
	 * Polls a launch using the tracking ID that onLaunchContentV2 returned; the reply's raw
	 * internal status string is kept alongside the parsed ContentLaunchStatus.
	 */
	@Override
	protected ClientGetContentV1LaunchStatusResult onGetContentV1LaunchStatus(String launchStatusTrackingId) throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/content/v1/launching/" + launchStatusTrackingId + "/status")
				.setVerb(MessageRequestVerb.Get)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV1LaunchStatusResult().setStatus(result);
		}	
		
		JsonObject responseData = response.getValue();
		ClientGetContentV1LaunchStatusResult mediumResult = new ClientGetContentV1LaunchStatusResult()
			.setInternalLaunchStatus(responseData.parseString(KeyGetContentV1LaunchInternalStatus))
			.setLaunchStatus(EnumUtils.parseTypeByToString(ContentLaunchStatus.class, responseData.parseString(KeyGetContentV1LaunchStatus)))
			.setStatus(ClientGenericStatus.Ok)
			;
		
		return mediumResult;
	}
	
	/**
	 * v2 of the install-status call: same POST shape, with the branch sent under the same body key
	 * as v1, and the reply adds an error message, an error status and a raw phase string.
	 */
	@Override
	protected ClientGetContentV2ContentInstallStatusResult onGetContentV2ContentInstallStatus(String contentId, String branch, String locale) throws Exception {
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.putIfNotNullAndNotWhiteSpace(BodyGetContentV1ContentInstallStatusBranch, branch)
			;
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/content/v2/content/" + contentId + "/installstatus?locale=" + locale)
				.setVerb(MessageRequestVerb.Post)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetContentV2ContentInstallStatusResult().setStatus(result);
		}	
		
		JsonObject responseData = response.getValue();
		// The error message is optional, while the error and install statuses are always passed
		// through EnumUtils; numeric progress fields default to -1 when absent, as in v1.
		ClientGetContentV2ContentInstallStatusResult getContentInstallStatusResult = new ClientGetContentV2ContentInstallStatusResult()
			.setInstallErrorMessage(responseData.parseStringIfKeyExist(KeyGetContentV2ContentInstallErrorMessage))
			.setInstallErrorStatus(EnumUtils.parseTypeByToString(ContentInstallErrorStatus.class, responseData.parseString(KeyGetContentV2ContentInstallErrorStatus)))
			.setInstallStatus(EnumUtils.parseTypeByToString(ContentInstallStatus.class, responseData.parseString(KeyGetContentV2ContentInstallStatus)))
			.setInstantSpeedValue(responseData.parseDouble(KeyGetContentV2ContentInstallInstantSpeedValue, -1.0))
			.setRatioNumberAntecedent(responseData.parseLong(KeyGetContentV2ContentInstallRatioNumberAntecedent, -1L))
			.setRatioNumberConsequent(responseData.parseLong(KeyGetContentV2ContentInstallRatioNumberConsequent, -1L))
			.setRemainingTimeInSec(responseData.parseLong(KeyGetContentV2ContentInstallRemainingTimeInSec, -1L))
			.setStatus(ClientGenericStatus.Ok)
			;
		
		String currentItem = responseData.parseString(KeyGetContentV2ContentInstallCurrentItem);
		if (!StringUtils.isNullOrWhiteSpace(currentItem)) {
			getContentInstallStatusResult.setCurrentItem(currentItem);
		}
		
		String currentPhase = responseData.parseString(KeyGetContentV2ContentInstallCurrentPhase);
		if (!StringUtils.isNullOrWhiteSpace(currentPhase)) {
			getContentInstallStatusResult.setCurrentPhase(currentPhase);
		}
		
		String currentPhaseRaw = responseData.parseString(KeyGetContentV2ContentInstallCurrentPhaseRaw);
		if (!StringUtils.isNullOrWhiteSpace(currentPhaseRaw)) {
			getContentInstallStatusResult.setCurrentPhaseRaw(currentPhaseRaw);
		}
		
		String ratioNumberUnit = responseData.parseString(KeyGetContentV2ContentInstallRatioNumberUnit);
		if (!StringUtils.isNullOrWhiteSpace(ratioNumberUnit)) {
			getContentInstallStatusResult.setRatioNumberUnit(ratioNumberUnit);
		}
		
		String instantSpeedUnit = responseData.parseString(KeyGetContentV2ContentInstallInstantSpeedUnit);
		if (!StringUtils.isNullOrWhiteSpace(instantSpeedUnit)) {
			getContentInstallStatusResult.setInstantSpeedUnit(instantSpeedUnit);
		}
		
		return getContentInstallStatusResult;
	}
	
	/**
	 * Collects the full content list by paging 256 entries at a time until the from-index reaches
	 * the reported total. Any failing page is returned as-is and the entries gathered so far are
	 * discarded. The digest kept is the one from the last page.
	 */
	@Override
	protected ClientGetContentV2ListResult onGetContentV2List() throws Exception {
		ClientGetContentV2ListResult result = new ClientGetContentV2ListResult()
			.setStatus(ClientGenericStatus.Ok);
		
		int fromIndex = 0;
		int pageSize = 256;
		int totalSize = 0;
		do {
			ClientGetContentV2ListResult responsePerPage = getContentV2ListPerPage(fromIndex, pageSize);
			if (responsePerPage.getStatus() != ClientGenericStatus.Ok) {
				return responsePerPage;
			}
			
			// Update states
			fromIndex = Math.max(fromIndex, responsePerPage.getContentListToIndex());
			totalSize = Math.max(totalSize, responsePerPage.getContentListTotalSize());
			
			// Accumulate result
			result.getContentList().addAll(responsePerPage.getContentList());
			result.setContentListToIndex(fromIndex);
			result.setContentListTotalSize(totalSize);
			result.setContentListDigest(responsePerPage.getContentListDigest());
		}
		while (fromIndex < totalSize);
		
		return result;
	}
	
	/**
	 * Reads the host locale with the default verb; a blank or missing locale value is logged and
	 * returned as InvalidResponse.
	 */
	@Override
	protected ClientGetHostV1LocaleResult onGetHostV1Locale() throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/host/v1/locale")
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetHostV1LocaleResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		String locale = responseData.parseString(KeyGetHostV1Locale);
		if (StringUtils.isNullOrWhiteSpace(locale)) {
			Logger.getInstance(TAG).error("Unexpected locale: " + responseData);
			return new ClientGetHostV1LocaleResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientGetHostV1LocaleResult()
			.setLocale(locale)
			.setStatus(ClientGenericStatus.Ok);
	}
	
	/**
	 * Both the host ID and the version must be non-blank; if either is missing, the whole reply is
	 * logged and InvalidResponse is returned.
	 */
	@Override
	protected ClientGetHostV1VersionResult onGetHostV1Version() throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/host/v1/version")
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetHostV1VersionResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		String id = responseData.parseString(KeyGetHostV1HostId);
		String version = responseData.parseString(KeyGetHostV1HostVersion);
		if (StringUtils.isNullOrWhiteSpace(id) ||
			StringUtils.isNullOrWhiteSpace(version)) {
			Logger.getInstance(TAG).error("Unexpected response: " + responseData);
			return new ClientGetHostV1VersionResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientGetHostV1VersionResult()
			.setId(id)
			.setStatus(ClientGenericStatus.Ok)
			.setVersion(version);
	}
	
	/**
	 * POSTs the client type, the content IDs as a JSON array, the country and (when non-blank) the
	 * locale, then parses the reply as a single product-list page. No paging loop runs here, so
	 * the to-index reflects only this one reply.
	 */
	@Override
	protected ClientGetProductV1ListResult onGetProductV1ListByContent(ClientType clicentType,
		List<String> contentList, String preferredCountry, String preferredLocale)
		throws Exception {
		
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.put(BodyGetProductV1ProductListClientType, clicentType.toString())
			.put(BodyGetProductV1ProductListContentList, Utility.toJsonArray(contentList))
			.put(BodyGetProductV1ProductListCountry, preferredCountry)
			.putIfNotNullAndNotWhiteSpace(BodyGetProductV1ProductListLocale, preferredLocale)
			;
			
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/product/v1/listbycontent")
				.setVerb(MessageRequestVerb.Post)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1ListResult().setStatus(result);
		}
		
		return doGetProductV1ListPerPage(response.getValue());
	}
	
	/**
	 * GETs the curation map and keys each curation by its own key field; a later entry with the
	 * same key replaces an earlier one in the HashMap, and entries that are not objects are
	 * skipped.
	 */
	@Override
	protected ClientGetProductV1CurationMapResult onGetProductV1CurationMap(
		ClientType clientType, HeadMountedDisplayType headMountedDisplayType,
		String preferredCountry, String preferredLocale) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/product/v1/curationmap?" +
					"client_type=" + clientType.toString() + "&" +
					"head_mounted_display_type=" + headMountedDisplayType.toString() + "&" +
					"country=" + preferredCountry + "&" +
					"locale=" + preferredLocale
				)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1CurationMapResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		Map<String, ProductCurationInfo> curationMap = new HashMap<String, ProductCurationInfo>();
		JsonArray jsonCurationList = responseData.parseJsonArray(KeyGetProductV1Curation);
		for (int i = 0; i < jsonCurationList.size(); ++i) {
			JsonObject jsonCuration = jsonCurationList.parseJsonObject(i);
			if (jsonCuration == null) {
				continue;
			}
			
			String key = jsonCuration.parseString(KeyGetProductV1CurationKey);;
			ProductCurationInfo curation = new ProductCurationInfo()
				.setKey(key)
				.setName(jsonCuration.parseString(KeyGetProductV1CurationName));
			
			curationMap.put(key, curation);
		}
		
		return new ClientGetProductV1CurationMapResult()
			.setProductCurationMap(curationMap)
			.setStatus(ClientGenericStatus.Ok)
			;
	}
	
	/**
	 * The details sit under a nested object in the reply; a missing nested object, or a blank
	 * content ID or product ID inside it, yields InvalidResponse.
	 */
	@Override
	protected ClientGetProductV1DetailsResult onGetProductV1DetailsByContent(String contentId,
		ProductPlatformType productPlatformType, String preferredCountry,
		String preferredLocale) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/product/v1/productbycontent/" + contentId + "/details?" +
					"platform_type=" + productPlatformType + "&" +
					"country=" + preferredCountry + "&" +
					"locale=" + preferredLocale
				)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1DetailsResult().setStatus(result);
		}
		
		JsonObject responseData = null;
		if (response.getValue() != null) {
			responseData = response.getValue().parseJsonObject(KeyGetProductV1Details);
		}
		if (responseData == null) {
			return new ClientGetProductV1DetailsResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		ProductDetailsInfo productDetails = parseProductDetailsInfoFrom(responseData);
		if (productDetails == null) {
			return new ClientGetProductV1DetailsResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		else {
			return new ClientGetProductV1DetailsResult()
				.setProductDetails(productDetails)
				.setStatus(ClientGenericStatus.Ok)
				;
		}
	}
	
	/**
	 * POSTs the content list with the platform type and optional country and locale; each array
	 * element goes through parseProductDetailsInfoFrom, and elements lacking a content or product
	 * ID are left out rather than failing the call.
	 */
	@Override
	protected ClientGetProductV1DetailsListResult onGetProductV1DetailsListByContent(
		List<String> contentList,
		ProductPlatformType platformType,
		String preferredCountry,
		String preferredLocale) throws Exception {
		
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.put(BodyGetProductV1ProductDetailsListContentList, Utility.toJsonArray(contentList))
			.put(BodyGetProductV1ProductDetailsListPlatformType, platformType.toString())
			.putIfNotNullAndNotWhiteSpace(BodyGetProductV1ProductDetailsListCountry, preferredCountry)
			.putIfNotNullAndNotWhiteSpace(BodyGetProductV1ProductDetailsListLocale, preferredLocale)
			;
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());

		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/product/v1/detailslistbycontent")
				.setVerb(MessageRequest.MessageRequestVerb.Post)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1DetailsListResult().setStatus(result);
		}
		
		JsonArray jsonDetailsList = response.getValue().parseJsonArray(KeyGetProductV1DetailsList);
		List<ProductDetailsInfo> detailsList = new ArrayList<ProductDetailsInfo>();
		for (int i = 0; i < jsonDetailsList.size(); ++i) {
			JsonObject jsonDetails = jsonDetailsList.parseJsonObject(i);
			ProductDetailsInfo productDetails = parseProductDetailsInfoFrom(jsonDetails);
			if (productDetails == null) {
				continue;
			}
			detailsList.add(productDetails);
		}
		
		return new ClientGetProductV1DetailsListResult()
			.setProductDetailsList(detailsList)
			.setStatus(ClientGenericStatus.Ok)
			;
	}
	
	/**
	 * Same shape as the curation map, but each genre also keeps its locale; entries are keyed by
	 * their key field, so duplicates keep the last one.
	 */
	@Override
	protected ClientGetProductV1GenreMapResult onGetProductV1GenreMap(
		ClientType clientType,
		ProductCategoryType categoryType,
		ProductPlatformType platformType,
		String preferredCountry,
		String preferredLocale) throws Exception {
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/product/v1/genremap?" +
					"client_type=" + clientType.toString() + "&" +
					"category_type=" + categoryType.toString() + "&" +
					"platform_type=" + platformType.toString() + "&" +
					"country=" + preferredCountry + "&" +
					"locale=" + preferredLocale
				)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1GenreMapResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		Map<String, ProductOptionInfo> genreMap = new HashMap<String, ProductOptionInfo>();
		JsonArray jsonGenreList = responseData.parseJsonArray(KeyGetProductV1Genre);
		for (int i = 0; i < jsonGenreList.size(); ++i) {
			JsonObject jsonGenre = jsonGenreList.parseJsonObject(i);
			if (jsonGenre == null) {
				continue;
			}
			
			String key = jsonGenre.parseString(KeyGetProductV1OptionKey);;
			ProductOptionInfo genre = new ProductOptionInfo()
				.setKey(key)
				.setLocale(jsonGenre.parseString(KeyGetProductV1OptionLocale))
				.setName(jsonGenre.parseString(KeyGetProductV1OptionName));
			
			genreMap.put(key, genre);
		}
		
		return new ClientGetProductV1GenreMapResult()
			.setProductGenreMap(genreMap)
			.setStatus(ClientGenericStatus.Ok)
			;
	}
	
	/**
	 * Encodes the keywords once and reuses them for every page, fetching 512 products per page
	 * until the from-index reaches the total; for example a total of 1100 gives requests at 0, 512
	 * and 1024.
	 */
	@Override
	protected ClientGetProductV1ListResult onGetProductV1ListByCuration(ClientType clientType,
		HeadMountedDisplayType headMountedDisplayType, String preferredCountry, String preferredLocale, String searchKeywords)
		throws Exception {
		
		String encodedKey = StringUtils.urlEncodeByUtf8(searchKeywords);
		if (encodedKey == null) {
			encodedKey = "";
		}
		
		ClientGetProductV1ListResult result = new ClientGetProductV1ListResult()
			.setStatus(ClientGenericStatus.Ok);
		
		int fromIndex = 0;
		int pageSize = 512;
		int totalSize = 0;
		do {
			ClientGetProductV1ListResult responsePerPage = getProductV1ListByCurationPerPage(clientType, headMountedDisplayType,
				preferredCountry, preferredLocale, encodedKey, fromIndex, pageSize);
			
			// A failed page is returned on its own, so the caller never receives a partially
			// filled list with an Ok status.
			if (responsePerPage.getStatus() != ClientGenericStatus.Ok) {
				return responsePerPage;
			}
			
			// Update states
			fromIndex = Math.max(fromIndex, responsePerPage.getProductListToIndex());
			totalSize = Math.max(totalSize, responsePerPage.getProductListTotalSize());
			
			// Accumulate result
			result.getProductList().addAll(responsePerPage.getProductList());
			result.setProductListToIndex(fromIndex);
			result.setProductListTotalSize(totalSize);
			// Only the last page's digest is kept in the accumulated result.
			result.setProductListDigest(responsePerPage.getProductListDigest());
		}
		while (fromIndex < totalSize);
		
		return result;
	}
	
	/**
	 * Same paging loop as the curation variant, driven by getProductV1ListByGenrePerPage with
	 * category and platform types.
	 */
	@Override
	protected ClientGetProductV1ListResult onGetProductV1ListByGenre(ClientType clientType,
			ProductCategoryType productCategoryType, ProductPlatformType platformType,
		String preferredCountry, String preferredLocale, String searchKeywords)
		throws Exception {
		
		String encodedKey = StringUtils.urlEncodeByUtf8(searchKeywords);
		if (encodedKey == null) {
			encodedKey = "";
		}
		
		ClientGetProductV1ListResult result = new ClientGetProductV1ListResult()
			.setStatus(ClientGenericStatus.Ok);
		
		int fromIndex = 0;
		int pageSize = 512;
		int totalSize = 0;
		do {
			ClientGetProductV1ListResult responsePerPage = getProductV1ListByGenrePerPage(clientType, productCategoryType, platformType,
				preferredCountry, preferredLocale, encodedKey, fromIndex, pageSize);
			
			if (responsePerPage.getStatus() != ClientGenericStatus.Ok) {
				return responsePerPage;
			}
			
			// Update states
			fromIndex = Math.max(fromIndex, responsePerPage.getProductListToIndex());
			totalSize = Math.max(totalSize, responsePerPage.getProductListTotalSize());
			
			// Accumulate result
			result.getProductList().addAll(responsePerPage.getProductList());
			result.setProductListToIndex(fromIndex);
			result.setProductListTotalSize(totalSize);
			result.setProductListDigest(responsePerPage.getProductListDigest());
		}
		while (fromIndex < totalSize);
		
		return result;
	}
	
	/**
	 * Same paging loop again, driven by getProductV1ListByKeywordPerPage; only the resource path
	 * differs from the genre variant.
	 */
	@Override
	protected ClientGetProductV1ListResult onGetProductV1ListByKeyword(ClientType clientType,
			ProductCategoryType productCategoryType, ProductPlatformType platformType,
		String preferredCountry, String preferredLocale, String searchKeywords)
		throws Exception {
		
		String encodedKey = StringUtils.urlEncodeByUtf8(searchKeywords);
		if (encodedKey == null) {
			encodedKey = "";
		}
		
		ClientGetProductV1ListResult result = new ClientGetProductV1ListResult()
			.setStatus(ClientGenericStatus.Ok);
		
		int fromIndex = 0;
		int pageSize = 512;
		int totalSize = 0;
		do {
			ClientGetProductV1ListResult responsePerPage = getProductV1ListByKeywordPerPage(clientType, productCategoryType, platformType,
				preferredCountry, preferredLocale, encodedKey, fromIndex, pageSize);
			
			if (responsePerPage.getStatus() != ClientGenericStatus.Ok) {
				return responsePerPage;
			}
			
			// Update states
			fromIndex = Math.max(fromIndex, responsePerPage.getProductListToIndex());
			totalSize = Math.max(totalSize, responsePerPage.getProductListTotalSize());
			
			// Accumulate result
			result.getProductList().addAll(responsePerPage.getProductList());
			result.setProductListToIndex(fromIndex);
			result.setProductListTotalSize(totalSize);
			result.setProductListDigest(responsePerPage.getProductListDigest());
		}
		while (fromIndex < totalSize);
		
		return result;
	}
	
	/**
	 * GETs the reviews for one content item; a missing review array gives InvalidResponse, while
	 * null array elements are dropped by parseProductReviewInfoFrom returning null.
	 */
	@Override
	protected ClientGetProductV1ReviewListResult onGetProductV1ReviewListByContent(String contentId, String preferredCountry, String preferredLocale) throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/product/v1/productbycontent/" + contentId + "/reviewlist?" +
					"country=" + preferredCountry + "&" +
					"locale=" + preferredLocale
				)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetProductV1ReviewListResult().setStatus(result);
		}
		
		JsonArray jsonProductReviewList = response.getValue().parseJsonArray(KeyGetProductV1ProductReviewList);
		if (jsonProductReviewList == null) {
			return new ClientGetProductV1ReviewListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}

		List<ProductReviewInfo> productReviewList = new ArrayList<ProductReviewInfo>();
		for (int i = 0; i < jsonProductReviewList.size(); ++i) {
			JsonObject jsonProductReview = jsonProductReviewList.parseJsonObject(i);
			ProductReviewInfo productReview = parseProductReviewInfoFrom(jsonProductReview);
			if (productReview == null) {
				continue;
			}
			
			productReviewList.add(productReview);
		}
		
		return new ClientGetProductV1ReviewListResult()
			.setProductReviewList(productReviewList)
			.setStatus(ClientGenericStatus.Ok)
			;
	}
	
	/**
	 * Every header's user-agent value comes through here; a subclass overriding
	 * onOverrideGetUserAgent changes it for all requests.
	 */
	@Override
	protected String onGetUserAgent() {
		return onOverrideGetUserAgent();
	}
	
	/**
	 * Lists user IDs with the default verb; a missing array gives InvalidResponse, while blank IDs
	 * inside the array are skipped.
	 */
	@Override
	protected ClientGetUserV1ListResult onGetUserV1List() throws Exception {
		MessageRequest messageRequest = new MessageRequest();
		
		Map<String, String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		messageRequest.setHeader(header);
		
		messageRequest.setResource("/api/user/v1/list");
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(messageRequest);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetUserV1ListResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		if (responseData == null) {
			return new ClientGetUserV1ListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		List<String> userList = new ArrayList<String>();
		JsonArray jsonUserList = responseData.parseJsonArray(KeyGetUserV1UserList);
		if (jsonUserList == null) {
			return new ClientGetUserV1ListResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		for (int i = 0; i < jsonUserList.size(); ++i) {
			String userId = jsonUserList.parseString(i);
			if (StringUtils.isNullOrWhiteSpace(userId)) {
				continue;
			}
			
			userList.add(userId);
		}
		
		return new ClientGetUserV1ListResult()
			.setStatus(ClientGenericStatus.Ok)
			.setUserList(userList)
			;
	}
	
	/**
	 * The userId goes into the path unencoded; the reply must carry a non-blank user ID or the
	 * parser returns null and the call reports InvalidResponse.
	 */
	@Override
	protected ClientGetUserV1UserInternalDetailsResult onGetUserV1UserInternalDetails(String userId) throws Exception {
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setHeader(header)
				.setResource("/api/user/v1/user/" + userId + "/internaldetails")
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetUserV1UserInternalDetailsResult().setStatus(result);
		}
		
		UserInternalDetailsInfo userDetails = parseUserInternalDetailsInfoFrom(response.getValue());
		if (userDetails == null) {
			return new ClientGetUserV1UserInternalDetailsResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		else {
			return new ClientGetUserV1UserInternalDetailsResult()
				.setStatus(ClientGenericStatus.Ok)
				.setUserInternalDetails(userDetails)
				;
		}
	}
	
	/**
	 * Reads the internal ID for a user; a blank value is logged with the reply and returned as
	 * InvalidResponse.
	 */
	@Override
	protected ClientGetUserV1UserInternalIdResult onGetUserV1UserInternalId(String userId) throws Exception {
		MessageRequest messageRequest = new MessageRequest();
		
		Map<String, String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		messageRequest.setHeader(header);
		
		messageRequest.setResource("/api/user/v1/user/" + userId + "/internalid");
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(messageRequest);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientGetUserV1UserInternalIdResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		if (responseData == null) {
			return new ClientGetUserV1UserInternalIdResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		String internalId = responseData.parseString(KeyGetUserV1UserInternalId);
		if (StringUtils.isNullOrWhiteSpace(internalId)) {
			Logger.getInstance(TAG).error("Unexpected internal ID. Response: " + responseData);
			return new ClientGetUserV1UserInternalIdResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientGetUserV1UserInternalIdResult()
			.setStatus(ClientGenericStatus.Ok)
			.setInternalId(internalId)
			;
	}
	
	/**
	 * Requests an access token for a user, URL-encoding the application client ID and the
	 * space-joined scopes. For example, scopes ["read","write"] join to "read write", which
	 * URLEncoder turns into "read+write". Blank or absent values are sent as empty parameters.
	 */
	@Override
	protected ClientGetUserV2UserAccessTokenResult onGetUserV2UserAccessToken(String userId, List<String> scopeOptionList, String applicationClientId) throws Exception {
		String encodedApplicationClientId = "";
		if (!StringUtils.isNullOrWhiteSpace(applicationClientId)) {
			encodedApplicationClientId = URLEncoder.encode(applicationClientId, "UTF-8");
		}
		
		String encodedScopeOptionList = "";
		if (scopeOptionList != null &&
			!scopeOptionList.isEmpty()) {
			encodedScopeOptionList = URLEncoder.encode(toOptionList(scopeOptionList), "UTF-8");
		}
		
		MessageRequest messageRequest = new MessageRequest();
		
		Map<String, String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		messageRequest.setHeader(header);
		
		messageRequest.setResource("/api/user/v2/user/" + userId + "/accesstoken?" +
			"account_client_id=" + encodedApplicationClientId + "&" +
			"access_token_scope=" + encodedScopeOptionList
			);
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(messageRequest);
		
		ClientGenericStatus result = response.getKey();
		// InvalidData (status 400) is let through because its body explains the refusal; every
		// other non-Ok status ends the call here.
		if (result != ClientGenericStatus.Ok && result != ClientGenericStatus.InvalidData) {
			return new ClientGetUserV2UserAccessTokenResult().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		if (responseData == null) {
			return new ClientGetUserV2UserAccessTokenResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		// For a 400 reply the body's status string, defaulting to empty, is mapped to
		// UserAccessTokenStatus and returned with InvalidData, without an access token.
		if (result == ClientGenericStatus.InvalidData) {
			return new ClientGetUserV2UserAccessTokenResult()
				.setStatus(ClientGenericStatus.InvalidData)
				.setInternalStatus(EnumUtils.parseTypeByToString(UserAccessTokenStatus.class, responseData.parseString(KeyGetUserV2UserAccessTokenStatus, "")));
		}
		
		String accessToken = responseData.parseString(KeyGetUserV2UserAccessToken);
		if (StringUtils.isNullOrWhiteSpace(accessToken)) {
			Logger.getInstance(TAG).error("Unexpected access token. Response: " + responseData);
			return new ClientGetUserV2UserAccessTokenResult().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		// A successful result pairs Ok with the internal status Ok; the issue and expiry times are
		// read as int seconds.
		return new ClientGetUserV2UserAccessTokenResult()
			.setStatus(ClientGenericStatus.Ok)
			.setInternalStatus(UserAccessTokenStatus.Ok)
			.setUserAccessToken(new UserAccessTokenInfo()
				.setAccessToken(accessToken)
				.setAccessTokenExpiryTimeInSec(responseData.parseInt(KeyGetUserV2UserAccessTokenExpiryTimeInSec))
				.setAccessTokenIssueTimeInSec(responseData.parseInt(KeyGetUserV2UserAccessTokenIssueTimeInSec))
				)
			;
	}
	
	/**
	 * Runs the same connection check as a request but does not unbind afterwards, so an Ok result
	 * leaves the binding in place for the next request.
	 */
	@Override
	protected boolean onIsReady() throws Exception {
		return checkConnectionStatus() == LocalControl.ConnectionStatus.Ok;
	}
	
	/**
	 * POSTs the custom launch argument mode and arguments, with the account ID as an extra header
	 * and the branch and source type in the query; the returned tracking ID is what
	 * onGetContentV1LaunchStatus polls with.
	 */
	@Override
	protected ClientLaunchContentV2Result onLaunchContentV2(String id, String accountId, String branch, ContentSourceType sourceType,
		ContentCustomLaunchArgumentMode customLaunchArgumentMode, String customLaunchArguments)
		throws Exception {
		
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.put(BodyLaunchContentV2ContentCustomLaunchArgumentMode, customLaunchArgumentMode.toString())
			.put(BodyLaunchContentV2ContentCustomLaunchArguments, customLaunchArguments)
			;
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestPublicAccountId, accountId);
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/content/v2/content/" + id + "/launch?" +
					"branch=" + branch + "&" +
					"source_type=" + sourceType)
				.setVerb(MessageRequestVerb.Post)
			);
		
		ClientGenericStatus result = response.getKey();
		if (result != ClientGenericStatus.Ok) {
			return new ClientLaunchContentV2Result().setStatus(result);
		}
		
		JsonObject responseData = response.getValue();
		
		// A launch reply without a non-blank tracking ID is logged and returned as
		// InvalidResponse, because there would be nothing to poll.
		String launchStatusTrackingId = responseData.parseString(KeyLaunchContentV2LaunchStatusTrackingId);
		if (StringUtils.isNullOrWhiteSpace(launchStatusTrackingId)) {
			Logger.getInstance(TAG).error("Unexpected launch status tracking id. response: " + responseData);
			return new ClientLaunchContentV2Result().setStatus(ClientGenericStatus.InvalidResponse);
		}
		
		return new ClientLaunchContentV2Result()
			.setLaunchStatusTrackingId(launchStatusTrackingId)
			.setStatus(ClientGenericStatus.Ok);
	}
	
	/**
	 * Default user agent is the device model string from Build.MODEL.
	 */
	protected String onOverrideGetUserAgent() {
		return Build.MODEL;
	}
	
	/**
	 * POSTs an install action (with the branch only when non-blank) and returns only the reply's
	 * status; the reply body is not read.
	 */
	@Override
	protected ClientSetContentV1ContentInstallActionResult onSetContentV1ContentInstallAction(String contentId, String branch, ContentInstallActionType action) throws Exception {
		
		JsonObject jsonBody = JsonFactory.getInstance().createJsonObject()
			.put(BodySetContentV1ContentInstallAction, action.toString());
		if (!StringUtils.isNullOrWhiteSpace(branch)) {
			jsonBody.put(BodySetContentV1ContentInstallBranch, branch);
		}
		
		Map<String,String> header = new HashMap<String, String>();
		header.put(KeyMessageRequestClientId, mClientIdentity.getClientId());
		header.put(KeyMessageRequestUserAgent, onGetUserAgent());
		
		Entry<ClientGenericStatus, JsonObject> response = sendMessageRequest(
			new MessageRequest()
				.setBody(jsonBody.toString())
				.setHeader(header)
				.setResource("/api/content/v1/content/" + contentId + "/installaction")
				.setVerb(MessageRequestVerb.Post)
			);
		
		ClientGenericStatus result = response.getKey();
		return new ClientSetContentV1ContentInstallActionResult().setStatus(result);
	}
	
	/**
	 * Accepts an identity only when both client ID and secret are non-blank, copying the three
	 * fields into a new object; otherwise the previous identity stays in place without any error.
	 * Returns this for chaining.
	 */
	@Override
	protected LocalControlClient onSetIdentity(ClientIdentityInfo clientIdentity) {
		if (!StringUtils.isNullOrWhiteSpace(clientIdentity.getClientId()) &&
			!StringUtils.isNullOrWhiteSpace(clientIdentity.getClientSecret())) {
			mClientIdentity = new ClientIdentityInfo()
				.setClientId(clientIdentity.getClientId())
				.setClientSecret(clientIdentity.getClientSecret())
				.setClientOptions(clientIdentity.getClientOptions())
				;
		}
		return this;
	}
	
	/**
	 * Releases the binding only while connected, under the same lock the callbacks use, and clears
	 * the fields first so no later Request picks up the old channel.
	 */
	private void onUnbindService() {
		synchronized (mServiceConnectionLock) {
			if (mIsConnected) {
				mIsConnected = false;
				mChannel = null;
				getContext().unbindService(mDefaultServiceConnection);
			}
		}
	}
	
	/**
	 * Builds the extra content details. Channel and store-like enum values parsed as Unknown are
	 * dropped. A preview is kept only when its media object has a non-blank resource URI; the
	 * cover is optional and may be null. A malformed media URI throws URISyntaxException out of
	 * this method.
	 */
	private static ContentDetailsExtraInfo parseContentDetailsExtraInfoFrom(JsonObject jsonContentDetails) throws Exception {
		if (jsonContentDetails == null) {
			return null;
		}
		
		ContentDetailsExtraInfo contentDetailsExtra = new ContentDetailsExtraInfo()
			.setId(jsonContentDetails.parseString(KeyGetContentV1ContentId))
			.setDescription(jsonContentDetails.parseString(KeyGetContentV1ContentDescription))
			.setDeveloper(jsonContentDetails.parseStringIfKeyExist(KeyGetContentV1ContentDeveloper))
			.setPublisher(jsonContentDetails.parseStringIfKeyExist(KeyGetContentV1ContentPublisher))
			.setReleaseNote(jsonContentDetails.parseString(KeyGetContentV1ContentReleaseNote))
			;
		
		// The branch is set only when non-blank, so a blank value leaves the object's default
		// branch.
		String branch = jsonContentDetails.parseString(KeyGetContentV1ContentBranch);
		if (!StringUtils.isNullOrWhiteSpace(branch)) {
			contentDetailsExtra.setBranch(branch);
		}
		
		JsonArray jsonChannelList = jsonContentDetails.parseJsonArray(KeyGetContentV1ContentChannelList);
		if (jsonChannelList != null) {
			for (int i = 0; i < jsonChannelList.size(); ++i) {
				ContentChannelType type = EnumUtils.parseTypeByToString(ContentChannelType.class, jsonChannelList.parseString(i));
				if (type != ContentChannelType.Unknown) {
					contentDetailsExtra.getChannelList().add(type);
				}
			}
		}
		
		JsonArray jsonPreviewList = jsonContentDetails.parseJsonArray(KeyGetContentV1ContentPreviewList);
		if (jsonPreviewList != null) {
			for (int i = 0; i < jsonPreviewList.size(); ++i) {
				JsonObject jsonPreview = jsonPreviewList.parseJsonObject(i);
				if (jsonPreview == null) {
					continue;
				}
				
				ContentMediaInfo contentMedia = parseContentMediaInfoFrom(jsonPreview.parseJsonObject(KeyGetContentV1ContentPreviewMedia));
				if (contentMedia == null) {
					continue;
				}
				
				ContentMediaInfo contentCover = parseContentMediaInfoFrom(jsonPreview.parseJsonObject(KeyGetContentV1ContentPreviewCover));
				
				contentDetailsExtra.getPreviewList().add(new ContentPreviewInfo()
					.setCover(contentCover)
					.setMedia(contentMedia));
			}
		}
		
		return contentDetailsExtra;
	}
	
	/**
	 * Builds content details: thumbnails keyed by type (a later duplicate type replaces an earlier
	 * one), non-blank subcontent IDs, and non-Unknown store types. Unlike product images, a
	 * malformed thumbnail URI here throws instead of being skipped.
	 */
	private static ContentDetailsInfo parseContentDetailsInfoFrom(JsonObject jsonContentDetails) throws Exception {
		if (jsonContentDetails == null) {
			return null;
		}
		
		ContentDetailsInfo contentDetails = new ContentDetailsInfo()
			.setId(jsonContentDetails.parseString(KeyGetContentV1ContentId))
			.setAuthor(jsonContentDetails.parseString(KeyGetContentV1ContentAuthor))
			.setTitle(jsonContentDetails.parseString(KeyGetContentV1ContentTitle))
			;
		
		String branch = jsonContentDetails.parseString(KeyGetContentV1ContentBranch);
		if (!StringUtils.isNullOrWhiteSpace(branch)) {
			contentDetails.setBranch(branch);
		}
		
		JsonArray jsonImageList = jsonContentDetails.parseJsonArray(KeyGetContentV1ContentThumbnails);
		if (jsonImageList != null) {
			for (int i = 0; i < jsonImageList.size(); ++i) {
				JsonObject jsonImage = jsonImageList.parseJsonObject(i);
				if (jsonImage == null) {
					continue;
				}
				
				String imageType = jsonImage.parseString(KeyGetContentV1ContentThumbnailType);
				if (StringUtils.isNullOrWhiteSpace(imageType)) {
					continue;
				}
				
				String imageUriString = jsonImage.parseString(KeyGetContentV1ContentThumbnailUri);
				if (StringUtils.isNullOrWhiteSpace(imageUriString)) {
					continue;
				}
				URI imageUri = new URI(imageUriString);
				
				URI imageLocalUri = jsonImage.parseUriIfKeyExist(KeyGetContentV1ContentThumbnailLocalUri);
				
				contentDetails.getImageMap().put(imageType, new ContentImageInfo().setImageUri(imageUri).setLocalImageUri(imageLocalUri));
			}
		}
		
		JsonArray jsonSubcontentList = jsonContentDetails.parseJsonArray(KeyGetContentV1ContentSubcontents);
		if (jsonSubcontentList != null) {
			for (int i = 0; i < jsonSubcontentList.size(); ++i) {
				String subcontentId = jsonSubcontentList.parseString(i);
				if (StringUtils.isNullOrWhiteSpace(subcontentId)) {
					continue;
				}
				else {
					contentDetails.getSubContentList().add(subcontentId);
				}
			}
		}
		
		JsonArray jsonStoreList = jsonContentDetails.parseJsonArray(KeyGetContentV1ContentStoreList);
		if (jsonStoreList != null) {
			for (int i = 0; i < jsonStoreList.size(); ++i) {
				ContentStoreType type = EnumUtils.parseTypeByToString(ContentStoreType.class, jsonStoreList.parseString(i));
				if (type != ContentStoreType.Unknown) {
					contentDetails.getStoreList().add(type);
				}
			}
		}
		
		return contentDetails;
	}
	
	/**
	 * Returns null for a null object or a blank resource URI; a present but malformed URI throws,
	 * and the media type is stored as EnumUtils parses it.
	 */
	private static ContentMediaInfo parseContentMediaInfoFrom(JsonObject jsonContentMedia) throws Exception {
		if (jsonContentMedia == null) {
			return null;
		}
		String mediaUriString = jsonContentMedia.parseString(KeyGetContentV1ContentMediaResourceUri);
		if (StringUtils.isNullOrWhiteSpace(mediaUriString)) {
			return null;
		}
		URI mediaUri = new URI(mediaUriString);
		
		return new ContentMediaInfo()
			.setType(EnumUtils.parseTypeByToString(ContentMediaType.class, jsonContentMedia.parseString(KeyGetContentV1ContentMediaType)))
			.setResource(mediaUri)
			;
	}
	
	/**
	 * Requires a non-blank content ID or returns null; ownership times are read as longs in
	 * milliseconds, and the licensing type string is mapped to ContentOwnershipType.
	 */
	private static ContentOwnershipInfo parseContentOwnershipInfoFrom(JsonObject jsonContentOwnership) {
		if (jsonContentOwnership == null) {
			return null;
		}
		
		String contentId = jsonContentOwnership.parseString(KeyGetContentV1ContentId);
		if (StringUtils.isNullOrWhiteSpace(contentId)) {
			return null;
		}
		
		ContentOwnershipInfo contentOwnership = new ContentOwnershipInfo()
			.setId(contentId)
			.setOwnershipCreateTimeInMilli(jsonContentOwnership.parseLong(KeyGetContentV1ContentOwnershipCreateTimeInMilli))
			.setOwnershipEndTimeInMilli(jsonContentOwnership.parseLong(KeyGetContentV1ContentOwnershipEndTimeInMilli))
			.setOwnershipExpiryTimeInMilli(jsonContentOwnership.parseLong(KeyGetContentV1ContentOwnershipExpiryTimeInMilli))
			.setOwnershipType(EnumUtils.parseTypeByToString(ContentOwnershipType.class, jsonContentOwnership.parseString(KeyGetContentV1ContentOwnershipLicensingType)))
			;
		
		String branch = jsonContentOwnership.parseString(KeyGetContentV1ContentBranch);
		if (!StringUtils.isNullOrWhiteSpace(branch)) {
			contentOwnership.setBranch(branch);
		}
		
		return contentOwnership;
	}
	
	/**
	 * Builds full product details and returns null, with a log line, when the content ID or
	 * product ID is blank. A blank country falls back to US and a blank locale to en_US. Option
	 * maps come from parseProductOptionMapFrom, so they are empty rather than null when absent.
	 */
	private static ProductDetailsInfo parseProductDetailsInfoFrom(JsonObject jsonProductDetails) {
		String contentId = jsonProductDetails.parseString(KeyGetProductV1ContentId);
		if (StringUtils.isNullOrWhiteSpace(contentId)) {
			Logger.getInstance(TAG).error("Invalid response of content ID: " + jsonProductDetails);
			return null;
		}
		
		String productId = jsonProductDetails.parseString(KeyGetProductV1ProductId);
		if (StringUtils.isNullOrWhiteSpace(productId)) {
			Logger.getInstance(TAG).error("Invalid response of product ID: " + jsonProductDetails);
			return null;
		}
		
		String country = jsonProductDetails.parseString(KeyGetProductV1Country);
		if (StringUtils.isNullOrWhiteSpace(country)) {
			country = "US";
		}
		
		Map<String, ProductImageInfo> imageMap = new HashMap<String, ProductImageInfo>();
		JsonObject jsonProductImageMap = jsonProductDetails.parseJsonObject(KeyGetProductV1Image);
		if (jsonProductImageMap != null) {
			for (String key : jsonProductImageMap.allKeys()) {
				if (StringUtils.isNullOrWhiteSpace(key)) {
					continue;
				}
				
				JsonObject jsonImage = jsonProductImageMap.parseJsonObject(key);
				if (jsonImage == null) {
					continue;
				}
				
				// parseUri yields null for an unusable URI here, so bad product images are skipped
				// rather than failing the whole product.
				URI uri = jsonImage.parseUri(KeyGetProductV1ImageUri);
				if (uri == null) {
					continue;
				}
				
				URI localUri = jsonImage.parseUriIfKeyExist(KeyGetProductV1ImageLocalUri);
				
				imageMap.put(key, new ProductImageInfo().setImageUri(uri).setLocalImageUri(localUri));
			}
		}
		
		String locale = jsonProductDetails.parseString(KeyGetProductV1Locale);
		if (StringUtils.isNullOrWhiteSpace(locale)) {
			locale = "en_US";
		}
		
		List<ProductPreviewInfo> previewList = new ArrayList<ProductPreviewInfo>();
		JsonArray jsonProductPreviewList = jsonProductDetails.parseJsonArray(KeyGetProductV1Preview);
		if (jsonProductPreviewList != null) {
			for (int i = 0; i < jsonProductPreviewList.size(); ++i) {
				JsonObject jsonProductPreview = jsonProductPreviewList.parseJsonObject(i);
				if (jsonProductPreview == null) {
					continue;
				}
				
				// Preview dimensions are fixed at -1 because the reply carries none.
				ProductPreviewInfo preview = new ProductPreviewInfo()
					.setCover(jsonProductPreview.parseUriIfKeyExist(KeyGetProductV1PreviewCover))
					.setHeight(-1)
					.setWidth(-1);
				
				JsonObject jsonMediaMap = jsonProductPreview.parseJsonObject(KeyGetProductV1PreviewMedia);
				if (jsonMediaMap != null) {
					for (String key : jsonMediaMap.allKeys()) {
						if (StringUtils.isNullOrWhiteSpace(key)) {
							continue;
						}
						
						// Media keys are parsed as ProductMediaType names; unknown types and
						// unreadable URIs are skipped.
						ProductMediaType productMediaType = EnumUtils.parseTypeByToString(ProductMediaType.class, key);
						if (productMediaType == ProductMediaType.Unknown) {
							continue;
						}
						
						URI value = jsonMediaMap.parseUriIfKeyExist(key);
						if (value == null) {
							continue;
						}
						
						preview.getMedia().put(productMediaType, value);
					}
					
					// A preview is added whenever its media object exists, even if every key in it
					// was skipped and its media map is empty; previews without a media object are
					// dropped.
					previewList.add(preview);
				}
			}
		}
		
		ProductDetailsInfo productDetails = new ProductDetailsInfo()
			.setAgeRatingMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1AgeRating)))
			.setAudioLanguageMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1AudioLanguage)))
			.setBinaryUpdateTimeInMilli(jsonProductDetails.parseLong(KeyGetProductV1BinaryUpdateTime))
			.setCategory(EnumUtils.parseTypeByToString(ProductCategoryType.class, jsonProductDetails.parseStringIfKeyExist(KeyGetProductV1Category)))
			.setControllerMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1Controller)))
			.setContentId(contentId)
			.setCountry(country)
			.setCreateTimeInMilli(jsonProductDetails.parseLong(KeyGetProductV1CreateTime))
			.setDescription(jsonProductDetails.parseStringIfKeyExist(KeyGetProductV1Description))
			.setFirstReleaseTimeInMilli(jsonProductDetails.parseLong(KeyGetProductV1FirstReleaseTime))
			.setGenreMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1Genre)))
			.setHeadsetMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1Headset)))
			.setImageMap(imageMap)
			.setInterfaceLanguageMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1InterfaceLanguage)))
			.setLatestPublishTimeInMilli(jsonProductDetails.parseLong(KeyGetProductV1LastPublishTime))
			.setLocale(locale)
			.setParentContentId(jsonProductDetails.parseStringIfKeyExist(KeyGetProductV1ParentContentId))
			.setPreviewList(previewList)
			.setPlayAreaMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1PlayArea)))
			.setPlayerNumberMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1PlayerNumber)))
			.setPrivacyPolicyLink(jsonProductDetails.parseUriIfKeyExist(KeyGetProductV1PrivacyPolicyLink))
			.setProductId(productId)
			.setReleaseNote(jsonProductDetails.parseStringIfKeyExist(KeyGetProductV1ReleaseNote))
			.setSubtitleLanguageMap(parseProductOptionMapFrom(jsonProductDetails.parseJsonObjectIfKeyExist(KeyGetProductV1SubtitleLanguage)))
			.setTermsOfUseLink(jsonProductDetails.parseUriIfKeyExist(KeyGetProductV1TermsOfUseLink))
			.setTitle(jsonProductDetails.parseStringIfKeyExist(KeyGetProductV1ProductTitle))
			.setVersionName(jsonProductDetails.parseStringIfKeyExist(KeyGetProductV1VersionName))
			;
		
		// Coming-soon, developer, publisher and system-requirement blocks are optional and
		// attached only when their objects are present.
		JsonObject jsonProductComingSoon = jsonProductDetails.parseJsonObject(KeyGetProductV1ComingSoon);
		if (jsonProductComingSoon != null) {
			productDetails.setComingSoon(new ProductComingSoonInfo()
				.setDateDisplayType(EnumUtils.parseTypeByToString(ProductComingSoonDateDisplayType.class, jsonProductComingSoon.parseString(KeyGetProductV1ComingSoonDateDisplayType)))
				.setExpectedReleaseTimeInMilli(jsonProductComingSoon.parseLong(KeyGetProductV1ComingSoonExpectedReleaseTime))
				);
		}
		
		JsonObject jsonDeveloper = jsonProductDetails.parseJsonObject(KeyGetProductV1Developer);
		if (jsonDeveloper != null) {
			productDetails.setDeveloper(new ProductDeveloperInfo()
				.setDescription(jsonDeveloper.parseStringIfKeyExist(KeyGetProductV1DeveloperDescription))
				.setEmail(jsonDeveloper.parseString(KeyGetProductV1DeveloperEmail))
				.setLogo(jsonDeveloper.parseUri(KeyGetProductV1DeveloperLogo))
				.setName(jsonDeveloper.parseString(KeyGetProductV1DeveloperName))
				);
		}
		
		JsonObject jsonPublisher = jsonProductDetails.parseJsonObject(KeyGetProductV1Publisher);
		if (jsonPublisher != null) {
			productDetails.setPublisher(new ProductPublisherInfo()
				.setEmail(jsonPublisher.parseString(KeyGetProductV1PublisherEmail))
				.setName(jsonPublisher.parseString(KeyGetProductV1PublisherName))
				);
		}
		
		JsonObject jsonSystemRequirement = jsonProductDetails.parseJsonObject(KeyGetProductV1SystemRequirement);
		if (jsonSystemRequirement != null) {
			ProductSystemRequirementInfo systemRequirement = new ProductSystemRequirementInfo()
				.setDirectXVersion(jsonSystemRequirement.parseStringIfKeyExist(KeyGetProductV1SystemRequirementDirectXVersion))
				.setDiskFreeSpace(jsonSystemRequirement.parseStringIfKeyExist(KeyGetProductV1SystemRequirementDiskFreeSpace))
				.setGraphicsCardDescription(jsonSystemRequirement.parseStringIfKeyExist(KeyGetProductV1SystemRequirementGraphicsCard))
				.setNotes(jsonSystemRequirement.parseStringIfKeyExist(KeyGetProductV1SystemRequirementNotes))
				.setProcessorDescription(jsonSystemRequirement.parseStringIfKeyExist(KeyGetProductV1SystemRequirementProcessor))
				.setSystemMemory(jsonSystemRequirement.parseStringIfKeyExist(KeyGetProductV1SystemRequirementSystemMemory));
			
			// OS names and OS bit values are copied as strings, with blank entries skipped.
			JsonArray jsonOSList = jsonSystemRequirement.parseJsonArray(KeyGetProductV1SystemRequirementOS);
			if (jsonOSList != null) {
				for (int i = 0; i < jsonOSList.size(); ++i) {
					String os = jsonOSList.parseString(i);
					if (StringUtils.isNullOrWhiteSpace(os)) {
						continue;
					}
					
					systemRequirement.getOSList().add(os);
				}
			}
			
			JsonArray jsonOSBitsList = jsonSystemRequirement.parseJsonArray(KeyGetProductV1SystemRequirementOSBits);
			if (jsonOSBitsList != null) {
				for (int i = 0; i < jsonOSBitsList.size(); ++i) {
					String osBits = jsonOSBitsList.parseString(i);
					if (StringUtils.isNullOrWhiteSpace(osBits)) {
						continue;
					}
					
					systemRequirement.getOSBitsList().add(osBits);
				}
			}
			
			productDetails.setSystemRequirement(systemRequirement);
		}
		
		return productDetails;
	}
	
	/**
	 * Never returns null: a null object yields an empty map. An option is kept only when its key,
	 * locale and name are all non-blank, and it is stored under the outer JSON key rather than its
	 * own key field.
	 */
	private static Map<String, ProductOptionInfo> parseProductOptionMapFrom(JsonObject jsonProductOptionMap) {
		Map<String, ProductOptionInfo> productOptionMap = new HashMap<String, ProductOptionInfo>();
		
		if (jsonProductOptionMap == null) {
			return productOptionMap;
		}
		
		for (String key : jsonProductOptionMap.allKeys()) {
			if (StringUtils.isNullOrWhiteSpace(key)) {
				continue;
			}
			
			JsonObject jsonOption = jsonProductOptionMap.parseJsonObject(key);
			if (jsonOption == null) {
				continue;
			}
			
			String optionKey = jsonOption.parseString(KeyGetProductV1OptionKey);
			if (StringUtils.isNullOrWhiteSpace(optionKey)) {
				continue;
			}
			
			String optionLocale = jsonOption.parseString(KeyGetProductV1OptionLocale);
			if (StringUtils.isNullOrWhiteSpace(optionLocale)) {
				continue;
			}
			
			String optionName = jsonOption.parseString(KeyGetProductV1OptionName);
			if (StringUtils.isNullOrWhiteSpace(optionName)) {
				continue;
			}
			
			productOptionMap.put(key, new ProductOptionInfo().setKey(optionKey).setLocale(optionLocale).setName(optionName));
		}
		
		return productOptionMap;
	}
	
	/**
	 * Returns null only for a null object; the rating and thumb counts are read as ints, and the
	 * reviewer block is optional.
	 */
	private static ProductReviewInfo parseProductReviewInfoFrom(JsonObject jsonProductReview) {
		if (jsonProductReview == null) {
			return null;
		}
		
		ProductReviewInfo productReview = new ProductReviewInfo()
			.setMessage(jsonProductReview.parseStringIfKeyExist(KeyGetProductV1ProductReviewMessage))
			.setRating(jsonProductReview.parseInt(KeyGetProductV1ProductReviewRating))
			.setThumbDowns(jsonProductReview.parseInt(KeyGetProductV1ProductReviewThumbDowns))
			.setThumbUps(jsonProductReview.parseInt(KeyGetProductV1ProductReviewThumbUps))
			.setTimestampUtcInMilli(jsonProductReview.parseLong(KeyGetProductV1ProductReviewTimestamp));
		
		JsonObject jsonReviewer = jsonProductReview.parseJsonObjectIfKeyExist(KeyGetProductV1Reviewer);
		if (jsonReviewer != null) {
			productReview.setReviewer(new ProductReviewerInfo()
				.setLogo(jsonReviewer.parseUriIfKeyExist(KeyGetProductV1ReviewerLogo))
				.setName(jsonReviewer.parseStringIfKeyExist(KeyGetProductV1ReviewerName)));
		}
		
		return productReview;
	}
	
	/**
	 * Unlike the content parsers, a malformed profile-image URI is caught and logged here, and the
	 * image is treated as absent by returning null.
	 */
	private static UserImageInfo parseUserImageInfoFrom(JsonObject jsonImage) {
		if (jsonImage == null) {
			return null;
		}
		
		String imageUriString = jsonImage.parseString(KeyGetUserV1UserProfileImageUri);
		if (StringUtils.isNullOrWhiteSpace(imageUriString)) {
			return null;
		}
		
		URI imageUri = null;
		try {
			imageUri = new URI(imageUriString);
		} catch (Exception e) {
			Logger.getInstance(TAG).error(e.toString());
		}
		if (imageUri == null) {
			return null;
		}
		
		return new UserImageInfo()
			.setHeight(jsonImage.parseInt(KeyGetUserV1UserProfileImageHeight))
			.setImageUri(imageUri)
			.setWidth(jsonImage.parseInt(KeyGetUserV1UserProfileImageWidth))
			;
	}
	
	/**
	 * Requires a non-blank user ID; the profile image may be null when missing or malformed, and
	 * the provider string is mapped to UserProviderType.
	 */
	private static UserInternalDetailsInfo parseUserInternalDetailsInfoFrom(JsonObject jsonUserInternalDetails) {
		if (jsonUserInternalDetails == null) {
			return null;
		}
		
		String userId = jsonUserInternalDetails.parseString(KeyGetUserV1UserId);
		if (StringUtils.isNullOrWhiteSpace(userId)) {
			return null;
		}
		
		return new UserInternalDetailsInfo()
			.setContactEmail(jsonUserInternalDetails.parseString(KeyGetUserV1UserContactEmail))
			.setEmail(jsonUserInternalDetails.parseString(KeyGetUserV1UserEmail))
			.setFirstName(jsonUserInternalDetails.parseString(KeyGetUserV1UserFirstName))
			.setId(userId)
			.setLastName(jsonUserInternalDetails.parseString(KeyGetUserV1UserLastName))
			.setName(jsonUserInternalDetails.parseString(KeyGetUserV1UserName))
			.setProfileImage(parseUserImageInfoFrom(jsonUserInternalDetails.parseJsonObject(KeyGetUserV1UserProfileImage)))
			.setPublicName(jsonUserInternalDetails.parseString(KeyGetUserV1UserPublicName))
			.setProvider(EnumUtils.parseTypeByToString(UserProviderType.class, jsonUserInternalDetails.parseString(KeyGetUserV1UserProvider)))
			.setRegionId(jsonUserInternalDetails.parseString(KeyGetUserV1UserRegionId))
			.setVerified(jsonUserInternalDetails.parseBoolean(KeyGetUserV1UserVerified))
			;
	}
	
	/**
	 * Every hook sends its request through this method: a connection check, then one Request on
	 * TaskRunner bounded by IPC_HANDLE_TIMEOUT_IN_SEC, then an unbind. The returned pair is never
	 * null, and its body is null for every failure decided here.
	 */
	protected Entry<ClientGenericStatus, JsonObject> sendMessageRequest(MessageRequest message) throws Exception {
		if (message == null) {
			// A null message is rejected as InvalidData before any provider lookup or bind.
			return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.InvalidData, null);
		}
		
		// Check if connected
		LocalControl.ConnectionStatus connectionStatus = checkConnectionStatus();
		if (connectionStatus != LocalControl.ConnectionStatus.Ok) {
			// Connection outcomes map to request statuses: InvalidCallingThread stays
			// InvalidCallingThread, ConnectionTimeout and ProviderNotMatched become
			// ConnectionNotReady, and anything else becomes Unknown.
			if (connectionStatus == LocalControl.ConnectionStatus.InvalidCallingThread) {
				return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.InvalidCallingThread, null);
			}
			else if (connectionStatus == LocalControl.ConnectionStatus.ConnectionTimeout ||
				connectionStatus == LocalControl.ConnectionStatus.ProviderNotMatched) {
				return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.ConnectionNotReady, null);
			}
			else {
				return new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.Unknown, null);
			}
		}
		
		// Send the request
		Future<Entry<ClientGenericStatus, JsonObject>> task = TaskRunner.submit(new Request(this, message));
		Entry<ClientGenericStatus, JsonObject> result = null;
		try {
			// A thrown exception, an interruption or the twenty-second timeout all collapse into
			// InvalidResponse after being logged.
			result = task.get(IPC_HANDLE_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
		} catch (ExecutionException | InterruptedException | TimeoutException e) {
			Logger.getInstance(TAG).error(e.toString());
			result = new SimpleEntry<ClientGenericStatus, JsonObject>(ClientGenericStatus.InvalidResponse, null);
		}
		finally {
			// Unbinding in finally runs after success and failure alike, so the next call to this
			// method binds the provider again.
			onUnbindService();
		}
		return result;
	}
	
	/**
	 * Joins scope options with single spaces for the access-token query; a null list gives an
	 * empty string, and ["a","b"] gives "a b" before URL encoding.
	 */
	private static String toOptionList(List<String> options) {
		if (options == null) {
			return "";
		}
		
		return StringUtils.join(" ", options.toArray(new String[] {}));
	}
	
}
