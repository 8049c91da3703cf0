/*
 * Drives LocalControlClient against a host installed with HostInstaller's sample data and checks
 * each request's status and decoded fields: host version and locale, users and access tokens, the
 * content list and its digest, content details, ownership, install and launch status, and the
 * product catalogue. setUp installs a host under a fresh name, gets the client for that name and
 * gives it an identity. Every test then sends its requests through call. Values such as 3.2.1,
 * token-1 or launch-7 are the ones the sample data holds, while unknown ids and the second user
 * get NotAvailable.
 */
package com.htc.magnet.android.console;

import static com.htc.magnet.android.console.HostInstaller.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.magnet.android.console.LocalControl.ClientType;
import com.htc.magnet.android.console.LocalControl.ContentInstallStatus;
import com.htc.magnet.android.console.LocalControl.ContentLaunchStatus;
import com.htc.magnet.android.console.LocalControl.HeadMountedDisplayType;
import com.htc.magnet.android.console.LocalControl.ProductPlatformType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalControlClientTest {
    /**
     * Static because JUnit makes a new test object for every method; the counter gives names
     * game-1, game-2 and so on across the whole class.
     */
    private static int sCount = 0;
    private String name;
    private LocalControlClient client;

    @Before
    public void setUp() throws Exception {
        // The client instances are cached per name for the process, so each test takes a new one.
        name = "game-" + (++sCount);
        // The last argument is the page size the host uses, so the content list below arrives in
        // pages of two entries.
        HostInstaller.install("com.example.host", name, HostInstaller.sampleData(), 2);
        Context context = RuntimeEnvironment.getApplication();
        // setIdentity returns a LocalControlClient, so the configured client is kept straight from
        // the chain.
        client = LocalControlClient.getInstance(context, name)
                .setIdentity(new LocalControl.ClientIdentityInfo().setClientId("client-1").setClientSecret("secret"));
    }

    /**
     * Reduces content entries to their ids in list order, so a result gathered over several pages
     * can be compared with one plain list.
     */
    private static List<String> ids(List<LocalControl.ContentV2Info> list) {
        return list.stream().map(LocalControl.ContentV2Info::getId).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void clientFindsItsHostAndReadsVersionAndLocale() throws Exception {
        // isReady is true here because exactly one host serves this name; the rules test shows
        // that a missing or doubled host makes it false.
        assertTrue(call(client::isReady));
        LocalControl.ClientGetHostV1VersionResult version = call(client::getHostV1Version);
        assertEquals(ClientGenericStatus.Ok, version.getStatus());
        assertEquals("3.2.1", version.getVersion());
        assertEquals("host-1", version.getId());
        assertEquals("en-US", call(client::getHostV1Locale).getLocale());
    }

    @Test
    public void usersAndTokens() throws Exception {
        // Both sample users are listed, and u-1's internal id, details and V2 access token are
        // read in turn.
        assertEquals(Arrays.asList("u-1", "u-2"), call(client::getUserV1List).getUserList());
        assertEquals("internal-1", call(() -> client.getUserV1UserInternalId("u-1")).getInternalId());
        LocalControl.UserInternalDetailsInfo details = call(() -> client.getUserV1UserInternalDetails("u-1")).getUserInternalDetails();
        assertEquals("Ada", details.getName());
        assertTrue(details.isVerified());
        // The V2 token carries its expiry in seconds, here 3600.
        LocalControl.ClientGetUserV2UserAccessTokenResult token = call(() -> client.getUserV2UserAccessToken("u-1"));
        assertEquals("token-1", token.getUserAccessToken().getAccessToken());
        assertEquals(3600, token.getUserAccessToken().getAccessTokenExpiryTimeInSec());
        // An id the host does not know comes back as NotAvailable rather than as an empty result.
        assertEquals(ClientGenericStatus.NotAvailable, call(() -> client.getUserV1UserInternalId("nobody")).getStatus());
    }

    @Test
    public void contentListIsGatheredOverPagesAndChecked() throws Exception {
        // The test sees only the merged result, never the single pages.
        LocalControl.ClientGetContentV2ListResult list = call(client::getContentV2List);
        assertEquals(ClientGenericStatus.Ok, list.getStatus());
        // Pages of two; the unknown source type is left out.
        assertEquals(Arrays.asList("c-100", "c-101", "c-102", "c-104"), ids(list.getContentList()));
        // The total counts the dropped entry too, so the total of 5 is one more than the four ids
        // returned.
        assertEquals(5, list.getContentListTotalSize());
        assertEquals(ContentInstallStatus.Installed, list.getContentList().get(0).getInstallStatus());
        assertTrue(list.getContentList().get(0).isUpdateAvailable());

        // A check made with a required entry for c-100 must return the same digest as the full
        // listing gave for the same data.
        LocalControl.ClientCheckContentV2ListResult check = call(() -> client.checkContentV2List(
                Arrays.asList(new LocalControl.RequiredCheckingContentInfo().setId("c-100"))));
        assertEquals(list.getContentListDigest(), check.getContentListDigest());
    }

    @Test
    public void contentDetailsAndExtra() throws Exception {
        // Details and extra are separate requests for the same content and user; the image map is
        // keyed by a name such as square and holds a URI.
        LocalControl.ContentDetailsInfo details = call(() -> client.getContentV1ContentDetails("c-100", "u-1")).getContentDetails();
        assertEquals("Harbor", details.getTitle());
        assertEquals(Arrays.asList("c-100-dlc"), details.getSubContentList());
        assertEquals("https://img.example/c-100.png", details.getImageMap().get("square").getImageUri().toString());
        LocalControl.ContentDetailsExtraInfo extra = call(() -> client.getContentV1ContentDetailsExtra("c-100", "u-1")).getContentDetailsExtraInfo();
        assertEquals("A harbor game", extra.getDescription());
        assertEquals(1, extra.getPreviewList().size());
    }

    @Test
    public void ownershipAsksForTheContentAsTheUser() throws Exception {
        // Ownership is per user: u-1 holds a subscription to c-100 that expires at 2000 ms, while
        // u-2 has none and gets NotAvailable.
        LocalControl.ClientGetContentV1ContentOwnershipResult owned = call(() -> client.getContentV1ContentOwnership("c-100", "u-1"));
        assertEquals(ClientGenericStatus.Ok, owned.getStatus());
        assertEquals("c-100", owned.getContentOwnership().getId());
        assertEquals(LocalControl.ContentOwnershipType.Subscribed, owned.getContentOwnership().getOwnershipType());
        assertEquals(2000, owned.getContentOwnership().getOwnershipExpiryTimeInMilli());
        assertEquals(ClientGenericStatus.NotAvailable, call(() -> client.getContentV1ContentOwnership("c-100", "u-2")).getStatus());
    }

    @Test
    public void installStatusAndAction() throws Exception {
        // The second argument is passed as null to both versions. For the same content and user,
        // V1 reports Installing with 30 seconds left while V2 reports Installed.
        LocalControl.ClientGetContentV1ContentInstallStatusResult v1 = call(() -> client.getContentV1ContentInstallStatus("c-100", null, "u-1"));
        assertEquals(ContentInstallStatus.Installing, v1.getInstallStatus());
        assertEquals(30, v1.getRemainingTimeInSec());
        assertEquals(ContentInstallStatus.Installed, call(() -> client.getContentV2ContentInstallStatus("c-100", null, "u-1")).getInstallStatus());
        assertEquals(ClientGenericStatus.Ok, call(() -> client.setContentV1ContentInstallAction("c-100", "u-1",
                LocalControl.ContentInstallActionType.Install)).getStatus());
        // An unknown content id, c-999, gets NotAvailable from the V2 status.
        assertEquals(ClientGenericStatus.NotAvailable, call(() -> client.getContentV2ContentInstallStatus("c-999", null, "u-1")).getStatus());
    }

    @Test
    public void launchThenFollowItsStatus() throws Exception {
        // The launch returns a tracking id, and the status query takes nothing but that id.
        // Launching as u-2 gets NotAvailable.
        LocalControl.ClientLaunchContentV2Result launch = call(() -> client.launchContentV2("c-100", "u-1"));
        assertEquals(ClientGenericStatus.Ok, launch.getStatus());
        assertEquals("launch-7", launch.getLaunchStatusTrackingId());
        LocalControl.ClientGetContentV1LaunchStatusResult status = call(() -> client.getContentV1LaunchStatus("launch-7"));
        assertEquals(ContentLaunchStatus.LaunchSuccess, status.getLaunchStatus());
        assertEquals(ClientGenericStatus.NotAvailable, call(() -> client.launchContentV2("c-100", "u-2")).getStatus());
    }

    @Test
    public void storeCatalogue() throws Exception {
        // The same client type and display type feed every catalogue request below that takes
        // them.
        ClientType type = ClientType.AndroidDefault;
        HeadMountedDisplayType hmd = HeadMountedDisplayType.HtcVive;
        assertEquals("Top picks", call(() -> client.getProductV1CurationMap(type, hmd, "US", "en-US")).getProductCurationMap().get("top").getName());
        assertEquals("Action", call(() -> client.getProductV1GenreMap(type, LocalControl.ProductCategoryType.Game, ProductPlatformType.Android, "US", "en-US"))
                .getProductGenreMap().get("action").getName());
        // The curated list for top holds two products, and checking the same query must give back
        // the same digest, as with content.
        LocalControl.ClientGetProductV1ListResult byCuration = call(() -> client.getProductV1ListByCuration(type, hmd, "US", "en-US", "top"));
        assertEquals(2, byCuration.getProductList().size());
        assertEquals(ProductPlatformType.Android, byCuration.getProductList().get(0).getPlatform());
        assertEquals(byCuration.getProductListDigest(),
                call(() -> client.checkProductV1ListByCuration(type, hmd, "US", "en-US", "top")).getProductListDigest());
        // A keyword search for dock with the All category and All platform finds p-2 first.
        assertEquals("p-2", call(() -> client.getProductV1ListByKeyword(type, LocalControl.ProductCategoryType.All, ProductPlatformType.All, "US", "en-US", "dock"))
                .getProductList().get(0).getProductId());
        // The details carry country TW although US is passed in the request.
        assertEquals("TW", call(() -> client.getProductV1DetailsByContent("c-100", ProductPlatformType.Android, "US", "en-US"))
                .getProductDetails().getCountry());
        // The two trailing arguments are strings, here 0 and 10; the first review has rating 5.
        assertEquals(5, call(() -> client.getProductV1ReviewListByContent("c-100", "0", "10"))
                .getProductReviewList().get(0).getRating());
    }
}
