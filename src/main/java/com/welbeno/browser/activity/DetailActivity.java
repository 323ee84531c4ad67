/*
 * Shows one comic and its chapter grid. onCreate reads the comic from the intent, looks up its
 * stored source and any reading history, and shows the fields the comic already holds. When the
 * source exists, it fetches the comic page, lets the source's parser fill the comic and return
 * chapters, and sometimes makes a second request for more chapters. The sort label reverses the
 * shared chapter list in place. A tap stores that list and opens the reader at the tapped
 * position. Events from the reader move the highlighted chapter.
 */
package com.welbeno.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.HistoryComic;
import com.welbeno.browser.database.HistoryComic_;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.Source_;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.source.BaseParse;
import com.welbeno.browser.utils.EventMessage;
import com.welbeno.browser.utils.GlideUtils;
import com.ejlchina.json.JSONKit;
import com.ejlchina.okhttps.AHttpTask;
import com.ejlchina.okhttps.OkHttps;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads one comic's page from its source and lists its chapters. A tapped chapter opens
 * ComicReadActivity, and the chapter read last is highlighted.
 */
public class DetailActivity extends BaseActivity {

    private static final String TAG = "DetailActivity====";

    /**
     * Comes from the intent. The parser overwrites its fields when the page loads, and the same
     * object is passed on to the reader.
     */
    private Comic mComic;
    /**
     * Null when no stored source has the comic's type. In that case nothing is fetched and the
     * chapter list stays empty.
     */
    private Source mSource;
    /**
     * mParse and mCharset are set only in initData. loadChapter2 reuses both for the second
     * request.
     */
    private BaseParse mParse;
    private Charset mCharset;

    private ImageView mIvCover;
    private TextView mTvTitle, mTvName, mTvAuthor, mTvUpdateChapter, mTvUpdateTime, mTvIntro, mTvSort;
    private BaseQuickAdapter<Chapter, BaseViewHolder> mChapterAdapter;
    /**
     * This is the adapter's own backing list. Every change to it is followed by
     * notifyDataSetChanged, and sorting reverses it in place.
     */
    private final List<Chapter> mChapterList = new ArrayList<>();
    /**
     * The list starts in the order parsed, which counts as descending, like the reader's default.
     */
    private boolean mChapterDesc = true;
    /**
     * Null when the comic has no history. The adapter compares each chapter's path with it to
     * decide the highlight.
     */
    private String mHistoryChapterPath;

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mComic = getIntent().getParcelableExtra("comic_data");
        // The first source whose type equals the comic's source type.
        mSource = ObjectBox.get().boxFor(Source.class).query(Source_.type.equal(mComic.getSourceType())).build().findFirst();
        // A history row must match on both sourceType and comicId, so the same id under another
        // source does not count.
        HistoryComic historyComic = ObjectBox.get().boxFor(HistoryComic.class).query(HistoryComic_.sourceType.equal(mComic.getSourceType())
                .and(HistoryComic_.comicId.equal(mComic.getComicId()))).build().findFirst();
        if (historyComic != null) {
            mHistoryChapterPath = historyComic.getChapterPath();
        }
        // The order matters. showComic writes into views that initView finds, and the response
        // callback in initData uses the adapter that initView creates.
        initView();
        showComic();
        initData();
        initListener();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mIvCover = findViewById(R.id.iv_cover);
        mTvName = findViewById(R.id.tv_name);
        mTvAuthor = findViewById(R.id.tv_author);
        mTvUpdateChapter = findViewById(R.id.tv_update_chapter);
        mTvUpdateTime = findViewById(R.id.tv_update_time);
        mTvIntro = findViewById(R.id.tv_intro);
        mTvSort = findViewById(R.id.tv_sort);
        RecyclerView rvChapter = findViewById(R.id.rv_chapter);

