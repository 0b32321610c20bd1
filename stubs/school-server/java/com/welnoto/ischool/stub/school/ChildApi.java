package com.welnoto.ischool.stub.school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent's children: their classes, name and avatar, score messages, card and face photos.
 */
class ChildApi {
    static void register(SchoolServer s) {
        s.route("/child/getChildInfoList", true, req -> {
            JsonArray list = new JsonArray();
            for (JsonObject child : children(s, req)) {
                JsonObject info = info(child, "icon");
                JsonArray classes = new JsonArray();
                JsonObject group = child.has("gid") ? s.find("groups", "gid", child.get("gid").getAsLong()) : null;
                if (group != null) {
                    classes.add(group);
                }
                info.add("ownClasses", classes);
                list.add(info);
            }
            return list;
        });
        // type 1: only the children in a class, whose teachers can be written to
        s.route("/child/newGetChildInfoList", true, req -> {
            JsonArray list = new JsonArray();
            for (JsonObject child : children(s, req)) {
                if (req.getInt("type", 0) != 1 || child.has("gid")) {
                    list.add(info(child, "avatar"));
                }
            }
            return list;
        });
        s.route("/child/setChildInfo", true, req -> {
            JsonObject child = child(s, req);
            String name = req.get("name", "");
            if (!name.isEmpty()) {
                child.addProperty("userName", name);
            }
            if (req.files.containsKey("avatar")) {
                child.addProperty("icon", s.keepUpload(s.base, req.files.get("avatar").get(0)));
            }
            return null;
        });
        s.route("/child/getStudentScoreMsgList", true, req -> {
            long uid = child(s, req).get("uid").getAsLong();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement row : s.table("scores")) {
                if (row.getAsJsonObject().get("uid").getAsLong() == uid) {
                    rows.add(row);
                }
            }
            int size = req.getInt("pageSize", 10);
            int from = Math.min(rows.size(), req.getInt("pageIndex", 0) * size);
            JsonArray page = new JsonArray();
            rows.subList(from, Math.min(rows.size(), from + size)).forEach(page::add);
            JsonObject data = new JsonObject();
            data.add("studentScoreMsgs", page);
            data.addProperty("totalRecordCount", rows.size());
            return data;
        });
        s.route("/child/setIschoolRegisterAvatar", true, req -> {
            JsonObject child = child(s, req);
            String card = req.get("cardNum", "");
            if (child.get("sid").getAsLong() != req.getLong("sid", 0)) {
                throw new SchoolServer.Fail(2, "孩子不在该学校");
            }
            if (!card.matches("[0-9A-Za-z]{10,12}")) {
                throw new SchoolServer.Fail(3, "卡号格式不正确");
            }
            for (JsonElement row : s.table("children")) {
                JsonObject other = row.getAsJsonObject();
                if (other != child && other.has("cardNum") && other.get("cardNum").getAsString().equals(card)) {
                    throw new SchoolServer.Fail(4, "该卡已被其他孩子绑定");
                }
            }
            child.addProperty("cardNum", card);
            return null;
        });
        s.route("/child/getIdentifyImageList", true, req -> {
            JsonObject child = child(s, req);
            JsonObject data = new JsonObject();
            data.addProperty("needBiopsy", child.has("needBiopsy") && child.get("needBiopsy").getAsBoolean());
            data.add("images", child.has("identifyImages") ? child.get("identifyImages") : new JsonArray());
            return data;
        });
        // a new photo of an angle replaces the old one
        s.route("/child/uploadIdentifyImage", true, req -> {
            JsonObject child = child(s, req);
            if (!req.files.containsKey("image")) {
                throw new SchoolServer.Fail(5, "请上传照片");
            }
            int angle = req.getInt("angle", 0);
            JsonArray images = new JsonArray();
            if (child.has("identifyImages")) {
                for (JsonElement image : child.getAsJsonArray("identifyImages")) {
                    if (image.getAsJsonObject().get("angle").getAsInt() != angle) {
                        images.add(image);
                    }
                }
            }
            JsonObject current = new JsonObject();
            current.addProperty("image", s.keepUpload(s.base, req.files.get("image").get(0)));
            JsonObject image = new JsonObject();
            image.addProperty("angle", angle);
            image.add("current", current);
            images.add(image);
            child.add("identifyImages", images);
            return null;
        });
    }

    private static List<JsonObject> children(SchoolServer s, SchoolServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement row : s.table("children")) {
            if (row.getAsJsonObject().get("parentUid").getAsLong() == req.uid()) {
                list.add(row.getAsJsonObject());
            }
        }
        return list;
    }

    /** The child of the request's uid; refused unless it is a child of the user. */
    private static JsonObject child(SchoolServer s, SchoolServer.Req req) {
        JsonObject child = s.find("children", "uid", req.getLong("uid", 0));
        if (child == null || child.get("parentUid").getAsLong() != req.uid()) {
            throw new SchoolServer.Fail(1, "不是您的孩子");
        }
        return child;
    }

    private static JsonObject info(JsonObject child, String iconKey) {
        JsonObject info = new JsonObject();
        info.add("uid", child.get("uid"));
        info.add("username", child.get("userName"));
        info.add(iconKey, child.get("icon"));
        return info;
    }
}
