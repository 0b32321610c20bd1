/*
 * Searches a list of apps passed in through the intent and shows the matches as a clickable list.
 * init wires the cancel button, the search bar and the RecyclerView. Every text change goes to
 * SearchPresenter.filter, which calls updateApp back to replace the adapter's data. onResume
 * focuses the search bar and opens the keyboard each time the screen returns.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.extension.hideSKB
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.view.TitleView

class SearchActivity: ActivityBase(), SearchContract.View {

    companion object {
        const val EXTRA_APPS = "extra_apps"
    }

    override fun init(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.title_view).setTitle(R.string.search_app)
        findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            // The keyboard is hidden before finishing, so it does not stay open over the previous
            // screen.
            findViewById<EditText>(R.id.search_bar).hideSKB()
            finish()
        }
        findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including clearing the field, and passes the full current
                // text.
                presenter.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<RecyclerView>(R.id.app_view).adapter = appsAdapter
        findViewById<RecyclerView>(R.id.app_view).layoutManager = WrapContentLinearLayoutManager(this)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen refocuses the bar and reopens the
        // keyboard.
        findViewById<EditText>(R.id.search_bar).requestFocus()
        findViewById<EditText>(R.id.search_bar).showSKB()
    }

    override fun updateApp(apps: List<NewMenuModel.NewMenuItem>) {
        appsAdapter.setData(apps)
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_search
    }

    val presenter: SearchPresenter by lazy {
        // The extra is read as a raw List, and only the NewMenuItem elements are kept. Any other
        // element is dropped rather than failing the cast. The key matches EXTRA_APPS.
        SearchPresenter(this, (intent.getSerializableExtra("extra_apps") as List<*>).run {
            mutableListOf<NewMenuModel.NewMenuItem>().apply {
                this@run.forEach {
                    if (it is NewMenuModel.NewMenuItem) this.add(it)
                }
            }
        })
    }

    private val appsAdapter : AppAdapter by lazy { AppAdapter() }

    /**
     * The adapter starts with no data; rows appear only once updateApp supplies items.
     */
    inner class AppAdapter : CommonRecyclerAdapter<NewMenuModel.NewMenuItem>(this@SearchActivity, null, R.layout.layout_item_app) {
        override fun convert(holder: CommonRecyclerHolder?, item: NewMenuModel.NewMenuItem?) {
            item?.let { appItem ->
                this@SearchActivity.let { activity ->
                    holder?.let {
                        with(it) {
                            (getView(R.id.icon) as ImageView).apply { GlideUtil.setRawImage(appItem.icon, this) }
                            setTextViewText(R.id.title, appItem.title)

                            // Tapping the row's root view opens the item's url through
                            // SchemeParserManager, using this activity as context.
                            setOnClickListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> { _, _, _ ->
                                SchemeParserManager.showScheme(activity, appItem.url, null)
                            }, R.id.root_view)
                        }
                    }
                }
            }
        }

    }
}
