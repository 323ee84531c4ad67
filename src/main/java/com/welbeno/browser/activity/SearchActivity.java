/*
 * Collects a search word and opens ResultActivity with it. The grid of hot words is read from the
 * HotSearch box once, when the screen opens. The search button, the keyboard's search action and a
 * tap on a hot word all go through search, which rejects blank input.
 */
package com.welbeno.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.database.HotSearch;
import com.welbeno.browser.database.helper.ObjectBox;

/**
 * Takes a search word, typed or picked from the stored hot searches, and hands it to
 * ResultActivity.
 */
public class SearchActivity extends BaseActivity {

    private EditText mEtSearch;
    private RecyclerView mRvHotSearch;
    private BaseQuickAdapter<HotSearch, BaseViewHolder> mHotSearchAdapter;

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mEtSearch = findViewById(R.id.et_search);
        mRvHotSearch = findViewById(R.id.rv_hot_search);
        // The adapter starts with no data. initData fills it after the RecyclerView has been
        // attached.
        mHotSearchAdapter = new BaseQuickAdapter<HotSearch, BaseViewHolder>(R.layout.item_word, null) {
            @Override
            protected void convert(BaseViewHolder holder, HotSearch hotSearch) {
                holder.setText(R.id.tv_word, hotSearch.getName());
            }
        };
        mRvHotSearch.setLayoutManager(new GridLayoutManager(context, 3));
        mRvHotSearch.setAdapter(mHotSearchAdapter);
    }

    private void initData() {
        // Every stored hot search is loaded, in the order the query returns them. The grid does
        // not refresh while the screen stays open.
        mHotSearchAdapter.setList(ObjectBox.get().boxFor(HotSearch.class).query().build().find());
    }

    private void initListener() {
        findViewById(R.id.tv_search).setOnClickListener(v -> search(mEtSearch.getText().toString()));
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled here. Returning true consumes it, and
            // any other action falls through to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(mEtSearch.getText().toString());
                return true;
            }
            return false;
        });
        // A hot word's name goes through the same blank check and trimming as typed text.
        mHotSearchAdapter.setOnItemClickListener((adapter, view, position) ->
                search(mHotSearchAdapter.getItem(position).getName()));
    }

    /**
     * A blank word only shows a hint. Otherwise the trimmed word is searched, because
     * ResultActivity keeps only names that contain it exactly.
     */
    private void search(String word) {
        if (StringUtils.isTrimEmpty(word)) {
            ToastUtils.showShort("请输入漫画名");
            return;
        }
        Intent intent = new Intent(activity, ResultActivity.class);
        // For example, "  Naruto " is sent as "Naruto" under the "search_word" extra, the same key
        // FindBookActivity uses.
        intent.putExtra("search_word", word.trim());
        startActivity(intent);
    }
}
