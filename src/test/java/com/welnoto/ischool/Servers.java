package com.welnoto.ischool;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.stub.school.SchoolServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: a fresh school server per test, the app pointed at it, and a wait that runs the
 * main looper until the app's asynchronous answers arrive.
 */
public class Servers {
    public static SchoolServer school;

    public static SchoolServer startSchool() throws Exception {
        if (school != null) {
            school.stop();
        }
        school = new SchoolServer();
        System.setProperty("deploy.api", school.start(0));
        AppService.resetInstance();
        com.welnoto.ischool.config.UserConfig.resetInstance();
        return school;
    }

    /**
     * Stops the school server, takes the step and waits until it has failed, then starts the
     * server again on its own port, its state kept.
     */
    public static void whileDown(Runnable step, BooleanSupplier failed) throws Exception {
        school.stop();
        step.run();
        await(failed);
        school.start(Integer.parseInt(school.base.substring(school.base.lastIndexOf(':') + 1)));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper for that long, so that what is answered meanwhile is delivered. */
    public static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Logs the app in as the seed user with that mobile. */
    public static void login(String mobile) throws Exception {
        AppService.getInstance().loginAsync(mobile, "123456", new com.welnoto.ischool.common.AsyncCallbackWrapper<>());
        await(() -> AppService.getInstance().isLogined());
    }
}
