/*
 * Groups the enumerations and plain data holders that describe content, products, users, host
 * state and the outcome of client calls, under one outer class that has no fields or methods of
 * its own. Most enums give each constant a fixed lower-case text and return it from toString,
 * while the two package-private enums fall back to their constant names. The holder classes are
 * mutable beans: each setter assigns one field and returns the same object so calls can be
 * chained, and getters hand back the stored references, lists and maps included. Result holders
 * pair a payload with a status that starts at Unknown until a setter changes it, and only
 * ClientIdentityInfo filters what its setters accept.
 */
package com.htc.magnet.android.console;

import com.htc.magnet.android.vita.core.util.StringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocalControl carries no state and serves only as a namespace. Every nested class is declared
 * static and enums are implicitly static, so any of them can be created without an outer instance.
 * Callers refer to them by qualified name, such as LocalControl.ContentInstallStatus. A field
 * added to this outer class would not be reachable through the nested holders' instances.
 */
public class LocalControl {

    /**
     * ClientType maps five constants to snake_case texts. Default and the three platform defaults
     * each have their own text, so a lookup by text within this enum finds one constant per
     * string. The constant names are CamelCase and differ from their texts, for example
     * AndroidDefault prints as android_default.
     */
    public enum ClientType {
        Unknown("unknown"),
        Default("default"),
        WebDefault("web_default"),
        WindowsDefault("windows_default"),
        AndroidDefault("android_default");

        /**
         * Final and set once by the constructor. Enum constants are singletons, so each constant's
         * text is fixed for the life of the process and is the same wherever the constant is used.
         */
        private final String mDescription;

