/*
 * Shows a comic chapter's images in a vertical list and appends later chapters as the reader nears
 * the end. The chapter list comes from the JSON stored under "chapter_list", and the start index,
 * order and comic come from the intent. loadData fetches a chapter page, either with an async HTTP
 * request or by loading it in a WebView and running the source's script. It parses the images with
 * the source's BaseParse, appends them to both mComicImageList and the image adapter, then steps
 * mChapterIndex. The scroll listener keeps the bottom progress in step and calls loadData again,
 * with isLoading guarding against overlapping loads.
 */
package com.welbeno.browser.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.database.Chapter;
import com.welbeno.browser.database.ChapterImage;
import com.welbeno.browser.database.Comic;
import com.welbeno.browser.database.HistoryComic;
import com.welbeno.browser.database.HistoryComic_;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.Source_;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.source.BaseParse;
import com.welbeno.browser.utils.CheckIsShowAdUtils;
import com.welbeno.browser.utils.CountdownManager;
import com.welbeno.browser.utils.EventBusUtils;
import com.welbeno.browser.utils.EventMessage;
import com.welbeno.browser.utils.GlideUtils;
import com.welbeno.browser.widget.LoadingDialog;
import com.ejlchina.json.JSONKit;
import com.ejlchina.okhttps.AHttpTask;
import com.ejlchina.okhttps.OkHttps;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.sardari.anim_utils.AnimUtils;
import com.sardari.anim_utils.Techniques;
import com.smarx.notchlib.NotchScreenManager;
import com.xw.repo.BubbleSeekBar;

import io.objectbox.Box;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The activity and context fields used throughout are inherited from BaseActivity and are not
 * declared here.
 */
public class ComicReadActivity extends BaseActivity {

    private final String TAG = "ComicReadActivity====";
    private TextView mBtnSuggest;
    private NativeExpressADView mNativeExpressADView;

    /**
     * The image adapter starts with no data and only grows through addData, or is emptied by
     * setList(null) when a chapter is picked; the catalog adapter is handed mChapterList itself.
     */
    private BaseQuickAdapter mComicImageAdapter, mCatalogAdapter;
    /**
     * Holds the same images in the same order as the image adapter, so an adapter position from
     * the list indexes straight into it. The footer added by addEnd sits at position size(), past
     * the end of this list.
     */
    private List<ChapterImage> mComicImageList = new ArrayList<>();
    /**
     * Reversed in place by the sort button, so catalog positions always match indexes in its
     * current order.
     */
    private List<Chapter> mChapterList = new ArrayList<>();

    /**
     * Set by loadData before each request and read by the parsers, the catalog highlight, history
     * saving and the stop event.
     */
    private Chapter mChapter;// 当前章节数据

    /**
     * mChapterIndex indexes into mChapterList in its current order. After each load it already
     * points one chapter ahead (see setNextChapter).
     */
    private int mChapterIndex, mChapterSize;// 当前章节、总章节数
    /**
     * When true, setNextChapter moves to index - 1, so the next chapter sits earlier in the list;
     * the intent default is true.
     */
    private boolean mChapterSortDesc;// 目录排序，默认DESC
    private Comic mComic;
    private Source mSource;
    /**
     * Written just before loadUrl and read in onPageFinished, so the script always belongs to the
     * current source.
     */
    private String mWebViewParseJs;// 使用webView解析漫画图片的js代码

    private RecyclerView mRecyclerView;

    // 自动滑动相关
    private final AutoScrollRunnable mAutoScrollRunnable = new AutoScrollRunnable();
    /**
     * Bound to the main looper, so each tick runs on the UI thread, where scrollBy on the list is
     * allowed.
     */
    private final Handler mAutoScrollHandler = new Handler(Looper.getMainLooper());

    public class AutoScrollRunnable implements Runnable {
        /**
         * step is the pixel distance per tick, offset the total scrolled so far, and limit the
         * ceiling; startAuto sets limit to Integer.MAX_VALUE, so in practice only the end of the
         * list or stopAuto, which zeroes limit, ends a run.
         */
        int step;
        int offset;
        int limit;

        @Override
        public void run() {
            // Each tick scrolls step px and reschedules itself. It stops once offset reaches limit
            // or the list can't scroll further down, and then leaves auto mode. Stopping clears
            // all three fields, so startAuto must set them again.
            if (offset < limit && mRecyclerView.canScrollVertically(1)) {
                mRecyclerView.scrollBy(0, step);
                offset += step;
                postAutoScroll();
            } else {
                mAutoScrollHandler.removeCallbacks(mAutoScrollRunnable);
                limit = offset = step = 0;
                stopAuto();
            }
        }
    }

