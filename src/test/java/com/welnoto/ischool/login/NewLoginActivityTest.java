/*
 * Drives NewLoginActivity against the test school server with user 13800000001: login() opens the
 * screen with an optional intent and, when a password is given, types the phone and password and
 * taps the button. The tests check that a right password opens the home screen and saves the
 * credentials, that a logout broadcast closes home, that a wrong password shows the server's
 * message, and that saved credentials log in by themselves only on a first opening.
 */
package com.welnoto.ischool.login;

import android.content.Intent;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.home.Home;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.util.BroadcastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {
    @Before
    public void setUp() throws Exception {
        Home.fresh(null);
    }

    /**
     * A null password only opens the screen, leaving any automatic login to the screen itself.
     */
    private NewLoginActivity login(Intent intent, String password) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
        if (password != null) {
            ((TextView) login.findViewById(R.id.login_mobile)).setText("13800000001");
            ((TextView) login.findViewById(R.id.login_password)).setText(password);
            login.findViewById(R.id.login_button).performClick();
        }
        return login;
    }

    @Test
    public void loginKeepsTheUserOpensTheHomeAndLogoutClosesIt() throws Exception {
        NewLoginActivity login = login(null, "123456");
        // Login answers asynchronously, so the test waits until a start is queued before taking
        // it.
        Servers.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AndEduHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("123456", AppConfig.getInstance().getLastLoginUserPwd());
        // The current user's config holds privacy version 1 after login.
        assertEquals("1", UserConfig.getCurrentUserInstance().getNetworkPrivacyVersion());

        AndEduHomeActivity home = Robolectric.buildActivity(AndEduHomeActivity.class, next).setup().get();
        // The logout broadcast goes through BroadcastUtil, and the home screen finishes on it.
        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"));
        Servers.await(home::isFinishing);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        NewLoginActivity login = login(null, "654321");
        Servers.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started and the app is not marked as logged in.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(AppService.getInstance().isLogined());
    }

    @Test
    public void aSavedLoginLogsInByItselfUnlessALogoutOpenedTheScreen() throws Exception {
        AppConfig.getInstance().setLastLoginUserName("13800000001");
        AppConfig.getInstance().setLastLoginUserPwd("123456");
        // IS_FIRST_IN set to false marks an opening after logout: the saved phone is filled in,
        // and this screen must neither log in nor finish.
        NewLoginActivity afterLogout = login(new Intent().putExtra(NewLoginActivity.IS_FIRST_IN, false), null);
        assertEquals("13800000001", ((TextView) afterLogout.findViewById(R.id.login_mobile)).getText().toString());
        // A null intent counts as a first opening, and the saved password logs in without a tap.
        NewLoginActivity first = login(null, null);
        Servers.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertFalse(afterLogout.isFinishing());
    }
}
