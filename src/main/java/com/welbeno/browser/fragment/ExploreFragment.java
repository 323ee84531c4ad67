/*
 * Shows the stored category names in a three-column grid and starts ResultActivity for a tapped
 * name. onCreateView inflates the layout, then builds the adapter, loads data and attaches the
 * listener in that order, because initData and initListener both use the adapter that initView
 * creates. The names are read again each time the tab becomes visible, so categories stored after
 * the first visit appear without recreating the view.
 */
package com.welbeno.browser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.activity.ResultActivity;
import com.welbeno.browser.base.BaseFragment;
import com.welbeno.browser.database.Type;
import com.welbeno.browser.database.helper.ObjectBox;

/**
 * The "explore" tab: the stored category names. A tapped name is searched like a typed word.
 */
public class ExploreFragment extends BaseFragment {

    private View mView;
    private BaseQuickAdapter<String, BaseViewHolder> mTypeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_explore, container, false);
        initView();
        initData();
        initListener();
        return mView;
    }

    private void initView() {
        RecyclerView rvType = mView.findViewById(R.id.rv_type);
        // Starts with no data; initData fills it once the database has been read.
        mTypeAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_word, null) {
            @Override
            protected void convert(BaseViewHolder holder, String name) {
                holder.setText(R.id.tv_word, name);
            }
        };
        rvType.setLayoutManager(new GridLayoutManager(context, 3));
        rvType.setAdapter(mTypeAdapter);
    }

    private void initData() {
        // The categories arrive with appInit, so the first visit may find none yet.
        Type type = ObjectBox.get().boxFor(Type.class).query().build().findFirst();
        if (type != null) {
            // setList replaces the whole list, so the repeated calls from setUserVisibleHint never
            // append duplicates.
            mTypeAdapter.setList(type.getTypeList());
        }
    }

    private void initListener() {
        mTypeAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(activity, ResultActivity.class);
            // Sends the tapped category name as the search word; position indexes the adapter's
            // current list.
            intent.putExtra("search_word", mTypeAdapter.getItem(position));
            startActivity(intent);
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, when there is no adapter yet to fill.
        if (isVisibleToUser && mTypeAdapter != null) {
            initData();
        }
    }
}
