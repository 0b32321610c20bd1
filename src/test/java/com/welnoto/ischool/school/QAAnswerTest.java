/*
 * Opens the answer screen for question 12, passed as a serialized extra, and checks two cases:
 * sending an answer, and refusing a blank one. The send helper fills the edit box, then clicks the
 * title bar's send text, which it finds through Ui.find.
 */
package com.welnoto.ischool.school;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.QAAnswerActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.model.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welnoto.ischool.school.Ui.rows;
import static com.welnoto.ischool.school.Ui.text;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class QAAnswerTest {
    private QAAnswerActivity answer;

    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        // Only the id, author and content are set. The screen's header is checked against the
        // author and content, and the server row is looked up by the id.
        Question q = new Question();
        q.id = 12;
        q.userName = "李老师";
        q.content = "周末有兴趣班吗？";
        answer = Robolectric.buildActivity(QAAnswerActivity.class,
                new Intent(App.getAppContext(), QAAnswerActivity.class).putExtra("question", q)).setup().get();
    }

    private void send(String text) {
        ((EditText) answer.findViewById(R.id.answer_edit)).setText(text);
        Ui.find(answer.findViewById(R.id.titleBar), TextView.class, "发送").performClick();
    }

    @Test
    public void sentAnswerIsCountedAndTheListHearsOfIt() throws Exception {
        // The community list is opened and loaded first so that its first row's count line can be
        // checked after the answer is sent, with no reload by the test.
        QACommunityActivity list = Robolectric.buildActivity(QACommunityActivity.class).setup().get();
        Servers.await(() -> !rows(list.findViewById(R.id.qa_recycler), R.id.item_qa_count).isEmpty());
        assertEquals("李老师", text(answer, R.id.iv_answer_name));
        assertEquals("周末有兴趣班吗？", text(answer, R.id.tv_question));
        send("有，周六上午。");
        // The screen finishing marks the send as complete, so the server's count and the list are
        // read only after that.
        Servers.await(() -> answer.isFinishing());
        assertEquals(1, Servers.school.find("questions", "id", 12).get("answerCount").getAsInt());
        assertEquals("1 回答 · 0 关注 · 0 转发", rows(list.findViewById(R.id.qa_recycler), R.id.item_qa_count).get(0));
    }

    @Test
    public void emptyAnswerIsRefused() throws Exception {
        // Two spaces count as empty, so the screen toasts its prompt and stays open.
        send("  ");
        assertEquals("请输入回答内容", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());
    }
}
