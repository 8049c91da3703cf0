/*
 * Drives the typed StoreAgency calls against the StoreService that StoreTestSupport binds, after
 * two apps are put in the package manager. Each call takes a Kotlin callback that must return
 * Unit, so every lambda passes its result to await's consumer and then returns Unit.INSTANCE.
 * await idles the main looper until that answer comes. The test checks what a session that has not
 * signed in answers, that GetApps is reported as unsupported, and that installed apps come back
 * sorted by title with their icons written out as files.
 */
package com.htc.viveport;

import static com.htc.viveport.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.htc.viveport.storeservice.storelib.Result;
import com.htc.viveport.storeservice.storelib.Status;
import com.htc.viveport.storeservice.storelib.StoreAgency;
import com.htc.viveport.storeservice.storelib.data.AppData;
import com.htc.viveport.storeservice.storelib.data.AppFilter;
import com.htc.viveport.storeservice.storelib.data.AppSortedBy;
import com.htc.viveport.storeservice.storelib.data.ServiceInfo;
import com.htc.viveport.storeservice.storelib.data.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class StoreAgencyProcessTest {
    @Test
    public void typedStoreCallsAnswerFromTheStoreService() throws Exception {
        StoreTestSupport.installStoreService();
        StoreTestSupport.installApp("com.example.zoo", "Zoo", null);
        StoreTestSupport.installApp("com.example.ark", "Ark", null);

        // The service is bound under the test application's own package, and the info it returns
        // names that package.
        StoreAgency.CallbackResult<ServiceInfo> info = await(cb -> StoreAgency.INSTANCE.getServiceInfo(r -> { cb.accept(r); return Unit.INSTANCE; }));
        // The error message is passed as the assertion message, so a failing status also shows its
        // reason.
        assertEquals(info.getErrMsg(), Status.SUCCESS, info.getStatus());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), info.getData().getPackageName());

        // No sign-in has taken place, so isSignedIn answers false. Even signIn with a code, and
        // the account calls that follow, are answered NOT_SIGN_IN.
        assertFalse(await(cb -> StoreAgency.INSTANCE.isSignedIn(signedIn -> { cb.accept(signedIn); return Unit.INSTANCE; })));
        Result signIn = await(cb -> StoreAgency.INSTANCE.signIn("code", "client", "secret", r -> { cb.accept(r); return Unit.INSTANCE; }));
        assertEquals(Status.NOT_SIGN_IN, signIn.getStatus());
        StoreAgency.CallbackResult<UserProfile> profile = await(cb -> StoreAgency.INSTANCE.getUserProfile(r -> { cb.accept(r); return Unit.INSTANCE; }));
        assertEquals(Status.NOT_SIGN_IN, profile.getStatus());
        assertNull(profile.getData());
        StoreAgency.CallbackResult<AppData[]> userApps = await(cb -> StoreAgency.INSTANCE.getUserApps(AppSortedBy.Title, AppFilter.All, r -> { cb.accept(r); return Unit.INSTANCE; }));
        assertEquals(Status.NOT_SIGN_IN, userApps.getStatus());
        StoreAgency.CallbackResult<AppData[]> apps = await(cb -> StoreAgency.INSTANCE.getApps(AppSortedBy.Title, r -> { cb.accept(r); return Unit.INSTANCE; }));
        assertEquals(Status.NOT_SUPPORTED, apps.getStatus());
        assertEquals("GetApps: the store can't be reached", apps.getErrMsg());

        // Results are sorted by title, so Ark comes before Zoo even though Zoo was installed
        // first.
        StoreAgency.CallbackResult<AppData[]> installed = await(cb -> StoreAgency.INSTANCE.getInstalledApps(AppSortedBy.Title, AppFilter.Installed, r -> { cb.accept(r); return Unit.INSTANCE; }));
        assertEquals(installed.getErrMsg(), Status.SUCCESS, installed.getStatus());
        AppData ark = installed.getData()[0];
        assertEquals("Ark", ark.getTitle());
        assertEquals("Zoo", installed.getData()[1].getTitle());
        // appIcon:// thumbnails come back as the icon files that were written.
        assertTrue(ark.getThumbnail(), ark.getThumbnail().startsWith("file://") && ark.getThumbnail().endsWith("/com.example.ark.ff.png"));
        assertTrue(new java.io.File(ark.getThumbnail().substring(7)).isFile());
    }
}
