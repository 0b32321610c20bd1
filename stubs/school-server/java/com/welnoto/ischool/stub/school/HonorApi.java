package com.welnoto.ischool.stub.school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Honors, the children of a class and a teacher's groups of them; the class circle's topics
 * (honor evaluations) with praises, comments and uploaded attachments; a user's public card.
 */
class HonorApi {
    static void register(SchoolServer s) {
        s.route("/honor/getHonorMainCategoryList", true, req -> s.table("honorCategories"));
        s.route("/honor/getMyHonorList", true, req -> {
            int type = req.getInt("type", 0), category = req.getInt("impressId", 0), owner = req.getInt("ownerType", 0);
            JsonArray list = new JsonArray();
            for (JsonElement row : s.table("honors")) {
                JsonObject honor = row.getAsJsonObject();
                long ownerUid = honor.get("ownerUid").getAsLong();
                if ((type == 0 || honor.get("type").getAsInt() == type) && (category == 0 || honor.get("categoryId").getAsInt() == category)
                        && (ownerUid == 0 ? owner != 2 : ownerUid == req.uid() && owner != 1)) {
                    list.add(honor);
                }
            }
            return list;
        });
        s.route("/honor/addHonor", true, req -> {
            teacher(req);
            JsonObject honor = new JsonObject();
            honor.addProperty("id", s.newId());
            honor.addProperty("name", required(req, "name"));
            honor.addProperty("icon", "");
            honor.addProperty("type", req.getInt("type", -1));
            honor.addProperty("categoryId", req.getInt("impressId", 0));
            honor.addProperty("ownerUid", req.uid());
            s.table("honors").add(honor);
            return null;
        });
        s.route("/honor/getClassChildInfoList", true, req -> {
            long gid = member(s, req).get("gid").getAsLong();
            JsonObject data = new JsonObject();
            JsonArray childs = new JsonArray();
            for (JsonElement child : s.table("children")) {
                if (new JsonPrimitive(gid).equals(child.getAsJsonObject().get("gid"))) {
                    childs.add(person(s, child.getAsJsonObject().get("uid").getAsLong()));
                }
            }
            data.add("childs", childs);
            return data;
        });
        s.route("/honor/getHonorGroup", true, req -> {
            long gid = member(s, req).get("gid").getAsLong();
            JsonArray list = new JsonArray();
            for (JsonElement row : s.table("honorGroups")) {
                JsonObject group = row.getAsJsonObject();
                if (group.get("gid").getAsLong() == gid && group.get("ownerUid").getAsLong() == req.uid()) {
                    JsonObject view = new JsonObject();
                    view.add("id", group.get("id"));
                    view.add("name", group.get("name"));
                    JsonArray members = new JsonArray();
                    for (JsonElement uid : group.getAsJsonArray("members")) {
                        members.add(person(s, uid.getAsLong()));
                    }
                    view.add("members", members);
                    list.add(view);
                }
            }
            return list;
        });
        s.route("/honor/createHonorGroup", true, req -> {
            JsonObject group = new JsonObject();
            group.addProperty("id", s.newId());
            group.add("gid", member(s, req).get("gid"));
            group.addProperty("ownerUid", req.uid());
            group.addProperty("name", required(req, "name"));
            group.add("members", children(s, req));
            s.table("honorGroups").add(group);
            return id(group);
        });
        s.route("/honor/updateHonorGroup", true, req -> {
            JsonObject group = ownGroup(s, req);
            group.add("members", children(s, req));
            return id(group);
        });
        s.route("/honor/deleteHonorGroup", true, req -> {
            JsonObject group = ownGroup(s, req);
            s.table("honorGroups").remove(group);
            return id(group);
        });

        s.route("/circle/getTopicListWithTime", true, req -> {
            long gid = member(s, req).get("gid").getAsLong(), uid = req.getLong("uid", 0);
            long from = day(req.get("startTime")), to = day(req.get("endTime")) + 24 * 3600 * 1000;
            int type = req.getInt("topicType", 0), page = req.getInt("page", 1), size = req.getInt("size", 10);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : s.table("topics")) {
                JsonObject topic = row.getAsJsonObject();
                long ts = topic.get("createTs").getAsLong();
                if (topic.getAsJsonArray("gids").contains(new JsonPrimitive(gid)) && ts >= from && ts < to
                        && (uid == 0 || topic.get("authorUid").getAsLong() == uid) && (type == 0 || topic.get("topicType").getAsInt() == type)
                        && (req.getInt("honorOnly", 0) != 1 || topic.get("honorId").getAsLong() > 0)) {
                    found.add(topic);
                }
            }
            int order = req.getInt("desc", 0) == 1 ? -1 : 1;
            found.sort((a, b) -> order * Long.compare(a.get("createTs").getAsLong(), b.get("createTs").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject topic : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
                list.add(view(s, topic, req));
            }
            return list;
        });
        s.route("/circle/getTopic", true, req -> {
            JsonObject topic = topic(s, req);
            JsonObject view = view(s, topic, req);
            JsonArray comments = new JsonArray();
            for (JsonElement row : topic.getAsJsonArray("comments")) {
                JsonObject comment = row.getAsJsonObject().deepCopy();
                comment.add("author", person(s, comment.remove("authorUid").getAsLong()));
                comments.add(comment);
            }
            view.add("comments", comments);
            return view;
        });
        s.route("/circle/praiseTopic", true, req -> {
            JsonArray praisedBy = topic(s, req).getAsJsonArray("praisedBy");
            if (!praisedBy.remove(new JsonPrimitive(req.uid()))) {
                praisedBy.add(req.uid());
            }
            return null;
        });
        s.route("/circle/commentTopic", true, req -> {
            JsonObject topic = topic(s, req);
            if (req.get("content", "").isEmpty() && req.all("attaches").isEmpty()) {
                throw new SchoolServer.Fail(1, "评论内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("authorUid", req.uid());
            comment.addProperty("replyId", req.getLong("replyId", 0));
            comment.addProperty("content", req.get("content", ""));
            comment.addProperty("createTs", System.currentTimeMillis());
            JsonArray attaches = new JsonArray();
            for (String url : req.all("attaches")) {
                JsonObject attach = new JsonObject();
                attach.addProperty("url", url);
                attach.addProperty("type", "image");
                attaches.add(attach);
            }
            comment.add("attaches", attaches);
            topic.getAsJsonArray("comments").add(comment);
            return null;
        });
        s.route("/circle/deleteTopic", true, req -> {
            JsonObject topic = topic(s, req);
            if (topic.get("authorUid").getAsLong() != req.uid()) {
                throw new SchoolServer.Fail(403, "只能删除自己发布的内容");
            }
            s.table("topics").remove(topic);
            return null;
        });
        s.route("/circle/createTopic", true, req -> {
            teacher(req);
            JsonArray gids = new JsonArray();
            for (String gid : req.all("groupIds")) {
                gids.add(member(s, req, Long.parseLong(gid)).get("gid"));
            }
            long honorId = req.getLong("honorId", 0);
            if (gids.size() == 0 || honorId > 0 && s.find("honors", "id", honorId) == null) {
                throw new SchoolServer.Fail(1, "班级或荣誉不存在");
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("id", s.newId());
            topic.add("gids", gids);
            topic.addProperty("topicType", req.getInt("topicType", 0));
            topic.addProperty("title", req.get("title", ""));
            topic.addProperty("content", req.get("content", ""));
            topic.add("attaches", JsonParser.parseString(req.get("attaches", "[]")));
            topic.addProperty("award", req.get("award", ""));
            topic.addProperty("honorId", honorId);
            topic.addProperty("authorUid", req.uid());
            topic.addProperty("createTs", System.currentTimeMillis());
            topic.add("praisedBy", new JsonArray());
            topic.add("comments", new JsonArray());
            s.table("topics").add(topic);
            return topic.get("id");
        });
        s.route("/attach/upload", true, req -> {
            JsonArray list = new JsonArray();
            for (byte[] file : req.files.getOrDefault("files", new ArrayList<>())) {
                JsonObject attach = new JsonObject();
                attach.addProperty("url", s.keepUpload("", file));
                // An MP4 file names its box type "ftyp" at byte 4.
                attach.addProperty("type", file.length > 8 && new String(file, 4, 4).equals("ftyp") ? "video" : "image");
                list.add(attach);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Fail(1, "没有文件");
            }
            return list;
        });
        s.route("/user/getUserInfo", true, req -> person(s, req.getLong("uid", 0)));
    }

    /** The public card of a user or a child. */
    private static JsonObject person(SchoolServer s, long uid) {
        JsonObject user = s.userByUid(uid);
        if (user == null) {
            user = s.find("children", "uid", uid);
        }
        if (user == null) {
            throw new SchoolServer.Fail(404, "用户不存在");
        }
        JsonObject card = new JsonObject();
        for (String key : new String[]{"uid", "userName", "icon", "signature"}) {
            if (user.has(key)) {
                card.add(key, user.get(key));
            }
        }
        return card;
    }

    private static JsonObject member(SchoolServer s, SchoolServer.Req req) {
        return member(s, req, req.getLong("gid", 0));
    }

    /** The class, which the user must be in. */
    private static JsonObject member(SchoolServer s, SchoolServer.Req req, long gid) {
        JsonObject group = s.find("groups", "gid", gid);
        if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(req.uid()))) {
            throw new SchoolServer.Fail(403, "不是该班级的成员");
        }
        return group;
    }

    private static void teacher(SchoolServer.Req req) {
        if (!"teacher".equals(req.user.get("role").getAsString())) {
            throw new SchoolServer.Fail(403, "只有老师可以操作");
        }
    }

    private static String required(SchoolServer.Req req, String name) {
        String value = req.get(name, "").trim();
        if (value.isEmpty()) {
            throw new SchoolServer.Fail(1, "名称不能为空");
        }
        return value;
    }

    /** The request's uids, each a child of its class. */
    private static JsonArray children(SchoolServer s, SchoolServer.Req req) {
        long gid = member(s, req).get("gid").getAsLong();
        JsonArray uids = new JsonArray();
        for (String uid : req.all("uids")) {
            JsonObject child = s.find("children", "uid", Long.parseLong(uid));
            if (child == null || !new JsonPrimitive(gid).equals(child.get("gid"))) {
                throw new SchoolServer.Fail(1, "学生不在该班级");
            }
            uids.add(Long.parseLong(uid));
        }
        return uids;
    }

    private static JsonObject ownGroup(SchoolServer s, SchoolServer.Req req) {
        JsonObject group = s.find("honorGroups", "id", req.getLong("groupId", 0));
        if (group == null || group.get("ownerUid").getAsLong() != req.uid() || !group.get("gid").equals(member(s, req).get("gid"))) {
            throw new SchoolServer.Fail(404, "分组不存在");
        }
        return group;
    }

    private static JsonObject id(JsonObject row) {
        JsonObject id = new JsonObject();
        id.add("id", row.get("id"));
        return id;
    }

    /** The topic of the request's topicId, in the user's class. */
    private static JsonObject topic(SchoolServer s, SchoolServer.Req req) {
        JsonObject topic = s.find("topics", "id", req.getLong("topicId", 0));
        if (topic == null) {
            throw new SchoolServer.Fail(404, "内容不存在");
        }
        member(s, req, topic.getAsJsonArray("gids").get(0).getAsLong());
        return topic;
    }

    /** A topic as the reader sees it. */
    private static JsonObject view(SchoolServer s, JsonObject topic, SchoolServer.Req req) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "topicType", "content", "createTs", "attaches"}) {
            view.add(key, topic.get(key));
        }
        view.add("author", person(s, topic.get("authorUid").getAsLong()));
        JsonObject honor = s.find("honors", "id", topic.get("honorId").getAsLong());
        view.addProperty("honorIconUrl", honor == null ? "" : honor.get("icon").getAsString());
        view.addProperty("commentCount", topic.getAsJsonArray("comments").size());
        JsonArray praisedBy = topic.getAsJsonArray("praisedBy");
        view.addProperty("praiseCount", praisedBy.size());
        view.addProperty("isIPraised", praisedBy.contains(new JsonPrimitive(req.uid())));
        return view;
    }

    private static long day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new SchoolServer.Fail(1, "日期格式错误");
        }
    }
}