    /**
     * True while a finger is on the chapter seek bar, so setMenu does not rebuild the bar under
     * the user's drag.
     */
    private boolean mIsBsbOnTouch = false;
    //    WebView加载地址并且解析html元素
    private WebView mWebView;
    /**
     * Lets only the first batch of images fill the bottom menu and reveal the right-hand controls.
     */
    private boolean mIsInitData = false;// 是否初始化了数据
    private boolean mIsShowMenuBrightness = false;// 是否显示亮度调节菜单

    //    顶部控制菜单
    private View mTopView;
    private TextView mComicName;// 漫画名
    private LinearLayout mLinearLayout;// 顶部控制菜单布局
    //   底部控制菜单
    private LinearLayout mLlBottom, mLlBottomRight;
    private TextView mTvChapterNameSmall, mTvChapterVarSmall;//底部只显示章节名
    private LinearLayout mLlAuto;
    private BubbleSeekBar mBsbAuto;

    private LinearLayout mLlProgress;
    private BubbleSeekBar mBsbChapter;// 显示当前图片位置 / 总图片数
    private TextView mTvChapterVar2;
    private LinearLayout mLlMenuShare;// 分享菜单
    private ImageView mImgDefinition, mImgAuto;// 闪电图标、自动按钮图片
    private LinearLayout mLlBrightness;
    private BubbleSeekBar mBsbBrightness;// 亮度调节Bubble滑动条
    private LinearLayout mLlMenuNoAd, mLlMenuAuto, mLlMenuChapter;// 去广告菜单、开启自动菜单、显示目录菜单
    private LinearLayout mLlSort;// 顺序或执行目录排序
    private RecyclerView mRvCatalog;
    private LinearLayout mLlCatalog;
    private TextView mTvCatalogAll;// 目录（总章节数）

    /**
     * Tracks the top and bottom menus; showMenu refuses to open them while the catalog is showing.
     */
    private boolean isShow = false;// 是否显示操作菜单
    private boolean isShowMenuCatalog = false;// 是否显示目录
    private LoadingDialog mDialog;

    /**
     * Set before a scroll-triggered loadData and cleared by the HTTP completion callback or by
     * webViewParseHtml, so scrolling cannot start a second load while one is pending.
     */
    private boolean isLoading = false;
    /**
     * True only during the initial load and during a catalog pick. Only those loads show the
     * WebView dialog or tag the HTTP task.
     */
    private boolean isFirstLoad = true;

    private int mPage = 1;
    private int mCatalogPickTimes;// 目录选章次数，选章前发出的章节请求的结果不再使用
    private boolean mIsAuto;// 自动滑动
    /**
     * The first visible position at which the load check last ran, so repeated scroll events on
     * the same item do not test again.
     */
    private int mLoadPositionNow = 0;// 加载的Position

    private Box<Source> mSourceBox;
    private Box<HistoryComic> mHistoryComicBox;
    /**
     * Maps an image to the ad view drawn under it; refreshAd keys each ad to whatever image was
     * last in the list when the ad arrived.
     */
    private HashMap<ChapterImage, NativeExpressADView> mAdViewList = new HashMap<>();
    private ImageView mImgLoading;
    private int comicId;

