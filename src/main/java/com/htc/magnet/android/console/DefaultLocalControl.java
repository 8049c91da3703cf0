/*
 * Holds only string constants that name JSON keys, request parameters and request body fields.
 * They are grouped by the comment above each block: common message fields first, then
 * per-operation sets such as get_user_v2, get_product_v1, check_content_v2, launch_content_v2,
 * get_content_v1, get_host_v1 and get_user_v1. There are no methods and no instance state, and
 * every member is a public static String read by name. Many different names hold the same text,
 * such as "key", "id", "name", "locale" or "digest", so a value alone does not show which constant
 * produced it; the enclosing JSON object gives it meaning.
 */
package com.htc.magnet.android.console;

/**
 * Key, parameter and body names used by the default local control.
 * 
 */
public class DefaultLocalControl {
	// contants of common messages
	public static String KeyMessageRequestSourceType = "source_type";
	/**
	 * Holds the same text as BodyLaunchContentV2ContentCustomLaunchArgumentMode, and the next
	 * constant matches BodyLaunchContentV2ContentCustomLaunchArguments; changing one string of
	 * either pair without the other makes the two sets disagree on one field.
	 */
	public static String KeyMessageRequestCustomLaunchArgumentMode = "custom_launch_argument_mode";
	public static String KeyMessageRequestClientId = "client_id";
	public static String KeyMessageRequestClientType = "client_type";
	public static String KeyMessageRequestUserAgent = "user_agent";
	public static String KeyMessageRequestContentId = "content_id";
	public static String KeyMessageRequestContentBranch = "content_branch";
	public static String KeyMessageRequestContentLocale = "content_locale";
	/**
	 * Two names hold one string here: this equals ParameterGetUserV2AccountClientId, and
	 * KeyMessageRequestAccessTokenScope equals ParameterGetUserV2AccessTokenScope.
	 */
	public static String KeyMessageRequestAccountClientId = "account_client_id";
	public static String KeyMessageRequestCustomLaunchArguments = "custom_launch_arguments";
	public static String KeyMessageRequestStatusCode = "status_code";
	public static String KeyMessageRequestErrorMessage = "error_msg";
	public static String KeyMessageRequestPublicAccountId = "public_account_id";
	public static String KeyMessageRequestProductCurationKey = "product_curation_key";
	public static String KeyMessageRequestProductKeyword = "product_keyword";
	/**
	 * The message-level paging names are "page_size" and "from_index", while the list query
	 * parameters use the shorter "size" and "from". A page size of 20 stored under page_size
	 * therefore has to be written under size to reach a list parameter, not copied key for key.
	 */
	public static String KeyMessageRequestPageSize = "page_size";
	public static String KeyMessageRequestFromIndex = "from_index";
	public static String KeyMessageRequestProductCountry = "product_country";
	public static String KeyMessageRequestProductLocale = "product_locale";
	public static String KeyMessageRequestProductPlatformType = "product_platform_type";
	public static String KeyMessageRequestProductCategoryType = "product_category_type";
	public static String KeyMessageRequestProductGenreKey = "product_genre_key";
	public static String KeyMessageRequestHeadMountedDisplayType = "head_mounted_display_type";
	/**
	 * The same text is the value of KeyLaunchContentV2LaunchStatusTrackingId, so one string serves
	 * as both a message field and a launch_content_v2 key.
	 */
	public static String KeyMessageRequestLaunchStatusTrackingId = "launch_status_tracking_id";
	public static String KeyMessageRequestAccessTokenScope = "access_token_scope";
	/**
	 * The message field is "content_install_action", but the set_content_v1 body field is plain
	 * "action", just as "content_branch" pairs with plain "branch" there.
	 */
	public static String KeyMessageRequestContentInstallAction = "content_install_action";