        /**
         * Enum constructors are implicitly private, so only the constant list above calls this.
         * The argument is stored as given with no check; each constant shown passes a non-null
         * literal.
         */
        ClientType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            // Returns the wire text, not the constant name: WebDefault prints as "web_default",
            // not "WebDefault". Code that sends or matches these values must use toString, not
            // name(). Renaming a constant leaves its text unchanged, while editing the string
            // changes what is produced.
            return mDescription;
        }
    }

    /**
     * Package-private and without a text field, so toString falls back to the constant name.
     * InvalidCallingThread, for example, prints in CamelCase rather than the snake_case used by
     * the public enums. Code that matches its text must use the constant names exactly.
     */
    enum ConnectionStatus {
        Unknown,
        Ok,
        InvalidCallingThread,
        ProviderNotMatched,
        ConnectionTimeout
    }

    /**
     * ContentDetailsExtraInfo keeps a list of these constants. ViveportStore prints as viveport,
     * not as store. The same viveport text is also produced by ContentSourceType.Viveport, so the
     * text alone does not tell which enum it came from.
     */
    public enum ContentChannelType {
        Unknown("unknown"),
        ViveportStore("viveport"),
        ViveportArcade("arcade"),
        ViveportSubscription("subscription"),
        Amazon("amazon");

        private final String mDescription;

        ContentChannelType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentCustomLaunchArgumentMode has three modes with single-word texts. Disabled, Append and
     * Override print as disabled, append and override.
     */
    public enum ContentCustomLaunchArgumentMode {
        Disabled("disabled"),
        Append("append"),
        Override("override");

        private final String mDescription;

        ContentCustomLaunchArgumentMode(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentInstallActionType has no Unknown constant, unlike most enums in this file. Text that
     * matches none of the seven values therefore has no fallback constant here. The cancel and
     * pause actions each come in an installation form and an update form, for example
     * CancelInstallation as cancel_installation and CancelUpdate as cancel_update.
     */
    public enum ContentInstallActionType {
        CancelInstallation("cancel_installation"),
        CancelUpdate("cancel_update"),
        Install("install"),
        PauseInstallation("pause_installation"),
        PauseUpdate("pause_update"),
        Remove("remove"),
        Update("update");

        private final String mDescription;

        ContentInstallActionType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentInstallErrorStatus holds the success case as Ok inside an error vocabulary. The V2
     * install status result starts its error field at Unknown rather than at Ok, so a result whose
     * error status was never set does not read as error-free. Texts mix word orders:
     * IncompatibleFileSystem prints incompatible_filesystem, which has no underscore between file
     * and system.
     */
    public enum ContentInstallErrorStatus {
        Unknown("unknown"),
        Ok("ok"),
        NetworkError("network_error"),
        ServerError("server_error"),
        IncompatibleFileSystem("incompatible_filesystem"),
        IncompatibleSingleFileSize("incompatible_single_filesize"),
        InconsistentSignature("inconsistent_signature"),
        InvalidSignature("invalid_signature"),
        InsufficientStorage("insufficient_storage"),
        InternalStorageOnly("internal_storage_only");

        private final String mDescription;

        ContentInstallErrorStatus(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentInstallStatus has no Unknown constant. NotInstalled serves as the starting value in
     * both install status results and in ContentV2Info. Install and update each have in-progress,
     * failed, paused and pending forms, and Removing covers removal.
     */
    public enum ContentInstallStatus {
        NotInstalled("not_installed"),
        Installed("installed"),
        Installing("installing"),
        InstallFailed("install_failed"),
        InstallPaused("install_paused"),
        InstallPending("install_pending"),
        Removing("removing"),
        Updating("updating"),
        UpdateFailed("update_failed"),
        UpdatePaused("update_paused"),
        UpdatePending("update_pending");

        private final String mDescription;

        ContentInstallStatus(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * Launching is an in-progress value that sits beside the final outcomes. The texts
     * not_installed and not_owned also appear in ContentInstallStatus and ContentOwnershipType, so
     * a bare string cannot be mapped back to one enum without knowing which field it came from.
     */
    public enum ContentLaunchStatus {
        Unknown("unknown"),
        LaunchSuccess("launch_success"),
        NotInstalled("not_installed"),
        NotOwned("not_owned"),
        ConcurrentSessionExceeded("concurrent_session_exceeded"),
        InstallationIncomplete("installation_incomplete"),
        DecryptionFailed("decryption_failed"),
        LaunchFailed("launch_failed"),
        Launching("launching");

        private final String mDescription;

        ContentLaunchStatus(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentMediaType texts are MIME types, so Image prints image/jpeg and VideoMp4 prints
     * video/mp4. ProductMediaType uses video_mp4 for a similarly named constant, so converting
     * between the two needs an explicit constant-to-constant mapping rather than a comparison of
     * toString results. Unknown prints unknown, which is not a MIME type.
     */
    public enum ContentMediaType {
        Unknown("unknown"),
        Image("image/jpeg"),
        VideoMp4("video/mp4"),
        VideoWebm("video/webm");

        private final String mDescription;

        ContentMediaType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * NotOwned is the starting value of ContentOwnershipInfo. Its text not_owned is shared with
     * ContentLaunchStatus.NotOwned.
     */
    public enum ContentOwnershipType {
        NotOwned("not_owned"),
        Owned("owned"),
        Subscribed("subscribed"),
        SubscriptionExpired("subscription_expired"),
        Revoked("revoked"),
        External("external"),
        Preloaded("preloaded");

        private final String mDescription;

        ContentOwnershipType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentSourceType is the starting value of ContentV2Info.mSourceType, which begins at
     * Unknown. Viveport and Steam share their texts with ContentChannelType.ViveportStore and
     * UserProviderType.Steam respectively.
     */
    public enum ContentSourceType {
        Unknown("unknown"),
        Viveport("viveport"),
        Steam("steam"),
        AndroidNative("android_native");

        private final String mDescription;

        ContentSourceType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * This enum has only two constants, and the text of Infinity is playinfinity, which differs
     * from the constant name. Code that builds or parses the text must use toString, since the two
     * strings do not match.
     */
    public enum ContentStoreType {
        Unknown("unknown"),
        Infinity("playinfinity");

        private final String mDescription;

        ContentStoreType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ContentVisibility has no Unknown constant. ContentV2Info starts at Visible, so an entry
     * whose visibility is never set counts as visible.
     */
    public enum ContentVisibility {
        Visible("visible"),
        Hidden("hidden");

        private final String mDescription;

        ContentVisibility(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * Package-private and without texts, so toString gives the constant names.
     * ClientFindProviderResult uses these values in place of ClientGenericStatus. Duplicated and
     * NotFound are separate outcomes, so a search that matched more than one provider is reported
     * differently from one that matched none.
     */
    enum FindProviderStatus {
        Unknown,
        Ok,
        NotFound,
        Duplicated
    }

    /**
     * The later constants, from OculusQuest2 onward, follow WindowsMixedReality instead of sitting
     * next to their families. ordinal() follows declaration order, so inserting a constant in the
     * middle shifts the ordinals of all later ones but leaves their texts unchanged. Texts cannot
     * be generated from names: HpVr1000100 prints as hp_vr1000_100.
     */
    public enum HeadMountedDisplayType {
        Unknown("unknown"),
        HtcVive("htc_vive"),
        HtcViveCosmos("htc_vive_cosmos"),
        HtcViveCosmosElite("htc_vive_cosmos_elite"),
        HtcViveFocus("htc_vive_focus"),
        HtcViveFocusPlus("htc_vive_focus_plus"),
        HtcVivePro("htc_vive_pro"),
        HtcViveProEye("htc_vive_pro_eye"),
        OculusQuest("oculus_quest"),
        OculusRift("oculus_rift"),
        OculusRiftS("oculus_rift_s"),
        Pimax4K("pimax_4k"),
        SamsungOdyssey("samsung_odyssey"),
        SamsungOdysseyPlus("samsung_odyssey_plus"),
        ValveIndex("valve_index"),
        WindowsMixedReality("windows_mixed_reality"),
        OculusQuest2("oculus_quest_2"),
        HpVr1000100("hp_vr1000_100"),
        HpReverbG2("hp_reverb_g2"),
        HtcVivePro2("htc_vive_pro_2");

        private final String mDescription;

        HeadMountedDisplayType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ProductCategoryType: All is the starting category of ProductDetailsInfo, so a product whose
     * category is never set reads as All rather than as App or Game.
     */
    public enum ProductCategoryType {
        All("all"),
        App("app"),
        Game("game");

        private final String mDescription;

        ProductCategoryType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * MonthYear prints month-year with a hyphen. It is the only text in this file joined that way,
     * while the other multi-word texts use underscores. None is the starting value in
     * ProductComingSoonInfo.
     */
    public enum ProductComingSoonDateDisplayType {
        None("none"),
        Full("full"),
        MonthYear("month-year");

        private final String mDescription;

        ProductComingSoonDateDisplayType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ProductMediaType is the key type of ProductPreviewInfo.mMedia. Each constant can therefore
     * hold at most one URI per preview. Its texts use underscores, such as video_webm, rather than
     * the MIME strings of ContentMediaType.
     */
    public enum ProductMediaType {
        Unknown("unknown"),
        Image("image"),
        VideoMp4("video_mp4"),
        VideoWebm("video_webm");

        private final String mDescription;

        ProductMediaType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ProductPlatformType: All is the starting platform of ProductInfo, so a product whose
     * platform is never set reads as All.
     */
    public enum ProductPlatformType {
        All("all"),
        Windows("windows"),
        Android("android");

        private final String mDescription;

        ProductPlatformType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ClientGetUserV2UserAccessTokenResult carries these values as its internal status, beside its
     * ClientGenericStatus. Ok exists here as well, so the two statuses can disagree. Both start at
     * Unknown, and neither is derived from the other.
     */
    public enum UserAccessTokenStatus {
        Unknown("unknown"),
        Ok("ok"),
        InvalidClient("invalid_client"),
        InvalidRequest("invalid_request"),
        InvalidScope("invalid_scope"),
        UnsupportedGrantType("unsupported_grant_type"),
        UnverifiedUser("unverified_user");

        private final String mDescription;

        UserAccessTokenStatus(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * UserProviderType is the starting value of UserInternalDetailsInfo.mProvider, which begins at
     * Unknown. Steam prints steam, the same text as ContentSourceType.Steam.
     */
    public enum UserProviderType {
        Unknown("unknown"),
        Htc("htc"),
        Facebook("facebook"),
        Google("google"),
        Weibo("weibo"),
        Qq("qq"),
        Steam("steam");

        private final String mDescription;

        UserProviderType(final String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * ClientCheckContentV2ListResult carries only a digest string and a status, with no list.
     * ClientGetContentV2ListResult has a digest field of the same name alongside the entries
     * themselves.
     */
    public static class ClientCheckContentV2ListResult {

        private String mContentListDigest;
        /**
         * Starts at Unknown, so a result that nobody passes to setStatus reports Unknown rather
         * than any success value. Code that reads the status should treat the default as unset,
         * not as a good outcome.
         */
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getContentListDigest() {
            return mContentListDigest;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        /**
         * The setter returns this, so a result can be built in one expression, for example new
         * ClientCheckContentV2ListResult().setStatus(s).setContentListDigest(d). Each setter
         * touches one field, so the order of chained calls does not change the outcome.
         */
        public ClientCheckContentV2ListResult setContentListDigest(final String contentListDigest) {
            mContentListDigest = contentListDigest;
            return this;
        }

        public ClientCheckContentV2ListResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientCheckProductV1ListResult is the product counterpart of the content check result. It
     * holds a digest and a status but no list, while ClientGetProductV1ListResult has a digest
     * field of the same name next to the list.
     */
    public static class ClientCheckProductV1ListResult {

        private String mProductListDigest;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getProductListDigest() {
            return mProductListDigest;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientCheckProductV1ListResult setProductListDigest(final String productListDigest) {
            mProductListDigest = productListDigest;
            return this;
        }

        public ClientCheckProductV1ListResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientFindProviderResult is package-private and reports through FindProviderStatus instead
     * of ClientGenericStatus. The package and service names are explicitly null, which matches
     * Java's field default, and stay null until set. A Duplicated or NotFound status therefore
     * usually comes with no names at all.
     */
    static class ClientFindProviderResult {

        private String mPackageName = null;
        private FindProviderStatus mProviderStatus = FindProviderStatus.Unknown;
        private String mServiceName = null;

        public String getPackageName() {
            return mPackageName;
        }

        public FindProviderStatus getProviderStatus() {
            return mProviderStatus;
        }

        public String getServiceName() {
            return mServiceName;
        }

        /**
         * Stores the string as given. Null or blank values are not filtered here, in contrast to
         * ClientIdentityInfo.
         */
        public ClientFindProviderResult setPackageName(final String val) {
            mPackageName = val;
            return this;
        }

        public ClientFindProviderResult setProviderStatus(final FindProviderStatus val) {
            mProviderStatus = val;
            return this;
        }

        public ClientFindProviderResult setServiceName(final String val) {
            mServiceName = val;
            return this;
        }
    }

    /**
     * Nothing links the payload to the status. Setting the status does not fill in
     * mContentDetailsExtraInfo, so the payload can be null under any status, including a
     * successful one.
     */
    public static class ClientGetContentV1ContentDetailsExtraResult {

        private ContentDetailsExtraInfo mContentDetailsExtraInfo;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public ContentDetailsExtraInfo getContentDetailsExtraInfo() {
            return mContentDetailsExtraInfo;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetContentV1ContentDetailsExtraResult setContentDetailsExtraInfo(final ContentDetailsExtraInfo contentDetails) {
            mContentDetailsExtraInfo = contentDetails;
            return this;
        }

        public ClientGetContentV1ContentDetailsExtraResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * Wraps one ContentDetailsInfo. The payload is null until setContentDetails is called,
     * whatever the status says.
     */
    public static class ClientGetContentV1ContentDetailsResult {

        private ContentDetailsInfo mContentDetails;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public ContentDetailsInfo getContentDetails() {
            return mContentDetails;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetContentV1ContentDetailsResult setContentDetails(final ContentDetailsInfo contentDetails) {
            mContentDetails = contentDetails;
            return this;
        }

        public ClientGetContentV1ContentDetailsResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetContentV1ContentInstallStatusResult is a snapshot of install progress. It holds the
     * current item and phase strings, an install status, an instantaneous speed, a done-of-total
     * pair with a unit, and a remaining time. Every numeric field starts at 0 and every string at
     * null.
     */
    public static class ClientGetContentV1ContentInstallStatusResult {

        private String mCurrentItem;
        private String mCurrentPhase;
        /**
         * Starts at NotInstalled rather than at a neutral value, so an unfilled result reads as
         * content that is not installed.
         */
        private ContentInstallStatus mInstallStatus = ContentInstallStatus.NotInstalled;
        /**
         * The speed is split into a double value and a separate unit string. A reading of 2.5 with
         * unit MB/s is two fields, and the value alone does not carry its unit.
         */
        private double mInstantSpeedValue;
        private String mInstantSpeedUnit;
        /**
         * The antecedent and consequent are the two sides of a progress ratio, and this class
         * never divides them. Both start at 0. If a caller divides them as longs, 300 / 1200
         * yields 0, not 0.25, so convert to double first. A consequent of 0 makes long division
         * throw ArithmeticException.
         */
        private long mRatioNumberAntecedent;
        private long mRatioNumberConsequent;
        private String mRatioNumberUnit;
        /**
         * Whole seconds in a long that starts at 0. An untouched result therefore claims no time
         * remaining.
         */
        private long mRemainingTimeInSec;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getCurrentItem() {
            return mCurrentItem;
        }

        public String getCurrentPhase() {
            return mCurrentPhase;
        }

        public ContentInstallStatus getInstallStatus() {
            return mInstallStatus;
        }

        public double getInstantSpeedValue() {
            return mInstantSpeedValue;
        }

        public String getInstantSpeedUnit() {
            return mInstantSpeedUnit;
        }

        public long getRatioNumberAntecedent() {
            return mRatioNumberAntecedent;
        }

        public long getRatioNumberConsequent() {
            return mRatioNumberConsequent;
        }

        public String getRatioNumberUnit() {
            return mRatioNumberUnit;
        }

        public long getRemainingTimeInSec() {
            return mRemainingTimeInSec;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetContentV1ContentInstallStatusResult setCurrentItem(final String currentItem) {
            mCurrentItem = currentItem;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setCurrentPhase(final String currentPhase) {
            mCurrentPhase = currentPhase;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setInstallStatus(final ContentInstallStatus installStatus) {
            mInstallStatus = installStatus;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setInstantSpeedValue(final double val) {
            mInstantSpeedValue = val;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setInstantSpeedUnit(final String val) {
            mInstantSpeedUnit = val;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setRatioNumberAntecedent(final long val) {
            mRatioNumberAntecedent = val;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setRatioNumberConsequent(final long val) {
            mRatioNumberConsequent = val;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setRatioNumberUnit(final String val) {
            mRatioNumberUnit = val;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setRemainingTimeInSec(final long val) {
            mRemainingTimeInSec = val;
            return this;
        }

        public ClientGetContentV1ContentInstallStatusResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    public static class ClientGetContentV1ContentOwnershipResult {

        private ContentOwnershipInfo mContentOwnership;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public ContentOwnershipInfo getContentOwnership() {
            return mContentOwnership;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetContentV1ContentOwnershipResult setContentOwnership(final ContentOwnershipInfo contentOwnershipInfo) {
            mContentOwnership = contentOwnershipInfo;
            return this;
        }

        public ClientGetContentV1ContentOwnershipResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetContentV2ContentInstallStatusResult extends the V1 install snapshot with a raw
     * phase string, an error message and a ContentInstallErrorStatus. The remaining fields have
     * the same types and starting values as in ClientGetContentV1ContentInstallStatusResult.
     */
    public static class ClientGetContentV2ContentInstallStatusResult {

        private String mCurrentItem;
        private String mCurrentPhase;
        /**
         * Set independently of mCurrentPhase. The class neither derives one phase string from the
         * other nor keeps them consistent.
         */
        private String mCurrentPhaseRaw;
        private String mInstallErrorMessage;
        /**
         * Starts at Unknown rather than at Ok. An install status with no error recorded still
         * reads as Unknown until setInstallErrorStatus is called.
         */
        private ContentInstallErrorStatus mInstallErrorStatus = ContentInstallErrorStatus.Unknown;
        private ContentInstallStatus mInstallStatus = ContentInstallStatus.NotInstalled;
        private double mInstantSpeedValue;
        private String mInstantSpeedUnit;
        private long mRatioNumberAntecedent;
        private long mRatioNumberConsequent;
        private String mRatioNumberUnit;
        private long mRemainingTimeInSec;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getCurrentItem() {
            return mCurrentItem;
        }

        public String getCurrentPhase() {
            return mCurrentPhase;
        }

        public String getCurrentPhaseRaw() {
            return mCurrentPhaseRaw;
        }

        public String getInstallErrorMessage() {
            return mInstallErrorMessage;
        }

        public ContentInstallErrorStatus getInstallErrorStatus() {
            return mInstallErrorStatus;
        }

        public ContentInstallStatus getInstallStatus() {
            return mInstallStatus;
        }

        public double getInstantSpeedValue() {
            return mInstantSpeedValue;
        }

        public String getInstantSpeedUnit() {
            return mInstantSpeedUnit;
        }

        public long getRatioNumberAntecedent() {
            return mRatioNumberAntecedent;
        }

        public long getRatioNumberConsequent() {
            return mRatioNumberConsequent;
        }

        public String getRatioNumberUnit() {
            return mRatioNumberUnit;
        }

        public long getRemainingTimeInSec() {
            return mRemainingTimeInSec;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetContentV2ContentInstallStatusResult setCurrentItem(final String currentItem) {
            mCurrentItem = currentItem;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setCurrentPhase(final String currentPhase) {
            mCurrentPhase = currentPhase;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setCurrentPhaseRaw(final String currentPhaseRaw) {
            mCurrentPhaseRaw = currentPhaseRaw;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setInstallErrorMessage(final String installErrorMessage) {
            mInstallErrorMessage = installErrorMessage;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setInstallErrorStatus(final ContentInstallErrorStatus installErrorStatus) {
            mInstallErrorStatus = installErrorStatus;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setInstallStatus(final ContentInstallStatus installStatus) {
            mInstallStatus = installStatus;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setInstantSpeedValue(final double val) {
            mInstantSpeedValue = val;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setInstantSpeedUnit(final String val) {
            mInstantSpeedUnit = val;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setRatioNumberAntecedent(final long val) {
            mRatioNumberAntecedent = val;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setRatioNumberConsequent(final long val) {
            mRatioNumberConsequent = val;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setRatioNumberUnit(final String val) {
            mRatioNumberUnit = val;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setRemainingTimeInSec(final long val) {
            mRemainingTimeInSec = val;
            return this;
        }

        public ClientGetContentV2ContentInstallStatusResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetContentV2ListResult holds one page of a content list. It carries the entries, a
     * digest, the start and end indices of the page and the total size, plus the status.
     */
    public static class ClientGetContentV2ListResult {

        /**
         * Starts as an empty ArrayList, so getContentList returns a usable list until
         * setContentList(null) replaces it with null.
         */
        private List<ContentV2Info> mContentList = new ArrayList<ContentV2Info>();
        private String mContentListDigest;
        /**
         * The from index, to index and total size are stored independently. No relation between
         * them is checked or derived here. Values such as 0, 49 and 120 are kept exactly as set,
         * and the list size is not compared with them.
         */
        private int mContentListFromIndex;
        private int mContentListToIndex;
        private int mContentListTotalSize;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public List<ContentV2Info> getContentList() {
            return mContentList;
        }

        public String getContentListDigest() {
            return mContentListDigest;
        }

        public int getContentListFromIndex() {
            return mContentListFromIndex;
        }

        public int getContentListToIndex() {
            return mContentListToIndex;
        }

        public int getContentListTotalSize() {
            return mContentListTotalSize;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        /**
         * Stores the caller's list reference without copying it. Later changes to that list show
         * through getContentList, and the default empty list is discarded.
         */
        public ClientGetContentV2ListResult setContentList(final List<ContentV2Info> contentList) {
            mContentList = contentList;
            return this;
        }

        public ClientGetContentV2ListResult setContentListDigest(final String contentListDigest) {
            mContentListDigest = contentListDigest;
            return this;
        }

        public ClientGetContentV2ListResult setContentListFromIndex(final int fromIndex) {
            mContentListFromIndex = fromIndex;
            return this;
        }

        public ClientGetContentV2ListResult setContentListToIndex(final int toIndex) {
            mContentListToIndex = toIndex;
            return this;
        }

        public ClientGetContentV2ListResult setContentListTotalSize(final int totalSize) {
            mContentListTotalSize = totalSize;
            return this;
        }

        public ClientGetContentV2ListResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetContentV1LaunchStatusResult keeps a free-form internal launch status string beside
     * the ContentLaunchStatus enum. Both are set separately, and nothing maps one to the other.
     */
    public static class ClientGetContentV1LaunchStatusResult {

        private String mInternalLaunchStatus;
        private ContentLaunchStatus mLaunchStatus = ContentLaunchStatus.Unknown;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getInternalLaunchStatus() {
            return mInternalLaunchStatus;
        }

        public ContentLaunchStatus getLaunchStatus() {
            return mLaunchStatus;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetContentV1LaunchStatusResult setInternalLaunchStatus(final String internalLaunchStatus) {
            mInternalLaunchStatus = internalLaunchStatus;
            return this;
        }

        public ClientGetContentV1LaunchStatusResult setLaunchStatus(final ContentLaunchStatus launchStatus) {
            mLaunchStatus = launchStatus;
            return this;
        }

        public ClientGetContentV1LaunchStatusResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * The locale starts at en_US rather than null. A result whose locale is never set still
     * reports en_US, so only the status tells a filled result apart from an untouched one.
     */
    public static class ClientGetHostV1LocaleResult {

        private String mLocale = "en_US";
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getLocale() {
            return mLocale;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetHostV1LocaleResult setLocale(final String locale) {
            mLocale = locale;
            return this;
        }

        public ClientGetHostV1LocaleResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * The id and version start as empty strings, not null. String methods can therefore be called
     * on them without a null check until a setter passes null.
     */
    public static class ClientGetHostV1VersionResult {

        private String mId = "";
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;
        private String mVersion = "";

        public String getId() {
            return mId;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public String getVersion() {
            return mVersion;
        }

        public ClientGetHostV1VersionResult setId(final String id) {
            mId = id;
            return this;
        }

        public ClientGetHostV1VersionResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }

        public ClientGetHostV1VersionResult setVersion(final String version) {
            mVersion = version;
            return this;
        }
    }

    /**
     * Keys are whatever strings the filler chooses. HashMap has no defined iteration order, so any
     * display order must come from elsewhere. A second put with the same key replaces the earlier
     * ProductCurationInfo.
     */
    public static class ClientGetProductV1CurationMapResult {

        private Map<String, ProductCurationInfo> mProductCurationMap = new HashMap<String, ProductCurationInfo>();
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public Map<String, ProductCurationInfo> getProductCurationMap() {
            return mProductCurationMap;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetProductV1CurationMapResult setProductCurationMap(final Map<String, ProductCurationInfo> productCurationMap) {
            mProductCurationMap = productCurationMap;
            return this;
        }

        public ClientGetProductV1CurationMapResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * Starts with an empty list. setProductDetailsList stores the caller's list by reference.
     */
    public static class ClientGetProductV1DetailsListResult {

        private List<ProductDetailsInfo> mProductDetailsList = new ArrayList<ProductDetailsInfo>();
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public List<ProductDetailsInfo> getProductDetailsList() {
            return mProductDetailsList;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetProductV1DetailsListResult setProductDetailsList(final List<ProductDetailsInfo> productDetailsList) {
            mProductDetailsList = productDetailsList;
            return this;
        }

        public ClientGetProductV1DetailsListResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * Wraps a single ProductDetailsInfo, which is null until set, independently of the status.
     */
    public static class ClientGetProductV1DetailsResult {

        private ProductDetailsInfo mProductDetails;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public ProductDetailsInfo getProductDetails() {
            return mProductDetails;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetProductV1DetailsResult setProductDetails(final ProductDetailsInfo productDetails) {
            mProductDetails = productDetails;
            return this;
        }

        public ClientGetProductV1DetailsResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * Genre entries are keyed by string and stored as ProductOptionInfo, the same value type used
     * by the option maps inside ProductDetailsInfo.
     */
    public static class ClientGetProductV1GenreMapResult {

        private Map<String, ProductOptionInfo> mProductGenreMap = new HashMap<String, ProductOptionInfo>();
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public Map<String, ProductOptionInfo> getProductGenreMap() {
            return mProductGenreMap;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetProductV1GenreMapResult setProductGenreMap(final Map<String, ProductOptionInfo> productGenreMap) {
            mProductGenreMap = productGenreMap;
            return this;
        }

        public ClientGetProductV1GenreMapResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetProductV1ListResult has the same paging shape as ClientGetContentV2ListResult,
     * holding ProductInfo entries. The indices and total are plain ints that start at 0 and are
     * not checked against the list size.
     */
    public static class ClientGetProductV1ListResult {

        /**
         * An empty ArrayList at first, so getProductList is non-null until a null list is set.
         */
        private List<ProductInfo> mProductList = new ArrayList<ProductInfo>();
        private String mProductListDigest;
        private int mProductListFromIndex;
        private int mProductListToIndex;
        private int mProductListTotalSize;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getProductListDigest() {
            return mProductListDigest;
        }

        public int getProductListFromIndex() {
            return mProductListFromIndex;
        }

        public int getProductListToIndex() {
            return mProductListToIndex;
        }

        public int getProductListTotalSize() {
            return mProductListTotalSize;
        }

        public List<ProductInfo> getProductList() {
            return mProductList;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetProductV1ListResult setProductListDigest(final String productListDigest) {
            mProductListDigest = productListDigest;
            return this;
        }

        public ClientGetProductV1ListResult setProductListFromIndex(final int fromIndex) {
            mProductListFromIndex = fromIndex;
            return this;
        }

        public ClientGetProductV1ListResult setProductListToIndex(final int toIndex) {
            mProductListToIndex = toIndex;
            return this;
        }

        public ClientGetProductV1ListResult setProductListTotalSize(final int totalSize) {
            mProductListTotalSize = totalSize;
            return this;
        }

        /**
         * Replaces the list reference outright. Entries are not merged into the existing list, and
         * the list is not copied.
         */
        public ClientGetProductV1ListResult setProductList(final List<ProductInfo> productList) {
            mProductList = productList;
            return this;
        }

        public ClientGetProductV1ListResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetProductV1ReviewListResult behaves like the other result holders even though its
     * fields are named ProductReviewList and Status. setStatus writes this.Status, the field, and
     * the review list starts empty.
     */
    public static class ClientGetProductV1ReviewListResult {

        private List<ProductReviewInfo> ProductReviewList = new ArrayList<ProductReviewInfo>();
        private ClientGenericStatus Status = ClientGenericStatus.Unknown;

        public List<ProductReviewInfo> getProductReviewList() {
            return ProductReviewList;
        }

        public ClientGenericStatus getStatus() {
            return Status;
        }

        public ClientGetProductV1ReviewListResult setProductReviewList(final List<ProductReviewInfo> reviewList) {
            ProductReviewList = reviewList;
            return this;
        }

        public ClientGetProductV1ReviewListResult setStatus(final ClientGenericStatus status) {
            this.Status = status;
            return this;
        }
    }

    /**
     * User entries are plain strings in an ArrayList that starts empty. Duplicates are allowed,
     * since a List keeps every string it is given.
     */
    public static class ClientGetUserV1ListResult {

        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;
        private List<String> mUserList = new ArrayList<String>();

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public List<String> getUserList() {
            return mUserList;
        }

        public ClientGetUserV1ListResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }

        public ClientGetUserV1ListResult setUserList(final List<String> userList) {
            mUserList = userList;
            return this;
        }
    }

    /**
     * Wraps one UserInternalDetailsInfo, which is null until setUserInternalDetails is called.
     */
    public static class ClientGetUserV1UserInternalDetailsResult {

        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;
        private UserInternalDetailsInfo mUserInternalDetails;

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public UserInternalDetailsInfo getUserInternalDetails() {
            return mUserInternalDetails;
        }

        public ClientGetUserV1UserInternalDetailsResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }

        public ClientGetUserV1UserInternalDetailsResult setUserInternalDetails(final UserInternalDetailsInfo internalDetails) {
            mUserInternalDetails = internalDetails;
            return this;
        }
    }

    /**
     * The internal id starts as an empty string rather than null. setInternalId stores any value,
     * null included.
     */
    public static class ClientGetUserV1UserInternalIdResult {

        private String mInternalId = "";
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getInternalId() {
            return mInternalId;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientGetUserV1UserInternalIdResult setInternalId(final String internalId) {
            mInternalId = internalId;
            return this;
        }

        public ClientGetUserV1UserInternalIdResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientGetUserV2UserAccessTokenResult carries two statuses. mStatus is the generic outcome
     * and mInternalStatus is a UserAccessTokenStatus. Both start at Unknown, and mUserAccessToken
     * is null until set.
     */
    public static class ClientGetUserV2UserAccessTokenResult {

        private UserAccessTokenStatus mInternalStatus = UserAccessTokenStatus.Unknown;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;
        private UserAccessTokenInfo mUserAccessToken;

        public UserAccessTokenStatus getInternalStatus() {
            return mInternalStatus;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public UserAccessTokenInfo getUserAccessToken() {
            return mUserAccessToken;
        }

        public ClientGetUserV2UserAccessTokenResult setInternalStatus(final UserAccessTokenStatus internalStatus) {
            mInternalStatus = internalStatus;
            return this;
        }

        public ClientGetUserV2UserAccessTokenResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }

        public ClientGetUserV2UserAccessTokenResult setUserAccessToken(final UserAccessTokenInfo userAccessToken) {
            mUserAccessToken = userAccessToken;
            return this;
        }
    }

    /**
     * Holds a tracking id string and a status. The id is null until setLaunchStatusTrackingId is
     * called.
     */
    public static class ClientLaunchContentV2Result {

        private String mLaunchStatusTrackingId;
        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public String getLaunchStatusTrackingId() {
            return mLaunchStatusTrackingId;
        }

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientLaunchContentV2Result setLaunchStatusTrackingId(final String trackingId) {
            mLaunchStatusTrackingId = trackingId;
            return this;
        }

        public ClientLaunchContentV2Result setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientSetContentV1ContentInstallActionResult has no payload, only a status, which starts at
     * Unknown.
     */
    public static class ClientSetContentV1ContentInstallActionResult {

        private ClientGenericStatus mStatus = ClientGenericStatus.Unknown;

        public ClientGenericStatus getStatus() {
            return mStatus;
        }

        public ClientSetContentV1ContentInstallActionResult setStatus(final ClientGenericStatus status) {
            mStatus = status;
            return this;
        }
    }

    /**
     * ClientIdentityInfo is the only holder here whose setters reject some inputs. A rejected
     * value leaves the field as it was and still returns this, so a chain of calls never stops or
     * reports which values were dropped.
     */
    public static class ClientIdentityInfo {

        /**
         * Starts as an empty HashMap. Because setClientOptions ignores empty maps, the getter's
         * live map is the only way to empty it again, for example by calling
         * getClientOptions().clear().
         */
        private Map<String, String> mClientOptions = new HashMap<String, String>();
        private String mClientId = "";
        private String mClientSecret = "";

        public String getClientId() {
            return mClientId;
        }

        public Map<String, String> getClientOptions() {
            return mClientOptions;
        }

        public String getClientSecret() {
            return mClientSecret;
        }

        /**
         * Equivalent to calling the default constructor. The id and secret start as empty strings
         * and the options as an empty map.
         */
        public static ClientIdentityInfo newInstance() {
            return new ClientIdentityInfo();
        }

        /**
         * An argument for which StringUtils.isNullOrWhiteSpace returns true is dropped, and the
         * current id is kept. Once an id has been set, this setter cannot clear it.
         */
        public ClientIdentityInfo setClientId(final String val) {
            if (!StringUtils.isNullOrWhiteSpace(val)) {
                mClientId = val;
            }
            return this;
        }

        /**
         * A null or empty map is ignored, so the current options stay in place. A non-empty map is
         * stored by reference, and later changes by the caller show through getClientOptions.
         */
        public ClientIdentityInfo setClientOptions(final Map<String, String> val) {
            if ((val != null) && (!val.isEmpty())) {
                mClientOptions = val;
            }
            return this;
        }

        /**
         * Follows the same rule as setClientId. Values that StringUtils.isNullOrWhiteSpace flags
         * are ignored, and the previous secret is kept.
         */
        public ClientIdentityInfo setClientSecret(final String val) {
            if (!StringUtils.isNullOrWhiteSpace(val)) {
                mClientSecret = val;
            }
            return this;
        }
    }

    /**
     * ContentDetailsExtraInfo holds descriptive text for one content id and branch, plus channel
     * and preview lists that start empty. All strings stay null until set.
     */
    public static class ContentDetailsExtraInfo {

        private String mBranch;
        /**
         * ContentChannelType values are held in a List, so order and duplicates are kept as the
         * filler provides them.
         */
        private List<ContentChannelType> mChannelList = new ArrayList<ContentChannelType>();
        private String mDescription;
        private String mDeveloper;
        private String mId;
        private List<ContentPreviewInfo> mPreviewList = new ArrayList<ContentPreviewInfo>();
        private String mPublisher;
        private String mReleaseNote;

        public String getBranch() {
            return mBranch;
        }

        public List<ContentChannelType> getChannelList() {
            return mChannelList;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getDeveloper() {
            return mDeveloper;
        }

        public String getId() {
            return mId;
        }

        public List<ContentPreviewInfo> getPreviewList() {
            return mPreviewList;
        }

        public String getPublisher() {
            return mPublisher;
        }

        public String getReleaseNote() {
            return mReleaseNote;
        }

        public ContentDetailsExtraInfo setBranch(final String branch) {
            mBranch = branch;
            return this;
        }

        public ContentDetailsExtraInfo setChannelList(final List<ContentChannelType> channelList) {
            mChannelList = channelList;
            return this;
        }

        public ContentDetailsExtraInfo setDescription(final String description) {
            mDescription = description;
            return this;
        }

        public ContentDetailsExtraInfo setDeveloper(final String developer) {
            mDeveloper = developer;
            return this;
        }

        public ContentDetailsExtraInfo setId(final String id) {
            mId = id;
            return this;
        }

        public ContentDetailsExtraInfo setPreviewList(final List<ContentPreviewInfo> previewList) {
            mPreviewList = previewList;
            return this;
        }

        public ContentDetailsExtraInfo setPublisher(final String publisher) {
            mPublisher = publisher;
            return this;
        }

        public ContentDetailsExtraInfo setReleaseNote(final String releaseNote) {
            mReleaseNote = releaseNote;
            return this;
        }
    }

    /**
     * ContentDetailsInfo holds the core details of one content id and branch. The image map is
     * keyed by string, the store list uses ContentStoreType, and sub-content ids are plain
     * strings.
     */
    public static class ContentDetailsInfo {

        private String mAuthor;
        private String mBranch;
        private String mId;
        /**
         * Image entries are keyed by string. A repeated key overwrites the earlier
         * ContentImageInfo, and a HashMap gives no iteration order.
         */
        private Map<String, ContentImageInfo> mImageMap = new HashMap<String, ContentImageInfo>();
        private List<ContentStoreType> mStoreList = new ArrayList<ContentStoreType>();
        private List<String> mSubContentList = new ArrayList<String>();
        private String mTitle;

        public String getAuthor() {
            return mAuthor;
        }

        public String getBranch() {
            return mBranch;
        }

        public String getId() {
            return mId;
        }

        public Map<String, ContentImageInfo> getImageMap() {
            return mImageMap;
        }

        public List<ContentStoreType> getStoreList() {
            return mStoreList;
        }

        public List<String> getSubContentList() {
            return mSubContentList;
        }

        public String getTitle() {
            return mTitle;
        }

        public ContentDetailsInfo setAuthor(final String author) {
            mAuthor = author;
            return this;
        }

        public ContentDetailsInfo setBranch(final String branch) {
            mBranch = branch;
            return this;
        }

        public ContentDetailsInfo setId(final String id) {
            mId = id;
            return this;
        }

        public ContentDetailsInfo setImageMap(final Map<String, ContentImageInfo> imageMap) {
            mImageMap = imageMap;
            return this;
        }

        public ContentDetailsInfo setStoreList(final List<ContentStoreType> storeList) {
            mStoreList = storeList;
            return this;
        }

        public ContentDetailsInfo setSubContentList(final List<String> subContentList) {
            mSubContentList = subContentList;
            return this;
        }

        public ContentDetailsInfo setTitle(final String title) {
            mTitle = title;
            return this;
        }
    }

    /**
     * ContentImageInfo stores a remote URI and a local URI, plus a checksum type and a checksum
     * value as two strings. Nothing here computes or compares a checksum; the class only stores
     * the fields.
     */
    public static class ContentImageInfo {

        private String mChecksumType;
        private String mChecksumValue;
        private URI mImageUri;
        private URI mLocalImageUri;

        public String getChecksumType() {
            return mChecksumType;
        }

        public String getChecksumValue() {
            return mChecksumValue;
        }

        public URI getImageUri() {
            return mImageUri;
        }

        public URI getLocalImageUri() {
            return mLocalImageUri;
        }

        public ContentImageInfo setChecksumType(final String val) {
            mChecksumType = val;
            return this;
        }

        public ContentImageInfo setChecksumValue(final String val) {
            mChecksumValue = val;
            return this;
        }

        public ContentImageInfo setImageUri(final URI val) {
            mImageUri = val;
            return this;
        }

        public ContentImageInfo setLocalImageUri(final URI val) {
            mLocalImageUri = val;
            return this;
        }
    }

    /**
     * ContentMediaInfo describes one media item. Width and height are ints that start at 0, remote
     * and local URIs are null until set, and mType starts at ContentMediaType.Unknown.
     */
    public static class ContentMediaInfo {

        private String mChecksumType;
        private String mChecksumValue;
        private int mHeight;
        private URI mLocalResource;
        private URI mResource;
        private ContentMediaType mType = ContentMediaType.Unknown;
        private int mWidth;

        public String getChecksumType() {
            return mChecksumType;
        }

        public String getChecksumValue() {
            return mChecksumValue;
        }

        public int getHeight() {
            return mHeight;
        }

        public URI getResource() {
            return mResource;
        }

        public URI getLocalResource() {
            return mLocalResource;
        }

        public ContentMediaType getType() {
            return mType;
        }

        public int getWidth() {
            return mWidth;
        }

        public ContentMediaInfo setChecksumType(final String val) {
            mChecksumType = val;
            return this;
        }

        public ContentMediaInfo setChecksumValue(final String val) {
            mChecksumValue = val;
            return this;
        }

        public ContentMediaInfo setHeight(final int val) {
            mHeight = val;
            return this;
        }

        public ContentMediaInfo setResource(final URI val) {
            mResource = val;
            return this;
        }

        public ContentMediaInfo setLocalResource(final URI val) {
            mLocalResource = val;
            return this;
        }

        public ContentMediaInfo setType(final ContentMediaType val) {
            mType = val;
            return this;
        }

        public ContentMediaInfo setWidth(final int val) {
            mWidth = val;
            return this;
        }
    }

    /**
     * ContentOwnershipInfo ties an id and branch to an ownership type and three millisecond
     * timestamps. The type starts at NotOwned and each timestamp at 0.
     */
    public static class ContentOwnershipInfo {

        private String mBranch;
        private String mId;
        /**
         * Creation, end and expiry times are separate longs. The class neither orders them nor
         * checks that end or expiry follow creation, so any combination is stored as given.
         */
        private long mOwnershipCreateTimeInMilli;
        private long mOwnershipEndTimeInMilli;
        private long mOwnershipExpiryTimeInMilli;
        private ContentOwnershipType mOwnershipType = ContentOwnershipType.NotOwned;

        public String getBranch() {
            return mBranch;
        }

        public String getId() {
            return mId;
        }

        public long getOwnershipCreateTimeInMilli() {
            return mOwnershipCreateTimeInMilli;
        }

        public long getOwnershipEndTimeInMilli() {
            return mOwnershipEndTimeInMilli;
        }

        public long getOwnershipExpiryTimeInMilli() {
            return mOwnershipExpiryTimeInMilli;
        }

        public ContentOwnershipType getOwnershipType() {
            return mOwnershipType;
        }

        public ContentOwnershipInfo setBranch(final String branch) {
            mBranch = branch;
            return this;
        }

        public ContentOwnershipInfo setId(final String id) {
            mId = id;
            return this;
        }

        public ContentOwnershipInfo setOwnershipCreateTimeInMilli(final long ownershipCreateTimeInMilli) {
            mOwnershipCreateTimeInMilli = ownershipCreateTimeInMilli;
            return this;
        }

        public ContentOwnershipInfo setOwnershipEndTimeInMilli(final long ownershipEndTimeInMilli) {
            mOwnershipEndTimeInMilli = ownershipEndTimeInMilli;
            return this;
        }

        public ContentOwnershipInfo setOwnershipExpiryTimeInMilli(final long ownershipExpiryTimeInMilli) {
            mOwnershipExpiryTimeInMilli = ownershipExpiryTimeInMilli;
            return this;
        }

        public ContentOwnershipInfo setOwnershipType(final ContentOwnershipType ownershipType) {
            mOwnershipType = ownershipType;
            return this;
        }
    }

    /**
     * ContentPreviewInfo pairs a cover and a media item, both of type ContentMediaInfo. Each is
     * null until set, and a preview may carry one without the other.
     */
    public static class ContentPreviewInfo {

        private ContentMediaInfo mCover;
        private ContentMediaInfo mMedia;

        public ContentMediaInfo getCover() {
            return mCover;
        }

        public ContentMediaInfo getMedia() {
            return mMedia;
        }

        public ContentPreviewInfo setCover(final ContentMediaInfo cover) {
            mCover = cover;
            return this;
        }

        public ContentPreviewInfo setMedia(final ContentMediaInfo media) {
            mMedia = media;
            return this;
        }
    }

    /**
     * ContentV2Info is one entry of ClientGetContentV2ListResult. Defaults are NotInstalled, a
     * source of Unknown, Visible, no update available and 0 for both timestamps.
     */
    public static class ContentV2Info {

        private String mBranch;
        /**
         * A millisecond value in a long that starts at 0. Nothing here compares it with the
         * current time.
         */
        private long mEntitlementExpiryTimeInMilli;
        private String mId;
        private ContentInstallStatus mInstallStatus = ContentInstallStatus.NotInstalled;
        private long mLastUpdateTimeInMilli;
        private ContentSourceType mSourceType = ContentSourceType.Unknown;
        /**
         * A primitive boolean that starts false, so an entry only reports an update after
         * setUpdateAvailable(true).
         */
        private boolean mUpdateAvailable;
        private ContentVisibility mVisibility = ContentVisibility.Visible;

        public String getBranch() {
            return mBranch;
        }

        public String getId() {
            return mId;
        }

        public long getEntitlementExpiryTimeInMilli() {
            return mEntitlementExpiryTimeInMilli;
        }

        public ContentInstallStatus getInstallStatus() {
            return mInstallStatus;
        }

        public long getLastUpdateTimeInMilli() {
            return mLastUpdateTimeInMilli;
        }

        public ContentSourceType getSourceType() {
            return mSourceType;
        }

        public ContentVisibility getVisibility() {
            return mVisibility;
        }

        public boolean isUpdateAvailable() {
            return mUpdateAvailable;
        }

        public ContentV2Info setBranch(final String branch) {
            mBranch = branch;
            return this;
        }

        public ContentV2Info setId(final String id) {
            mId = id;
            return this;
        }

        public ContentV2Info setEntitlementExpiryTimeInMilli(final long entitlementExpiryTimeInMilli) {
            mEntitlementExpiryTimeInMilli = entitlementExpiryTimeInMilli;
            return this;
        }

        public ContentV2Info setInstallStatus(final ContentInstallStatus installStatus) {
            mInstallStatus = installStatus;
            return this;
        }

        public ContentV2Info setLastUpdateTimeInMilli(final long lastUpdateTimeInMilli) {
            mLastUpdateTimeInMilli = lastUpdateTimeInMilli;
            return this;
        }

        public ContentV2Info setSourceType(final ContentSourceType sourceType) {
            mSourceType = sourceType;
            return this;
        }

        public ContentV2Info setUpdateAvailable(final boolean updateAvailable) {
            mUpdateAvailable = updateAvailable;
            return this;
        }

        public ContentV2Info setVisibility(final ContentVisibility visibility) {
            mVisibility = visibility;
            return this;
        }
    }

    /**
     * ProductCurationInfo holds a key and a display name as plain strings. The key is not tied to
     * the key under which the map in ClientGetProductV1CurationMapResult stores this object.
     */
    public static class ProductCurationInfo {

        private String mKey;
        private String mName;

        public String getKey() {
            return mKey;
        }

        public String getName() {
            return mName;
        }

        public ProductCurationInfo setKey(final String val) {
            mKey = val;
            return this;
        }

        public ProductCurationInfo setName(final String val) {
            mName = val;
            return this;
        }
    }

    /**
     * ProductComingSoonInfo holds an expected release time in milliseconds and how to show it. The
     * display type starts at None and the time at 0.
     */
    public static class ProductComingSoonInfo {

        private ProductComingSoonDateDisplayType mDateDisplayType = ProductComingSoonDateDisplayType.None;
        private long mExpectedReleaseTimeInMilli;

        public ProductComingSoonDateDisplayType getDateDisplayType() {
            return mDateDisplayType;
        }

        public long getExpectedReleaseTimeInMilli() {
            return mExpectedReleaseTimeInMilli;
        }

        public ProductComingSoonInfo setDateDisplayType(final ProductComingSoonDateDisplayType dateDisplayType) {
            mDateDisplayType = dateDisplayType;
            return this;
        }

        public ProductComingSoonInfo setExpectedReleaseTimeInMilli(final long expectedReleaseTimeInMilli) {
            mExpectedReleaseTimeInMilli = expectedReleaseTimeInMilli;
            return this;
        }
    }

    /**
     * ProductDetailsInfo is the full record for one product. It has nine string-keyed option maps
     * (age rating, audio, controller, genre, headset, interface language, subtitles, play area and
     * player count), an image map, a preview list, nested developer, publisher, coming-soon and
     * requirement objects, and plain fields. Every map and list starts empty, and every nested
     * object and string starts null.
     */
    public static class ProductDetailsInfo {

        /**
         * Each option map is a HashMap from a string key to ProductOptionInfo. A setter replaces
         * the whole map by reference and does not merge its entries.
         */
        private Map<String, ProductOptionInfo> mAgeRatingMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mAudioLanguageMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mControllerMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mGenreMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mHeadsetMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mInterfaceLanguageMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mSubtitleLanguageMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mPlayAreaMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductOptionInfo> mPlayerNumberMap = new HashMap<String, ProductOptionInfo>();
        private Map<String, ProductImageInfo> mImageMap = new HashMap<String, ProductImageInfo>();
        private List<ProductPreviewInfo> mPreviewList = new ArrayList<ProductPreviewInfo>();
        /**
         * Starts at All, so a product whose category is never set is not classed as either App or
         * Game.
         */
        private ProductCategoryType mCategory = ProductCategoryType.All;
        /**
         * Null until setComingSoon is called. Unlike the maps, it has no empty default, so readers
         * need a null check.
         */
        private ProductComingSoonInfo mComingSoon;
        private String mContentId;
        private String mCountry;
        private long mCreateTimeInMilli;
        private long mBinaryUpdateTimeInMilli;
        private String mDescription;
        private ProductDeveloperInfo mDeveloper;
        private long mFirstReleaseTimeInMilli;
        private long mLatestPublishTimeInMilli;
        private String mLocale;
        private String mParentContentId;
        /**
         * The privacy policy and terms of use links are java.net.URI values, null until set. They
         * are stored without being resolved or fetched here.
         */
        private URI mPrivacyPolicyLink;
        private String mProductId;
        private ProductPublisherInfo mPublisher;
        private String mReleaseNote;
        private ProductSystemRequirementInfo mSystemRequirement;
        private URI mTermsOfUseLink;
        private String mTitle;
        private String mVersionName;

        public Map<String, ProductOptionInfo> getAgeRatingMap() {
            return mAgeRatingMap;
        }

        public Map<String, ProductOptionInfo> getAudioLanguageMap() {
            return mAudioLanguageMap;
        }

        public long getBinaryUpdateTimeInMilli() {
            return mBinaryUpdateTimeInMilli;
        }

        public ProductCategoryType getCategory() {
            return mCategory;
        }

        public ProductComingSoonInfo getComingSoon() {
            return mComingSoon;
        }

        public Map<String, ProductOptionInfo> getControllerMap() {
            return mControllerMap;
        }

        public String getContentId() {
            return mContentId;
        }

        public String getCountry() {
            return mCountry;
        }

        public long getCreateTimeInMilli() {
            return mCreateTimeInMilli;
        }

        public String getDescription() {
            return mDescription;
        }

        public ProductDeveloperInfo getDeveloper() {
            return mDeveloper;
        }

        public long getFirstReleaseTimeInMilli() {
            return mFirstReleaseTimeInMilli;
        }

        public Map<String, ProductOptionInfo> getGenreMap() {
            return mGenreMap;
        }

        public Map<String, ProductOptionInfo> getHeadsetMap() {
            return mHeadsetMap;
        }

        public Map<String, ProductImageInfo> getImageMap() {
            return mImageMap;
        }

        public Map<String, ProductOptionInfo> getInterfaceLanguageMap() {
            return mInterfaceLanguageMap;
        }

        public long getLatestPublishTimeInMilli() {
            return mLatestPublishTimeInMilli;
        }

        public String getLocale() {
            return mLocale;
        }

        public String getParentContentId() {
            return mParentContentId;
        }

        public Map<String, ProductOptionInfo> getPlayAreaMap() {
            return mPlayAreaMap;
        }

        public Map<String, ProductOptionInfo> getPlayerNumberMap() {
            return mPlayerNumberMap;
        }

        public List<ProductPreviewInfo> getPreviewList() {
            return mPreviewList;
        }

        public URI getPrivacyPolicyLink() {
            return mPrivacyPolicyLink;
        }

        public String getProductId() {
            return mProductId;
        }

        public ProductPublisherInfo getPublisher() {
            return mPublisher;
        }

        public String getReleaseNote() {
            return mReleaseNote;
        }

        public Map<String, ProductOptionInfo> getSubtitleLanguageMap() {
            return mSubtitleLanguageMap;
        }

        public ProductSystemRequirementInfo getSystemRequirement() {
            return mSystemRequirement;
        }

        public URI getTermsOfUseLink() {
            return mTermsOfUseLink;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getVersionName() {
            return mVersionName;
        }

        public ProductDetailsInfo setAgeRatingMap(final Map<String, ProductOptionInfo> ageRatingMap) {
            mAgeRatingMap = ageRatingMap;
            return this;
        }

        public ProductDetailsInfo setAudioLanguageMap(final Map<String, ProductOptionInfo> audioLanguageMap) {
            mAudioLanguageMap = audioLanguageMap;
            return this;
        }

        public ProductDetailsInfo setBinaryUpdateTimeInMilli(final long binaryUpdateTimeInMilli) {
            mBinaryUpdateTimeInMilli = binaryUpdateTimeInMilli;
            return this;
        }

        public ProductDetailsInfo setCategory(final ProductCategoryType category) {
            mCategory = category;
            return this;
        }

        public ProductDetailsInfo setComingSoon(final ProductComingSoonInfo comingSoon) {
            mComingSoon = comingSoon;
            return this;
        }

        public ProductDetailsInfo setControllerMap(final Map<String, ProductOptionInfo> controllerMap) {
            mControllerMap = controllerMap;
            return this;
        }

        public ProductDetailsInfo setContentId(final String contentId) {
            mContentId = contentId;
            return this;
        }

        public ProductDetailsInfo setCountry(final String country) {
            mCountry = country;
            return this;
        }

        public ProductDetailsInfo setCreateTimeInMilli(final long createTimeInMilli) {
            mCreateTimeInMilli = createTimeInMilli;
            return this;
        }

        public ProductDetailsInfo setDescription(final String description) {
            mDescription = description;
            return this;
        }

        public ProductDetailsInfo setDeveloper(final ProductDeveloperInfo developer) {
            mDeveloper = developer;
            return this;
        }

        public ProductDetailsInfo setFirstReleaseTimeInMilli(final long firstReleaseTimeInMilli) {
            mFirstReleaseTimeInMilli = firstReleaseTimeInMilli;
            return this;
        }

        public ProductDetailsInfo setGenreMap(final Map<String, ProductOptionInfo> genreMap) {
            mGenreMap = genreMap;
            return this;
        }

        public ProductDetailsInfo setHeadsetMap(final Map<String, ProductOptionInfo> headsetMap) {
            mHeadsetMap = headsetMap;
            return this;
        }

        public ProductDetailsInfo setImageMap(final Map<String, ProductImageInfo> imageMap) {
            mImageMap = imageMap;
            return this;
        }

        public ProductDetailsInfo setInterfaceLanguageMap(final Map<String, ProductOptionInfo> interfaceLanguageMap) {
            mInterfaceLanguageMap = interfaceLanguageMap;
            return this;
        }

        public ProductDetailsInfo setLatestPublishTimeInMilli(final long latestPublishTimeInMilli) {
            mLatestPublishTimeInMilli = latestPublishTimeInMilli;
            return this;
        }

        public ProductDetailsInfo setLocale(final String locale) {
            mLocale = locale;
            return this;
        }

        public ProductDetailsInfo setParentContentId(final String parentContentId) {
            mParentContentId = parentContentId;
            return this;
        }

        public ProductDetailsInfo setPlayAreaMap(final Map<String, ProductOptionInfo> playAreaMap) {
            mPlayAreaMap = playAreaMap;
            return this;
        }

        public ProductDetailsInfo setPlayerNumberMap(final Map<String, ProductOptionInfo> playerNumberMap) {
            mPlayerNumberMap = playerNumberMap;
            return this;
        }

        public ProductDetailsInfo setPreviewList(final List<ProductPreviewInfo> previewList) {
            mPreviewList = previewList;
            return this;
        }

        public ProductDetailsInfo setPrivacyPolicyLink(final URI privacyPolicyLink) {
            mPrivacyPolicyLink = privacyPolicyLink;
            return this;
        }

        public ProductDetailsInfo setProductId(final String productId) {
            mProductId = productId;
            return this;
        }

        public ProductDetailsInfo setPublisher(final ProductPublisherInfo publisher) {
            mPublisher = publisher;
            return this;
        }

        public ProductDetailsInfo setReleaseNote(final String releaseNote) {
            mReleaseNote = releaseNote;
            return this;
        }

        public ProductDetailsInfo setSubtitleLanguageMap(final Map<String, ProductOptionInfo> subtitleLanguageMap) {
            mSubtitleLanguageMap = subtitleLanguageMap;
            return this;
        }

        public ProductDetailsInfo setSystemRequirement(final ProductSystemRequirementInfo systemRequirement) {
            mSystemRequirement = systemRequirement;
            return this;
        }

        public ProductDetailsInfo setTermsOfUseLink(final URI termsOfUseLink) {
            mTermsOfUseLink = termsOfUseLink;
            return this;
        }

        public ProductDetailsInfo setTitle(final String title) {
            mTitle = title;
            return this;
        }

        public ProductDetailsInfo setVersionName(final String versionName) {
            mVersionName = versionName;
            return this;
        }
    }

    /**
     * ProductDeveloperInfo holds a developer's name, description, contact string and logo URI.
     * Every field is null until set.
     */
    public static class ProductDeveloperInfo {

        private String mDescription;
        private String mEmail;
        private URI mLogo;
        private String mName;

        public String getDescription() {
            return mDescription;
        }

        public String getEmail() {
            return mEmail;
        }

        public URI getLogo() {
            return mLogo;
        }

        public String getName() {
            return mName;
        }

        public ProductDeveloperInfo setDescription(final String description) {
            mDescription = description;
            return this;
        }

        public ProductDeveloperInfo setEmail(final String email) {
            mEmail = email;
            return this;
        }

        public ProductDeveloperInfo setLogo(final URI val) {
            mLogo = val;
            return this;
        }

        public ProductDeveloperInfo setName(final String val) {
            mName = val;
            return this;
        }
    }

    /**
     * ProductImageInfo has the same fields as ContentImageInfo but is a separate type, so one
     * cannot be passed where the other is expected.
     */
    public static class ProductImageInfo {

        private String mChecksumType;
        private String mChecksumValue;
        private URI mImageUri;
        private URI mLocalImageUri;

        public String getChecksumType() {
            return mChecksumType;
        }

        public String getChecksumValue() {
            return mChecksumValue;
        }

        public URI getImageUri() {
            return mImageUri;
        }

        public URI getLocalImageUri() {
            return mLocalImageUri;
        }

        public ProductImageInfo setChecksumType(final String val) {
            mChecksumType = val;
            return this;
        }

        public ProductImageInfo setChecksumValue(final String val) {
            mChecksumValue = val;
            return this;
        }

        public ProductImageInfo setImageUri(final URI val) {
            mImageUri = val;
            return this;
        }

        public ProductImageInfo setLocalImageUri(final URI val) {
            mLocalImageUri = val;
            return this;
        }
    }

    /**
     * ProductInfo is one entry of ClientGetProductV1ListResult. It carries ids, a title, an image
     * map, pricing strings and billing objects, a rating string and a review count.
     */
    public static class ProductInfo {

        private String mContentId;
        private Map<String, ProductImageInfo> mImageMap = new HashMap<String, ProductImageInfo>();
        /**
         * The one-time purchase and subscription billing holders are both null until set, so a
         * product may carry either, both or neither.
         */
        private ProductOneTimePurchaseBillingInfo mOneTimePurchaseBilling;
        private ProductPlatformType mPlatform = ProductPlatformType.All;
        private String mProductId;
        /**
         * The promotion price, sale and tag are kept as strings, not numbers. Nothing here parses
         * them or relates them to the float prices in ProductOneTimePurchaseBillingInfo.
         */
        private String mPromotionPrice;
        private String mPromotionSale;
        private String mPromotionTag;
        /**
         * A String here, while ProductReviewInfo keeps its rating as an int. Converting between
         * the two needs explicit parsing.
         */
        private String mRating;
        /**
         * Starts at -1 rather than 0, so a count that was never set can be told apart from a
         * product with zero reviews.
         */
        private int mReviewCount = -1;
        private ProductSubscriptionBillingInfo mSubscriptionBilling;
        private String mTitle;

        public String getContentId() {
            return mContentId;
        }

        public Map<String, ProductImageInfo> getImageMap() {
            return mImageMap;
        }

        public ProductOneTimePurchaseBillingInfo getOneTimePurchaseBilling() {
            return mOneTimePurchaseBilling;
        }

        public ProductPlatformType getPlatform() {
            return mPlatform;
        }

        public String getProductId() {
            return mProductId;
        }

        public String getPromotionPrice() {
            return mPromotionPrice;
        }

        public String getPromotionSale() {
            return mPromotionSale;
        }

        public String getPromotionTag() {
            return mPromotionTag;
        }

        public String getRating() {
            return mRating;
        }

        public int getReviewCount() {
            return mReviewCount;
        }

        public ProductSubscriptionBillingInfo getSubscriptionBilling() {
            return mSubscriptionBilling;
        }

        public String getTitle() {
            return mTitle;
        }

        public ProductInfo setContentId(final String val) {
            mContentId = val;
            return this;
        }

        public ProductInfo setImageMap(final Map<String, ProductImageInfo> val) {
            mImageMap = val;
            return this;
        }

        public ProductInfo setOneTimePurchaseBilling(final ProductOneTimePurchaseBillingInfo val) {
            mOneTimePurchaseBilling = val;
            return this;
        }

        public ProductInfo setPlatform(final ProductPlatformType val) {
            mPlatform = val;
            return this;
        }

        public ProductInfo setProductId(final String val) {
            mProductId = val;
            return this;
        }

        public ProductInfo setPromotionPrice(final String val) {
            mPromotionPrice = val;
            return this;
        }

        public ProductInfo setPromotionSale(final String val) {
            mPromotionSale = val;
            return this;
        }

        public ProductInfo setPromotionTag(final String val) {
            mPromotionTag = val;
            return this;
        }

        public ProductInfo setRating(final String val) {
            mRating = val;
            return this;
        }

        public ProductInfo setReviewCount(final int val) {
            mReviewCount = val;
            return this;
        }

        public ProductInfo setSubscriptionBilling(final ProductSubscriptionBillingInfo val) {
            mSubscriptionBilling = val;
            return this;
        }

        public ProductInfo setTitle(final String val) {
            mTitle = val;
            return this;
        }
    }

    /**
     * ProductOneTimePurchaseBillingInfo holds a currency symbol string and two float prices. The
     * current and original prices start at 0 and are not compared with each other here.
     */
    public static class ProductOneTimePurchaseBillingInfo {

        private String mCurrencySymbol;
        /**
         * Stored as a float, so decimal amounts keep only float precision. No rounding or currency
         * arithmetic happens in this class.
         */
        private float mCurrentPrice;
        private float mOriginalPrice;

        public String getCurrencySymbol() {
            return mCurrencySymbol;
        }

        public float getCurrentPrice() {
            return mCurrentPrice;
        }

        public float getOriginalPrice() {
            return mOriginalPrice;
        }

        public ProductOneTimePurchaseBillingInfo setCurrencySymbol(final String val) {
            mCurrencySymbol = val;
            return this;
        }

        public ProductOneTimePurchaseBillingInfo setCurrentPrice(final float val) {
            mCurrentPrice = val;
            return this;
        }

        public ProductOneTimePurchaseBillingInfo setOriginalPrice(final float val) {
            mOriginalPrice = val;
            return this;
        }
    }

    /**
     * ProductOptionInfo is the value type of every option map and of the genre map. It holds a
     * key, a locale and a localized name, all null until set.
     */
    public static class ProductOptionInfo {

        private String mKey;
        private String mLocale;
        private String mName;

        public String getKey() {
            return mKey;
        }

        public String getLocale() {
            return mLocale;
        }

        public String getName() {
            return mName;
        }

        public ProductOptionInfo setKey(final String key) {
            mKey = key;
            return this;
        }

        public ProductOptionInfo setLocale(final String locale) {
            mLocale = locale;
            return this;
        }

        public ProductOptionInfo setName(final String name) {
            mName = name;
            return this;
        }
    }

    /**
     * ProductPreviewInfo pairs a cover URI with a map from ProductMediaType to URI and the preview
     * dimensions. The width and height start at 0.
     */
    public static class ProductPreviewInfo {

        /**
         * Keyed by the enum, so a preview holds at most one URI per media type. Putting VideoMp4
         * twice keeps only the second URI.
         */
        private Map<ProductMediaType, URI> mMedia = new HashMap<ProductMediaType, URI>();
        private URI mCover;
        private int mHeight;
        private int mWidth;

        public URI getCover() {
            return mCover;
        }

        public int getHeight() {
            return mHeight;
        }

        public Map<ProductMediaType, URI> getMedia() {
            return mMedia;
        }

        public int getWidth() {
            return mWidth;
        }

        public ProductPreviewInfo setCover(final URI cover) {
            mCover = cover;
            return this;
        }

        public ProductPreviewInfo setHeight(final int height) {
            mHeight = height;
            return this;
        }

        public ProductPreviewInfo setMedia(final Map<ProductMediaType, URI> media) {
            mMedia = media;
            return this;
        }

        public ProductPreviewInfo setWidth(final int width) {
            mWidth = width;
            return this;
        }
    }

    /**
     * ProductPublisherInfo holds a name and a contact string, both null until set.
     */
    public static class ProductPublisherInfo {

        private String mEmail;
        private String mName;

        public String getEmail() {
            return mEmail;
        }

        public String getName() {
            return mName;
        }

        public ProductPublisherInfo setEmail(final String email) {
            mEmail = email;
            return this;
        }

        public ProductPublisherInfo setName(final String name) {
            mName = name;
            return this;
        }
    }

    /**
     * ProductReviewInfo describes one review. It holds the message, an int rating, a reviewer, the
     * thumbs-up and thumbs-down counts and a UTC millisecond timestamp, each numeric field
     * starting at 0.
     */
    public static class ProductReviewInfo {

        private String mMessage;
        /**
         * A plain int with no range check, so any value the filler provides is kept as given.
         */
        private int mRating;
        private ProductReviewerInfo mReviewer;
        private int mThumbDowns;
        private int mThumbUps;
        private long mTimestampUtcInMilli;

        public String getMessage() {
            return mMessage;
        }

        public int getRating() {
            return mRating;
        }

        public ProductReviewerInfo getReviewer() {
            return mReviewer;
        }

        public int getThumbDowns() {
            return mThumbDowns;
        }

        public int getThumbUps() {
            return mThumbUps;
        }

        public long getTimestampUtcInMilli() {
            return mTimestampUtcInMilli;
        }

        public ProductReviewInfo setMessage(final String message) {
            mMessage = message;
            return this;
        }

        public ProductReviewInfo setRating(final int rating) {
            mRating = rating;
            return this;
        }

        public ProductReviewInfo setReviewer(final ProductReviewerInfo reviewer) {
            mReviewer = reviewer;
            return this;
        }

        public ProductReviewInfo setThumbDowns(final int thumbDowns) {
            mThumbDowns = thumbDowns;
            return this;
        }

        public ProductReviewInfo setThumbUps(final int thumbUps) {
            mThumbUps = thumbUps;
            return this;
        }

        public ProductReviewInfo setTimestampUtcInMilli(final long timestampUtcInMilli) {
            mTimestampUtcInMilli = timestampUtcInMilli;
            return this;
        }
    }

    /**
     * ProductReviewerInfo holds the reviewer's display name and logo URI, both null until set.
     */
    public static class ProductReviewerInfo {

        private URI mLogo;
        private String mName;

        public URI getLogo() {
            return mLogo;
        }

        public String getName() {
            return mName;
        }

        public ProductReviewerInfo setLogo(final URI logo) {
            mLogo = logo;
            return this;
        }

        public ProductReviewerInfo setName(final String name) {
            mName = name;
            return this;
        }
    }

    /**
     * ProductSubscriptionBillingInfo carries a single flag. It starts false, and its getter is
     * named isSpecialDeal while the setter is setSpecialDeal.
     */
    public static class ProductSubscriptionBillingInfo {

        private boolean mIsSpecialDeal;

        public boolean isSpecialDeal() {
            return mIsSpecialDeal;
        }

        public ProductSubscriptionBillingInfo setSpecialDeal(final boolean val) {
            mIsSpecialDeal = val;
            return this;
        }
    }

    /**
     * ProductSystemRequirementInfo keeps each requirement as free text: the DirectX version, disk
     * space, memory, processor and graphics descriptions. None is parsed or compared, so values
     * such as 8 GB stay strings.
     */
    public static class ProductSystemRequirementInfo {

        private String mDirectXVersion;
        private String mDiskFreeSpace;
        private String mGraphicsCardDescription;
        private String mNotes;
        /**
         * The OS list and the OS bits list are separate lists that start empty. Nothing pairs
         * their entries by index.
         */
        private List<String> mOSBitsList = new ArrayList<String>();
        private List<String> mOSList = new ArrayList<String>();
        private String mProcessorDescription;
        private String mSystemMemory;

        public String getDirectXVersion() {
            return mDirectXVersion;
        }

        public List<String> getOSBitsList() {
            return mOSBitsList;
        }

        public List<String> getOSList() {
            return mOSList;
        }

        public String getDiskFreeSpace() {
            return mDiskFreeSpace;
        }

        public String getGraphicsCardDescription() {
            return mGraphicsCardDescription;
        }

        public String getNotes() {
            return mNotes;
        }

        public String getProcessorDescription() {
            return mProcessorDescription;
        }

        public String getSystemMemory() {
            return mSystemMemory;
        }

        public ProductSystemRequirementInfo setDirectXVersion(final String val) {
            mDirectXVersion = val;
            return this;
        }

        public ProductSystemRequirementInfo setOSBitsList(final List<String> val) {
            mOSBitsList = val;
            return this;
        }

        public ProductSystemRequirementInfo setOSList(final List<String> val) {
            mOSList = val;
            return this;
        }

        public ProductSystemRequirementInfo setDiskFreeSpace(final String val) {
            mDiskFreeSpace = val;
            return this;
        }

        public ProductSystemRequirementInfo setGraphicsCardDescription(final String val) {
            mGraphicsCardDescription = val;
            return this;
        }

        public ProductSystemRequirementInfo setNotes(final String val) {
            mNotes = val;
            return this;
        }

        public ProductSystemRequirementInfo setProcessorDescription(final String val) {
            mProcessorDescription = val;
            return this;
        }

        public ProductSystemRequirementInfo setSystemMemory(final String val) {
            mSystemMemory = val;
            return this;
        }
    }

    /**
     * RequiredCheckingContentInfo identifies content by an id and a branch string, the same pair
     * used by ContentV2Info and ContentOwnershipInfo. Both are null until set.
     */
    public static class RequiredCheckingContentInfo {

        private String mBranch;
        private String mId;

        public String getBranch() {
            return mBranch;
        }

        public String getId() {
            return mId;
        }

        public RequiredCheckingContentInfo setBranch(final String val) {
            mBranch = val;
            return this;
        }

        public RequiredCheckingContentInfo setId(final String val) {
            mId = val;
            return this;
        }
    }

    /**
     * UserAccessTokenInfo holds a token string with issue and expiry times in whole seconds. The
     * token starts as an empty string, and both times start at -1, which no real time takes.
     */
    public static class UserAccessTokenInfo {

        private String mAccessToken = "";
        /**
         * Int seconds, with -1 meaning the value was never set. Nothing here checks that expiry
         * follows issue or compares either time with the clock.
         */
        private int mAccessTokenExpiryTimeInSec = -1;
        private int mAccessTokenIssueTimeInSec = -1;

        public String getAccessToken() {
            return mAccessToken;
        }

        public int getAccessTokenExpiryTimeInSec() {
            return mAccessTokenExpiryTimeInSec;
        }

        public int getAccessTokenIssueTimeInSec() {
            return mAccessTokenIssueTimeInSec;
        }

        public UserAccessTokenInfo setAccessToken(final String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public UserAccessTokenInfo setAccessTokenExpiryTimeInSec(final int time) {
            mAccessTokenExpiryTimeInSec = time;
            return this;
        }

        public UserAccessTokenInfo setAccessTokenIssueTimeInSec(final int time) {
            mAccessTokenIssueTimeInSec = time;
            return this;
        }
    }

    /**
     * UserImageInfo holds an image URI with its width and height. The dimensions are ints that
     * start at 0.
     */
    public static class UserImageInfo {

        private int mHeight;
        private URI mImageUri;
        private int mWidth;

        public int getHeight() {
            return mHeight;
        }

        public URI getImageUri() {
            return mImageUri;
        }

        public int getWidth() {
            return mWidth;
        }

        public UserImageInfo setHeight(final int val) {
            mHeight = val;
            return this;
        }

        public UserImageInfo setImageUri(final URI val) {
            mImageUri = val;
            return this;
        }

        public UserImageInfo setWidth(final int val) {
            mWidth = val;
            return this;
        }
    }

    /**
     * UserInternalDetailsInfo is the profile record returned by
     * ClientGetUserV1UserInternalDetailsResult. It holds several name and contact strings, a
     * profile image, a provider, a region id and a verified flag.
     */
    public static class UserInternalDetailsInfo {

        private String mContactEmail;
        private String mEmail;
        private String mFirstName;
        private String mId;
        private String mLastName;
        private String mName;
        private UserImageInfo mProfileImage;
        /**
         * Starts at UserProviderType.Unknown, so a record whose provider is never set reads as
         * Unknown rather than as any named provider.
         */
        private UserProviderType mProvider = UserProviderType.Unknown;
        private String mPublicName;
        private String mRegionId;
        /**
         * A primitive boolean that starts false. A record reports verified only after
         * setVerified(true) is called.
         */
        private boolean mVerified;

        public String getContactEmail() {
            return mContactEmail;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getId() {
            return mId;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getName() {
            return mName;
        }

        public UserImageInfo getProfileImage() {
            return mProfileImage;
        }

        public UserProviderType getProvider() {
            return mProvider;
        }

        public String getPublicName() {
            return mPublicName;
        }

        public String getRegionId() {
            return mRegionId;
        }

        public boolean isVerified() {
            return mVerified;
        }

        public UserInternalDetailsInfo setContactEmail(final String contactEmail) {
            mContactEmail = contactEmail;
            return this;
        }

        public UserInternalDetailsInfo setEmail(final String email) {
            mEmail = email;
            return this;
        }

        public UserInternalDetailsInfo setFirstName(final String firstName) {
            mFirstName = firstName;
            return this;
        }

        public UserInternalDetailsInfo setId(final String id) {
            mId = id;
            return this;
        }

        public UserInternalDetailsInfo setLastName(final String lastName) {
            mLastName = lastName;
            return this;
        }

        public UserInternalDetailsInfo setName(final String name) {
            mName = name;
            return this;
        }

        public UserInternalDetailsInfo setProfileImage(final UserImageInfo profileImage) {
            mProfileImage = profileImage;
            return this;
        }

        public UserInternalDetailsInfo setProvider(final UserProviderType provider) {
            mProvider = provider;
            return this;
        }

        public UserInternalDetailsInfo setPublicName(final String publicName) {
            mPublicName = publicName;
            return this;
        }

        public UserInternalDetailsInfo setRegionId(final String regionId) {
            mRegionId = regionId;
            return this;
        }

        public UserInternalDetailsInfo setVerified(final boolean verified) {
            mVerified = verified;
            return this;
        }
    }
}