    /**
     * The order matters here: the boxes must exist before the Source query, mChapterSize is taken
     * from the restored list, initView builds the adapters that initData fills, and the listeners
     * are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_read);
        BarUtils.setStatusBarVisibility(activity, false);
        NotchScreenManager.getInstance().setDisplayInNotch(activity);
        mSourceBox = ObjectBox.get().boxFor(Source.class);
        mHistoryComicBox = ObjectBox.get().boxFor(HistoryComic.class);

        Intent intent = getIntent();
        mChapterSortDesc = intent.getBooleanExtra("chapter_desc", true);
        // The chapter list travels through SharedPreferences as JSON rather than through the
        // intent, and mChapterSize below is taken from it.
        mChapterList = JSONKit.toList(Chapter.class, SPUtils.getInstance().getString("chapter_list"));
        mChapterIndex = intent.getIntExtra("chapter_index", 0);
        mChapterSize = CollectionUtils.size(mChapterList);
        mComic = intent.getParcelableExtra("comic_data");
        // findFirst yields null when no Source has this type; loadData then sets mChapter but
        // sends no request.
        mSource = mSourceBox.query(Source_.type.equal(mComic.getSourceType())).build().findFirst();
        initView();
        initData();
        initListener();
    }

    private void initView() {
//        顶部菜单
        mTopView = findViewById(R.id.topView);
        mLinearLayout = findViewById(R.id.linearLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mComicName = findViewById(R.id.comicName);
        mBtnSuggest = findViewById(R.id.read_btn_suggest);
        mLlBottomRight = findViewById(R.id.ll_bottom_right);
        mImgLoading = findViewById(R.id.img_loading);
//        底部菜单
        mTvChapterNameSmall = findViewById(R.id.tv_chapter_name_small);
        mTvChapterVarSmall = findViewById(R.id.tv_chapter_var_small);
        mLlBottom = findViewById(R.id.ll_bottom);
        mLlAuto = findViewById(R.id.ll_auto);
        mBsbAuto = findViewById(R.id.bsb_auto);
        mLlProgress = findViewById(R.id.ll_progress);
        mBsbChapter = findViewById(R.id.bsb_chapter);
        mTvChapterVar2 = findViewById(R.id.tv_chapter_var2);
        mLlMenuShare = findViewById(R.id.ll_menu_share);
        mImgDefinition = findViewById(R.id.img_definition);
        mImgAuto = findViewById(R.id.img_auto);
        mLlBrightness = findViewById(R.id.ll_brightness);
        mBsbBrightness = findViewById(R.id.bsb_brightness);
        mLlMenuNoAd = findViewById(R.id.ll_menu_no_ad);
        mLlMenuAuto = findViewById(R.id.ll_menu_auto);
        mLlMenuChapter = findViewById(R.id.ll_menu_chapter);
        mLlSort = findViewById(R.id.ll_sort);
        mRvCatalog = findViewById(R.id.rv_catalog);
        mLlCatalog = findViewById(R.id.ll_catalog);
        mTvCatalogAll = findViewById(R.id.tv_catalog_all);
        mWebView = findViewById(R.id.webView);

        mComicImageAdapter = new BaseQuickAdapter<ChapterImage, BaseViewHolder>(R.layout.item_read_image, null) {

            @Override
            protected void convert(BaseViewHolder helper, ChapterImage item) {
                try {
                    ImageView imageView = helper.getView(R.id.imageView);
                    // GlideUtils gets the Source as well as the path, so image loading can depend
                    // on the comic source.
                    GlideUtils.loadReadImage(ComicReadActivity.this.context, item.getImagePath(), imageView, mSource);
                    FrameLayout adContainer = helper.getView(R.id.adContainer);
                    // Every bind either places this image's ad or empties the container, because
                    // recycled holders still hold views from the row they showed before.
                    if (mAdViewList.containsKey(item)) {
                        NativeExpressADView expressADView = mAdViewList.get(item);
                        if (expressADView != null) {
                            // The ad view may still sit in this or another holder's container.
                            adContainer.removeAllViews();
                            // An Android View can have only one parent, and addView fails if it is
                            // still attached elsewhere, so it is detached first.
                            if (expressADView.getParent() != null) {
                                ((ViewGroup) expressADView.getParent()).removeView(expressADView);
                            }
                            adContainer.addView(expressADView);
                        } else {
                            adContainer.removeAllViews();
                        }
                    } else {
                        adContainer.removeAllViews();
                    }

                } catch (Exception e) {
                    // Any failure while binding a row is caught here, so one bad image does not
                    // stop the list from drawing.
                    e.getStackTrace();
                }
            }
        };
        mCatalogAdapter = new BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.item_read_catalog, mChapterList) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Chapter item) {
                TextView tv = baseViewHolder.getView(R.id.tv_catalog_name);
                // Chapters are matched by path, so the highlighted row follows whatever mChapter
                // loadData last set.
                if (StringUtils.equals(item.getChapterPath(), mChapter.getChapterPath())) {
                    tv.setBackground(ResourceUtils.getDrawable(R.drawable.bg_suggest));
                } else {
                    tv.setBackgroundResource(0);
                }
                tv.setText(item.getChapterName());
            }
        };


        // Both the top menu and the catalog are padded by the status bar height, so they sit below
        // the bar when it is shown with the menu.
        int statusBarHeight = BarUtils.getStatusBarHeight();
        mLinearLayout.setPadding(0, statusBarHeight, 0, 0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mComicImageAdapter);

        mLlCatalog.setPadding(0, statusBarHeight, 0, 0);
        mRvCatalog.setLayoutManager(new LinearLayoutManager(context));
        mRvCatalog.setAdapter(mCatalogAdapter);
        // 设置动画效果
        mComicImageAdapter.setAnimationEnable(true);

        // 设置手机浏览器中webView的方式
        WebSettings settings = mWebView.getSettings();
        settings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 14_2 like Mac OS X) AppleWebKit/604.1.28 (KHTML, like Gecko) CriOS/91.0.4472.80 Mobile/14E5239e Safari/602.1");
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        // JavaScript must be on for evaluateJavascript to run the source's parse script after the
        // page loads.
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // mDialog is assigned at the end of initView, but this callback can only fire
                // after loadData calls loadUrl, so the field is set by then.
                mDialog.hide();

                view.evaluateJavascript(mWebViewParseJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        String html = StringEscapeUtils.unescapeJava(value.replaceAll("^\"|\"$", ""));
                        webViewParseHtml(html);
                    }
                });

            }
        });

        mDialog = new LoadingDialog(this);
    }


    /*初始化数据*/
    private void initData() {
        // With no chapters nothing loads, the catalog stays empty and isFirstLoad stays true.
        if (mChapterSize <= 0) {
            return;
        }

        mTvCatalogAll.setText("目录（" + mChapterSize + "）");
        mCatalogAdapter.setList(mChapterList);

        mComicName.setText(mComic.getComicName());

        loadData();
        isFirstLoad = false;
    }

