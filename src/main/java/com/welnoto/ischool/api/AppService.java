/*
 * Wraps the school server's HTTP API in one asynchronous method per endpoint. Each method builds
 * an ordered parameter map with params. post then runs the request on a shared worker pool, parses
 * the reply into the type the method names, and posts either the parsed object or an ErrorInfo
 * back to the main looper. The logged-in user is the one piece of shared state: loginAsync sets it
 * on success, logoutAsync clears it, and post reads its token when a call is made, so calls issued
 * without a user carry no token header. The endpoint methods return the handle from post, whose
 * cancel suppresses delivery and disconnects the request if it has started.
 */
package com.welnoto.ischool.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.QRCode;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.model.HonorGroup;
import com.welnoto.ischool.model.HonorGroupId;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewMenuItemFilter;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.AppVersion;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client of the school server: each call posts its parameters to DeployHelper.getAPI() + path
 * and hands the parsed answer to the callback on the main thread.
 */
public class AppService {
    /**
     * Lazily created by getInstance and dropped by resetInstance; both are synchronized on the
     * class, so two threads cannot create two instances.
     */
    private static AppService instance;
    /**
     * Static, so it outlives resetInstance and is shared by every instance; a cached pool reuses
     * idle threads or starts a new one, so concurrent calls do not wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Replies are posted through this handler, so callbacks run on the main thread whichever
     * worker finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the login callback and by logoutAsync; post reads it on the calling thread to
     * pick the token header.
     */
    private LoginUser currentUser;

