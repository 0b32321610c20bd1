package com.welnoto.ischool.stub.school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home screen: the user's classes, the apps of a class (the user's favourites and all apps
 * by group), the favourites saved per user, the filters of the app list, and ads by position.
 * A save replaces the favourites of the class whose apps the user last opened for editing (type 0).
 */
class HomeApi {
    static void register(SchoolServer s) {
        Map<Long, Long> editing = new HashMap<>();
        s.route("/home/getMyGroups", true, req -> {
            JsonArray groups = new JsonArray();
            for (JsonElement row : s.table("groups")) {
                if (row.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(req.uid()))) {
                    JsonObject group = row.getAsJsonObject().deepCopy();
                    group.remove("members");
                    groups.add(group);
                }
            }
            return groups;
        });
        s.route("/home/getMyAppObject", true, req -> {
            long gid = req.getLong("gid", 0);
            int type = req.getInt("type", 1);
            if (type == 0) {
                editing.put(req.uid(), gid);
            }
            JsonArray menus = new JsonArray();
            if (type != 2) {
                JsonArray favors = new JsonArray();
                for (JsonElement id : favorIds(s, req.uid())) {
                    JsonObject app = s.find("apps", "id", id.getAsLong());
                    if (app != null && inGroup(app, gid)) {
                        favors.add(app);
                    }
                }
                menus.add(menu("我的应用", 0, favors));
            }
            if (type != 1) {
                Map<String, JsonArray> byGroup = new LinkedHashMap<>();
                for (JsonElement row : s.table("apps")) {
                    if (inGroup(row.getAsJsonObject(), gid)) {
                        byGroup.computeIfAbsent(row.getAsJsonObject().get("group").getAsString(), k -> new JsonArray()).add(row);
                    }
                }
                for (Map.Entry<String, JsonArray> group : byGroup.entrySet()) {
                    menus.add(menu(group.getKey(), menus.size() + 1, group.getValue()));
                }
            }
            return menus;
        });
        s.route("/home/setMyAppObject", true, req -> {
            JsonArray ids = new JsonArray();
            for (String id : req.all("ids")) {
                if (s.find("apps", "id", Long.parseLong(id)) == null) {
                    throw new SchoolServer.Fail(1, "应用不存在：" + id);
                }
                ids.add(Long.parseLong(id));
            }
            long gid = editing.getOrDefault(req.uid(), 0L);
            for (JsonElement id : favorIds(s, req.uid())) {
                JsonObject app = s.find("apps", "id", id.getAsLong());
                if (app != null && !inGroup(app, gid)) {
                    ids.add(id);
                }
            }
            s.state.getAsJsonObject("favorApps").add(String.valueOf(req.uid()), ids);
            return null;
        });
        s.route("/home/getMyAppObjectFilter", true, req -> s.state.get("appFilter"));
        s.route("/home/getNewAd", true, req -> {
            JsonArray ads = new JsonArray();
            for (JsonElement row : s.table("ads")) {
                JsonObject ad = row.getAsJsonObject();
                if (ad.get("position").getAsString().equals(req.get("position")) && inGroup(ad, req.getLong("gid", 0))
                        && ad.get("offlineTime").getAsLong() > System.currentTimeMillis()) {
                    ads.add(ad);
                }
            }
            return ads;
        });
    }

    private static JsonArray favorIds(SchoolServer s, long uid) {
        JsonElement ids = s.state.getAsJsonObject("favorApps").get(String.valueOf(uid));
        return ids == null ? new JsonArray() : ids.getAsJsonArray();
    }

    /** Rows without gids are for every class. */
    private static boolean inGroup(JsonObject row, long gid) {
        return !row.has("gids") || row.getAsJsonArray("gids").contains(new JsonPrimitive(gid));
    }

    private static JsonObject menu(String title, int order, JsonArray apps) {
        JsonObject menu = new JsonObject();
        menu.addProperty("title", title);
        menu.addProperty("order", order);
        menu.add("list", apps);
        return menu;
    }
}
