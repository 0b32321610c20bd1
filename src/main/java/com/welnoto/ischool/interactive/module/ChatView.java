/*
 * Provides the chat input bar of an interactive module, with a text mode and a press-and-hold
 * voice mode that the left button switches between, plus an attachment panel for gallery images
 * and camera capture. Every outgoing message is a JSON payload sent with uploadChatAsync to the
 * metadata's destination, and a local ChatMessageEvent is posted on EventBus so the sender's own
 * message appears. Voice and image messages first upload the file with uploadAttachAsync and then
 * embed the returned url in a bracketed content string. Timestamps come from mPos, which
 * TimerMessageEvent keeps current. initModule(ActivityBase, Metadata) must run before any button
 * or touch is handled, because it creates rxPermissions, stores the activity and registers for
 * events; destroyModule unregisters.
 */
package com.welnoto.ischool.interactive.module;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.RedpackMetadata;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the view holding the inflated input layout and as the click listener for all of its
 * buttons; the voice button additionally gets a VoictTouchListenter.
 */
public class ChatView extends RelativeLayout implements View.OnClickListener, Module{

    /**
     * Built in initModule with 256L and the metadata's message filter; 256L is also the type value
     * given to every ChatMessageEvent this class posts.
     */
    public ModuleCore mModuleCore = null;
    private Context mContext;
    public EditText mInput_edittext;
    private TextView mInput_editvoice;
    private IconTextView mAttach_btn;
    private IconTextView mSend_btn;
    private IconTextView mLeft_btn;
    private LinearLayout mRedpack_layout;
    private LinearLayout mAttach_layout;
    private IconTextView mImage_btn;
    private IconTextView mCapture_btn;
    private IconTextView mRedpack_btn;

    /**
     * Camera output uri, stored by chooseCap or setTempUri and read by sendImageMsg to locate the
     * picture to compress.
     */
    private Uri mTempuri;

    /**
     * mFrom, mUname, mAvatar, mUploadUrl and mRedpack are all copied from Metadata in initModule;
     * until then mUploadUrl is the empty string.
     */
    public String mFrom;
    public String mUname;
    public String mAvatar;
    public RedpackMetadata mRedpack;
    private ActivityBase mActivity = null;
    public String mUploadUrl = "";
    /**
     * Changed only through changeState, which redraws the voice button only when the state really
     * changes.
     */
    private int mCurState = STATE_NORMAL; // 当前状态
    /**
     * Reset to false on every ACTION_DOWN, set by onMove while the finger slides, and read in the
     * recorder's onComplete to choose between discarding and sending.
     */
    private boolean mCancelVoice;   // 是否取消发送语音条
    /**
     * Latest position from TimerMessageEvent; used as the time of text messages and as the default
     * time of image messages.
     */
    private long mPos = 0;

    /**
     * Raw pixel margin above and below the voice button inside which the finger still counts as
     * recording; for a 120 px tall button, y from -50 to 170 keeps recording and anything outside
     * cancels.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    /**
     * STYLE_TEXT shows the EditText, STYLE_VOICE shows the hold-to-record TextView; onClick keeps
     * these two views and the left button glyph consistent with this value.
     */
    private int editStyle = STYLE_TEXT;

    private static final int STYLE_VOICE = 1;
    private static final int STYLE_TEXT = 2;

    private static final int STATE_NORMAL = 1;

    private static final int STATE_RECORDING = 2;

    private static final int STATE_WANT_TO_CANCEL = 3;

    private ScrollView mScrollView = null;

    /**
     * Read once when the view is created; its uid names the chat audio and image files.
     */
    LoginUser loginUser = AppService.getInstance().getCurrentUser();

    /**
     * Non-null only from recordAudio until onClickUp stops and clears it, so a repeated UP or
     * CANCEL does nothing.
     */
    AmrRecorder amrRecorder = null;
    /**
     * Shared by recordAudio, deleteAudioFile and sendVoiceMsg; deleteAudioFile always sets it back
     * to null.
     */
    File audioFile;

    /**
     * Receives the delayed empty message sent one second after a too-short recording, unlocking
     * the voice button and hiding the popup; the message contents are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enableVoiceButton(true);
            if(sendVoiceListenter != null){
                sendVoiceListenter.hidePopup();
            }
        }
    };

    /**
     * Created only in initModule(ActivityBase, Metadata); the camera, image and voice handlers all
     * call it.
     */
    private RxPermissions rxPermissions;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChatView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView(){
        // Inflated without a parent and then added as the only child, so this RelativeLayout just
        // wraps the layout file.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_chat_input_interactive, null);
        bindViews(mView);
        addView(mView);
    }