    public static synchronized AppService getInstance() {
        if (instance == null) {
            // After resetInstance the next call here builds a fresh instance with no current user,
            // so isLogined returns false until loginAsync succeeds again.
            instance = new AppService();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public LoginUser getCurrentUser() {
        return currentUser;
    }

    public boolean isLogined() {
        // True from a successful login until logoutAsync, whether or not the server still accepts
        // the token.
        return currentUser != null;
    }

    public IAsyncResult loginAsync(final String mobile, final String password, final IAsyncCallback<ApiDataResult<LoginUser>> callback) {
        // Wraps the caller's callback so the user is stored before the caller hears the result;
        // the caller's callback must be non-null, because the wrapper calls it directly and post's
        // null check only sees the wrapper.
        return post("/user/login", params("mobile", mobile, "password", password),
                new TypeToken<ApiDataResult<LoginUser>>() {}.getType(), new IAsyncCallback<ApiDataResult<LoginUser>>() {
                    @Override
                    public void onComplete(ApiDataResult<LoginUser> result) {
                        // A non-zero resultCode or missing data leaves any previous currentUser in
                        // place; the result still reaches the caller either way.
                        if (result.resultCode == 0 && result.data != null) {
                            // The entered password is put on the returned user before it becomes
                            // currentUser, so it can later be read through getCurrentUser.
                            result.data.password = password;
                            currentUser = result.data;
                        }
                        callback.onComplete(result);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callback.onError(error);
                    }
                });
    }

    public IAsyncResult logoutAsync(IAsyncCallback<ApiResult> callback) {
        // post has already captured the current token, so the logout request still carries it even
        // though currentUser is cleared next.
        IAsyncResult result = post("/user/logout", params(), ApiResult.class, callback);
        // Cleared at once, before the server answers and whatever it answers, so isLogined is
        // false immediately and later calls go out without a token.
        currentUser = null;
        return result;
    }

    public IAsyncResult setPushToken(String token, IAsyncCallback<ApiResult> callback) {
        return post("/user/setPushToken", params("token", token), ApiResult.class, callback);
    }

    /**
     * Turns alternating key and value arguments into an insertion-ordered map, dropping pairs
     * whose value is null so that parameter is left out of the request entirely. For example,
     * params("uid", 5L, "name", null) gives {uid=5}. Keys must be Strings and the argument count
     * even, or the cast or the index i + 1 throws; a repeated key with a non-null value keeps its
     * first position but takes the later value.
     */
    static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * Posts the parameters (a File, or a collection of Files, makes it multipart) and delivers the
     * answer: a parsed answer to onComplete, whatever its resultCode; a failed request to onError.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    IAsyncResult post(final String path, final Map<String, Object> params, final Type type, final IAsyncCallback callback) {
        // The token is read here on the calling thread, so a login or logout after this call does
        // not change the header of this request.
        final String token = currentUser == null ? null : currentUser.token;
        // Returned at once so the caller can cancel before, during or after the worker runs;
        // request stores the live connection in it.
        final Call call = new Call();
        EXECUTOR.execute(() -> {
            Object result;
            try {
                // Any exception thrown by the request or by fromJson, a non-200 status included,
                // is caught and turned into an ErrorInfo, so it is delivered to onError instead of
                // ending the worker task.
                result = JsonMappingManager.fromJson(request(call, path, params, token), type);
            } catch (Exception e) {
                result = new IAsyncCallback.ErrorInfo(e);
            }
            // Copied into an effectively final local because the lambda below cannot capture the
            // reassigned result.
            final Object answer = result;
            mainHandler.post(() -> {
                // Cancellation is checked only here, at delivery: a cancel that lands after the
                // request finished still suppresses the callback, while one after delivery has no
                // effect.
                if (call.cancelled || callback == null) {
                    return;
                }
                // The raw callback receives whatever fromJson produced, so the type argument must
                // match the callback's declared type, or the callback fails with a
                // ClassCastException on the main thread.
                if (answer instanceof IAsyncCallback.ErrorInfo) {
                    callback.onError((IAsyncCallback.ErrorInfo) answer);
                } else {
                    callback.onComplete(answer);
                }
            });
        });
        return call;
    }

    private static String request(Call call, String path, Map<String, Object> params, String token) throws IOException {
        // The full URL is DeployHelper.getAPI() followed by the path, e.g. "/user/login"; the
        // connection is handed to call before anything is sent, so cancel can disconnect it
        // mid-request.
        HttpURLConnection connection = (HttpURLConnection) new URL(DeployHelper.getAPI() + path).openConnection();
        call.connection = connection;
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Only logged-in calls carry the token header; a null token sends none.
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        byte[] body;
        boolean multipart = false;
        // Multipart is chosen if any value is a File, or a non-empty Collection whose first
        // element is a File; only that first element is checked. For example, uploadAttachAsync
        // with two files goes multipart, while commentTopicAsync with a List<String> goes as a
        // form.
        for (Object value : params.values()) {
            multipart |= value instanceof File || (value instanceof Collection && !((Collection<?>) value).isEmpty()
                    && ((Collection<?>) value).iterator().next() instanceof File);
        }
        if (multipart) {
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipartBody(params, boundary);
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Collections are expanded into one key=value pair per element, so ids [3, 7]
                // becomes ids=3&ids=7. An empty collection adds nothing, and other values,
                // booleans included, go through String.valueOf.
                for (Object value : values(entry.getValue())) {
                    // The & separator is skipped only for the first pair; every pair is non-empty
                    // because it contains '='.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            body = form.toString().getBytes("UTF-8");
        }
        connection.getOutputStream().write(body);
        int code = connection.getResponseCode();
        // Any status other than 200, even another 2xx, counts as failure and the body is not read;
        // post turns the IOException into an ErrorInfo.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + path);
        }
        // The whole reply is buffered and decoded as UTF-8 before parsing; try-with-resources
        // closes the stream.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return out.toString("UTF-8");
        }
    }

    private static Collection<?> values(Object value) {
        // Lets both encoders loop the same way: a single value becomes a one-element list, and a
        // Collection is used as it is.
        return value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value);
    }

