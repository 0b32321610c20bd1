/*
 * Checks that public accounts stored in the user's database are listed on the service number
 * screen, and that tapping one opens its message list. account builds a test account whose
 * introduction is derived from its name.
 */
package com.welnoto.ischool.school;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.ServiceNumberActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.welnoto.ischool.school.Ui.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceNumberTest {
    private static PublishAccount account(long pid, String name) {
        PublishAccount account = new PublishAccount();
        account.pid = pid;
        account.name = name;
        account.introduction = name + "的通知";
        return account;
    }

    @Test
    public void listsThePublicAccountsAndOpensOne() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        // Saving is asynchronous, so the flag set in the callback lets the test wait until both
        // accounts are written before the screen reads them.
        AtomicBoolean saved = new AtomicBoolean();
        UserDbService.getCurrentUserInstance().savePublishAccountsAsync(Arrays.asList(account(9001, "学校公告"), account(9002, "食堂")),
                new AsyncCallbackWrapper<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        saved.set(true);
                    }
                });
        Servers.await(saved::get);
        ServiceNumberActivity a = Robolectric.buildActivity(ServiceNumberActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.service_number_recycler);
        Servers.await(() -> rows(list, R.id.item_service_name).equals(Arrays.asList("学校公告", "食堂")));
        // Clicking the second row opens the list activity with a User whose uid equals that
        // account's pid, 9002.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9002, ((User) open.getSerializableExtra("data")).uid);
    }
}