	// constants of get_user_v2
	public static String KeyGetUserV2UserAccessToken = "access_token";
	/**
	 * Both token time keys say seconds in their text, while the content time keys of
	 * get_content_v1 and get_content_v2 say milliseconds; 90 seconds here is 90000 in those
	 * fields.
	 */
	public static String KeyGetUserV2UserAccessTokenStatus = "access_token_status";
	public static String KeyGetUserV2UserAccessTokenExpiryTimeInSec = "access_token_expiry_time_in_sec";
	public static String KeyGetUserV2UserAccessTokenIssueTimeInSec = "access_token_issue_time_in_sec";
	
	public static String ParameterGetUserV2AccessTokenScope = "access_token_scope";
	public static String ParameterGetUserV2AccountClientId = "account_client_id";

	// constants of check_product_v1
	public static String KeyCheckProductV1ProductListDigest = "digest";

	/**
	 * The curation key, the keyword and ParameterGetProductV1ProductListGenreKey all hold "key". A
	 * parameter map keyed by string can keep only one of the three, and putting a second one
	 * overwrites the first.
	 */
	public static String ParameterGetProductV1ProductListCurationKey = "key";
	public static String ParameterGetProductV1ProductListKeyword = "key";
	/**
	 * List paging uses "size" and "from" here and again in
	 * ParameterGetContentV2ContentListPageSize and FromIndex, while the list responses report
	 * "page_size", "from_index", "to_index" and "total_size".
	 */
	public static String ParameterGetProductV1ProductListPageSize = "size";
	public static String ParameterGetProductV1ProductListFromIndex = "from";
	
	// constants of get_product_v1
	public static String ParameterGetProductV1Country = "country";
	/**
	 * "country" and "locale" recur in the body names below and among the product keys, so the same
	 * text names a query parameter, a body field and a response key.
	 */
	public static String ParameterGetProductV1Locale = "locale";
	public static String ParameterGetProductV1PlatformType = "platform_type";
	public static String ParameterGetProductV1CategoryType = "category_type";
	public static String ParameterGetProductV1ProductListGenreKey = "key";
	public static String ParameterGetProductV1HeadMountedDisplayType = "head_mounted_display_type";
	/**
	 * "client_type" is also the value of KeyMessageRequestClientType and
	 * BodyGetProductV1ProductListClientType.
	 */
	public static String ParameterGetProductV1ClientType = "client_type";
	
	/**
	 * The ProductList and ProductDetailsList body constants hold identical text for the content
	 * list, country and locale; they differ only by name, and either set produces the same JSON
	 * field.
	 */
	public static String BodyGetProductV1ProductListContentList = "content_list";
	public static String BodyGetProductV1ProductListCountry = "country";
	public static String BodyGetProductV1ProductListLocale = "locale";
	public static String BodyGetProductV1ProductDetailsListPlatformType = "platform_type";
	public static String BodyGetProductV1ProductDetailsListCountry = "country";
	public static String BodyGetProductV1ProductListClientType = "client_type";
	public static String BodyGetProductV1ProductDetailsListLocale = "locale";
	public static String BodyGetProductV1ProductDetailsListContentList = "content_list";

	public static String KeyGetProductV1ProductTitle = "title";
	public static String KeyGetProductV1AgeRating = "age_rating";
	public static String KeyGetProductV1LastPublishTime = "last_publish_time";
	public static String KeyGetProductV1CreateTime = "create_time";

