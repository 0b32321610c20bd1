/*
 * Robolectric tests of how push tokens reach the stub school server. The first test loops over
 * four vendor names. For each one it sets the build's manufacturer and brand, clears user 1001's
 * stored token and opens the home activity. It then waits until the server holds a token equal to
 * that vendor's client token. The second test counts calls to the setPushToken route while no one
 * is logged in, then logs in and sets the Xiaomi token once, expecting exactly one call.
 */
package com.welnoto.ischool.home;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonElement;
import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.PushClient;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.receiver.HWMessageService;
import com.welnoto.ischool.receiver.MIPushReceiver;
import com.welnoto.ischool.receiver.OppoCompatiblePushService;
import com.welnoto.ischool.receiver.VivoPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The home uploads the token of the phone's vendor, checked Huawei, vivo, Oppo, then Xiaomi. */
    @Test
    public void theHomeUploadsTheTokenOfThePhonesVendor() throws Exception {
        Robolectric.buildService(HWMessageService.class).create().startCommand(0, 1);
        String[] vendors = {"HUAWEI", "vivo", "OPPO", "Xiaomi"};
        // Each supplier sits at the same index as its vendor name, so vendors[1] "vivo" is checked
        // against the vivo client's registration id and vendors[3] "Xiaomi" against the Xiaomi
        // receiver's token.
        Supplier<?>[] tokens = {HWMessageService.Companion::getToken, () -> PushClient.getInstance(context).getRegId(),
                HeytapPushManager::getRegisterID, MIPushReceiver.Companion::getToken};
        Home.fresh("13800000001");
        for (int i = 0; i < vendors.length; i++) {
            // The Build fields are static finals, so reflection rewrites them; manufacturer and
            // brand get the same name so either one the home reads selects this vendor.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", vendors[i]);
            ReflectionHelpers.setStaticField(Build.class, "BRAND", vendors[i]);
            // Clearing the token before each launch makes the wait below hold until this iteration
            // uploads, instead of passing at once on the previous vendor's value.
            Servers.school.userByUid(1001).remove("pushToken");
            Robolectric.buildActivity(AndEduHomeActivity.class).setup();
            Servers.await(() -> Servers.school.userByUid(1001).has("pushToken"));
            // The vendor name is the failure message, so a mismatch shows which of the four
            // branches sent the wrong token.
            assertEquals(vendors[i], tokens[i].get(), Servers.school.userByUid(1001).get("pushToken").getAsString());
        }
    }

    @Test
    public void noTokenIsSentWhileLoggedOut() throws Exception {
        // Null is passed where the first test passes a mobile number, so the four setters below
        // run with no login.
        Home.fresh(null);
        AtomicInteger calls = new AtomicInteger();
        // The route is replaced by a counter that answers with a null body, so each upload that
        // reaches the server adds one.
        Servers.school.route("/user/setPushToken", false, req -> {
            calls.incrementAndGet();
            return (JsonElement) null;
        });
        HWMessageService.Companion.setToken();
        VivoPushReceiver.setToken();
        OppoCompatiblePushService.setToken();
        MIPushReceiver.setToken();
        // Only the Xiaomi setter runs again after login; it is the one call the count should hold.
        Servers.login("13800000001");
        MIPushReceiver.setToken();
        Servers.await(() -> calls.get() > 0);
        // Exactly one: any of the four logged-out setters that reached the route, now or once the
        // login came, would raise the count above one.
        assertEquals(1, calls.get());
    }
}