        // The adapter is built on mChapterList itself, so additions and reversals there show up
        // after a notify.
        mChapterAdapter = new BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.item_word, mChapterList) {
            @Override
            protected void convert(BaseViewHolder holder, Chapter chapter) {
                TextView tvWord = holder.getView(R.id.tv_word);
                if (StringUtils.equals(chapter.getChapterPath(), mHistoryChapterPath)) {
                    tvWord.setBackgroundResource(R.drawable.bg_suggest);
                } else {
                    tvWord.setBackgroundResource(R.color.white);
                }
                tvWord.setText(chapter.getChapterName());
            }
        };
        // Chapters are laid out three per row.
        rvChapter.setLayoutManager(new GridLayoutManager(context, 3));
        rvChapter.setAdapter(mChapterAdapter);
        // This label matches the initial mChapterDesc value of true.
        mTvSort.setText("倒序");
    }

    private void showComic() {
        mTvTitle.setText(mComic.getSourceName());
        // mSource may be null here; it is passed to GlideUtils as it is.
        GlideUtils.loadRoundImage(context, mComic.getComicCover(), mIvCover, 20, mSource);
        mTvName.setText(mComic.getComicName());
        mTvAuthor.setText(mComic.getComicAuthor());
        mTvUpdateChapter.setText(mComic.getComicUpdateChapterName());
        mTvUpdateTime.setText(mComic.getComicUpdateTime());
        mTvIntro.setText(mComic.getComicIntro());
    }

    private void initData() {
        // A comic whose source is gone (e.g. one opened from the history) only shows what it holds.
        if (mSource == null) {
            return;
        }
        mParse = getParse(mSource);
        String charSet = mSource.getCharSet();
        // A blank or whitespace-only charset falls back to UTF-8. A name such as "GBK" is resolved
        // by Charset.forName.
        mCharset = StringUtils.isTrimEmpty(charSet) ? StandardCharsets.UTF_8 : Charset.forName(charSet);

        // With the LOADING tag and a bound activity, App's config shows a loading dialog while the
        // request runs. It also runs this callback on the main thread, so views can be touched
        // directly.
        AHttpTask aHttpTask = OkHttps.async(mParse.getComicUrl(mComic.getComicId()))
                .charset(mCharset)
                .tag("LOADING")
                .bind(activity)
                .setOnResponse(result -> {
                    try {
                        // The body is decoded with mCharset.
                        String body = result.getBody().toString();
                        // The parsers fill the passed comic in place.
                        mParse.parseComic(body, mComic);
                        List<Chapter> chapterList = mParse.parseChapter(body, mComic);
                        // showComic runs a second time to show the fields parseComic just filled.
                        showComic();
                        // A null chapter list adds nothing, and the grid stays as it was.
                        if (chapterList != null) {
                            mChapterList.addAll(chapterList);
                            mChapterAdapter.notifyDataSetChanged();
                        }
                        // The second list is asked for only now: a parser may need parseComic to
                        // have run before getChapterUrl2.
                        if (!StringUtils.isTrimEmpty(mSource.getParseChapterList2())) {
                            loadChapter2();
                        }
                    } catch (Exception e) {
                        // Any exception while parsing is only logged. The chapters added before it
                        // stay, and the second list is not requested.
                        LogUtils.dTag(TAG, e);
                    }
                });
        // The method is compared case-insensitively with "post". Any other value, including null,
        // sends a GET.
        if ("post".equalsIgnoreCase(mSource.getMethod())) {
            aHttpTask.post();
        } else {
            aHttpTask.get();
        }
    }

    /**
     * Appends the chapters of the source's second chapter list. It is a POST with the parser's
     * form, or a GET when the parser gives no form.
     */
    private void loadChapter2() {
        // The form is read before the request is built. A null form decides the GET branch below.
        Map<String, Object> bodyPara = mParse.getChapterUrlBodyPara2(mComic.getComicId());
        AHttpTask aHttpTask = OkHttps.async(mParse.getChapterUrl2(mComic.getComicId()))
                .charset(mCharset)
                .tag("LOADING")
                .bind(activity)
                .setOnResponse(result -> {
                    try {
                        // These chapters are appended after those already in the list.
                        List<Chapter> chapterList = mParse.parseChapter2(result.getBody().toString(), mComic);
                        if (chapterList != null) {
                            mChapterList.addAll(chapterList);
                            mChapterAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LogUtils.dTag(TAG, e);
                    }
                });
        // For example, a form of {id: "12"} sends a POST with that form, while null sends a plain
        // GET to the same URL.
        if (bodyPara != null) {
            aHttpTask.addBodyPara(bodyPara).post();
        } else {
            aHttpTask.get();
        }
    }

    private void initListener() {
        mTvSort.setOnClickListener(v -> {
            // The list is reversed in place, so the positions the reader later receives index the
            // order that is currently shown.
            Collections.reverse(mChapterList);
            mChapterDesc = !mChapterDesc;
            mTvSort.setText(mChapterDesc ? "倒序" : "正序");
            mChapterAdapter.notifyDataSetChanged();
        });
        mChapterAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The reader takes the list from preferences and the index into it from the intent.
            SPUtils.getInstance().put("chapter_list", JSONKit.toJson(mChapterList));
            Intent intent = new Intent(activity, ComicReadActivity.class);
            intent.putExtra("comic_data", mComic);
            // The position counts in the order shown. chapter_desc tells the reader which order
            // that is.
            intent.putExtra("chapter_index", position);
            intent.putExtra("chapter_desc", mChapterDesc);
            startActivity(intent);
        });
    }

    @Override
    protected boolean isRegisteredEventBus() {
        // This turns on EventBus registration in BaseActivity, so the reader's events reach
        // receiveEvent.
        return true;
    }

    /**
     * The reader reports the chapter it stopped at. Only a chapter of this comic moves the
     * highlight.
     */
    @Override
    protected void receiveEvent(EventMessage event) {
        if ("history_chapter_path".equals(event.getCode())) {
            // The event's data is cast to Chapter, so senders of this code must put a Chapter in
            // it.
            Chapter chapter = (Chapter) event.getData();
            if (StringUtils.equals(chapter.getSourceType(), mComic.getSourceType())
                    && StringUtils.equals(chapter.getComicId(), mComic.getComicId())) {
                mHistoryChapterPath = chapter.getChapterPath();
                // Every row is rebound, so the old highlight is cleared and the new one is drawn.
                mChapterAdapter.notifyDataSetChanged();
            }
        }
    }
}