    private void bindViews(View mView) {
        mLeft_btn = mView.findViewById(R.id.left_btn);
        mInput_edittext = mView.findViewById(R.id.input_edittext);
        mInput_editvoice = mView.findViewById(R.id.input_editvoice);
        mAttach_btn = mView.findViewById(R.id.attach_btn);
        mSend_btn = mView.findViewById(R.id.send_btn);
        mAttach_layout = mView.findViewById(R.id.attach_layout);
        mImage_btn = mView.findViewById(R.id.image_btn);
        mCapture_btn = mView.findViewById(R.id.capture_btn);
        mRedpack_btn = mView.findViewById(R.id.redpack_btn);
        mRedpack_layout = mView.findViewById(R.id.redpack_layout);

        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mAttach_btn.setOnClickListener(this);
        mSend_btn.setOnClickListener(this);
        mImage_btn.setOnClickListener(this);
        mCapture_btn.setOnClickListener(this);
        mRedpack_btn.setOnClickListener(this);
        // INVISIBLE hides the red-packet button but keeps its space in the layout, unlike the GONE
        // used for the red-packet layout in initModule.
        mRedpack_btn.setVisibility(View.INVISIBLE);
        // The voice view has both the click listener and this touch listener; recording is driven
        // entirely by the touch events.
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME send action sends; returning true for every action consumes them
                // all, so other IME actions have no effect on this field.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The text must be read by sendTextMsg before it is cleared on the next line.
                    sendTextMsg();
                    mInput_edittext.setText("");
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                }
                return true;
            }
        };
        mInput_edittext.setOnEditorActionListener(onEditorActionListener);
        mInput_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the attach button and any text shows the send button;
                // whitespace-only text still shows send, but sendTextMsg then ignores it.
                if (TextUtils.isEmpty(mInput_edittext.getText().toString())) {
                    mSend_btn.setVisibility(View.GONE);
                    mAttach_btn.setVisibility(View.VISIBLE);

                } else {
                    mAttach_btn.setVisibility(View.GONE);
                    mSend_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Treats the keyboard as shown when the root view's bottom lies more than 100 dp below the
     * visible frame's bottom; at density 3 the limit is 300 px, so a gap of 800 px returns true
     * and 200 px returns false.
     */
    private boolean keyboardShown(View rootView){
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Any mode switch closes the attachment panel first.
                if(mAttach_layout!=null)
                    mAttach_layout.setVisibility(View.GONE);
                switch (editStyle){
                    case STYLE_TEXT:
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                        // Text to voice: hides the keyboard, swaps the EditText for the record
                        // button and shows the keyboard glyph so the next tap switches back.
                        editStyle = STYLE_VOICE;
                        mInput_edittext.setVisibility(View.GONE);
                        mInput_editvoice.setVisibility(View.VISIBLE);
                        mLeft_btn.setText(
                                ResourceHelper
                                        .getString(R.string.icon_keyboard));
                        break;
                    case STYLE_VOICE:
                        // Voice to text: shows the EditText, focuses it and then requests the
                        // keyboard.
                        editStyle = STYLE_TEXT;
                        mInput_edittext.setVisibility(View.VISIBLE);
                        mInput_editvoice.setVisibility(View.GONE);
                        mLeft_btn.setText(ResourceHelper
                                .getString(R.string.icon_voicemessage));
                        mInput_edittext.requestFocus();
                        // The keyboard is requested 200 ms later from a Timer thread, after the
                        // visibility change and focus request have been issued.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager iMM = (InputMethodManager) mInput_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                iMM.showSoftInput(mInput_edittext, 0);
                            }
                        }, 200);
                        break;
                }
                break;

            case R.id.attach_btn:
                // In voice mode the bar returns to text mode without opening the keyboard; in text
                // mode only the keyboard is hidden, so the panel is never covered by it.
                switch (editStyle){
                    case STYLE_VOICE:
                        editStyle = STYLE_TEXT;
                        mInput_edittext.setVisibility(View.VISIBLE);
                        mInput_editvoice.setVisibility(View.GONE);
                        mLeft_btn.setText(
                                "\ue926");
                        break;
                    case STYLE_TEXT:
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                        break;
                }

                // ShowAttachEvent is posted only when the panel goes from GONE to visible, so
                // repeated taps do not post it again.
                if(mAttach_layout.getVisibility()==View.GONE){
                    mAttach_layout.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new ShowAttachEvent());
                }
                break;

            case R.id.send_btn:
                // Same sequence as the IME send action: send, clear, hide the keyboard.
                sendTextMsg();
                mInput_edittext.setText("");
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                break;

            case R.id.capture_btn:
                // When the camera permission is missing, an explanation dialog comes first and the
                // system request starts only from its positive button; a denial shows the
                // activity's warning dialog and chooseCap is not called.
                if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                    chooseCap();
                } else {
                    new AlertDialog(mActivity).builder()
                            .setTitle("请授予相机权限").setMsg("用于拍摄、录制视频等场景")
                            .setPositiveButton("好的", v1 -> {
                                rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                                    if (granted) {
                                        chooseCap();
                                    } else {
                                        mActivity.showWarningDialogBase(getContext().getString(R.string.permission_camera));
                                    }
                                });
                            }).show();
                }

                break;

            case R.id.image_btn:
                // Same flow as capture, but gated by write-external-storage and leading to
                // choosePic.
                if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    choosePic();
                } else {
                    new AlertDialog(mActivity).builder()
                            .setTitle("请授予存储权限").setMsg("用于保存、读取相册等场景")
                            .setPositiveButton("好的", v12 -> {
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                                    if (granted) {
                                        choosePic();
                                    } else {
                                        mActivity.showWarningDialogBase(getContext().getString(R.string.permission_storage));
                                    }
                                });
                            }).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * x and y are relative to the voice button; leaving it sideways by any amount cancels, while
     * vertically there is the DISTANCE_Y_CANCEL margin.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > mInput_editvoice.getWidth()) { // 判断手指是否移到了正在录音按钮外面
            return true;
        }

        if (y < -DISTANCE_Y_CANCEL || y > mInput_editvoice.getHeight() + DISTANCE_Y_CANCEL) { // 判断手指是否移到了正在录音按钮上面-50或下面+50
            return true;
        }

        return false;
    }

    /**
     * Called with false only after a too-short recording, which locks the button and shows the
     * recording background until mHandler unlocks it a second later.
     */
    public void enableVoiceButton(boolean enable){
        mInput_editvoice.setEnabled(enable);
        mInput_editvoice.setClickable(enable);
        if(enable) {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        } else {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
        }
    }

    /**
     * RECORDING and WANT_TO_CANCEL draw the same background and text; the user sees the difference
     * only through the popup chosen in onMove.
     */
    private void changeState(int state) {
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                case STATE_NORMAL:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
                    mInput_editvoice.setText(R.string.chat_click);
                    break;
                case STATE_RECORDING:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                    mInput_editvoice.setText(R.string.chat_voice_finish);
                    break;
                case STATE_WANT_TO_CANCEL:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                    mInput_editvoice.setText(R.string.chat_voice_finish);
                    break;
            }
        }
    }

    /**
     * Stops the recorder; whether the clip is sent, discarded or rejected as too short is decided
     * later in the recorder listener's onComplete.
     */
    private void onClickUp(View v){
        if(sendVoiceListenter != null){
            sendVoiceListenter.hidePopup();
        }
        if(amrRecorder != null){
            amrRecorder.stopRecord();
            amrRecorder = null;
        }
    }

    private void onClickDown(View v){
        // With the permission already granted, recording starts on the same DOWN event; otherwise
        // the dialog and request flow runs first.
        if (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            recordAudio();
        } else {
            new AlertDialog(mActivity).builder()
                    .setTitle("请授予麦克风权限").setMsg("用于录制音频等场景")
                    .setPositiveButton("好的", v1 -> {
                        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                            if (granted) {
                                // The finger has lifted to answer the dialogs, so a recording
                                // starts only while the button is still held.
                                if (v.isPressed()) {
                                    recordAudio();
                                }
                            } else {
                                mActivity.showWarningDialogBase(getContext().getString(R.string.permission_audio));
                            }
                        });
                    }).show();
        }
    }

    private void recordAudio() {
        // A null file shows an error toast and leaves amrRecorder null, so the following UP only
        // hides the popup.
        audioFile = LocalStorageHelper.createChatAudioFile(loginUser.uid);
        if(audioFile == null) {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        // The recorder is stored in the field so that onClickUp can stop it.
        amrRecorder = new AmrRecorder();
        amrRecorder.startRecord(audioFile.getPath(), 60);
        amrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {
            int mCurrentVolume = 0;

            @Override
            public void onDurationChanged(int duration){

            }

            @Override
            public void onStart(){
                // The recording popup appears only once the recorder reports that it has started.
                if(sendVoiceListenter != null){
                    sendVoiceListenter.showRecordingPopup();
                }
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // The music stream level is saved in this listener instance and muted while
                // recording. onComplete puts the saved level back.
                mCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }

            @Override
            public void onVolumeLevelChanged(final int level){
                if(sendVoiceListenter != null) {
                    sendVoiceListenter.updateVoiceLevel(level);
                }
            }

            @Override
            public void onComplete(final int duration){
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                // Worked cases: duration 1 without cancel is too short, so the file is deleted and
                // the button is locked for 1000 ms; duration 5 without cancel is sent; any
                // duration with mCancelVoice set is deleted silently.
                if(duration <= 1 && !mCancelVoice){
                    enableVoiceButton(false);
                    if(sendVoiceListenter != null) {
                        sendVoiceListenter.showTooShortPopup();
                    }
                    deleteAudioFile();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    if(sendVoiceListenter != null) {
                        sendVoiceListenter.hidePopup();
                    }
                    if (mCancelVoice) {
                        deleteAudioFile();
                    } else {
                        sendVoiceMsg(duration);
                    }
                }
            }

            @Override
            public void onError(String message){
                if(sendVoiceListenter != null){
                    sendVoiceListenter.hidePopup();
                }
            }
        });
    }

    private void onMove(View v, boolean wantCancel){
        // Updates mCancelVoice on every ACTION_MOVE, so the last position before the finger lifts
        // decides whether the clip is kept.
        if(wantCancel) {
            mCancelVoice = true;
            if(sendVoiceListenter != null) {
                sendVoiceListenter.showWantToCancelPopup();
            }
        } else {
            mCancelVoice = false;
            if(sendVoiceListenter != null) {
                sendVoiceListenter.showRecordingPopup();
            }
        }
    }

    /**
     * Press-and-hold recording: DOWN starts recording, MOVE toggles between recording and
     * want-to-cancel, and UP or CANCEL stops the recorder.
     */
    private class VoictTouchListenter implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX(); // 获得相对控件的坐标
            int y = (int) event.getY(); // 获得相对控件的坐标

            // 控制scrollview滚动
            if (mScrollView != null) {
                // Stops an enclosing ScrollView from taking the gesture, so sliding up to cancel
                // moves the finger and does not scroll the page.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Cleared before recording starts so a cancel left from the previous gesture
                    // cannot discard the new clip.
                    mCancelVoice = false;
                    changeState(STATE_RECORDING);
                    onClickDown(v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!wantToCancel(x, y)){
                        changeState(STATE_RECORDING);
                        onMove(v, false);
                    } else {
                        changeState(STATE_WANT_TO_CANCEL);
                        onMove(v, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // UP and CANCEL are handled alike, so a gesture taken away by the system still
                    // stops the recorder.
                    changeState(STATE_NORMAL);
                    onClickUp(v);
                    break;
            }
            // Returning false lets the view's own touch handling run as well, which keeps its
            // pressed state current for the isPressed check in onClickDown.
            return false;
        }
    }

    /**
     * Optional popup controller; every call site checks it for null, so recording works without
     * popups.
     */
    private SendVoiceListenter sendVoiceListenter;

    public void setSendVoiceListenter(SendVoiceListenter sendVoiceListenter){
        this.sendVoiceListenter = sendVoiceListenter;
    }

    /**
     * Implemented by the host to display the recording, want-to-cancel, too-short and level
     * popups; hidePopup closes whichever is shown.
     */
    public interface SendVoiceListenter{
        void hidePopup();
        void updateVoiceLevel(int level);
        void showTooShortPopup();
        void showWantToCancelPopup();
        void showRecordingPopup();
    }

    private void deleteAudioFile() {
        // Any exception from the delete is ignored, and audioFile is cleared regardless of whether
        // the delete succeeded.
        try{
            if(audioFile != null && audioFile.exists()){
                audioFile.delete();
            }
        } catch(Exception e){
        }
        audioFile = null;
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata){
        // rxPermissions and mActivity are set here before the metadata overload runs; calling only
        // the other overload leaves them unset, which the permission-gated buttons and toasts
        // depend on.
        rxPermissions = new RxPermissions(activity);
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata){
        // Replaces any previous ModuleCore and copies the sender identity and destination used by
        // every later send.
        mModuleCore = new ModuleCore(
                256L, metadata.message_filter);
        mFrom = metadata.from;
        mUname = metadata.uname;
        mAvatar = metadata.avatar;
        mUploadUrl = metadata.dst;
        mRedpack = metadata.redpacket;

        // The red-packet layout is hidden when no red packet exists or it is empty, and left as
        // laid out otherwise.
        if (null == mRedpack || mRedpack.isEmpty()) {
            if(mRedpack_layout!=null)
                mRedpack_layout.setVisibility(View.GONE);
        }

        // Registration makes onTimer and onHideAttachLayout live; destroyModule must be called to
        // undo it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule(){
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent mMessageEvent) {
        mPos = mMessageEvent.pos;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideAttachLayout(HideAttachEvent mMessageEvent){
        // Lets other modules close the attachment panel that attach_btn opened.
        if(mAttach_layout!=null)
            mAttach_layout.setVisibility(View.GONE);
    }

    public static int getViewHeight(){
        // Fixed bar height of 46 dp converted to pixels for the current screen.
        return UnitUtil.dip2px(46);
    }

    private void sendTextMsg() {
        String content = mInput_edittext.getText().toString();

        // Empty or whitespace-only input is dropped, but accepted text is sent untrimmed.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim()))
            return;

        String avatar = mAvatar;
        String user_name = mUname;
        long time = mPos;

        // Payload fields are version 1, content and from; a JSONException is swallowed and
        // whatever fields were added are still sent.
        JSONObject j = new JSONObject();
        try {
            j.put("version", 1);
            j.put("content", content);
            j.put("from", mFrom);
        } catch (JSONException e) {

        }

        // No callback is given, so the local message below is posted whether or not the upload
        // succeeds.
        AppService.getInstance().uploadChatAsync(mUploadUrl, mPos, j.toString(),
                null);

        // The local copy uses the avatar, name and mPos read at send time, contentType 0 for text
        // and isReaded true because the sender wrote it.
        ChatMessageEvent message = new ChatMessageEvent(
                -1,
                256L,
                0,
                "",
                "",
                avatar, user_name, content, time, "#4d4d4d");
        message.isReaded = true;
        message.contentType = 0;

        EventBus.getDefault().post(message);
    }

    /**
     * The file is taken once, so a later recording cannot change the path that the upload
     * callbacks fill in.
     */
    private void sendVoiceMsg(final int duration) {
        final File file = audioFile;
        // Avatar, name and time are captured now, while mFrom, mUploadUrl and the mPos passed to
        // uploadChatAsync are read when the attachment upload completes.
        final String avatar = mAvatar;
        final String user_name = mUname;
        final long time = mPos;

        AppService.getInstance().uploadAttachAsync(file,
                new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        // A failed attachment upload still posts a local voice message, with empty
                        // content and no url, so the clip can be played from filePath.
                        final ChatMessageEvent message = new ChatMessageEvent(
                                -1,
                                256L,
                                0,
                                "", "",
                                avatar, user_name, "",
                                time, "#4d4d4d");
                        message.duration = duration;
                        message.filePath = file.getPath();
                        message.isReaded = true;
                        message.contentType = 2;

                        EventBus.getDefault().post(message);
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> data) {
                        // Success requires a non-empty url; for url "u" and duration 5 the content
                        // is "[audio=u,5/]".
                        if (data != null && data.data != null && !TextUtils.isEmpty(data.data.url)) {
                            String content = getVoiceContent(data.data.url, duration);

                            JSONObject j = new JSONObject();
                            try {
                                j.put("version", 1);
                                j.put("content", content);
                                j.put("from", mFrom);
                            } catch (JSONException e) {

                            }

                            AppService.getInstance().uploadChatAsync(mUploadUrl, mPos, j.toString(),
                                    null);

                            final ChatMessageEvent message = new ChatMessageEvent(
                                    -1,
                                    256L,
                                    0,
                                    "",
                                    "",
                                    avatar, user_name, content, time, "#4d4d4d");
                            message.duration = duration;
                            message.filePath = file.getPath();
                            // Only this success branch sets url on the voice message; the other
                            // two branches leave only the local file path.
                            message.url = data.data.url;
                            message.isReaded = true;
                            message.contentType = 2;

                            EventBus.getDefault().post(message);

                        } else {
                            // Same message as the onError path, used when the server answers
                            // without a url.
                            final ChatMessageEvent message = new ChatMessageEvent(
                                    -1,
                                    256L,
                                    0,
                                    "",
                                    "",
                                    avatar, user_name, "",
                                    time, "#4d4d4d");
                            message.duration = duration;
                            message.filePath = file.getPath();
                            message.isReaded = true;
                            message.contentType = 2;

                            EventBus.getDefault().post(message);
                        }
                    }
                });
    }

    public void sendImageMsg() {
        // Images default to the current playback position; the other overload lets the caller pick
        // the time.
        sendImageMsg(mPos);
    }

    public void sendImageMsg(final long time) {
        final String avatar = mAvatar;
        final String user_name = mUname;

        // A null result aborts with an error toast before any compression; the file itself is not
        // used afterwards.
        final File img = LocalStorageHelper.createChatImageFile(loginUser.uid);

        if(img == null){
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        // The picture is found through mTempuri, so for camera shots chooseCap must have run
        // first.
        String imgPath = PhotoUtil.getImageUrlFromActivityResult(mActivity,
                mTempuri);
        boolean isSuc = false;
        File file = null;
        try {
            // Any Throwable or a null result from resizing counts as a failed compression, which
            // shows a toast and sends nothing.
            String thumbImg = new BitmapCompresUtil(mActivity).reSizeBitmap2File(imgPath, mActivity);
            if(thumbImg != null){
                isSuc = true;
                file = new File(thumbImg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        if(!isSuc){
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // The compressed file is captured for the callbacks, which all report its path as
        // filePath.
        final File finalImg =  file;

        AppService.getInstance().uploadAttachAsync(file,
                new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        // A failed upload still posts a local image message, with empty content,
                        // shown from the compressed file.
                        final ChatMessageEvent message = new ChatMessageEvent(
                                -1, 256L,
                                0,
                                "", "",
                                avatar, user_name, "",
                                time, "#4d4d4d");
                        message.filePath = finalImg.getPath();
                        message.isReaded = true;
                        message.contentType = 1;

                        EventBus.getDefault().post(message);
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> data) {
                        if (data != null && data.data != null && !TextUtils.isEmpty(data.data.url)) {

                            // Example: url "u" becomes "[img=u/]"; unlike voice, both the chat
                            // upload and the local message use the same time argument.
                            String content = getImageContent(data.data.url);
                            JSONObject j = new JSONObject();
                            try {
                                j.put("version", 1);
                                j.put("content", content);
                                j.put("from", mFrom);
                            } catch (JSONException e) {

                            }
                            AppService.getInstance().uploadChatAsync(mUploadUrl, time, j.toString(),
                                    null);
                            final ChatMessageEvent message = new ChatMessageEvent(
                                    -1, 256L,
                                    0,
                                    "", "",
                                    avatar, user_name, content,
                                    time, "#4d4d4d");
                            message.filePath = finalImg.getPath();
                            message.url = data.data.url;
                            message.isReaded = true;
                            message.contentType = 1;

                            EventBus.getDefault().post(message);

                        } else {
                            // No url in the reply: same local message as the error path.
                            final ChatMessageEvent message = new ChatMessageEvent(
                                    -1, 256L,
                                    0,
                                    "", "",
                                    avatar, user_name, "",
                                    time, "#4d4d4d");
                            message.filePath = finalImg.getPath();
                            message.isReaded = true;
                            message.contentType = 1;
                            EventBus.getDefault().post(message);
                        }
                    }
                });
    }

    private String getVoiceContent(String url, int duration) {
        // Builds the audio markup from url and duration in seconds as reported by the recorder;
        // getImageContent builds the image form.
        return "[audio=" + url + "," + duration + "/]";
    }

    private String getImageContent(String url) {
        return "[img=" + url + "/]";
    }

    /**
     * 设置接收发送的临时uri地址
     *
     * @param uri
     */
    public void setTempUri(Uri uri) {
        // Lets the host restore or supply the camera uri that sendImageMsg reads.
        mTempuri = uri;
    }

    public Uri getTempUri() {
        return mTempuri;
    }


    public void choosePic() {
        // Hands the activity to PhotoUtil to open the gallery; mTempuri is not changed here.
        PhotoUtil.getIconFromPhoto(mActivity);
    }

    public void chooseCap() {
        // The uri returned for the camera output is kept so sendImageMsg can later resolve and
        // compress the photo.
        mTempuri = PhotoUtil.camera(mActivity);
    }

    public void setScrollView(ScrollView scrollView){
        // The touch listener blocks this ScrollView from intercepting while the voice button is
        // held; with none set that step is skipped.
        mScrollView = scrollView;
    }
}