	/**
	 * A product has both "content_id" and a separate "id" (KeyGetProductV1ProductId), while the
	 * get_content_v1 and v2 blocks use plain "id" for a content.
	 */
	public static String KeyGetProductV1ContentId = "content_id";
	public static String KeyGetProductV1Country = "country";
	public static String KeyGetProductV1Locale = "locale";
	public static String KeyGetProductV1ParentContentId = "parent_content_id";
	public static String KeyGetProductV1Category = "category";
	public static String KeyGetProductV1ProductId = "id";
	public static String KeyGetProductV1Genre = "genre";
	public static String KeyGetProductV1PromotionPrice = "promotion_price";
	public static String KeyGetProductV1PromotionTag = "promotion_tag";
	public static String KeyGetProductV1PromotionSale = "promotion_sale";
	/**
	 * These strings carry no system prefix, so a value such as "notes" or "os" is told apart from
	 * product fields only by the object it sits in.
	 */
	public static String KeyGetProductV1SystemRequirement = "system_requirement";
	public static String KeyGetProductV1SystemRequirementOS = "os";
	public static String KeyGetProductV1SystemRequirementOSBits = "os_bits";
	public static String KeyGetProductV1SystemRequirementDirectXVersion = "directx_version";
	public static String KeyGetProductV1SystemRequirementProcessor = "processor_description";
	public static String KeyGetProductV1SystemRequirementSystemMemory = "system_memory";
	public static String KeyGetProductV1SystemRequirementGraphicsCard = "graphic_card_description";
	public static String KeyGetProductV1SystemRequirementDiskFreeSpace = "disk_free_space";
	public static String KeyGetProductV1SystemRequirementNotes = "notes";
	public static String KeyGetProductV1Headset = "headset";
	public static String KeyGetProductV1Controller = "controller";
	public static String KeyGetProductV1PlayerNumber = "player_number";
	public static String KeyGetProductV1PlayArea = "play_area";
	public static String KeyGetProductV1Description = "description";
	public static String KeyGetProductV1Details = "details";

	/**
	 * "key", "locale" and "name" recur for options, curation, reviewer, publisher and developer;
	 * the enclosing object tells which entity a value belongs to.
	 */
	public static String KeyGetProductV1OptionKey = "key";
	public static String KeyGetProductV1OptionLocale = "locale";
	public static String KeyGetProductV1OptionName = "name";

	/**
	 * The coming soon and release time keys state no unit in their text, unlike the _in_sec and
	 * _in_milli keys elsewhere.
	 */
	public static String KeyGetProductV1ComingSoon = "coming_soon";
	public static String KeyGetProductV1ComingSoonDateDisplayType = "date_display_type";
	public static String KeyGetProductV1ComingSoonExpectedReleaseTime = "expected_release_time";
	public static String KeyGetProductV1FirstReleaseTime = "first_release_time";
	public static String KeyGetProductV1InterfaceLanguage = "interface_language";
	public static String KeyGetProductV1SubtitleLanguage = "subtitle_language";
	public static String KeyGetProductV1AudioLanguage = "audio_language";

	public static String KeyGetProductV1ReleaseNote = "release_note";

	public static String KeyGetProductV1Curation = "curation";
	public static String KeyGetProductV1CurationKey = "key";
	public static String KeyGetProductV1CurationName = "name";

	public static String KeyGetProductV1DetailsList = "details_list";

	/**
	 * The same "uri" and "local_uri" strings are the values of KeyGetContentV1ContentThumbnailUri
	 * and ThumbnailLocalUri.
	 */
	public static String KeyGetProductV1Image = "image";
	public static String KeyGetProductV1ImageUri = "uri";
	public static String KeyGetProductV1ImageLocalUri = "local_uri";

	public static String KeyGetProductV1Reviewer = "reviewer";
	public static String KeyGetProductV1ReviewerName = "name";
	public static String KeyGetProductV1ReviewerLogo = "logo";

	public static String KeyGetProductV1Publisher = "publisher";
	public static String KeyGetProductV1PublisherName = "name";
	public static String KeyGetProductV1PublisherEmail = "email";

	public static String KeyGetProductV1Developer = "developer";
	public static String KeyGetProductV1DeveloperName = "name";
	public static String KeyGetProductV1DeveloperDescription = "description";
	public static String KeyGetProductV1DeveloperLogo = "logo";
	public static String KeyGetProductV1DeveloperEmail = "email";

	/**
	 * "media" and "cover" are also the values of KeyGetContentV1ContentPreviewMedia and
	 * PreviewCover.
	 */
	public static String KeyGetProductV1Preview = "preview";
	public static String KeyGetProductV1PreviewMedia = "media";
	public static String KeyGetProductV1PreviewCover = "cover";

	public static String KeyGetProductV1TermsOfUseLink = "term_of_use_link";
	public static String KeyGetProductV1PrivacyPolicyLink = "privacy_policy_link";