    /**
     * Builds the multipart body in memory. Each value becomes its own part under the key: Files
     * with a filename and octet-stream type, other values as their String form. Each part is
     * followed by CRLF, and the body ends with the boundary and a trailing "--".
     */
    private static byte[] multipartBody(Map<String, Object> params, String boundary) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            for (Object value : values(entry.getValue())) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"").getBytes("UTF-8"));
                if (value instanceof File) {
                    out.write(("; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The whole file is read into memory, so the body's size is the sum of all
                    // files plus the part headers.
                    out.write(Files.readAllBytes(((File) value).toPath()));
                } else {
                    // The blank line after the Content-Disposition header separates the headers
                    // from the value, as the multipart format requires.
                    out.write(("\r\n\r\n" + value).getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return bytes.toByteArray();
    }

    /**
     * The cancel handle returned by post. Both fields are volatile because cancel may run on a
     * different thread from the worker that sets connection and from the main thread that reads
     * cancelled.
     */
    private static class Call implements IAsyncResult {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        @Override
        public void cancel() {
            cancelled = true;
            // Null when cancel comes before request opened the connection; then only the flag is
            // set, the request still runs, and its answer is dropped at delivery.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // children
    public IAsyncResult getChildInfoListAsync(IAsyncCallback<ApiDataResult<List<ChildInfo>>> callback) {
        // The TypeToken subclass keeps the full generic type, here ApiDataResult<List<ChildInfo>>,
        // so the parser also knows the list's element type.
        return post("/child/getChildInfoList", params(), new TypeToken<ApiDataResult<List<ChildInfo>>>() {}.getType(), callback);
    }

    public IAsyncResult newGetChildInfoListAsync(int type, IAsyncCallback<ApiDataResult<List<NewChildInfo>>> callback) {
        return post("/child/newGetChildInfoList", params("type", type), new TypeToken<ApiDataResult<List<NewChildInfo>>>() {}.getType(), callback);
    }

    /**
     * A null avatar is dropped by params, so the request is then form-encoded; with a File it goes
     * multipart, with uid and name as text parts.
     */
    public IAsyncResult setChildInfoAsync(long uid, String name, File avatar, IAsyncCallback<ApiResult> callback) {
        return post("/child/setChildInfo", params("uid", uid, "name", name, "avatar", avatar), ApiResult.class, callback);
    }

    public IAsyncResult getStudentScoreMsgListAsync(long uid, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<StudentScoreMsgList>> callback) {
        return post("/child/getStudentScoreMsgList", params("uid", uid, "pageIndex", pageIndex, "pageSize", pageSize, "totalRecordCount", totalRecordCount),
                new TypeToken<ApiDataResult<StudentScoreMsgList>>() {}.getType(), callback);
    }

    public IAsyncResult setIschoolRegisterAvatarAsync(long uid, long sid, String image, String feature, String cardNum, IAsyncCallback<ApiResult> callback) {
        return post("/child/setIschoolRegisterAvatar", params("uid", uid, "sid", sid, "image", image, "feature", feature, "cardNum", cardNum), ApiResult.class, callback);
    }

    public IAsyncResult getIdentifyImageListAsync(String uid, IAsyncCallback<ApiDataResult<IdentifyImageList>> callback) {
        return post("/child/getIdentifyImageList", params("uid", uid), new TypeToken<ApiDataResult<IdentifyImageList>>() {}.getType(), callback);
    }

    public IAsyncResult uploadIdentifyImageAsync(String uid, int angle, File image, IAsyncCallback<ApiResult> callback) {
        // The File makes this multipart, with uid and angle sent as text parts beside the image
        // part.
        return post("/child/uploadIdentifyImage", params("uid", uid, "angle", angle, "image", image), ApiResult.class, callback);
    }

    // school and Q&A
    public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, int categoryId, int hot, int sort, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
        return post("/qa/getQuestionList", params("pageIndex", pageIndex, "pageSize", pageSize, "categoryId", categoryId, "hot", hot, "sort", sort), new TypeToken<ApiDataResult<QuestionList>>() {}.getType(), callback);
    }

    /**
     * Passes -1 for categoryId, hot and sort; these are still sent, because params drops only null
     * values and the boxed ints are never null.
     */
    public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
        return getQuestionListAsync(pageIndex, pageSize, -1, -1, -1, callback);
    }

    public IAsyncResult getMyQuestionListAsync(int pageIndex, int pageSize, int recordType, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
        return post("/qa/getMyQuestionList", params("pageIndex", pageIndex, "pageSize", pageSize, "recordType", recordType), new TypeToken<ApiDataResult<QuestionList>>() {}.getType(), callback);
    }

    public IAsyncResult getAsksCategoryListAsync(int type, IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
        return post("/qa/getAskCategoryList", params("type", type), new TypeToken<ApiDataResult<List<AskCategory>>>() {}.getType(), callback);
    }

    public IAsyncResult askQuestionAsync(int categoryId, String content, IAsyncCallback<ApiDataResult<Question>> callback) {
        return post("/qa/ask", params("categoryId", categoryId, "content", content), new TypeToken<ApiDataResult<Question>>() {}.getType(), callback);
    }

    public IAsyncResult answerQuestionAsync(long questionId, String content, IAsyncCallback<ApiDataResult<Question>> callback) {
        return post("/qa/answer", params("questionId", questionId, "content", content), new TypeToken<ApiDataResult<Question>>() {}.getType(), callback);
    }

    public IAsyncResult getSxActivitysAsync(int pageIndex, int pageSize, int type, IAsyncCallback<ApiDataResult<EventList>> callback) {
        return post("/school/getActivityList", params("pageIndex", pageIndex, "pageSize", pageSize, "type", type), new TypeToken<ApiDataResult<EventList>>() {}.getType(), callback);
    }

    public IAsyncResult getSchoolListAsync(IAsyncCallback<ApiDataResult<List<School>>> callback) {
        return post("/school/getSchoolList", params(), new TypeToken<ApiDataResult<List<School>>>() {}.getType(), callback);
    }

    public IAsyncResult getQRCode(long schoolId, int expire, IAsyncCallback<ApiDataResult<QRCode>> callback) {
        return post("/school/getQRCode", params("schoolId", schoolId, "expire", expire), new TypeToken<ApiDataResult<QRCode>>() {}.getType(), callback);
    }

    // honor
    public IAsyncResult getTopicListWithTimeAsync(long gid, long uid, int topicType, int honorOnly, int desc, String startTime, String endTime, int page, int size, IAsyncCallback<ApiDataResult<List<TopicV2>>> callback) {
        // startTime and endTime are left out when null; the numeric filters are always sent.
        return post("/circle/getTopicListWithTime", params("gid", gid, "uid", uid, "topicType", topicType, "honorOnly", honorOnly, "desc", desc,
                "startTime", startTime, "endTime", endTime, "page", page, "size", size), new TypeToken<ApiDataResult<List<TopicV2>>>() {}.getType(), callback);
    }

    public IAsyncResult getTopicAsync(long topicId, IAsyncCallback<ApiDataResult<TopicV2>> callback) {
        return post("/circle/getTopic", params("topicId", topicId), new TypeToken<ApiDataResult<TopicV2>>() {}.getType(), callback);
    }

    public IAsyncResult praiseTopicAsync(long topicId, IAsyncCallback<ApiResult> callback) {
        return post("/circle/praiseTopic", params("topicId", topicId), ApiResult.class, callback);
    }

    public IAsyncResult commentTopicAsync(long topicId, long replyId, String content, List<String> attaches, IAsyncCallback<ApiResult> callback) {
        // attaches, a list of strings, goes as repeated form fields; a null list leaves the field
        // out, while replyId is always sent.
        return post("/circle/commentTopic", params("topicId", topicId, "replyId", replyId, "content", content, "attaches", attaches), ApiResult.class, callback);
    }

    public IAsyncResult deleteTopicAsync(long topicId, IAsyncCallback<ApiResult> callback) {
        return post("/circle/deleteTopic", params("topicId", topicId), ApiResult.class, callback);
    }

    public IAsyncResult createTopicAsync(List<Long> groupIds, int topicType, String title, String content, UploadAttachResult[] attaches, String award, long honorId, IAsyncCallback<ApiDataResult<Long>> callback) {
        // attaches is turned into one JSON string because the encoders expand Collections but not
        // arrays; groupIds is a List and goes as repeated fields.
        return post("/circle/createTopic", params("groupIds", groupIds, "topicType", topicType, "title", title, "content", content,
                "attaches", attaches == null ? null : JsonMappingManager.toJson(attaches), "award", award, "honorId", honorId), new TypeToken<ApiDataResult<Long>>() {}.getType(), callback);
    }

    public IAsyncResult uploadAttachAsync(List<File> files, IAsyncCallback<ApiDataResult<UploadAttachResult[]>> callback) {
        // Each File in the list becomes its own "files" part; an empty list is not multipart and
        // posts an empty form.
        return post("/attach/upload", params("files", files), new TypeToken<ApiDataResult<UploadAttachResult[]>>() {}.getType(), callback);
    }

    public IAsyncResult getHonorMainCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback) {
        return post("/honor/getHonorMainCategoryList", params(), new TypeToken<ApiDataResult<List<HonorCategory>>>() {}.getType(), callback);
    }

    public IAsyncResult getMyHonorListAsync(int type, int impressId, int ownerType, IAsyncCallback<ApiDataResult<List<Honor>>> callback) {
        return post("/honor/getMyHonorList", params("type", type, "impressId", impressId, "ownerType", ownerType), new TypeToken<ApiDataResult<List<Honor>>>() {}.getType(), callback);
    }

    public IAsyncResult addHonorAsync(String name, int type, int impressId, IAsyncCallback<ApiResult> callback) {
        return post("/honor/addHonor", params("name", name, "type", type, "impressId", impressId), ApiResult.class, callback);
    }

    public IAsyncResult getClassChildInfoListAsync(long gid, IAsyncCallback<ApiDataResult<ChildList>> callback) {
        return post("/honor/getClassChildInfoList", params("gid", gid), new TypeToken<ApiDataResult<ChildList>>() {}.getType(), callback);
    }

    public IAsyncResult getHonorGroup(long gid, IAsyncCallback<ApiDataResult<List<HonorGroup>>> callback) {
        return post("/honor/getHonorGroup", params("gid", gid), new TypeToken<ApiDataResult<List<HonorGroup>>>() {}.getType(), callback);
    }

    public IAsyncResult createHonorGroup(long gid, String name, List<Long> uids, IAsyncCallback<ApiDataResult<HonorGroupId>> callback) {
        // uids goes as one uids field per id; an empty list sends none.
        return post("/honor/createHonorGroup", params("gid", gid, "name", name, "uids", uids), new TypeToken<ApiDataResult<HonorGroupId>>() {}.getType(), callback);
    }

    public IAsyncResult updateHonorGroup(long gid, long groupId, List<Long> uids, IAsyncCallback<ApiDataResult<HonorGroupId>> callback) {
        return post("/honor/updateHonorGroup", params("gid", gid, "groupId", groupId, "uids", uids), new TypeToken<ApiDataResult<HonorGroupId>>() {}.getType(), callback);
    }

    public IAsyncResult deleteHonorGroup(long gid, long groupId, IAsyncCallback<ApiDataResult<HonorGroupId>> callback) {
        return post("/honor/deleteHonorGroup", params("gid", gid, "groupId", groupId), new TypeToken<ApiDataResult<HonorGroupId>>() {}.getType(), callback);
    }

    public IAsyncResult getUserInfoAsync(long uid, IAsyncCallback<ApiDataResult<User>> callback) {
        return post("/user/getUserInfo", params("uid", uid), new TypeToken<ApiDataResult<User>>() {}.getType(), callback);
    }

    // home
    public IAsyncResult getMyGroupsAsync(IAsyncCallback<ApiDataResult<List<Group>>> callback) {
        return post("/home/getMyGroups", params(), new TypeToken<ApiDataResult<List<Group>>>() {}.getType(), callback);
    }

    /** type: 0 the favourites and all apps (to edit), 1 the favourites (home), 2 all apps. */
    public IAsyncResult getMyAppObjectAsync(long gid, int type, IAsyncCallback<? super ApiDataResult<List<NewMenuModel>>> callback) {
        // The wildcard lets a callback declared for a supertype of the result receive it.
        return post("/home/getMyAppObject", params("gid", gid, "type", type), new TypeToken<ApiDataResult<List<NewMenuModel>>>() {}.getType(), callback);
    }

    public IAsyncResult setMyAppObjectAsync(List<Long> ids, IAsyncCallback<ApiResult> callback) {
        return post("/home/setMyAppObject", params("ids", ids), ApiResult.class, callback);
    }

    public IAsyncResult getMyAppObjectFilterAsync(IAsyncCallback<ApiDataResult<NewMenuItemFilter>> callback) {
        return post("/home/getMyAppObjectFilter", params(), new TypeToken<ApiDataResult<NewMenuItemFilter>>() {}.getType(), callback);
    }

    public IAsyncResult getNewAdAsync(String position, long gid, IAsyncCallback<ApiDataResult<List<NewAdModel>>> callback) {
        return post("/home/getNewAd", params("position", position, "gid", gid), new TypeToken<ApiDataResult<List<NewAdModel>>>() {}.getType(), callback);
    }

    // push
    public IAsyncResult getUsersByUidsAsync(List<Long> uids, IAsyncCallback<ApiDataResult<User[]>> callback) {
        // The ids are sent under the key uid, one field per id.
        return post("/im/getUsersByUids", params("uid", uids), new TypeToken<ApiDataResult<User[]>>() {}.getType(), callback);
    }

    public IAsyncResult getChatGroupAsync(long gid, int gver, IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
        return post("/im/getChatGroup", params("gid", gid, "gver", gver), new TypeToken<ApiDataResult<ChatGroup>>() {}.getType(), callback);
    }

    public IAsyncResult getPublishAccountAsync(long pid, IAsyncCallback<ApiDataResult<PublishAccount>> callback) {
        return post("/im/getPublishAccount", params("pid", pid), new TypeToken<ApiDataResult<PublishAccount>>() {}.getType(), callback);
    }

    public IAsyncResult getPublishMessagesAsync(long pid, IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> callback) {
        return post("/im/getPublishMessages", params("pid", pid), new TypeToken<ApiDataResult<List<ServiceChatMessage>>>() {}.getType(), callback);
    }

    // user and settings
    public IAsyncResult setGenderAsync(int gender, IAsyncCallback<ApiResult> callback) {
        return post("/account/setGender", params("gender", gender), ApiResult.class, callback);
    }

    public IAsyncResult setRealNameAsync(String userName, IAsyncCallback<ApiResult> callback) {
        return post("/account/setRealName", params("userName", userName), ApiResult.class, callback);
    }

    public IAsyncResult setSignatureAsync(String signature, IAsyncCallback<ApiResult> callback) {
        return post("/account/setSignature", params("signature", signature), ApiResult.class, callback);
    }

    public IAsyncResult setMobileAsync(String mobile, IAsyncCallback<ApiResult> callback) {
        return post("/account/setMobile", params("mobile", mobile), ApiResult.class, callback);
    }

    public IAsyncResult setSmsNotifyAsync(boolean smsNotify, IAsyncCallback<ApiResult> callback) {
        // The boolean is sent as the text true or false through String.valueOf.
        return post("/account/setSmsNotify", params("smsNotify", smsNotify), ApiResult.class, callback);
    }

    public IAsyncResult setIconAsync(File icon, IAsyncCallback<ApiDataResult<SetAvatarResult>> callback) {
        // A File makes this multipart; a null icon leaves no parameters, so an empty form is
        // posted.
        return post("/account/setIcon", params("icon", icon), new TypeToken<ApiDataResult<SetAvatarResult>>() {}.getType(), callback);
    }

    /**
     * Checks the password, then changes the given fields (empty ones and a null gender stay as they are).
     */
    public IAsyncResult setUserInfoAsync(String userName, String signature, String password, String mobile, Integer gender,
                                         String newPassword, String icon, IAsyncCallback<ApiResult> callback) {
        // params omits only null arguments; empty strings are still sent as empty fields, so
        // keeping those fields unchanged rests with the server.
        return post("/account/setUserInfo", params("userName", userName, "signature", signature, "password", password,
                "mobile", mobile, "gender", gender, "newPassword", newPassword, "icon", icon), ApiResult.class, callback);
    }

    /**
     * Sends an SMS code to the mobile; the answer's data is the id to reset the password with.
     */
    public IAsyncResult getResetPasswordSmsAsync(String mobile, IAsyncCallback<ApiDataResult<String>> callback) {
        // The returned id is passed to resetPasswordAsync as smsId, together with the code from
        // the SMS.
        return post("/account/getResetPasswordSms", params("mobile", mobile), new TypeToken<ApiDataResult<String>>() {}.getType(), callback);
    }

    public IAsyncResult resetPasswordAsync(String smsId, String smsCode, String password, IAsyncCallback<ApiResult> callback) {
        return post("/account/resetPassword", params("smsId", smsId, "smsCode", smsCode, "password", password), ApiResult.class, callback);
    }

    public IAsyncResult getSafeMomentSwitchAsync(String deviceId, IAsyncCallback<ApiDataResult<String>> callback) {
        return post("/ischool/getSwitchStatus", params("deviceId", deviceId), new TypeToken<ApiDataResult<String>>() {}.getType(), callback);
    }

    public IAsyncResult setSafeMomentSwitchAsync(String deviceId, String status, IAsyncCallback<ApiResult> callback) {
        return post("/ischool/setSwitchStatus", params("deviceId", deviceId, "status", status), ApiResult.class, callback);
    }

    public IAsyncResult report(long id, String content, IAsyncCallback<ApiResult> callback) {
        return post("/report/report", params("id", id, "content", content), ApiResult.class, callback);
    }

    public IAsyncResult getAppVersionAsync(IAsyncCallback<ApiDataResult<AppVersion>> callback) {
        // Takes no parameters; the token header is added only when a user is logged in.
        return post("/app/getVersion", params(), new TypeToken<ApiDataResult<AppVersion>>() {}.getType(), callback);
    }
}
