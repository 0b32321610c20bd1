package com.welnoto.ischool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.stub.im.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in servers, starts the app at its launcher, logs in as the seed parent
 * (the seed teacher in the teacher app, -Ddeploy.flavor=teacher), walks the home tabs and opens the
 * honor page, printing each screen's texts and saving a PNG of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.setProperty("deploy.im.port", String.valueOf(new ImServer().start(0)));
        Servers.startSchool();
        Activity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_mobile)).setText(ProjectVersion.isTeacher() ? "13800000002" : "13800000001");
        ((TextView) login.findViewById(R.id.login_password)).setText("123456");
        show(login.getWindow().getDecorView(), "login");
        login.findViewById(R.id.login_button).performClick();
        Servers.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(AndEduHomeActivity.class, next).setup().get();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        show(tip.getWindow().getDecorView(), "home-tip");
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        int[] tabs = {R.id.tab_btn_main, R.id.tab_btn_app, R.id.tab_btn_me};
        String[] names = {"home", "apps", "me"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            ViewGroup content = home.findViewById(R.id.main_content);
            // The clock moves on while waiting, so frames, the answers and the pictures come in.
            for (int wait = 0; wait < 200; wait++) {
                View tab = content.getChildAt(content.getChildCount() - 1);
                if (wait > 20 && (tab.findViewById(R.id.bottom_bar) == null || tab.findViewById(R.id.bottom_bar).isShown())) {
                    break;
                }
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            show(home.getWindow().getDecorView(), names[i]);
        }
        // Nothing in the app starts the honor page: it is started by its Intent.
        Activity honor = Robolectric.buildActivity(HonorActivity.class).setup().get();
        Servers.await(() -> honor.findViewById(R.id.recyclerView) != null);
        // Each period's list is answered on its own thread: a second of real time lets all of them in.
        Servers.idle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(honor.getWindow().getDecorView(), "honor");
    }

    private static void show(View root, String name) throws Exception {
        System.out.println("== " + name);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
