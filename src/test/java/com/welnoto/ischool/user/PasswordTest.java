/*
 * Tests password changes: checking the old password, resetting it with an SMS code, and the order
 * in which the set-password presenter rejects input. code looks up the code the local server
 * recorded for an SMS id, so a test can type it as a user would. login calls the login API and
 * returns only its result code. tearDown runs any work still posted to the main looper after each
 * test.
 */
package com.welnoto.ischool.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordContract;
import com.welnoto.ischool.mvp.module.password.SetPasswordPresenterImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.welnoto.ischool.user.UserInfoActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans the server state's smsCodes array for the entry whose smsId matches, and returns null
     * if there is none.
     */
    static String code(String smsId) {
        for (JsonElement sms : Servers.school.state.getAsJsonArray("smsCodes")) {
            if (sms.getAsJsonObject().get("smsId").getAsString().equals(smsId)) {
                return sms.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    /**
     * The callback stores the result in an AtomicReference, and the test polls until it arrives.
     * As the reset test shows, a wrong password returns 1 and the right one returns 0.
     */
    static int login(String password) throws Exception {
        AtomicReference<ApiDataResult<LoginUser>> answer = new AtomicReference<>();
        AppService.getInstance().loginAsync("13800000001", password, new AsyncCallbackWrapper<ApiDataResult<LoginUser>>() {
            @Override
            public void onComplete(ApiDataResult<LoginUser> result) {
                answer.set(result);
            }
        });
        Servers.await(() -> answer.get() != null);
        return answer.get().resultCode;
    }

    @Test
    public void aWrongOldPasswordWarnsAndTheRightOneOpensSetPassword() throws Exception {
        CheckPasswordActivity activity = Robolectric.buildActivity(CheckPasswordActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.new_pwd_edit);
        field.setText("654321");
        click(activity.findViewById(R.id.titleBar), "下一步");
        // A wrong old password toasts the server's reason and clears the field for a new try.
        Servers.await(() -> "密码验证失败：密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", field.getText().toString());
        field.setText("123456");
        click(activity.findViewById(R.id.titleBar), "下一步");
        // Once the right password is accepted, the change screen is started for a result, with the
        // mobile number and the CHANGE source.
        Servers.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra(SetPasswordActivity.EXTRA_MOBILE));
        assertEquals(SetPasswordActivity.Source.CHANGE, next.getSerializableExtra(SetPasswordActivity.EXTRA_SOURCE));
    }

    @Test
    public void anSmsCodeResetsThePasswordAndLogsOut() throws Exception {
        // With the FORGET source and no number, the phone field is editable; with CHANGE and a
        // number, it is locked.
        Intent forget = new Intent().putExtra(SetPasswordActivity.EXTRA_SOURCE, SetPasswordActivity.Source.FORGET);
        Activity forgetting = Robolectric.buildActivity(SetPasswordActivity.class, forget).setup().get();
        assertTrue(forgetting.findViewById(R.id.phone_edit_text).isEnabled());

        Intent intent = new Intent().putExtra(SetPasswordActivity.EXTRA_MOBILE, "13800000001")
                .putExtra(SetPasswordActivity.EXTRA_SOURCE, SetPasswordActivity.Source.CHANGE);
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.phone_edit_text).isEnabled());
        activity.findViewById(R.id.send_sms_btn).performClick();
        // The countdown becoming visible shows the SMS request succeeded, so the activity's SMS id
        // can be read.
        Servers.await(() -> activity.findViewById(R.id.count_down_timer).getVisibility() == View.VISIBLE);
        String code = code(activity.getSmsId());
        // The six boxes each take one digit of the code in order, and each must already be
        // enabled.
        int[] boxes = {R.id.sms_01, R.id.sms_02, R.id.sms_03, R.id.sms_04, R.id.sms_05, R.id.sms_06};
        for (int i = 0; i < 6; i++) {
            EditText box = activity.findViewById(boxes[i]);
            assertTrue(box.isEnabled());
            box.setText(code.substring(i, i + 1));
        }
        ((EditText) activity.findViewById(R.id.new_pwd_edit)).setText("654321");
        ((EditText) activity.findViewById(R.id.confirm_new_pwd_edit)).setText("654321");
        click(activity.findViewById(R.id.titleBar), "确定");
        // Confirming finishes the activity with the new password as its result, toasts, starts the
        // login screen and clears the current user. After that, the old password fails with code 1
        // and the new one succeeds with 0.
        Servers.await(activity::isFinishing);

        assertEquals("654321", shadowOf(activity).getResultIntent().getStringExtra(SetPasswordActivity.EXTRA_PWD));
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(NewLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppService.getInstance().getCurrentUser());
        assertEquals(1, login("123456"));
        assertEquals(0, login("654321"));
    }

    @Test
    public void thePresenterChecksInOrderAndShowsTheServersRefusal() throws Exception {
        List<String> fails = new ArrayList<>();
        AtomicReference<String> smsId = new AtomicReference<>();
        SetPasswordPresenterImpl presenter = new SetPasswordPresenterImpl(new SetPasswordContract.SetPasswordView() {
            @Override public void setSmsIdFail(String msg) { fails.add(msg); }
            @Override public void setSmsIdSuccess(String id) { smsId.set(id); }
            @Override public void setPwdFail(String msg) { fails.add(msg); }
            @Override public void setPwdSuccess(String password) { fails.add("success"); }
        });
        // An empty number fails locally, while an unknown number is refused by the server later,
        // so the test waits for both failures.
        presenter.getSms("");
        presenter.getSms("13899999999");
        Servers.await(() -> fails.size() == 2);
        // Each of these four calls breaks one rule, in the order they are checked: no SMS id, a
        // five-character password, a mismatched confirmation and an empty code. They add four
        // local messages in that order.
        presenter.setPassword("", "123456", "123456", "123456");
        presenter.setPassword("1", "123456", "12345", "12345");
        presenter.setPassword("1", "123456", "123456", "1234567");
        presenter.setPassword("1", "", "123456", "123456");
        presenter.getSms("13800000001");
        Servers.await(() -> smsId.get() != null);
        // Any six digits other than the real code serve as the wrong one: 000000, or 111111 if the
        // real code is 000000.
        String wrong = code(smsId.get()).equals("000000") ? "111111" : "000000";
        presenter.setPassword(smsId.get(), wrong, "654321", "654321");
        // Seven failures in all: two from the SMS requests, four from local checks, and the
        // server's refusal of the wrong code.
        Servers.await(() -> fails.size() == 7);
        assertEquals(java.util.Arrays.asList("请输入正确的手机号", "获取验证码失败：用户不存在", "请先获取验证码", "新密码须为6至18位",
                "两次输入的密码不一致", "请输入验证码", "修改密码失败：验证码错误"), fails);
    }
}
