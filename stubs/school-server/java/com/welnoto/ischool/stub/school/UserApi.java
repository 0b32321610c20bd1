package com.welnoto.ischool.stub.school;

import com.google.gson.JsonObject;

/**
 * Login, logout and the push token.
 */
class UserApi {
    static void register(SchoolServer s) {
        s.route("/user/login", false, req -> {
            for (com.google.gson.JsonElement row : s.table("users")) {
                JsonObject user = row.getAsJsonObject();
                if (user.has("mobile") && user.get("mobile").getAsString().equals(req.get("mobile"))) {
                    if (!user.get("password").getAsString().equals(req.get("password"))) {
                        throw new SchoolServer.Fail(1, "密码错误");
                    }
                    JsonObject data = user.deepCopy();
                    data.remove("password");
                    data.addProperty("token", s.login(user));
                    data.addProperty("privacyVersion", s.state.get("privacyVersion").getAsString());
                    return data;
                }
            }
            throw new SchoolServer.Fail(2, "用户不存在");
        });
        s.route("/user/logout", true, req -> {
            s.sessions.remove(req.token);
            return null;
        });
        s.route("/user/setPushToken", true, req -> {
            req.user.addProperty("pushToken", req.get("token"));
            return null;
        });
    }
}