	public static String KeyGetProductV1BillingSubscription = "billing_subscription";
	public static String KeyGetProductV1BillingSubscriptionIsSpecialDeal = "is_special_deal";

	public static String KeyGetProductV1BillingOneTimePurchase = "billing_one_time_purchase";
	public static String KeyGetProductV1BillingOneTimePurchaseOriginalPrice = "original_price";
	public static String KeyGetProductV1BillingOneTimePurchaseCurrentPrice = "current_price";
	public static String KeyGetProductV1BillingOneTimePurchaseCurrencySymbol = "currency_symbol";

	/**
	 * "rating" names both the product rating and each review's rating
	 * (KeyGetProductV1ProductReviewRating), so which one a value is depends on whether it is read
	 * from the product or from an entry under "review_list".
	 */
	public static String KeyGetProductV1ProductRating = "rating";
	public static String KeyGetProductV1ProductReviewCount = "review_count";

	public static String KeyGetProductV1VersionName = "version_name";
	public static String KeyGetProductV1BinaryUpdateTime = "binary_update_time";

	public static String KeyGetProductV1ProductPlatform = "platform";

	public static String KeyGetProductV1ProductReviewList = "review_list";
	public static String KeyGetProductV1ProductReviewRating = "rating";
	public static String KeyGetProductV1ProductReviewMessage = "message";
	public static String KeyGetProductV1ProductReviewThumbUps = "thumb_ups";
	public static String KeyGetProductV1ProductReviewThumbDowns = "thumb_downs";
	public static String KeyGetProductV1ProductReviewTimestamp = "timestamp";

	/**
	 * The same paging strings come back for content lists; only the list key differs: "products"
	 * here and "contents" for get_content_v2.
	 */
	public static String KeyGetProductV1ProductListPageSize = "page_size";
	public static String KeyGetProductV1ProductListFromIndex = "from_index";
	public static String KeyGetProductV1ProductListToIndex = "to_index";
	public static String KeyGetProductV1ProductListTotalSize = "total_size";
	/**
	 * "digest" is also the value of KeyCheckProductV1ProductListDigest,
	 * KeyCheckContentV2ContentListDigest and KeyGetContentV2ContentListDigest, so check and get
	 * responses name their digest alike.
	 */
	public static String KeyGetProductV1ProductListDigest = "digest";
	public static String KeyGetProductV1ProductList = "products";

	// constants of check_content_v2 and get_content_v2
	public static String BodyCheckContentV2ListRequiredCheckingContentList = "required_checking_content_list";
	/**
	 * Each required checking entry uses plain "id" and "branch", not the "content_id" and
	 * "content_branch" of the message fields.
	 */
	public static String BodyCheckContentV2ListRequiredCheckingContentId = "id";
	public static String BodyCheckContentV2ListRequiredCheckingContentBranch = "branch";

	public static String KeyCheckContentV2ContentListDigest = "digest";

	public static String ParameterGetContentV2ContentListPageSize = "size";
	public static String ParameterGetContentV2ContentListFromIndex = "from";

