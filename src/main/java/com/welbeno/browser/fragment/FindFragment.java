/*
 * Lists the reading history from ObjectBox, newest read first, loads each cover with the Source
 * whose type matches the row, and opens DetailActivity for a tapped row. initData rebuilds the
 * source map before setting the list, so convert finds each row's source when the rows bind. Event
 * bus registration is turned on through isRegisteredEventBus, and only the
 * history_chapter_no_param code triggers a reload.
 */
package com.welbeno.browser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.activity.DetailActivity;
import com.welbeno.browser.base.BaseFragment;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.HistoryComic;
import com.welbeno.browser.database.HistoryComic_;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.utils.EventMessage;
import com.welbeno.browser.utils.GlideUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The "collect" tab: the comics read so far, newest first. The list is reloaded whenever the
 * reader reports a read.
 */
public class FindFragment extends BaseFragment {

    private View mView;
    private BaseQuickAdapter<HistoryComic, BaseViewHolder> mHistoryAdapter;
    /**
     * Keyed by source type, so covers load with their source's image headers.
     */
    private final Map<String, Source> mSourceMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find, container, false);
        initView();
        initData();
        initListener();
        return mView;
    }

    private void initView() {
        RecyclerView rvHistory = mView.findViewById(R.id.rv_history);
        mHistoryAdapter = new BaseQuickAdapter<HistoryComic, BaseViewHolder>(R.layout.item_history_comic, null) {
            @Override
            protected void convert(BaseViewHolder holder, HistoryComic historyComic) {
                ImageView ivCover = holder.getView(R.id.iv_cover);
                // A row whose source type is no longer stored gets null from the map, and that
                // null is passed on to the loader.
                GlideUtils.loadRoundImage(context, historyComic.getComicCover(), ivCover, 20,
                        mSourceMap.get(historyComic.getSourceType()));
                holder.setText(R.id.tv_name, historyComic.getComicName());
                holder.setText(R.id.tv_chapter, historyComic.getChapterName());
            }
        };
        rvHistory.setLayoutManager(new LinearLayoutManager(context));
        rvHistory.setAdapter(mHistoryAdapter);
    }

    private void initData() {
        // Cleared first so sources deleted since the last load do not linger in the map.
        mSourceMap.clear();
        for (Source source : ObjectBox.get().boxFor(Source.class).getAll()) {
            // A later source with the same type replaces an earlier one.
            mSourceMap.put(source.getType(), source);
        }
        // orderDesc on readTime puts the most recent read at the top, and setList replaces the
        // rows wholesale on each reload.
        mHistoryAdapter.setList(ObjectBox.get().boxFor(HistoryComic.class).query()
                .orderDesc(HistoryComic_.readTime).build().find());
    }

    private void initListener() {
        mHistoryAdapter.setOnItemClickListener((adapter, view, position) -> {
            HistoryComic h = mHistoryAdapter.getItem(position);
            // Copies the ten comic fields in constructor order, leaving the chapter fields and
            // readTime behind; the result equals any Comic with the same source type and id.
            Comic comic = new Comic(h.getSourceType(), h.getSourceName(), h.getComicId(), h.getComicName(),
                    h.getComicCover(), h.getComicAuthor(), h.getComicUpdateChapterName(), h.getComicUpdateTime(),
                    h.getComicPath(), h.getComicIntro());
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("comic_data", comic);
            startActivity(intent);
        });
    }

    @Override
    protected boolean isRegisteredEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(EventMessage event) {
        // The null check covers events that arrive before onCreateView has built the adapter.
        if ("history_chapter_no_param".equals(event.getCode()) && mHistoryAdapter != null) {
            initData();
        }
    }
}
