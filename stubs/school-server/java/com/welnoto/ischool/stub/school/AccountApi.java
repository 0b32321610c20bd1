package com.welnoto.ischool.stub.school;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * The user's own account (profile, avatar, password by SMS code or by the old password), the
 * safe-moment switch of a device, reports, and the app's latest version.
 */
class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(SchoolServer s) {
        String[][] fields = {{"setGender", "gender"}, {"setRealName", "userName"}, {"setSignature", "signature"},
                {"setMobile", "mobile"}, {"setSmsNotify", "smsNotify"}};
        for (String[] field : fields) {
            s.route("/account/" + field[0], true, req -> {
                set(s, req.user, field[1], req.get(field[1], ""));
                return null;
            });
        }
        s.route("/account/setIcon", true, req -> {
            List<byte[]> files = req.files.get("icon");
            if (files == null) {
                throw new SchoolServer.Fail(1, "请选择头像");
            }
            req.user.addProperty("icon", s.keepUpload("", files.get(0)));
            JsonObject data = new JsonObject();
            data.add("avatar", req.user.get("icon"));
            return data;
        });
        s.route("/account/setUserInfo", true, req -> {
            if (!req.user.get("password").getAsString().equals(req.get("password"))) {
                throw new SchoolServer.Fail(1, "密码错误");
            }
            JsonObject changed = req.user.deepCopy();
            for (String key : new String[]{"userName", "signature", "mobile", "gender", "icon", "newPassword"}) {
                if (!req.get(key, "").isEmpty()) {
                    set(s, changed, key.equals("newPassword") ? "password" : key, req.get(key));
                }
            }
            for (Map.Entry<String, JsonElement> entry : changed.entrySet()) {
                req.user.add(entry.getKey(), entry.getValue());
            }
            return null;
        });
        s.route("/account/getResetPasswordSms", false, req -> {
            JsonObject user = byMobile(s, req.get("mobile"));
            if (user == null) {
                throw new SchoolServer.Fail(2, "用户不存在");
            }
            JsonObject sms = new JsonObject();
            sms.add("uid", user.get("uid"));
            sms.addProperty("smsId", String.valueOf(s.newId()));
            sms.addProperty("mobile", req.get("mobile"));
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            s.table("smsCodes").add(sms);
            return sms.get("smsId");
        });
        s.route("/account/resetPassword", false, req -> {
            for (JsonElement row : s.table("smsCodes")) {
                JsonObject sms = row.getAsJsonObject();
                if (sms.get("smsId").getAsString().equals(req.get("smsId"))) {
                    if (!sms.get("code").getAsString().equals(req.get("smsCode"))) {
                        throw new SchoolServer.Fail(4, "验证码错误");
                    }
                    set(s, s.userByUid(sms.get("uid").getAsLong()), "password", req.get("password", ""));
                    s.table("smsCodes").remove(row);
                    return null;
                }
            }
            throw new SchoolServer.Fail(3, "验证码已失效，请重新获取");
        });
        s.route("/ischool/getSwitchStatus", true, req -> s.state.getAsJsonObject("safeMoment").get(req.get("deviceId", "")));
        s.route("/ischool/setSwitchStatus", true, req -> {
            if (req.get("deviceId", "").isEmpty() || !req.get("status", "").matches("on|off")) {
                throw new SchoolServer.Fail(1, "参数错误");
            }
            s.state.getAsJsonObject("safeMoment").addProperty(req.get("deviceId"), req.get("status"));
            return null;
        });
        s.route("/report/report", true, req -> {
            long id = req.getLong("id", 0);
            if (req.get("content", "").isEmpty()) {
                throw new SchoolServer.Fail(1, "请选择举报原因");
            }
            for (JsonElement row : s.table("reports")) {
                if (row.getAsJsonObject().get("uid").getAsLong() == req.uid() && row.getAsJsonObject().get("targetId").getAsLong() == id) {
                    throw new SchoolServer.Fail(2, "您已举报过该内容");
                }
            }
            JsonObject report = new JsonObject();
            report.addProperty("uid", req.uid());
            report.addProperty("targetId", id);
            report.addProperty("content", req.get("content"));
            s.table("reports").add(report);
            return null;
        });
        s.route("/app/getVersion", false, req -> s.state.get("appVersion"));
    }

    private static JsonObject byMobile(SchoolServer s, String mobile) {
        for (JsonElement row : s.table("users")) {
            if (row.getAsJsonObject().has("mobile") && row.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Checks one field's new value and sets it on the user. */
    private static void set(SchoolServer s, JsonObject user, String key, String value) {
        switch (key) {
            case "gender":
                if (!value.matches("-1|0|1")) {
                    throw new SchoolServer.Fail(5, "性别不正确");
                }
                user.addProperty(key, Integer.parseInt(value));
                return;
            case "smsNotify":
                user.addProperty(key, Boolean.parseBoolean(value));
                return;
            case "userName":
                if (value.isEmpty() || value.length() > 8) {
                    throw new SchoolServer.Fail(5, "姓名须为1至8个字");
                }
                break;
            case "mobile":
                JsonObject other = byMobile(s, value);
                if (!value.matches("1\\d{10}")) {
                    throw new SchoolServer.Fail(5, "手机号格式不正确");
                } else if (other != null && !other.get("uid").equals(user.get("uid"))) {
                    throw new SchoolServer.Fail(6, "该手机号已被使用");
                }
                break;
            case "password":
                if (value.length() < 6 || value.length() > 18) {
                    throw new SchoolServer.Fail(5, "密码须为6至18位");
                }
                break;
            default:
                break;
        }
        user.addProperty(key, value);
    }
}