	/**
	 * These v2 times are in milliseconds by their key text, unlike the seconds of the get_user_v2
	 * token fields.
	 */
	public static String KeyGetContentV2ContentLastUpdateTimeInMilli = "last_update_time_in_milli";
	public static String KeyGetContentV2ContentEntitlementExpiryTimeInMilli = "entitlement_expiry_time_in_milli";
	public static String KeyGetContentV2ContentUpdateAvailable = "update_available";
	public static String KeyGetContentV2ContentVisibility = "visibility";
	public static String KeyGetContentV2ContentInstallCurrentItem = "install_current_item";
	public static String KeyGetContentV2ContentInstallErrorStatus = "install_error_status";
	public static String KeyGetContentV2ContentInstallErrorMessage = "install_error_message";
	public static String KeyGetContentV2ContentInstallStatus = "install_status";
	/**
	 * Two phase keys exist in v2, "install_current_phase" and "install_current_phase_raw"; the
	 * get_content_v1 block has only the first.
	 */
	public static String KeyGetContentV2ContentInstallCurrentPhase = "install_current_phase";
	public static String KeyGetContentV2ContentInstallInstantSpeedValue = "install_instant_speed_value";
	public static String KeyGetContentV2ContentInstallInstantSpeedUnit = "install_instant_speed_unit";
	/**
	 * The ratio, speed and remaining-time keys repeat with identical text in the get_content_v1
	 * block, so these install progress fields read the same under both versions.
	 */
	public static String KeyGetContentV2ContentInstallRatioNumberAntecedent = "install_ratio_number_antecedent";
	public static String KeyGetContentV2ContentInstallRatioNumberConsequent = "install_ratio_number_consequent";
	public static String KeyGetContentV2ContentInstallRatioNumberUnit = "install_ratio_number_unit";
	public static String KeyGetContentV2ContentInstallRemainingTimeInSec = "install_remaining_time_in_sec";
	public static String KeyGetContentV2ContentInstallCurrentPhaseRaw = "install_current_phase_raw";
	/**
	 * "source_type" matches KeyMessageRequestSourceType and the launch and details parameters, so
	 * one string spans message, key and query roles.
	 */
	public static String KeyGetContentV2ContentId = "id";
	public static String KeyGetContentV2ContentBranch = "branch";
	public static String KeyGetContentV2ContentSourceType = "source_type";

	public static String KeyGetContentV2ContentListFromIndex = "from_index";
	public static String KeyGetContentV2ContentListToIndex = "to_index";
	public static String KeyGetContentV2ContentListPageSize = "page_size";
	public static String KeyGetContentV2ContentListTotalSize = "total_size";
	public static String KeyGetContentV2ContentListDigest = "digest";
	/**
	 * Content lists sit under "contents", where product lists use "products".
	 */
	public static String KeyGetContentV2ContentList = "contents";

	// constants of launch_content_v2
	public static String BodyLaunchContentV2ContentCustomLaunchArgumentMode = "custom_launch_argument_mode";
	public static String BodyLaunchContentV2ContentCustomLaunchArguments = "custom_launch_arguments";

	public static String KeyLaunchContentV2LaunchStatusTrackingId = "launch_status_tracking_id";

	/**
	 * Placed under launch_content_v2 but named GetContentV2; the values equal
	 * ParameterGetContentV1ContentDetailsSourceType and ParameterGetContentV1ContentDetailsBranch.
	 */
	public static String ParameterGetContentV2ContentLaunchSourceType = "source_type";
	public static String ParameterGetContentV2ContentLaunchBranch = "branch";

	// constants of set_content_v1
	public static String BodySetContentV1ContentInstallBranch = "branch";
	/**
	 * The body pairs "action" with a "branch"; the message-level counterparts are
	 * "content_install_action" and "content_branch".
	 */
	public static String BodySetContentV1ContentInstallAction = "action";

	// constants of get_content_v1
	public static String BodyGetContentV1ContentInstallStatusBranch = "branch";

	/**
	 * "uri" and "type" are also the thumbnail values below, so media and thumbnail entries share
	 * key text.
	 */
	public static String KeyGetContentV1ContentMediaResourceUri = "uri";
	public static String KeyGetContentV1ContentMediaType = "type";
	public static String KeyGetContentV1ContentInstallCurrentItem = "install_current_item";
	public static String KeyGetContentV1ContentInstallStatus = "install_status";
	public static String KeyGetContentV1ContentInstallCurrentPhase = "install_current_phase";
	public static String KeyGetContentV1ContentInstallInstantSpeedValue = "install_instant_speed_value";
	public static String KeyGetContentV1ContentInstallInstantSpeedUnit = "install_instant_speed_unit";
	public static String KeyGetContentV1ContentInstallRatioNumberAntecedent = "install_ratio_number_antecedent";
	public static String KeyGetContentV1ContentInstallRatioNumberConsequent = "install_ratio_number_consequent";
	public static String KeyGetContentV1ContentInstallRatioNumberUnit = "install_ratio_number_unit";
	public static String KeyGetContentV1ContentInstallRemainingTimeInSec = "install_remaining_time_in_sec";