    private void loadData() {
        // An index below zero or past the last chapter means the reader has gone past the final
        // chapter in the current direction, so the end-of-comic footer is appended instead of
        // loading.
        if (mChapterIndex < 0) {
            addEnd();
        } else if (mChapterIndex > mChapterSize - 1) {
            addEnd();
        } else {
            mChapter = mChapterList.get(mChapterIndex);
            if (mSource != null) {
                String sourceCharset = mSource.getCharSet();
                Charset charset;
                if (StringUtils.isTrimEmpty(sourceCharset)) {
                    charset = StandardCharsets.UTF_8;
                } else {
                    // Charset.forName throws for a name the platform does not know, and nothing
                    // here catches it.
                    charset = Charset.forName(sourceCharset);
                }
                // 选择解析方法
                BaseParse baseParse = getParse(mSource);
                String method = mSource.getMethod();
                // The parser builds the request URL from the chapter path, and the source decides
                // between the WebView and plain HTTP.
                String url = baseParse.getChapterUrl(mChapter.getChapterPath());
                mImgLoading.setVisibility(View.VISIBLE);
                if (mSource.isWebViewParse()) {
                    if (isFirstLoad) {
                        mDialog.show();
                    }
                    mWebViewParseJs = mSource.getWebViewParseJs();
                    mWebView.loadUrl(url);
                } else {
                    AHttpTask task;
                    // Captures the pick count now so the response can tell whether the reader
                    // picked a different chapter while it was in flight.
                    final int catalogPickTimes = mCatalogPickTimes;
                    task = OkHttps.async(url);
                    if (isFirstLoad) {
                        // Only a load made while isFirstLoad is set carries this tag.
                        task = task.tag("LOADING");
                    }

                    task.charset(charset)
                            .bind(activity)
                            .setOnResponse(result -> {
                                // A chapter picked in the catalog since this request replaced
                                // its images, so this answer is dropped.
                                if (catalogPickTimes != mCatalogPickTimes) {
                                    return;
                                }
                                try {
                                    String body = result.getBody().toString();
                                    final List<ChapterImage> images = baseParse.parseImages(body, mChapter);
                                    if (!CollectionUtils.isEmpty(images)) {
                                        mComicImageList.addAll(images);
                                        runOnUiThread(() -> {
                                            // The ad request is made after the new images were
                                            // added to mComicImageList, so a loaded ad is keyed to
                                            // the last image of this batch or a later one.
                                            isShowNativeExpressAd();
                                            mComicImageAdapter.addData(images);
                                            if (!mIsInitData) {
                                                // Index 0 is the first image of the first chapter
                                                // loaded, so the menu starts at image 1 of that
                                                // chapter.
                                                setMenu(mComicImageList.get(0));
                                                mLlBottomRight.setVisibility(View.VISIBLE);
                                                mIsInitData = true;
                                            }
                                        });
                                    } else {
                                        // An empty parse is treated as a broken source: the
                                        // dialog's OK button closes the reader.
                                        MessageDialog
                                                .show("提示", "漫画解析失败，请更换漫画源或刷新重试", "确定")
                                                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                                    @Override
                                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                                        finish();
                                                        return false;
                                                    }
                                                });
                                    }


                                } catch (Exception e) {
                                    LogUtils.dTag(TAG, e);
                                }
                            }).setOnComplete(state -> {
                        // This completion callback runs whether the request succeeded or failed,
                        // so isLoading is cleared either way and the next scroll can retry.
                        mImgLoading.setVisibility(View.INVISIBLE);
                        isLoading = false;
                    });
                    // The method is compared ignoring case; any other value, including none at
                    // all, sends a GET.
                    if (StringUtils.equalsIgnoreCase("post", method)) {
                        task.post();
                    } else {
                        task.get();
                    }
                }
                // Runs as soon as the request is issued, not when it answers, so mChapterIndex
                // already names the following chapter while this one is still loading.
                setNextChapter();

            }
        }
    }

    /**
     * Draws a number from 1 to 100 and goes on only when the stored rate is at least that number.
     * A rate of 100 always passes, 30 passes about 30% of the time, and 0 never does. Then
     * CheckIsShowAdUtils decides whether refreshAd runs.
     */
    private void isShowNativeExpressAd() {
        if (!CountdownManager.getInstance().isShowAd()) {
            return;
        }
        int rand = new Random().nextInt(100) + 1;
        int nativeExpressRate = SPUtils.getInstance().getInt("native_express_rate", 100);
        if (nativeExpressRate < rand) {
            return;
        }
        CheckIsShowAdUtils.getInstance().check(new CheckIsShowAdUtils.OnCheckListener() {
            @Override
            public void show() {
                refreshAd();
            }

            @Override
            public void hide() {

            }
        });
    }

    private void initListener() {
        // Only records whether the bar is being touched; returning false leaves the event for the
        // seek bar's own handling.
        mBsbChapter.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mIsBsbOnTouch = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mIsBsbOnTouch = false;
                    break;
                }
                default:
                    break;
            }
            return false;
        });
        mBsbChapter.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only drags by the user jump the list; progress set by setMenu during scrolling
                // is ignored here.
                if (fromUser) {
                    progressChanged(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        // 滑动事件监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    int size = mComicImageList.size();
                    if (size <= 0) {
                        return;
                    }
//                判断滚动中
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING && !mIsAuto) {
                        if (dy > 10) {
                            closeMenu();
                        } else if (dy < -100) {
                            showMenu();
                        }
                    }

                    //获取到第一个Item在Adapter的位置
                    int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0));
                    // The footer from addEnd has position size(), which has no image, so the menu
                    // is left as it is.
                    if (position >= size) {
                        return;
                    }
                    setMenu(mComicImageList.get(position));

                    if (isLoading) {
                        return;
                    }

                    // With fewer than five images, every scroll event starts a load until
                    // isLoading blocks it.
                    if (size < 5) {
                        isLoading = true;
                        loadData();
                    } else {
                        if (position == RecyclerView.NO_POSITION || position == mLoadPositionNow) {
                            return;
                        }
                        mLoadPositionNow = position;
                        // Loads when fewer than five images remain from the top row on. For
                        // example, with 20 images, a top position of 16 gives 4 and loads, while
                        // 15 gives 5 and does not.
                        if (size - mLoadPositionNow < 5) {
                            isLoading = true;
                            loadData();
                        }

                    }

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
        mComicImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                LogUtils.dTag(TAG, position);
                // Tapping an image toggles the menus and, if the catalog is open, slides it away
                // as well.
                toggleMenu();
                closeCatalog();
            }
        });
