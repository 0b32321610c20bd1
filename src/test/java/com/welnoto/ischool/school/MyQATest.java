package com.welnoto.ischool.school;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.MyQAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.welnoto.ischool.school.Ui.rows;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyQATest {
    @Test
    public void showsMyQuestionsThenMyAnswers() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        MyQAActivity a = Robolectric.buildActivity(MyQAActivity.class).setup().get();
        Servers.await(() -> rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_content).size() == 3);
        assertEquals(Arrays.asList("英语绘本推荐哪些？", "食堂每周的菜单在哪看？", "一年级每天作业多久合适？"),
                rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_content));
        assertEquals("我", rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_user).get(0));
        a.findViewById(R.id.my_qa_answers).performClick();
        Servers.await(() -> rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_content).equals(Arrays.asList("怎样培养阅读习惯？", "午睡需要带被子吗？")));
    }
}
