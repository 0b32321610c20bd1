package com.welnoto.ischool.stub.school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * What a pushed message names: users, chat groups, public accounts and their messages.
 */
class PushApi {
    static void register(SchoolServer s) {
        s.route("/im/getUsersByUids", true, req -> {
            JsonArray users = new JsonArray();
            for (String uid : req.all("uid")) {
                JsonObject user = s.userByUid(Long.parseLong(uid));
                if (user != null) {
                    user = user.deepCopy();
                    for (String hidden : new String[]{"password", "mobile", "pushToken", "role"}) {
                        user.remove(hidden);
                    }
                }
                users.add(user == null ? JsonNull.INSTANCE : user);
            }
            return users;
        });
        s.route("/im/getChatGroup", true, req -> {
            JsonObject group = s.find("chatGroups", "gid", req.getLong("gid", 0));
            if (group == null || group.get("gver").getAsInt() < req.getInt("gver", 0)) {
                throw new SchoolServer.Fail(404, "群组不存在");
            }
            return group;
        });
        s.route("/im/getPublishAccount", true, req -> {
            JsonObject account = s.find("publishAccounts", "pid", req.getLong("pid", 0));
            if (account == null) {
                throw new SchoolServer.Fail(404, "公众号不存在");
            }
            return account;
        });
        s.route("/im/getPublishMessages", true, req -> {
            JsonArray messages = new JsonArray();
            for (JsonElement row : s.table("publishMessages")) {
                if (row.getAsJsonObject().get("pid").getAsLong() == req.getLong("pid", 0)) {
                    messages.add(row);
                }
            }
            return messages;
        });
    }
}