//        点击事件
        mLlMenuAuto.setOnClickListener(view -> {
            if (mIsAuto) {
                stopAuto();
            } else {
                startAuto();
            }
        });
        mLlMenuNoAd.setOnClickListener(view ->
                loadRewardVideoAd());

        mBsbAuto.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // The run reads step on every tick, so releasing the speed bar changes the speed
                // of a scroll already running; a value of 5 means 10 pt, converted to pixels.
                mAutoScrollRunnable.step = AdaptScreenUtils.pt2Px(v * 2);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        mBsbBrightness.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // The bar runs 0..100, the window's brightness 0..1.
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = v / 100f;
                getWindow().setAttributes(attributes);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        mLlMenuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text stored under "app_config_share_text" wins; the literal is used only when
                // nothing is stored.
                String str = SPUtils.getInstance().getString("app_config_share_text", "您的好友正在使用《搜漫神器》看海量免费漫画，邀请你一起来体验，下载链接：http://download.comic-reader.example/app/download.html");
                Intent shareTextIntent = IntentUtils.getShareTextIntent(str);
                startActivity(shareTextIntent);
            }
        });
        mLlMenuChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatalog();
            }
        });
        mLlSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collections.reverse(mChapterList);
                toggleSort();
                // Mirrors the index into the reversed list so it points at the same chapter. For
                // example, with 10 chapters, index 2 becomes 10 - 1 - 2 = 7. toggleSort flips the
                // direction too, so setNextChapter keeps stepping toward the same next
                // chapter.
                mChapterIndex = mChapterSize - 1 - mChapterIndex;
                mCatalogAdapter.setList(mChapterList);
            }
        });
        mCatalogAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The catalog adapter holds mChapterList itself, so the tapped position is the
                // chapter's index in its current order.
                mChapterIndex = position;
                // Bumping the counter makes any HTTP response still in flight for an earlier
                // chapter drop its images.
                mCatalogPickTimes++;
                mComicImageList.clear();
                mComicImageAdapter.setList(null);
                // isFirstLoad is true only for the duration of this loadData, so a picked chapter
                // gets the loading dialog and the tagged request just as the first load does.
                isFirstLoad = true;
                loadData();
                stopAuto();
                isFirstLoad = false;
                // Rebinds every row so the highlight moves to the newly chosen mChapter.
                mCatalogAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Bar progress is 1-based and image indexes are 0-based, so the jump is relative to the top
     * row. For example, a top row with index 2 (shown as 3) and progress 7 gives an offset of 4,
     * so the list scrolls to position + 4. This assumes a chapter's images sit at consecutive
     * positions.
     */
    public void progressChanged(int progress) {
        //获取到当前的Position
        int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0));
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ChapterImage item = mComicImageList.get(position);
        int fromIndex = item.getIndex() + 1;
        int offset = progress - fromIndex;
        if (offset == 0) {
            return;
        }
        scrollToPosition(position + offset);
    }

    /**
     * recyclerView滚动到指定位置
     *
     * @param menuPosition item的postion
     */
    private void scrollToPosition(int menuPosition) {// 正常跳转数据设置上限！
        // Targets outside the loaded images are ignored, so the bar cannot scroll onto the footer
        // or past the list.
        if (menuPosition < 0 || menuPosition > mComicImageList.size() - 1) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (manager != null) {
            // An offset of 0 puts the target image's top edge at the top of the list.
            manager.scrollToPositionWithOffset(menuPosition, 0);
        }
    }

    /**
     * 设置底部进度条
     */
    private void setMenu(ChapterImage chapterImage) {
        // The labels are always updated, but the bar only when not being dragged. For example, an
        // image with index 4 in a 20-image chapter shows "5/20" and sets the bar to 5 on a 1..20
        // range.
        int imageSize = chapterImage.getImageSize();
        int index = chapterImage.getIndex() + 1;
        String chapterName = chapterImage.getChapterName();
        mTvChapterNameSmall.setText(chapterName);
        String var = index + "/" + imageSize;
        mTvChapterVar2.setText(var);
        mTvChapterVarSmall.setText(var);

        //        当拖动进度条的时候不执行
        if (mIsBsbOnTouch) {
            return;
        }

        mBsbChapter.getConfigBuilder()
                .max(imageSize)
                .min(1)
                .progress(index)
                .build();
    }

    private void toggleMenu() {
        if (isShow) {
            closeMenu();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        if (isShow) {
            return;
        }
        if (isShowMenuCatalog) {
            return;
        }
        isShow = true;
        // The status bar is shown only while the menus are open and hidden again by closeMenu.
        BarUtils.setStatusBarVisibility(activity, true);
        mLinearLayout.setVisibility(View.VISIBLE);
        AnimUtils.with(Techniques.SlideInDown).duration(100).playOn(mLinearLayout);
        mLlBottom.setVisibility(View.VISIBLE);
        AnimUtils.with(Techniques.SlideInUp).duration(100).playOn(mLlBottom);
    }

    private void closeMenu() {
        if (!isShow) {
            return;
        }
        isShow = false;
        BarUtils.setStatusBarVisibility(activity, false);
        // Visibility changes only when the slide-out animation ends; hiding the views at once
        // would cut the animation off.
        AnimUtils.with(Techniques.SlideOutUp).duration(100).onEnd(new AnimUtils.AnimatorCallback() {

            @Override
            public void call(Animator animator) {
                mLinearLayout.setVisibility(View.INVISIBLE);
            }
        }).playOn(mLinearLayout);
        AnimUtils.with(Techniques.SlideOutDown).duration(100).onEnd(new AnimUtils.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                mLlBottom.setVisibility(View.INVISIBLE);
            }
        }).playOn(mLlBottom);
    }

    private void showCatalog() {
        if (isShowMenuCatalog) {
            return;
        }
        isShowMenuCatalog = true;
        mLlCatalog.setVisibility(View.VISIBLE);
        AnimUtils.with(Techniques.SlideInLeft).duration(100).playOn(mLlCatalog);
        // Opening the catalog also hides the menus, and showMenu stays blocked until the catalog
        // closes.
        closeMenu();
    }

    private void closeCatalog() {
        if (!isShowMenuCatalog) {
            return;
        }
        isShowMenuCatalog = false;
        AnimUtils.with(Techniques.SlideOutLeft).duration(100).onEnd(animator -> {
            mLlCatalog.setVisibility(View.INVISIBLE);
        }).playOn(mLlCatalog);
    }

    private void startAuto() {
        if (mIsAuto) {
            return;
        }
        mIsAuto = true;

        mLlAuto.setVisibility(View.VISIBLE);
        // During auto scroll the speed bar replaces the chapter progress bar.
        mLlProgress.setVisibility(View.GONE);
        mImgAuto.setImageResource(R.mipmap.ic_read_stop);
        mAutoScrollRunnable.offset = 0;
        // Starts with offset 0 and an effectively unlimited limit, so the run continues until the
        // list can't scroll down or stopAuto sets limit to 0.
        mAutoScrollRunnable.limit = Integer.MAX_VALUE;
        LogUtils.dTag(TAG,mBsbAuto.getProgressFloat());
        mAutoScrollRunnable.step = AdaptScreenUtils.pt2Px(mBsbAuto.getProgressFloat() * 2);
        postAutoScroll();
    }

    private void stopAuto() {
        if (!mIsAuto) {
            return;
        }
        mIsAuto = false;
        mLlAuto.setVisibility(View.GONE);
        mLlProgress.setVisibility(View.VISIBLE);
        mImgAuto.setImageResource(R.mipmap.ic_read_start);
        // A limit of 0 sends the next tick into the stop branch; that branch calls stopAuto again,
        // which returns at once because mIsAuto is already false.
        mAutoScrollRunnable.limit = 0;
    }

    public void suggest(View view) {
        // Builds a prefilled feedback text with the source, comic and chapter names for
        // SuggestActivity; it needs mChapter to be set.
        String sourceName = "漫画源：" + mComic.getSourceName() + "\n";
        String comicInfo = "漫画名：" + mComic.getComicName() + "\n";
        String chapterInfo = "章节名：" + mChapter.getChapterName() + "\n";
        String str = sourceName + comicInfo + chapterInfo + "反馈：";
        Intent intent = new Intent(activity, SuggestActivity.class);
        intent.putExtra("suggest_comic_info", str);
        startActivity(intent);
    }

    public void postAutoScroll() {
        // Each tick is posted with a 5 ms delay, so the speed depends on step and on how often the
        // main thread runs the tick.
        mAutoScrollHandler.postDelayed(mAutoScrollRunnable, 5);
    }

    // 设置下一章
    private void setNextChapter() {
        // In descending order the next chapter sits at a lower index, in ascending order at a
        // higher one; out-of-range results are caught by loadData.
        if (mChapterSortDesc) {
            mChapterIndex--;
        } else {
            mChapterIndex++;
        }
    }

    // 改变正序逆序
    private void toggleSort() {
        mChapterSortDesc = !mChapterSortDesc;
    }

    /**
     * Keeps about ten entries. find(9, 100) skips the nine most recently read entries and returns
     * up to 100 older ones, which are removed together with any earlier entry for this comic. For
     * example, with 15 entries, the oldest 6 are removed, the old entry for this comic too if it
     * is among the kept ones, and one new entry is added.
     */
    private void saveHistory() {
        try {
            List<HistoryComic> historyComics = new ArrayList<>();

            // 历史漫画最多存储数量，超出部分删除（最新的9条之后的都删除）
            List<HistoryComic> list = mHistoryComicBox.query().orderDesc(HistoryComic_.readTime).build().find(9, 100);
            // 查找缓存中是否已经存在
            HistoryComic oldHistoryComic = mHistoryComicBox.query(HistoryComic_.sourceType.equal(mComic.getSourceType())
                    .and(HistoryComic_.comicId.equal(mComic.getComicId()))).build().findFirst();
            if (oldHistoryComic != null) {
                list.add(oldHistoryComic);
            }
            if (!CollectionUtils.isEmpty(list)) {
                mHistoryComicBox.remove(list);
            }

            // An id of 0L makes ObjectBox store this as a new object with a fresh id; the old
            // entry was already removed above.
            HistoryComic historyComic = new HistoryComic(0L,
                    mComic.getSourceType(), mComic.getSourceName(), mComic.getComicId(), mComic.getComicName(),
                    mComic.getComicCover(), mComic.getComicAuthor(), mComic.getComicUpdateChapterName(), mComic.getComicUpdateTime(), mComic.getComicPath(), mComic.getComicIntro(),
                    TimeUtils.getNowMills(), mChapter.getChapterId(), mChapter.getChapterPath(), mChapter.getChapterName()
            );
            mHistoryComicBox.put(historyComic);
        } catch (Exception e) {
            // DB操作失败
        }
    }

    private void addEnd() {
        // Inflating with the list as parent but not attached gives the footer the list's layout
        // params without adding it twice.
        View endImage = getLayoutInflater().inflate(R.layout.item_read_end_image, mRecyclerView, false);
        mComicImageAdapter.addFooterView(endImage);
    }


    public void appBack(View view) {
        // onStop calls saveHistory again after this. The second call removes the entry written
        // here as this comic's old entry, so one entry per comic remains.
        saveHistory();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 发送EventBus
        EventMessage<Chapter> message = new EventMessage<>("history_chapter_path", mChapter);
        EventBusUtils.post(message);
        EventBusUtils.post(new EventMessage<>("history_chapter_no_param"));
        saveHistory();
    }

    @Override
    protected boolean isRegisteredEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the scroll runnable cannot reach the list after the activity is
        // gone.
        mAutoScrollHandler.removeCallbacks(mAutoScrollRunnable);
        if (mAdViewList != null) {
            Set<ChapterImage> keys = mAdViewList.keySet();
            // Every ad view handed out by refreshAd is released here.
            for (ChapterImage key : keys) {
                NativeExpressADView expressADView = mAdViewList.get(key);
                expressADView.destroy();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the catalog is open, Back only closes it and skips the activity's default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowMenuCatalog) {
            closeCatalog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webViewParseHtml(String html) {
        // Does the same work as the HTTP response handler, but with no pick-count check. It clears
        // the loading icon and isLoading itself, because the WebView path has no completion
        // callback.
        BaseParse baseParse = getParse(mSource);
        final List<ChapterImage> images = baseParse.parseImages(html, mChapter);
        if (!CollectionUtils.isEmpty(images)) {
            mComicImageList.addAll(images);
            runOnUiThread(() -> {
                // 设置广告
                isShowNativeExpressAd();
                mComicImageAdapter.addData(images);
                if (!mIsInitData) {
                    setMenu(mComicImageList.get(0));
                    mLlBottomRight.setVisibility(View.VISIBLE);
                    mIsInitData = true;
                }
            });
        } else {
            MessageDialog
                    .show("提示", "漫画解析失败，请更换漫画源或刷新重试", "确定")
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });
        }
        mImgLoading.setVisibility(View.INVISIBLE);
        isLoading = false;
    }

    private void refreshAd() {
        NativeExpressAD nativeExpressAD = new NativeExpressAD(this, new ADSize(-1, -2), "YOUR_NATIVE_EXPRESS_AD_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.dTag("===AdError==", adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Only one ad is requested below, so only the first view in the list is used; it
                // is rendered at once and shown when its image's row is next bound.
                mNativeExpressADView = list.get(0);
                mNativeExpressADView.render();
                if (!CollectionUtils.isEmpty(mComicImageList)) {
                    // With no images loaded yet, the ad is rendered but never stored, so it is
                    // neither shown nor destroyed in onDestroy.
                    mAdViewList.put(mComicImageList.get(mComicImageList.size() - 1), mNativeExpressADView);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }
        });
        nativeExpressAD.loadAD(1);
    }

    private RewardVideoAD mRewardVideoAD;

    private void loadRewardVideoAd() {

        mRewardVideoAD = new RewardVideoAD(context, "YOUR_REWARD_VIDEO_AD_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // The video is shown as soon as it loads, with no wait for caching.
                mRewardVideoAD.showAD();
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The ad-free expiry is based on the Date header of a fixed web request rather
                // than the device clock, and the stored expiry is read before the request starts.
                long noAdTimestamp = SPUtils.getInstance().getLong("no_ad_timestamp", 0L);
                String url = "https://www.baidu.com";
                OkHttps.async(url).setOnResponse(result -> {

                    try {
                        String braidServeDateString = result.getHeader("Date");
                        // This pattern matches HTTP dates such as "Mon, 01 Jan 2024 00:00:00 GMT";
                        // the zone written in the header is parsed by zzz, and Locale.US keeps day
                        // and month names in English.
                        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                        sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                        Date d2 = sdf2.parse(braidServeDateString);
                        long braidServerTimestamp = TimeUtils.date2Millis(d2);
                        long timestamp;
                        // The extension adds 1,800,000 ms, which is 30 minutes, to the later of
                        // the server time and the current expiry, so rewards stack. For example,
                        // an expiry of 10:20 at a server time of 10:00 becomes 10:50, while an
                        // expired one becomes server time plus 30 minutes.
                        if (braidServerTimestamp > noAdTimestamp) {
                            timestamp = braidServerTimestamp + 1800000L;
                        } else {
                            timestamp = noAdTimestamp + 1800000L;
                        }
                        // The final true makes SPUtils commit at once instead of applying in the
                        // background.
                        SPUtils.getInstance().put("no_ad_timestamp", timestamp, true);
                        PopTip.show("已免APP全局广告30分钟").autoDismiss(5000);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }).get();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onError(AdError adError) {

            }
        }, false);
        mRewardVideoAD.loadAD();
    }

}
