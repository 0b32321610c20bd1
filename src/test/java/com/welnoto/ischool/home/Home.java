/*
 * Static helpers shared by the home tests. fresh clears the configuration singletons and the user
 * database and restarts the stub school server, then optionally logs in. open builds the home
 * activity and waits for a text to appear. find and texts walk a view tree depth-first, parent
 * before children, looking only at shown TextViews.
 */
package com.welnoto.ischool.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.Servers;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helper: fresh settings and server, the home screen opened, the texts a view shows. */
public class Home {
    public static void fresh(String mobile) throws Exception {
        // AppConfig has no reset method here, so its static instance is cleared by reflection.
        // Every singleton is cleared before the server starts and the user logs in, so nothing
        // from an earlier test survives.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        RuntimeConfig.resetInstance();
        UserConfig.resetInstance();
        UserDbService.resetInstance();
        Servers.startSchool();
        // With a null number no one is logged in, which the search test relies on.
        if (mobile != null) {
            Servers.login(mobile);
        }
    }

    /** Opens the home screen and waits until it shows that text. */
    public static AndEduHomeActivity open(String text) throws Exception {
        AndEduHomeActivity home = Robolectric.buildActivity(AndEduHomeActivity.class).setup().get();
        Servers.await(() -> texts(home.getWindow().getDecorView()).contains(text));
        return home;
    }

    /** The shown view with that text. */
    public static View find(View view, String text) {
        // Only a shown TextView whose text matches exactly qualifies. The first match in
        // depth-first order wins, and null means there is none.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check sits in the loop condition, so leaf views skip the loop and fall
        // through to return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and radio buttons are TextViews, so their labels are collected too, in tree
        // order and with duplicates kept.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
