package com.welnoto.ischool.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.mvp.module.andedu_home.app.search.SearchActivity;
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.AppAdapter;
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.AppEditActivity;
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    private static String titles(List<NewMenuModel> menus) {
        StringBuilder out = new StringBuilder();
        for (NewMenuModel menu : menus) {
            out.append(menu.title).append(':');
            for (NewMenuModel.NewMenuItem item : menu.list) {
                out.append(item.title).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void appTabFiltersByGradeAndAPickOfTheSameGradeClearsIt() throws Exception {
        Home.fresh("13800000001");
        AndEduHomeActivity home = Home.open("成绩查询");
        home.findViewById(R.id.tab_btn_app).performClick();
        Servers.await(() -> Home.texts(home.getWindow().getDecorView()).contains("口算练习"));
        View page = (View) home.findViewById(R.id.filter_layout).getParent();
        HomeCategoryAdapter apps = (HomeCategoryAdapter) ((RecyclerView) page.findViewById(R.id.menu_view)).getAdapter();
        TextView grade = page.findViewById(R.id.filter_grade);
        for (int pick = 0; pick < 2; pick++) {
            grade.performClick();
            ListView options = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
            shadowOf(options).performItemClick(1);
            if (pick == 0) {
                assertEquals("四年级", grade.getText().toString());
                assertEquals("家校互动:成绩查询 问答社区 安全教育 学习资源:", titles(apps.getData()));
            }
        }
        assertEquals("年级", grade.getText().toString());
        assertEquals("家校互动:成绩查询 问答社区 安全教育 学习资源:语文作业 口算练习", titles(apps.getData()));

        page.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(5, ((List<?>) search.getSerializableExtra(SearchActivity.EXTRA_APPS)).size());
    }

    @Test
    public void searchShowsTheAppsWhoseNameHoldsTheWordAndOpensOne() throws Exception {
        Home.fresh(null);
        ArrayList<NewMenuModel.NewMenuItem> items = new ArrayList<>();
        for (String title : new String[]{"语文作业", "口算练习"}) {
            NewMenuModel.NewMenuItem item = new NewMenuModel.NewMenuItem();
            item.title = title;
            item.url = "https://edu.example.com/" + title;
            items.add(item);
        }
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra(SearchActivity.EXTRA_APPS, items)).setup().get();
        RecyclerView list = search.findViewById(R.id.app_view);
        EditText word = search.findViewById(R.id.search_bar);
        word.setText("作业");
        assertEquals(1, list.getAdapter().getItemCount());
        word.setText(" ");
        assertEquals(0, list.getAdapter().getItemCount());
        word.setText("练习");
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://edu.example.com/口算练习", opened.getStringExtra("url"));
    }

    @Test
    public void editedOrderIsSavedAndComesBackOnTheHome() throws Exception {
        Home.fresh("13800000001");
        AppEditActivity edit = Robolectric.buildActivity(AppEditActivity.class,
                new Intent().putExtra(AppEditActivity.EXTRA_GID, 101L)).setup().get();
        AppAdapter adapter = edit.getAdapter();
        Servers.await(() -> adapter.getItemCount() == 8);
        adapter.onItemMove(2, 1);
        adapter.onItemMove(2, 3);
        assertEquals("成绩查询 语文作业 问答社区 安全教育", names(adapter.getFavorApps()));
        RecyclerView grid = edit.findViewById(R.id.app_recycler);
        ((View) Home.find(grid, "口算练习").getParent().getParent()).findViewById(R.id.app_op_area).performClick();
        assertEquals("成绩查询 语文作业 问答社区 安全教育 口算练习", names(adapter.getFavorApps()));
        Home.find(edit.findViewById(R.id.title_view), "完成").performClick();
        Servers.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("[1,3,2,6,4]", Servers.school.state.getAsJsonObject("favorApps").get("1001").toString());
        AndEduHomeActivity home = Home.open("成绩查询");
        List<String> texts = Home.texts(home.getWindow().getDecorView());
        assertTrue(texts.indexOf("语文作业") < texts.indexOf("问答社区"));

        NewMenuModel.NewMenuItem gone = new NewMenuModel.NewMenuItem();
        gone.id = 99;
        List<NewMenuModel.NewMenuItem> unknown = new ArrayList<>();
        unknown.add(gone);
        edit.getPresenter().editApps(unknown);
        Servers.await(() -> "应用编辑失败：应用不存在：99".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[1,3,2,6,4]", Servers.school.state.getAsJsonObject("favorApps").get("1001").toString());
    }

    private static String names(List<NewMenuModel.NewMenuItem> items) {
        StringBuilder out = new StringBuilder();
        for (NewMenuModel.NewMenuItem item : items) {
            out.append(item.title).append(' ');
        }
        return out.toString().trim();
    }
}
