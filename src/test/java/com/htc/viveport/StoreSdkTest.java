/*
 * Tests the Api entry points for version, init, shutdown and licences, every public IAPurchase
 * method, and how AppData is read from and written to the store's JSON. Callback answers are
 * gathered in results as code:message strings and checked as a whole list at the end of each test.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.htc.viveport.internal.IAPManager;
import com.htc.viveport.storeservice.storelib.data.AppData;
import com.htc.viveport.storeservice.storelib.data.AppDataId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.json.Json;

/** Api, licences, in-app purchases and the data the store sends: nothing here binds the service. */
@RunWith(RobolectricTestRunner.class)
public class StoreSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Records each status as code:message, so a status with an empty message shows as "0:".
     */
    private final Api.StatusCallback record = (code, message) -> results.add(code + ":" + message);

    @Test
    public void initReportsCompatibilityAndShutdownClears() {
        assertEquals("1.2.18", Api.version());
        // init returns 1 when given a callback and 0 when given none.
        assertEquals(1, Api.init(context, record, "app-1"));
        assertEquals(0, Api.init(context, null, "app-1"));
        shadowOf(context.getPackageManager()).removeService(
                new ComponentName(context.getPackageName(), StoreTestSupport.STORE_SERVICE));
        Api.init(context, record, "app-1");
        assertEquals(1, Api.shutdown(record));
        // Traced: the first init reports 0, init after the service is removed reports 1, and
        // shutdown reports 0 even though it returns 1.
        assertEquals(List.of("0:", "1:", "0:"), results);
    }

    @Test
    public void licenceIsRefusedAndEmptyInputFailsWith60000() {
        Api.LicenseChecker checker = new Api.LicenseChecker() {
            public void onSuccess(long offset, long eventID, int reason, boolean bSync) { results.add("licensed"); }
            public void onFailure(int errorCode, String errorMessage) { results.add("" + errorCode); }
        };
        // A complete request is refused with LICENSE_REFUSED, an empty app id or a null key fails
        // with 60000, and a null checker adds nothing.
        Api.getLicense(context, checker, "app-1", "secret");
        Api.getLicense(context, checker, "", "secret");
        Api.getLicense(context, checker, "app-1", null);
        Api.getLicense(context, (Api.LicenseChecker) null, "app-1", "secret");
        // The GetLicenseCallback form hears the package id with an empty licence, which is
        // recorded as "app-1=".
        Api.getLicense(context, (Api.GetLicenseCallback) (packageId, license) -> results.add(packageId + "=" + license), "app-1", "key");
        assertEquals(List.of("" + com.htc.store.licensing.ViveportSDK_DRM_Adapter.LICENSE_REFUSED, "60000", "60000", "app-1="), results);
    }

    @Test
    public void everyPurchaseCallAnswersItsCallbackUnpaid() throws Exception {
        int withCallback = 0;
        // Calls each public IAPurchase method reflectively, with arguments chosen by parameter
        // type: the context, the record callback, 1 for an int, and "p" plus the index for
        // anything else.
        for (Method method : IAPurchase.class.getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers())) continue;
            Object[] args = new Object[method.getParameterCount()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == Context.class ? context : types[i] == Api.StatusCallback.class ? record
                        : types[i] == int.class ? (Object) 1 : "p" + i;
            }
            // Counts the methods that take a StatusCallback. results must match that count, and
            // every entry must start with NOT_PAID.
            if (List.of(types).contains(Api.StatusCallback.class)) withCallback++;
            // A null target works only for static methods, so each public method is called
            // statically.
            method.invoke(null, args);
        }
        assertEquals(withCallback, results.size());
        for (String result : results) assertTrue(result, result.startsWith(IAPManager.NOT_PAID + ":"));
    }

    @Test
    public void appDataDatesDecodeAsEpochMillisecondsBothWays() {
        // 2100-01-01 is past the seconds that fit an Int.
        String json = "{\"id\":\"app-9&com.example.game\",\"status\":{\"state\":\"INSTALLED\",\"updatable\":true},"
                + "\"title\":\"Game\",\"thumbnail\":\"appIcon://com.example.game\",\"verCode\":3,"
                + "\"updateTime\":1700000000123,\"ownershipEndDate\":4102444800000,\"unknownKey\":1}";
        Json myJson = UtilKt.getMyJson();
        // Decoding succeeds even though the JSON has unknownKey, so myJson ignores unknown keys.
        // activityTime is absent and decodes to 0 ms.
        AppData app = myJson.decodeFromString(AppData.Companion.serializer(), json);
        assertEquals(4102444800000L, app.getOwnershipEndDate().getTime());
        assertEquals(1700000000123L, app.getUpdateTime().getTime());
        assertEquals(0L, app.getActivityTime().getTime());
        assertEquals("com.example.game", app.getId().getPackageName());
        // Encoding writes the date back as the same millisecond number.
        assertTrue(myJson.encodeToString(AppData.Companion.serializer(), app).contains("\"ownershipEndDate\":4102444800000"));
        // The Gson from UtilKt reads the same JSON to an equal date and an equal id.
        AppData viaGson = UtilKt.getMyGson().fromJson(json, AppData.class);
        assertEquals(app.getOwnershipEndDate(), viaGson.getOwnershipEndDate());
        assertEquals(app.getId(), viaGson.getId());
        // "ab" and "c$" share a hash code, but they name different apps.
        assertEquals(new AppDataId("App-9", "Com.Example.Game"), app.getId());
        assertNotEquals(new AppDataId("ab", "p"), new AppDataId("c$", "p"));
    }
}
