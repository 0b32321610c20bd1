package com.welnoto.ischool.api;

import com.welnoto.ischool.Servers;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.LoginUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
    }

    private IAsyncCallback<ApiDataResult<LoginUser>> keep() {
        return new IAsyncCallback<ApiDataResult<LoginUser>>() {
            @Override public void onComplete(ApiDataResult<LoginUser> result) { answer.set(result); }
            @Override public void onError(ErrorInfo error) { answer.set(error); }
        };
    }

    @Test
    public void wrongPasswordReachesOnCompleteWithTheServersMessage() throws Exception {
        AppService.getInstance().loginAsync("13800000001", "bad", keep());
        Servers.await(() -> answer.get() != null);
        ApiDataResult<?> result = (ApiDataResult<?>) answer.get();
        assertEquals(1, result.resultCode);
        assertEquals("密码错误", result.resultMsg);
        assertFalse(AppService.getInstance().isLogined());
    }

    @Test
    public void loginKeepsTheUserAndLogoutDropsIt() throws Exception {
        Servers.login("13800000001");
        assertEquals(1001, AppService.getInstance().getCurrentUser().uid);
        AppService.getInstance().logoutAsync(null);
        assertNull(AppService.getInstance().getCurrentUser());
    }

    @Test
    public void failedRequestGoesToOnErrorAndCancelledDeliversNothing() throws Exception {
        Servers.school.stop();
        AppService.getInstance().loginAsync("13800000001", "123456", keep());
        Servers.await(() -> answer.get() != null);
        assertTrue(answer.get() instanceof IAsyncCallback.ErrorInfo);
        answer.set(null);
        IAsyncResult call = AppService.getInstance().loginAsync("13800000001", "123456", keep());
        call.cancel();
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(answer.get());
    }
}
