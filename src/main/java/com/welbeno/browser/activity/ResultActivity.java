/*
 * Runs one search term across every parser that getParseList returns and lists the hits as they
 * arrive. initData turns each parser into an async HTTP request, a GET or a POST with the term as
 * a body field, decoded in the source's charset. Each response is parsed, filtered by name and
 * appended to both mSearchList and the adapter. Each completion advances a done/total counter
 * until the last one calls searchFinish, which swaps the loading footer for an empty view. With no
 * parsers it shows a blocking dialog instead, and loadSourceAfter re-runs initData once sources
 * are loaded.
 */
package com.welbeno.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.source.BaseParse;
import com.welbeno.browser.utils.GlideUtils;
import com.ejlchina.okhttps.AHttpTask;
import com.ejlchina.okhttps.OkHttps;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.wang.avi.AVLoadingIndicatorView;

import io.objectbox.Box;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultActivity extends BaseActivity {

    private static final String TAG = "ResultActivity====";
    private MessageDialog mMessageDialog;
    private Box<Source> mSourceBox;

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void back(View view) {
        finish();
    }

    public void filterSource(View view) {
    }

    private TextView mTvSearchCount;

    private ImageView mIvSearchStatus;
    private AVLoadingIndicatorView mAvLoading;

    private TextView mTvSize;

    /**
     * mSourceSize is the number of requests sent; mRemainSourceSize counts down as each completes
     * and drives both the progress label and the finish check.
     */
    private int mSourceSize = 0;
    private int mRemainSourceSize = 0;

    private View mSearchLoading;

    private BaseQuickAdapter mSearchAdapter;
    private String mSearchWord;

    /**
     * Results are kept in the same order they are added to the adapter, so an adapter position
     * indexes straight into this list in the click listener.
     */
    private List<Comic> mSearchList = new ArrayList<>();
    /**
     * Keyed by source type and filled from every stored Source, so each row can hand its source to
     * the image loader.
     */
    private Map<String, Source> mSourceMap = new HashMap<>();
    /**
     * Comics tapped on this screen; membership follows Comic's equals and hashCode and decides
     * which rows are drawn gray.
     */
    private Set<Comic> mClickedComicSet = new HashSet<>();

    private RecyclerView mSearchRecyclerView;

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mSearchWord = getIntent().getStringExtra("search_word");
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTitle = findViewById(R.id.et_text);
        mSearchRecyclerView = findViewById(R.id.rv_search);
        mIvSearchStatus = findViewById(R.id.iv_search_status);
        mAvLoading = findViewById(R.id.av_loading);
        mTvSize = findViewById(R.id.tv_size);
        mTvSearchCount = findViewById(R.id.tv_search_count);
        // The adapter starts with no data; rows arrive only through addData in the response
        // callbacks.
        mSearchAdapter = new BaseQuickAdapter<Comic, BaseViewHolder>(R.layout.layout_search_comic, null) {
            @Override
            protected void convert(BaseViewHolder holder, Comic comicData) {
                ImageView imgBook = holder.getView(R.id.img_book);
                TextView tvTitle = holder.getView(R.id.tv_title);
                TextView tvChapter = holder.getView(R.id.tv_chapter);
                TextView tvSource = holder.getView(R.id.tv_source);
                TextView tvAuthor = holder.getView(R.id.tv_author);
                View searchItem = holder.getView(R.id.search_item);
                Source source = mSourceMap.get(comicData.getSourceType());
                GlideUtils.loadRoundImage(context, comicData.getComicCover(), imgBook, 20, source);
                tvTitle.setText(comicData.getComicName());
                tvChapter.setText(comicData.getComicUpdateChapterName());
                tvSource.setText(comicData.getSourceName());
                tvAuthor.setText(comicData.getComicAuthor());
                // Both branches set a colour because row views are recycled; leaving one out would
                // let a gray background carry over to an untapped comic.
                if (mClickedComicSet.contains(comicData)) {
                    searchItem.setBackgroundColor(getResources().getColor(R.color.colorGray_g));
                } else {
                    searchItem.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        };
        // Inflated without a parent because it is attached as the adapter footer; it stays until
        // searchFinish removes all footers.
        mSearchLoading = LayoutInflater.from(this).inflate(R.layout.layout_search_loading, null);

        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchAdapter.addFooterView(mSearchLoading);
    }

    /**
     * Runs after sources have been loaded, for example after the dialog's update button calls
     * loadSource; it hides that dialog and searches again with the new parser list.
     */
    @Override
    protected void loadSourceAfter() {
        super.loadSourceAfter();
        mMessageDialog.hide();
        initData();
    }

    private void initData() {
        mSourceBox = ObjectBox.get().boxFor(Source.class);

        // With no search_word in the intent nothing is requested and the loading footer stays in
        // place.
        if (!TextUtils.isEmpty(mSearchWord)) {
            mTitle.setText(mSearchWord);

            List<BaseParse> parseList = getParseList();
            // Both counters start at the parser count; for example, five parsers give five sent
            // and five remaining.
            mRemainSourceSize = mSourceSize = CollectionUtils.size(parseList);

            List<Source> sourceList = mSourceBox.query().build().find();
            // No parsers: if stored sources exist, the dialog's button opens SourceActivity and
            // closes this screen; if none exist, it calls loadSource. Neither dialog can be
            // cancelled, and no request is sent.
            if (mSourceSize == 0) {
                if (CollectionUtils.size(sourceList) > 0) {
                    mMessageDialog = MessageDialog.show("提示", "请先开启漫画源，再进行搜索", "去开启")
                            .setCancelable(false)
                            .setOkButton((dialog, v) -> {
                                Intent intent = new Intent(activity, SourceActivity.class);
                                startActivity(intent);
                                activity.finish();
                                return true;
                            });
                } else {
                    mMessageDialog = MessageDialog.show("提示", "未获取到漫画源，请更新", "更新")
                            .setCancelable(false)
                            .setOkButton((dialog, v) -> {
                                loadSource();
                                return true;
                            });
                }
                return;
            } else {
                // The map is filled before any request starts, so every row drawn later can find
                // its source.
                for (Source source : sourceList) {
                    mSourceMap.put(source.getType(), source);
                }
            }
            for (BaseParse parse : parseList) {
                Source source = parse.getSource();
                String charSet = source.getCharSet();
                Charset charset;

                // A blank charset falls back to UTF-8; a name the runtime does not support makes
                // Charset.forName throw.
                if (StringUtils.isTrimEmpty(charSet)) {
                    charset = StandardCharsets.UTF_8;
                } else {
                    charset = Charset.forName(charSet);
                }

                String url = null;
                // A failure while building the URL is printed and leaves url null.
                try {
                    url = parse.getSearchUrl(mSearchWord, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String method = source.getMethod();
                LogUtils.dTag(TAG, url);
                // The response handler parses and filters the body; setOnComplete runs once each
                // request ends, successful or not, so the countdown reaches zero even when sources
                // fail.
                AHttpTask aHttpTask = OkHttps.async(url).charset(charset).setOnResponse(result -> {
                    try {
                        String body = result.getBody().toString();
                        List<Comic> bookList = parse.parseSearch(body);

                        List<Comic> tempList = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(bookList)) {
                            for (Comic comic : bookList) {
                                // Sources flagged isNotMatchComicName keep every parsed result;
                                // the rest keep only comics whose name contains the term,
                                // case-sensitively. Example: searching "One" keeps "One Piece" but
                                // drops "one piece" and nameless entries.
                                if (source.isNotMatchComicName()) {
                                    tempList.add(comic);
                                } else {
                                    if (!StringUtils.isEmpty(comic.getComicName()) &&
                                            comic.getComicName().contains(mSearchWord)) {
                                        tempList.add(comic);
                                    }
                                }
                            }
                        }

                        // The list and the adapter receive the same batch together, keeping
                        // positions aligned; the label shows the running total across all sources.
                        if (!CollectionUtils.isEmpty(tempList)) {
                            mSearchList.addAll(tempList);
                            mTvSearchCount.setText(String.valueOf(CollectionUtils.size(mSearchList)));
                            mSearchAdapter.addData(tempList);
                        }

                    } catch (Exception e) {
                        LogUtils.dTag(TAG, e);
                    }
                }).setOnComplete(result -> {
                    mRemainSourceSize -= 1;
                    // Example: with five sources, the second completion leaves three remaining and
                    // the label reads 2/5.
                    mTvSize.setText((mSourceSize - mRemainSourceSize) + "/" + mSourceSize);
                    if (mRemainSourceSize <= 0) {
                        searchFinish();
                    }
                });

                // Only the exact lower-case value "post" sends a POST; "POST", a blank value or
                // anything else uses GET. The term is added as a body field only when the source
                // names a searchKey; otherwise the request relies on the URL from getSearchUrl.
                if (!StringUtils.isTrimEmpty(method) && "post".equals(method)) {
                    if (!StringUtils.isTrimEmpty(source.getSearchKey())) {
                        aHttpTask.addBodyPara(source.getSearchKey(), mSearchWord).post();
                    } else {
                        aHttpTask.post();
                    }
                } else {
                    aHttpTask.get();
                }
            }
        }
    }

    private void initListener() {
        mSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The comic is marked first, and its row is then refreshed so it redraws gray before
            // DetailActivity opens.
            mClickedComicSet.add(mSearchList.get(position));
            mSearchAdapter.notifyItemChanged(position);
            Comic comic = mSearchList.get(position);
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("comic_data", comic);
            startActivity(intent);
        });
    }

    /**
     * Stops the spinner, shows the status icon and replaces the footer with the empty view; the
     * adapter displays that view only while it holds no data.
     */
    private void searchFinish() {
        mAvLoading.hide();
        mIvSearchStatus.setVisibility(View.VISIBLE);
        mSearchAdapter.removeAllFooterView();
        mSearchAdapter.setEmptyView(getEmptyView());
    }

    /**
     * Inflated against the recycler view without attaching, so its layout params apply; its button
     * opens FindBookActivity with the same search word.
     */
    private View getEmptyView() {
        View view = getLayoutInflater().inflate(R.layout.layout_search_none, mSearchRecyclerView, false);
        Button btnFindBook = view.findViewById(R.id.btn_find_book);
        btnFindBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FindBookActivity.class);
                intent.putExtra("search_word", mSearchWord);
                startActivity(intent);
            }
        });
        return view;
    }
}
