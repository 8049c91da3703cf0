/*
 * Checks the rules LocalControlClient applies around its requests rather than the data they
 * return. These cover how host status codes and malformed replies map onto ClientGenericStatus,
 * that a subclass whose hooks return null still yields results, and that calls from the test
 * thread are refused. They also cover that a missing or doubled host leaves the client
 * unconnected, that paged content adds up whatever the page size, and that blank ids are rejected
 * before any host is asked. Tests that need a host install one under a fresh name, because clients
 * are kept per name.
 */
package com.htc.magnet.android.console;

import static com.htc.magnet.android.console.HostInstaller.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.htc.viveport.platform.android.IChannel;
import com.obnebex.business.stubs.LocalControlHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalControlRulesTest {
    /**
     * Static so that names stay unique across the separate test objects JUnit creates for each
     * method.
     */
    private static int sCount = 0;

    /**
     * Gets the client for a name with the same identity the client tests use; nothing is installed
     * here, so whether a host exists is up to the caller.
     */
    private static LocalControlClient newClient(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return LocalControlClient.getInstance(context, name)
                .setIdentity(new LocalControl.ClientIdentityInfo().setClientId("client-1").setClientSecret("secret"));
    }

    @Test
    public void hostStatusCodesMapOntoClientStatuses() throws Exception {
        String name = "codes-" + (++sCount);
        // A host is installed so the client finds one under this name; its data is empty because
        // the stub below does the answering.
        HostInstaller.install("com.example.host", name, new JSONObject(), 10);
        // A one-element array, so the anonymous stub, which can only capture effectively final
        // locals, reads each new reply the loop stores.
        String[] reply = new String[1];
        // Robolectric hands this binder to a bindService aimed at the LocalControlHost component
        // of com.example.host, so each request the client sends gets reply[0] back unchanged.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.host", LocalControlHost.class.getName()),
                new IChannel.Stub() {
                    @Override
                    public String request(String message) {
                        return reply[0];
                    }
                });
        LocalControlClient client = newClient(name);
        // LinkedHashMap keeps insertion order, so the replies are tried as listed. A 200 counts as
        // Ok only when the body carries id and version. A bare 200, a 500 and text that is not
        // JSON all give InvalidResponse, while a blank reply gives NotAvailable.
        Map<String, ClientGenericStatus> expected = new LinkedHashMap<>();
        expected.put("{\"status_code\":200,\"id\":\"h\",\"version\":\"1\"}", ClientGenericStatus.Ok);
        expected.put("{\"status_code\":204}", ClientGenericStatus.DataNotReady);
        expected.put("{\"status_code\":400}", ClientGenericStatus.InvalidData);
        expected.put("{\"status_code\":403}", ClientGenericStatus.InsufficientPermission);
        expected.put("{\"status_code\":404}", ClientGenericStatus.NotAvailable);
        expected.put("{\"status_code\":426}", ClientGenericStatus.UpgradeRequired);
        expected.put("{\"status_code\":500}", ClientGenericStatus.InvalidResponse);
        expected.put("not json", ClientGenericStatus.InvalidResponse);
        expected.put(" ", ClientGenericStatus.NotAvailable);
        expected.put("{\"status_code\":200}", ClientGenericStatus.InvalidResponse);
        for (Map.Entry<String, ClientGenericStatus> entry : expected.entrySet()) {
            reply[0] = entry.getKey();
            // The reply text is the assertion message, so a failure names the reply that mapped
            // wrongly.
            assertEquals(entry.getKey(), entry.getValue(), call(client::getHostV1Version).getStatus());
        }
        // The access_token_status field is reported on its own: the outer status follows the 400
        // as InvalidData, and the internal status decodes unverified_user to UnverifiedUser.
        reply[0] = "{\"status_code\":400,\"access_token_status\":\"unverified_user\"}";
        LocalControl.ClientGetUserV2UserAccessTokenResult token = call(() -> client.getUserV2UserAccessToken("u-1"));
        assertEquals(ClientGenericStatus.InvalidData, token.getStatus());
        assertEquals(LocalControl.UserAccessTokenStatus.UnverifiedUser, token.getInternalStatus());
    }

    /** A client whose hooks answer null, as a subclass may. */
    public static class SilentClient extends DefaultLocalControlClient {
        public SilentClient(Context context, String name) {
            super(context, name);
        }

        @Override
        protected LocalControl.ClientGetUserV1ListResult onGetUserV1List() {
            return null;
        }

        @Override
        protected LocalControl.ClientGetUserV1UserInternalIdResult onGetUserV1UserInternalId(String userId) {
            return null;
        }

        @Override
        protected LocalControl.ClientGetUserV2UserAccessTokenResult onGetUserV2UserAccessToken(String userId, List<String> scopes, String audience) {
            return null;
        }
    }

    @Test
    public void hooksThatAnswerNullStillGiveAResult() {
        // getInstance with a class builds that subclass. No host is installed and the calls are
        // made directly, yet each public method still returns an object rather than the hooks'
        // null.
        LocalControlClient client = LocalControlClient.getInstance(SilentClient.class, RuntimeEnvironment.getApplication(), "silent");
        assertTrue(client instanceof SilentClient);
        assertNotNull(client.getUserV1List());
        assertNotNull(client.getUserV1UserInternalId("u-1"));
        assertNotNull(client.getUserV2UserAccessToken("u-1"));
    }

    @Test
    public void mainThreadIsRefused() throws Exception {
        String name = "main-" + (++sCount);
        // A host is installed, so the refusal comes from the calling thread alone: without call,
        // isReady is false and a request reports InvalidCallingThread.
        HostInstaller.install("com.example.host", name, HostInstaller.sampleData(), 10);
        LocalControlClient client = newClient(name);
        assertFalse(client.isReady());
        assertEquals(ClientGenericStatus.InvalidCallingThread, client.getHostV1Version().getStatus());
    }

    @Test
    public void missingOrDuplicatedHostIsNotConnected() throws Exception {
        // No package serves this name, so the client is never ready and requests report
        // ConnectionNotReady instead of reaching a host.
        LocalControlClient lonely = newClient("nobody-serves-this");
        assertFalse(call(lonely::isReady));
        assertEquals(ClientGenericStatus.ConnectionNotReady, call(lonely::getUserV1List).getStatus());

        String name = "twice-" + (++sCount);
        HostInstaller.install("com.example.host", name, HostInstaller.sampleData(), 10);
        // Two packages serving the same name count as no host, and the client is not ready either.
        HostInstaller.install("com.example.otherhost", name, HostInstaller.sampleData(), 10);
        LocalControlClient client = newClient(name);
        assertFalse(call(client::isReady));
        assertEquals(ClientGenericStatus.ConnectionNotReady, call(client::getUserV1List).getStatus());
    }

    @Test
    public void contentListPagesAddUpToTheTotal() throws Exception {
        String name = "pages-" + (++sCount);
        JSONObject data = HostInstaller.sampleData();
        // The client is made once and reused while the host is reinstalled with page limits 1, 3
        // and 100.
        LocalControlClient client = newClient(name);
        for (int pageLimit : new int[] {1, 3, 100}) {
            HostInstaller.install("com.example.host", name, data, pageLimit);
            LocalControl.ClientGetContentV2ListResult list = call(client::getContentV2List);
            // Five entries take five pages at limit 1, two pages at 3 and one page at 100. Each
            // time four entries are kept, and both the to-index and the total reach 5.
            assertEquals(4, list.getContentList().size());
            assertEquals(5, list.getContentListToIndex());
            assertEquals(5, list.getContentListTotalSize());
        }
    }

    @Test
    public void blankIdsAreInvalidDataWithoutAskingTheHost() throws Exception {
        // No host is installed for this name, yet the answers are InvalidData, not
        // ConnectionNotReady, so the ids are checked before any connection is tried. Blank, empty
        // and null ids are all rejected, for user ids as well as content ids.
        LocalControlClient client = newClient("no-host-needed");
        assertEquals(ClientGenericStatus.InvalidData, call(() -> client.getContentV1ContentDetails(" ", "u-1")).getStatus());
        assertEquals(ClientGenericStatus.InvalidData, call(() -> client.getContentV1ContentOwnership("c-100", "")).getStatus());
        assertEquals(ClientGenericStatus.InvalidData, call(() -> client.getContentV1ContentOwnership(null, "u-1")).getStatus());
        assertEquals(ClientGenericStatus.InvalidData, call(() -> client.launchContentV2("", "u-1")).getStatus());
        assertEquals(ClientGenericStatus.InvalidData, call(() -> client.getUserV1UserInternalId(" ")).getStatus());
        assertEquals(ClientGenericStatus.InvalidData, call(() -> client.getProductV1ReviewListByContent("", "0", "1")).getStatus());
    }
}
