package com.welnoto.ischool.honor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.stub.school.SchoolServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

/** Test helpers: the server with the class 101 chosen, seeded topics, views found by text. */
@RunWith(RobolectricTestRunner.class)
public abstract class HonorTestBase {
    SchoolServer school;

    void start(String mobile) throws Exception {
        // ButterKnife drops a click until its re-enable, which a past test may have left queued.
        Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        school = Servers.startSchool();
        Servers.login(mobile);
        RuntimeConfig.resetInstance();
        Group group = new Group();
        group.gid = 101;
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
    }

    /** A honor topic of teacher 2001 in class 101, created at noon of that day. */
    long addTopic(String content, LocalDate day) {
        JsonObject topic = new JsonObject();
        long id = school.newId();
        topic.addProperty("id", id);
        JsonArray gids = new JsonArray();
        gids.add(101);
        topic.add("gids", gids);
        topic.addProperty("topicType", 4);
        topic.addProperty("content", content);
        topic.add("attaches", new JsonArray());
        topic.addProperty("honorId", 1);
        topic.addProperty("authorUid", 2001);
        topic.addProperty("createTs", day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        topic.add("praisedBy", new JsonArray());
        topic.add("comments", new JsonArray());
        school.table("topics").add(topic);
        return id;
    }

    /** Clicks after the queued work ran, as a user would. */
    static void click(View view) {
        ShadowLooper.idleMainLooper();
        view.performClick();
    }

    /** The first view under root showing this text. */
    static TextView byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