	/**
	 * The launch status and the internal launch status are separate keys.
	 */
	public static String KeyGetContentV1LaunchStatus = "launch_status";
	public static String KeyGetContentV1LaunchInternalStatus = "launch_internal_status";

	public static String KeyGetContentV1ContentId = "id";
	public static String KeyGetContentV1ContentBranch = "branch";
	public static String KeyGetContentV1ContentTitle = "title";
	public static String KeyGetContentV1ContentDeveloper = "developer";
	public static String KeyGetContentV1ContentPublisher = "publisher";
	public static String KeyGetContentV1ContentReleaseNote = "release_note";
	public static String KeyGetContentV1ContentAuthor = "author";
	public static String KeyGetContentV1ContentDescription = "description";
	/**
	 * The three ownership times are in milliseconds by their key text.
	 */
	public static String KeyGetContentV1ContentOwnershipCreateTimeInMilli = "ownership_create_time_in_milli";
	public static String KeyGetContentV1ContentOwnershipEndTimeInMilli = "ownership_end_time_in_milli";
	public static String KeyGetContentV1ContentOwnershipExpiryTimeInMilli = "ownership_expiry_time_in_milli";
	public static String KeyGetContentV1ContentOwnershipLicensingType = "ownership_licensing_type";
	public static String KeyGetContentV1ContentThumbnailUri = "uri";
	public static String KeyGetContentV1ContentThumbnailLocalUri = "local_uri";
	public static String KeyGetContentV1ContentThumbnailType = "type";
	public static String KeyGetContentV1ContentPreviewMedia = "media";
	public static String KeyGetContentV1ContentPreviewCover = "cover";
	public static String KeyGetContentV1ContentSourceType = "source_type";
	/**
	 * These keys name the store, channel, subcontent, thumbnail and preview collections of a
	 * content; thumbnails and previews reuse the uri, type, media and cover keys above.
	 */
	public static String KeyGetContentV1ContentStoreList = "store_list";
	public static String KeyGetContentV1ContentChannelList = "channel_list";
	public static String KeyGetContentV1ContentSubcontents = "subcontents";
	public static String KeyGetContentV1ContentThumbnails = "thumbnails";
	public static String KeyGetContentV1ContentPreviewList = "preview_list";

	public static String ParameterGetContentV1ContentDetailsSourceType = "source_type";
	public static String ParameterGetContentV1ContentDetailsBranch = "branch";
	public static String ParameterGetContentV1ContentDetailsLocale = "locale";

	// constants of get_host_v1
	public static String KeyGetHostV1HostId = "id";
	/**
	 * The host id is plain "id", the same text as the user and content ids.
	 */
	public static String KeyGetHostV1HostVersion = "version";
	public static String KeyGetHostV1Locale = "locale";

	// constants of get_user_v1
	public static String KeyGetUserV1UserList = "users";
	/**
	 * A user has both "id" and a separate "internal_id", and both "email" and "contact_email", all
	 * as distinct strings.
	 */
	public static String KeyGetUserV1UserId = "id";
	public static String KeyGetUserV1UserInternalId = "internal_id";
	public static String KeyGetUserV1UserEmail = "email";
	public static String KeyGetUserV1UserContactEmail = "contact_email";
	public static String KeyGetUserV1UserRegionId = "region_id";
	public static String KeyGetUserV1UserFirstName = "first_name";
	public static String KeyGetUserV1UserLastName = "last_name";
	public static String KeyGetUserV1UserName = "name";
	public static String KeyGetUserV1UserPublicName = "public_name";
	public static String KeyGetUserV1UserVerified = "verified";
	public static String KeyGetUserV1UserProvider = "provider";
	public static String KeyGetUserV1UserProfileImage = "profile_image";
	/**
	 * The profile image size and location keys are "height", "width" and "uri", with "uri" shared
	 * again with images, thumbnails and media.
	 */
	public static String KeyGetUserV1UserProfileImageHeight = "height";
	public static String KeyGetUserV1UserProfileImageWidth = "width";
	public static String KeyGetUserV1UserProfileImageUri = "uri";
}
