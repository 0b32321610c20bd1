/*
 * Taps two pushed messages into OppoNotifyActivity with user 13800000001 logged in: a target-3
 * message from account 3001 must open a screen whose User extra is named 学校通知, and a target-4 link
 * to an unknown ischool page must fall back to the home class.
 */
package com.welnoto.ischool.push;

import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.OppoNotifyActivity;
import com.welnoto.ischool.config.HomeClassKt;
import com.welnoto.ischool.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OppoNotifyActivityTest {
    @Test
    public void publicAccountAndSchoolPageMessagesOpenTheirScreens() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        Push.tap(OppoNotifyActivity.class, 3, "3001", "1001", null, "通知");
        assertEquals("学校通知", ((User) Push.started().getSerializableExtra("data")).userName);
        Push.tap(OppoNotifyActivity.class, 4, "1", "1001", "ischool://page/nosuch", "公告");
        assertEquals(HomeClassKt.getHomeClass().getName(), Push.started().getComponent().getClassName());
    }
}
