/*
 * Checks that cancelling an in-flight login suppresses its callback. The stub login route counts
 * the request, blocks until the test has cancelled, then counts its answer. The test waits for
 * each step in turn, then keeps running the main looper so that any late delivery would be caught.
 */
package com.welnoto.ischool.api;

import com.welnoto.ischool.Servers;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    @Test
    public void aCancelledCallDeliversNothing() throws Exception {
        Servers.startSchool();
        AtomicInteger received = new AtomicInteger(), answered = new AtomicInteger();
        CountDownLatch cancelled = new CountDownLatch(1);
        // Holding the response on the latch makes cancel happen while the request is in flight;
        // the five-second bound keeps the server thread from waiting forever.
        Servers.school.route("/user/login", false, req -> {
            received.incrementAndGet();
            try {
                cancelled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            answered.incrementAndGet();
            return null;
        });
        AtomicBoolean delivered = new AtomicBoolean();
        IAsyncResult call = AppService.getInstance().loginAsync("13800000001", "123456", new IAsyncCallback<ApiDataResult<LoginUser>>() {
            @Override public void onComplete(ApiDataResult<LoginUser> result) { delivered.set(true); }
            @Override public void onError(ErrorInfo error) { delivered.set(true); }
        });
        Servers.await(() -> received.get() == 1);
        call.cancel();
        cancelled.countDown();
        Servers.await(() -> answered.get() == 1);
        // Five rounds of a 20ms sleep and a looper idle give a queued delivery time to arrive
        // before asserting that none did.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(delivered.get());
    }
}
