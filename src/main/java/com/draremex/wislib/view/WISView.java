/*
 * Embeds a local HTML document-and-whiteboard page in a WebView and bridges it both to the host
 * app and to an MQTT service reached through DMS. The page calls into Java through two JavaScript
 * interfaces: JSCallBack turns page events into integer-coded WISCallback events, and JSOperation
 * turns page requests into JSRequest calls. Java drives the page back by evaluating WIS.* and
 * window.__* functions. The page starts the MQTT session by navigating to a "wsconnect" URL; that
 * URL is intercepted, InitDMS connects and subscribes, and arriving messages are pushed into the
 * page. InitWIS should run before Init, because Init hands mActivityContext to JSRequest and to
 * both JavaScript interfaces.
 */
package com.draremex.wislib.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draremex.wislib.Interface.WISCallback;
import com.draremex.wislib.util.JSRequest;
import com.aodianyun.dms.android.DMS;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class WISView extends WebView {
    /**
     * Set only by InitWIS; it is used by JSRequest.Init, by the JavaScript interface objects, by
     * DMS.init and for the subscribe-failure toasts.
     */
    private Context mActivityContext;
    private String wisId_;

    /**
     * Filled from the intercepted "wsconnect" URL just before InitDMS runs, so subscribing and
     * unsubscribing always use the most recently requested topic.
     */
    private String topic_;
    private String subKey_;
    private List<Map<String, Object>> doc_list;
    /**
     * Counts intercepted "wsconnect" requests; InitDMS reads it before it is incremented, so only
     * the second and later requests disconnect an earlier session first.
     */
    private int connCounts = 0;
    /**
     * Total pages and current page, both 1-based and starting at 1; the page's onPageChange keeps
     * them current, and the navigation methods read them for warnings and for LastPage.
     */
    private int ipage_num = 1;
    private int icur_page = 1;
    private String sPreFileName  = "";
    /**
     * True only right after setCurFileName receives a name different from the previous one;
     * onPageChange reports it to the app as "bchanged".
     */
    private boolean bDocChanged = false;

    /**
     * Compares with the last name given, starting from "": "a.pdf" followed by "a.pdf" gives true
     * and then false, and a first call with "" gives false.
     */
    public void setCurFileName(String strFileName) {
        if(sPreFileName.equals(strFileName)) {
            bDocChanged = false;
        } else {
            bDocChanged = true;
            sPreFileName = strFileName;
        }
    }

    /**
     * Stores the total page count; the JSON object built here goes no further than this method,
     * and a log line records the new value.
     */
    public void setPageNum(int num) {
        ipage_num = num;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("total",ipage_num);
            jsonObject.put("page",icur_page);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("syncPageNum",Integer.toString(ipage_num));
    }

    /**
     * Stores the current page the same way setPageNum stores the total, so both values stay in
     * step with what the page last reported.
     */
    public void setCurPage(int num) {
        icur_page  = num;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("total",ipage_num);
            jsonObject.put("page",icur_page);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("syncCurPage",Integer.toString(icur_page));
    }

    /**
     * No constructor loads the page or registers bridges; InitWIS and then Init must be called
     * afterwards.
     */
    public WISView(Context context) {
        super(context);
    }
    public WISView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public WISView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WISView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //////////////////////////////////definition of callback/////////////////////////////////////
    public static final int WIS_INTI_SUCCESS = 2000;
    /**
     * Event codes passed as the first argument of WISCallback.onEventCallback, following the
     * init-success code 2000; each notify method below sends one code with a string payload.
     */
    public static final int WIS_INIT_FAILED = 2001;
    public static final int WIS_UPDATE_USER = 2002;
    public static final int WIS_ON_CONNECT = 2003;
    public static final int WIS_ON_RECONNECT = 2004;
    public static final int WIS_ON_CONNECT_CLOSE = 2005;
    public static final int WIS_ON_DOC_LOAD = 2006;
    public static final int WIS_ON_PAGE_CHANGE = 3007;
    public static final int WIS_ON_PAGE_WARNING = 3008;
    public static final int WIS_ON_GET_DOC_LIST = 3009;
    public static final int WIS_ON_HTTP_RESPONSE_ERROR = 3010;

    /**
     * Holds at most one listener. Every notify method does nothing while it is null, so events
     * raised before registerCallback are lost.
     */
    private WISCallback WisCallback_ = null;
    public void notify_wisSuccess() {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_INTI_SUCCESS, "success");
        }
    }
    public void notify_wisFailure(String s) {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_INIT_FAILED, s);
        }
    }
    public void notify_updateUser(int iNum) {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_UPDATE_USER, Integer.toString(iNum));
        }
    }
    public void notify_onConnect() {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_CONNECT, "onConnect");
        }
    }
    public void notify_onReconnect() {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_RECONNECT, "onReconnect");
        }
    }
    /**
     * Sends WIS_ON_CONNECT_CLOSE with the fixed text "onConnectClose"; JSCallBack.onConnectClose
     * calls it under this spelling.
     */
    public void notity_onConnectClose() {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_CONNECT_CLOSE, "onConnectClose");
        }
    }

    public void notify_onDocLoad(String s) {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_DOC_LOAD, s);
        }
    }
    public void notify_DocPageChange(String s) {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_PAGE_CHANGE, s);
        }
    }
    public void notify_DocPageWarning(String s) {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_PAGE_WARNING, s);
        }
    }

    public void notify_GetDocList(String s) {
        if(WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_GET_DOC_LIST, s);
        }
    }

    public void notify_HttpResponseError(String s) {
        if(WisCallback_!=null) {
            WisCallback_.onEventCallback(WIS_ON_HTTP_RESPONSE_ERROR,s);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all event delivery.
     */
    public void registerCallback(WISCallback wisCallback) {
        WisCallback_ = wisCallback;
    }

    //////////////////////////////////interface of JavaScript ///////////////////////////////
    public class JSCallBack{
        Context mContext;

        public JSCallBack(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void success() {
            if(WISView.this != null) {
                WISView.this.notify_wisSuccess();
            }
        }

        @JavascriptInterface
        public void failure(String msg) {
            if(WISView.this != null) {
                Log.i("failure",msg);
                WISView.this.notify_wisFailure(msg);
            }
        }

        @JavascriptInterface
        public void updateUser(int num) {
            Log.i("updateUser", Integer.toString(num));
            if(WISView.this != null) {
                WISView.this.notify_updateUser(num);
            }
        }

        @JavascriptInterface
        public void onConnect() {
            if(WISView.this != null) {
                WISView.this.notify_onConnect();
            }
        }

        @JavascriptInterface
        public void onReconnect() {
            if(WISView.this != null) {
                WISView.this.notify_onReconnect();
            }
        }

        @JavascriptInterface
        public void onConnectClose() {
            if(WISView.this != null) {
                WISView.this.notity_onConnectClose();
            }
        }

        @JavascriptInterface
        public void onDocLoad(String msg) {
            if(WISView.this != null) {
                WISView.this.notify_onDocLoad(msg);
            }
        }

        @JavascriptInterface
        public void onPageChange(String msg) {
            // Reads "total" and "page" from the page's JSON, stores them, then adds "bnotify" and
            // "bchanged" and forwards the whole object, e.g. {"total":10,"page":3} becomes
            // {"total":10,"page":3,"bnotify":true,"bchanged":false}.
            if(WISView.this != null) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    boolean bDoChg = WISView.this.bDocChanged;

                    // A missing or non-numeric field throws JSONException, which skips everything
                    // after it, including the app notification; a missing "page" still leaves the
                    // new total stored.
                    int num = jsonObject.getInt("total");
                    WISView.this.setPageNum(num);

                    int iCurPage = jsonObject.getInt("page");
                    WISView.this.setCurPage(iCurPage);

                    jsonObject.put("bnotify",true);
                    jsonObject.put("bchanged",bDoChg);

                    WISView.this.notify_DocPageChange(jsonObject.toString());

                    Log.i("onPageChange", jsonObject.toString() );
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void onCustomMessage(String msg) {

        }

    }

    /**
     * Registered as "Android_API". Each method parses the page's JSON argument and hands its
     * fields to JSRequest, together with the page's callback name where one is given; malformed
     * JSON is only printed and no request is made.
     */
    public class JSOperation{
        Context mContext;

        public JSOperation(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void choseDoc(String param) {
            Log.i("choseDoc", param);
            try {
                JSONObject jsonObject = new JSONObject(param);
                String doc_id = jsonObject.getString("docId");
                // Uses the view's own wisId_ rather than a value from the page, unlike pageInfo,
                // which takes wisId from its parameter.
                JSRequest.do_ChoseDoc(wisId_, doc_id);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void pageInfo(String callback, String param) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String docid = jsonObject.getString("docId");
                int page = jsonObject.getInt("page");
                String wisId = jsonObject.getString("wisId");
                JSRequest.do_PageInfo(docid, page, wisId, callback );
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void History(String callback, String param) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String wisId = jsonObject.getString("wisId");
                JSRequest.do_History(wisId, callback);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void DocInfo(String callback, String param) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String docId = jsonObject.getString("docId");
                JSRequest.do_DocInfo(docId, callback);
            }catch (JSONException e ) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void WisInfo(String callback, String param) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String wisId = jsonObject.getString("wisId");
                JSRequest.do_WisInfo(wisId,callback);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SyncDraw(String callback, String param) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String wisId = jsonObject.getString("wisId");
                String content = jsonObject.getString("content");
                JSRequest.do_SyncDraw(wisId, content, callback);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SyncPage(String callback, String param) {
            try {
                Log.i("android_SyncPage",param);
                JSONObject jsonObject = new JSONObject(param);
                String wisId = jsonObject.getString("wisId");
                int page = jsonObject.getInt("page");

                JSRequest.do_SyncPage(wisId, page,callback);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        }

    //////////////////////////////////////////////////////////////////////////////////////////

    public void UploadDoc(String sDocId,String sFilePath) {
        // Returns at once; no upload takes place.
        return;
    }

    /**
     * Drops the main and "__present__" topic subscriptions and then the connection; all three
     * calls are asynchronous, and their results are only logged.
     */
    public void Disconnect() {
        try {
            DMS.unsubscribe(topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("unsubscribe","sucess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("unsubscribe","failed");
                }
            });

            DMS.unsubscribe("__present__" + topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("unsubscribe","sucess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("unsubscribe","failed");
                }
            });

            DMS.disconnect(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("Disconnect","success");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("Disconnect", "failed");
                }
            });
        }catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the page asks for a connection. It installs the MQTT callbacks, tears down an
     * earlier session if there was one, and then connects.
     */
    protected void InitDMS() {
        //set MQTT Callback
        // MQTT events are forwarded to the page: a lost connection calls window.__onClose and each
        // message calls window.__onMessageArrived.
        DMS.init(mActivityContext, subKey_, subKey_, new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                JSOnClose();
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                JsOnMessage(topic, mqttMessage.toString());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            return;
            }
        });


        // On a repeated "wsconnect" request the previous subscriptions and connection are dropped
        // before the new connect is issued.
        if(connCounts >= 1) {
            Disconnect();
        }

        //connect dms
        try {
            DMS.connect(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("connect dms success", " ");

                    // Subscriptions are made only once the connection has succeeded; the page then
                    // receives a fresh client id such as "ws2-portable-" followed by a random
                    // UUID.
                    SubscribeTopic();
                    String strClientId = "ws2-portable-"+ UUID.randomUUID();
                    JSConnectSuc(strClientId);

                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("failed", throwable.toString());
                }
            });
            // Called as soon as connect has been issued, without waiting for the asynchronous
            // outcome, so the page hears it before onSuccess or onFailure.
            JSReconnect();
        }catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to three topics derived from topic_; for "room1" these are "room1",
     * "__present__room1" and "room1_C". A failure is shown as a toast, posted to the view's thread
     * because the listener may run elsewhere.
     */
    protected void SubscribeTopic() {
        try {
                 DMS.subscribe(topic_, new IMqttActionListener() {
                 @Override
                 public void onSuccess(IMqttToken iMqttToken) {
                     Log.i("success1","-----");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    post(() -> Toast.makeText(mActivityContext, "subcribe topic falied", Toast.LENGTH_SHORT).show());
                }
            });

            DMS.subscribe("__present__" + topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("success2","-----");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    post(() -> Toast.makeText(mActivityContext, "subcribe topic falied", Toast.LENGTH_SHORT).show());

                }
            });

            DMS.subscribe(topic_ + "_C", new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("success3","-----");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    post(() -> Toast.makeText(mActivityContext, "subcribe topic falied", Toast.LENGTH_SHORT).show());
                }
            });
        }catch (MqttException e) {
            e.printStackTrace();
            post(() -> Toast.makeText(mActivityContext, e.toString(), Toast.LENGTH_SHORT).show());
        }

    }

    /**
     * Loads the bundled page, sets up JSRequest credentials and exposes the two JavaScript
     * interfaces; InitHttpRequest and RegisterJSFunction both read mActivityContext, which InitWIS
     * sets.
     */
    public void Init(String sAppId, String sAppSecret) {
        InitHttpRequest();

        loadUrl("file:///android_asset/index.html");

        // Credentials go to JSRequest only when both values differ from the empty string; the
        // check does not look for null.
        if(!"".equals(sAppId) && !"".equals(sAppSecret)) {

        JSRequest.InitAccess(sAppId, sAppSecret);
        }

        RegisterJSFunction();

        return;
    }

    /**
     * Stores the context and WIS id, turns on JavaScript, and allows remote WebView debugging only
     * when the app is built debuggable.
     */
    public void InitWIS(Context context, String WisId) {
        mActivityContext = context;
        wisId_ = WisId;
        getSettings().setJavaScriptEnabled(true);
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.setWebChromeClient(new WebChromeClient());

        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the page asks for an MQTT connection through a "wsconnect" URL carrying topic and subKey
                if (url.contains("wsconnect")) {
                    Log.i("OverrideUrlLoading", url);
                    String[] result = url.split("&topic=|&subKey=");
                    topic_ = result[1];
                    subKey_ = result[2];
                    Log.i("topic_subkey", topic_ + " " + subKey_);
                    InitDMS();
                    connCounts++;
                    // Returning true keeps the WebView from navigating to the intercepted URL, so
                    // the current page stays loaded.
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, passing the WIS id into window.__Init each
                // time.
                JsInitWIS();
            }
        });

        return;
    }

    /**
     * Page script reaches JSOperation as Android_API and JSCallBack as Android_JSCallBack; each
     * call creates new instances under those names.
     */
    public void RegisterJSFunction() {
        this.addJavascriptInterface(new JSOperation(mActivityContext),"Android_API");
        this.addJavascriptInterface(new JSCallBack(mActivityContext),"Android_JSCallBack");
        return;
    }

    ////////////////////////////define of interface------------------------------------------------
    protected void InitHttpRequest() {
        // Hands JSRequest the context and this view.
        JSRequest.Init(mActivityContext, this);
    }

    /**
     * Only issues the request. The list reaches the app through setDocList, which forwards the raw
     * string as WIS_ON_GET_DOC_LIST.
     */
    public void requestDocList(int page, int pageSize) {
        JSRequest.do_DocList(page,pageSize);
    }

    public void setDocList(String doclist) {
        notify_GetDocList(doclist);
    }

    /**
     * Asks JSRequest to select a document for this WIS id, whereas ChoseDoc sends a file name
     * straight to the page script.
     */
    public void chooseDoc(String docid)
    {
        Log.i("chooseDoc",docid);
        JSRequest.do_ChoseDoc(wisId_, docid);
        return;
    }

    public void NextPage()
    {
        Log.i("NextPage","-----");

        // Warns when the stored current page is already the last, e.g. page 5 of 5, with a JSON
        // payload whose "code" is "next_page"; the page script is asked to advance in either case.
        if(icur_page+1 > ipage_num) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code","next_page");
                jsonObject.put("content","已经超出了最后一页!");
                notify_DocPageWarning(jsonObject.toString());
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }

        this.evaluateJavascript("javascript:WIS.NextPage()",null);
        return;
    }

    public void FirstPage()
    {
        Log.i("FirstPage","---------");
        int page = 1;
        this.evaluateJavascript("javascript:WIS.ToPage" + "("+page+")",null);
        return;
    }

    public void LastPage() {
        Log.i("LastPage","---------------");
        // Jumps to the last total reported by the page, which is 1 until onPageChange has run.
        this.evaluateJavascript("javascript:WIS.ToPage" + "("+ipage_num+")",null);
        return;
    }

    public void PrePage() {
        Log.i("PrePage", "-----");
        // Warns on page 1 or below with "code" "pre_page", then still asks the page to go back.
        if(icur_page-1 <= 0 ) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "pre_page");
                jsonObject.put("content", "已经超出了第一页!");
                notify_DocPageWarning(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.evaluateJavascript("javascript:WIS.PrevPage()",null);
        return;
    }

    public void ToPage(int page) {
        Log.i("ToPage", Integer.toString(page));

        this.evaluateJavascript("javascript:WIS.ToPage" + "("+page+")",null);
        return;
    }

    private int FontSize_;
    private String Color_;
    private int LineWidth_;

    /**
     * The stored size and color are not read back anywhere in this class; each setter's value goes
     * to the page right away.
     */
    public void SetFontSize(int size) {
        Log.i("SetFontSize", Integer.toString(size));
        FontSize_ = size;
        this.evaluateJavascript("javascript:WIS.FontSize" + "("+size+")",null);
        return;
    }

    public void SetColor(String color) {
        Color_ = color;
        // JSONObject.quote wraps the color in double quotes and escapes it, so it arrives in the
        // page script as a single string argument.
        this.evaluateJavascript("javascript:WIS.Color" + "(" + JSONObject.quote(color) + ")",null);
        return;
    }

    public static final String drawType1 = "custom";
    public static final String drawType2 = "rect";
    public static final String drawType3 = "text";
    public static final String drawType4 = "clear";
    public void SetDrawType(String type) {
        // Wraps the type in single quotes without escaping; only the four known draw types get
        // past the switch below.
        String drawtype = "('" + type + "')";
        // only the known draw types are passed on to the page
        switch (type) {
            case drawType1:
            case drawType2:
            case drawType3:
            case drawType4:
                this.evaluateJavascript("javascript:WIS.SetDrawType" + drawtype,null);
                break;
            // Any other type is ignored without a warning or callback.
            default:
        }
        return;
    }

    public void setEraser() {
        // Erasing goes through the "clear" draw type, the same value as drawType4.
        SetDrawType("clear");
    }

    public void AllowDraw(boolean ballow) {
        if(ballow) {
            Log.i("AllowDraw", "true");
        } else {
            Log.i("AllowDraw", "false");
        }

        Log.i("ballow", "Map");
        // Java prints the boolean as true or false, which is also a valid JavaScript boolean
        // literal.
        this.evaluateJavascript("javascript:WIS.AllowDraw_Portable"+"("+ballow+")",null);

        return;
    }

    public void SetLineWidth(int linewidth) {
        this.evaluateJavascript("javascript:WIS.LineWidth" + "("+linewidth+")",null);

        return;
    }

    public void Clear() {
        this.evaluateJavascript("javascript:WIS.Clear" + "()",null);
        return;
    }

    public void ChoseDoc(String sDocFileName)
    {
        this.evaluateJavascript("javascript:WIS.ChoseDoc" + "(" + JSONObject.quote(sDocFileName) + ")",null);
        return;
    }

    /**
     * Inserts width and height as integer literals into WIS.Resize.
     */
    protected void Resize(int width,int height)
    {
        this.evaluateJavascript("javascript:WIS.Resize" + "("+ width+","+height +")",null);
        return;
    }

    protected void JsInitWIS() {
        Log.i("JsInitWIS", wisId_);
        // The id is quoted as a JavaScript string literal; if InitWIS has not run, wisId_ is null
        // and the log call above receives null as its message.
        this.evaluateJavascript("javascript:window.__Init" + "(" + JSONObject.quote(wisId_) + ")", null);

        return;
    }

    /**
     * Called for every message on any of the subscribed topics, so the page tells topics apart by
     * the first argument.
     */
    protected void JsOnMessage(String topic, String data) {
        Log.i("JSOnMessage", topic + " " + data);
        // quote the arguments as JS string literals so message content cannot break out of them
        this.evaluateJavascript("javascript:window.__onMessageArrived" + "(" + JSONObject.quote(topic) + "," + JSONObject.quote(data) + ")", null);

        return;
    }

    /**
     * Called from connectionLost, so the page learns of the drop through window.__onClose.
     */
    protected void JSOnClose() {
        this.evaluateJavascript("javascript:window.__onClose();", null);

        return;
    }

    protected void JSConnectSuc(String s) {
        // The client id is placed inside single quotes without escaping; ids built in InitDMS hold
        // only letters, digits and hyphens.
        this.evaluateJavascript("javasDcript:window.__onConnectSuc"+"('" +s + "')",null);

        return;
    }

    protected void JSReconnect() {
        this.evaluateJavascript("javascript:window.__onReconnect();",null);
        return;
    }

    protected void LoadHtmlResource() {

    }
}
