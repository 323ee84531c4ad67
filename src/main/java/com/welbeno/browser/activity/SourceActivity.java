/*
 * Lists all stored sources, enabled or not, each with a switch. Flipping a switch writes the new
 * flag into that Source and puts it back into the box at once. Other screens read the flag later,
 * for example BaseActivity.getParseList, which keeps only enabled sources.
 */
package com.welbeno.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.helper.ObjectBox;

import io.objectbox.Box;

/**
 * Lists every stored source with a switch for its enable flag. A toggle is saved at once.
 */
public class SourceActivity extends BaseActivity {

    private Box<Source> mSourceBox;
    private BaseQuickAdapter<Source, BaseViewHolder> mSourceAdapter;

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        // The box is kept in a field because each row's listener saves through it.
        mSourceBox = ObjectBox.get().boxFor(Source.class);

        RecyclerView rvSource = findViewById(R.id.rv_source);
        mSourceAdapter = new BaseQuickAdapter<Source, BaseViewHolder>(R.layout.item_source_switch, null) {
            @Override
            protected void convert(BaseViewHolder holder, Source source) {
                holder.setText(R.id.tv_source_name, source.getName());
                Switch swEnable = holder.getView(R.id.sw_enable);
                // The old listener is dropped first, so setting the state of a recycled row does
                // not save it onto the previous source.
                swEnable.setOnCheckedChangeListener(null);
                swEnable.setChecked(source.isEnable());
                // The listener closes over this row's Source. A toggle edits that same object in
                // the adapter list, so the row shows the right state when it is bound again.
                swEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    source.setEnable(isChecked);
                    // put updates the stored entity that has this Source's id.
                    mSourceBox.put(source);
                });
            }
        };
        rvSource.setLayoutManager(new LinearLayoutManager(context));
        rvSource.setAdapter(mSourceAdapter);
        // The full list is loaded once, in onCreate.
        mSourceAdapter.setList(mSourceBox.query().build().find());
    }
}
