package com.welnoto.ischool.stub.school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Schools (the user's, by membership), their entry QR codes and activities; the Q&A: questions,
 * answers and ask categories.
 */
class SchoolApi {
    /** What hot index 1, 2 and 3 rank by. */
    private static final String[] HOT = {"answerCount", "followCount", "watchCount"};
    /** Newest first; of questions asked in the same second, the later one (by id) first. */
    private static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject q) -> q.get("createTime").getAsLong())
            .thenComparingLong(q -> q.get("id").getAsLong()).reversed();

    static void register(SchoolServer s) {
        s.route("/school/getSchoolList", true, req -> schools(s, req));
        s.route("/school/getQRCode", true, req -> {
            for (JsonElement row : schools(s, req)) {
                JsonObject school = row.getAsJsonObject();
                if (school.get("id").getAsLong() == req.getLong("schoolId", 0)) {
                    int expire = req.getInt("expire", 0) > 0 ? req.getInt("expire", 0) : school.get("qrExpire").getAsInt();
                    JsonObject data = new JsonObject();
                    data.addProperty("image", qrImage("school=" + school.get("id") + "&uid=" + req.uid()
                            + "&until=" + (System.currentTimeMillis() / 1000 + expire)));
                    data.addProperty("expire", expire);
                    return data;
                }
            }
            throw new SchoolServer.Fail(3, "不是该校成员");
        });
        s.route("/school/getActivityList", true, req -> {
            Set<Long> mine = new HashSet<>();
            for (JsonElement school : schools(s, req)) {
                mine.add(school.getAsJsonObject().get("id").getAsLong());
            }
            int type = req.getInt("type", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : s.table("events")) {
                JsonObject event = row.getAsJsonObject();
                if (mine.contains(event.get("schoolId").getAsLong()) && (type == -1 || event.get("type").getAsInt() == type)) {
                    rows.add(event);
                }
            }
            rows.sort(Comparator.comparing((JsonObject e) -> e.get("startTime").getAsString()).reversed());
            return page(rows, req, "events");
        });
        s.route("/qa/getAskCategoryList", true, req -> {
            JsonArray categories = new JsonArray();
            for (JsonElement row : s.table("askCategories")) {
                if (row.getAsJsonObject().get("type").getAsInt() == req.getInt("type", 1)) {
                    categories.add(row);
                }
            }
            return categories;
        });
        s.route("/qa/getQuestionList", true, req -> {
            int category = req.getInt("categoryId", -1), hot = req.getInt("hot", -1), sort = req.getInt("sort", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : s.table("questions")) {
                if (category == -1 || row.getAsJsonObject().get("categoryId").getAsInt() == category) {
                    rows.add(view(s, row.getAsJsonObject(), req.uid()));
                }
            }
            rows.sort(hot > 0 ? Comparator.comparingInt((JsonObject q) -> -q.get(HOT[hot - 1]).getAsInt())
                    : sort == 2 ? NEWEST.reversed() : NEWEST);
            if (sort == 3) {
                Collections.shuffle(rows, new java.util.Random(req.uid()));
            }
            return page(rows, req, "questions");
        });
        s.route("/qa/getMyQuestionList", true, req -> {
            Set<Long> answered = new HashSet<>();
            for (JsonElement row : s.table("answers")) {
                if (row.getAsJsonObject().get("uid").getAsLong() == req.uid()) {
                    answered.add(row.getAsJsonObject().get("questionId").getAsLong());
                }
            }
            boolean answers = req.getInt("recordType", 1) == 2;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : s.table("questions")) {
                JsonObject q = row.getAsJsonObject();
                if (answers ? answered.contains(q.get("id").getAsLong()) : q.get("uid").getAsLong() == req.uid()) {
                    rows.add(view(s, q, req.uid()));
                }
            }
            rows.sort(NEWEST);
            return page(rows, req, "questions");
        });
        s.route("/qa/ask", true, req -> {
            String content = req.get("content", "").trim();
            if (content.isEmpty() || s.find("askCategories", "id", req.getLong("categoryId", 0)) == null) {
                throw new SchoolServer.Fail(4, "请选择分类并输入问题");
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", s.newId());
            q.addProperty("uid", req.uid());
            q.addProperty("categoryId", req.getLong("categoryId", 0));
            q.addProperty("content", content);
            q.addProperty("answerCount", 0);
            q.addProperty("forwardCount", 0);
            q.addProperty("watchCount", 0);
            q.add("followers", new JsonArray());
            q.addProperty("createTime", System.currentTimeMillis() / 1000);
            s.table("questions").add(q);
            return view(s, q, req.uid());
        });
        s.route("/qa/answer", true, req -> {
            JsonObject q = s.find("questions", "id", req.getLong("questionId", 0));
            String content = req.get("content", "").trim();
            if (q == null || content.isEmpty()) {
                throw new SchoolServer.Fail(5, q == null ? "问题不存在" : "请输入回答内容");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", s.newId());
            answer.addProperty("questionId", q.get("id").getAsLong());
            answer.addProperty("uid", req.uid());
            answer.addProperty("content", content);
            s.table("answers").add(answer);
            q.addProperty("answerCount", q.get("answerCount").getAsInt() + 1);
            return view(s, q, req.uid());
        });
    }

    private static JsonArray schools(SchoolServer s, SchoolServer.Req req) {
        JsonArray schools = new JsonArray();
        for (JsonElement row : s.table("schools")) {
            if (row.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(req.uid()))) {
                schools.add(row);
            }
        }
        return schools;
    }

    /** A question as the app reads it: its asker's name and icon, follow count and whether uid follows. */
    private static JsonObject view(SchoolServer s, JsonObject q, long uid) {
        JsonObject view = q.deepCopy();
        JsonArray followers = view.remove("followers").getAsJsonArray();
        view.addProperty("followCount", followers.size());
        view.addProperty("isFollowed", followers.contains(new JsonPrimitive(uid)));
        JsonObject asker = s.userByUid(q.get("uid").getAsLong());
        view.addProperty("userName", asker.get("userName").getAsString());
        view.addProperty("icon", asker.get("icon").getAsString());
        return view;
    }

    private static JsonObject page(List<JsonObject> rows, SchoolServer.Req req, String key) {
        int index = req.getInt("pageIndex", 0), size = req.getInt("pageSize", 10);
        JsonArray items = new JsonArray();
        for (int i = index * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
            items.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(key, items);
        data.addProperty("totalPageCount", (rows.size() + size - 1) / size);
        return data;
    }

    /** The text as a QR code, a PNG in base64. */
    private static String qrImage(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
