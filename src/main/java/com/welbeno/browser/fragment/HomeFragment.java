/*
 * Builds the browser's home screen: a horizontal list of recommended titles and a five-column grid
 * of sources, both first filled from the local ObjectBox store. On view creation it wires up the
 * lists, loads the cached rows, then checks connectivity on a background thread. Once the network
 * is available it posts the locally saved section versions to /index/appInit from the UI thread.
 * The encrypted reply is decrypted and split into update info, sources, recommendations, hot
 * searches, types and ad settings. Each versioned section replaces its stored rows only when its
 * version differs from the saved one, and the source grid and recommend list are redrawn from the
 * new data.
 */
package com.welbeno.browser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbeno.browser.R;
import com.welbeno.browser.activity.ResultActivity;
import com.welbeno.browser.activity.SearchActivity;
import com.welbeno.browser.base.BaseFragment;
import com.welbeno.browser.bean.ResponseBean;
import com.welbeno.browser.bean.UpdateInfoBean;
import com.welbeno.browser.box.AdConfigBox;
import com.welbeno.browser.box.AppInitBox;
import com.welbeno.browser.box.HotSearchBox;
import com.welbeno.browser.box.RecommendBox;
import com.welbeno.browser.box.SourceVersionBox;
import com.welbeno.browser.box.TypeBox;
import com.welbeno.browser.database.HotSearch;
import com.welbeno.browser.database.Recommend;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.Source_;
import com.welbeno.browser.database.Type;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.utils.ApiEncryptUtils;
import com.welbeno.browser.utils.GlideUtils;
import com.welbeno.browser.utils.ParseUtils;
import com.ejlchina.data.TypeRef;
import com.ejlchina.json.JSONKit;
import com.ejlchina.okhttps.HttpResult;
import com.ejlchina.okhttps.OkHttps;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Bundle keys shared by newInstance and onCreate, so the values written by the factory are the
     * ones read back when the fragment is created.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "HomeFragment====";

    private String mParam1;
    private String mParam2;
    private EditText mEtSearch;

    private View mView;
    private RecyclerView mRvRecommend;
    private BaseQuickAdapter mRecommendAdapter;
    private List<Recommend> mRecommendBeanList;
    private LinearLayout mLlRecommend;
    private Box<Recommend> mRecommendBox;
    /**
     * The four version fields hold the values read from SharedPreferences in appInit. Each update
     * method compares the server version against them to decide whether its section changed.
     */
    private long mRecommendVersion;
    private ImageView mIvHome;
    private RecyclerView mRvSource;
    private BaseQuickAdapter mSourceAdapter;
    private Box<Source> mSourceBox;
    private List<Source> mSourceList;
    private LinearLayout mLlSource;
    private Box<HotSearch> mHotSearchBox;
    private long mSourceVersion;
    private long mHotSearchVersion;
    private int mApiCount;
    private long mTypeVersion;
    private Box<Type> mTypeBox;
    private LinearLayout mLlHomeTypeList;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle rather than constructor fields so they survive the system
        // recreating the fragment through the empty constructor.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        // The order matters: initView must create the adapters before initData calls setList on
        // them, and initListener attaches click handlers to the adapter built in initView.
        initView();
        initData();
        initListener();
        return mView;
    }


    private void initView() {
        mEtSearch = mView.findViewById(R.id.et_search);
        mRvRecommend = mView.findViewById(R.id.rv_recommend);
        mLlRecommend = mView.findViewById(R.id.ll_recommend);
        mIvHome = mView.findViewById(R.id.iv_home_icon);
        mRvSource = mView.findViewById(R.id.rv_source);
        mLlSource = mView.findViewById(R.id.ll_source);

        // The adapter starts with a null list and is filled later by initData or updateRecommend;
        // the context field used here is inherited from BaseFragment.
        mRecommendAdapter = new BaseQuickAdapter<Recommend, BaseViewHolder>(R.layout.item_home_recommend, null) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Recommend recommend) {
                ImageView ivBook = baseViewHolder.getView(R.id.iv_book);
                TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
                // Covers are drawn with a corner radius of 20 through the project's Glide helper.
                GlideUtils.loadRoundImage(HomeFragment.this.context, recommend.getCover(), ivBook, 20);
                tvTitle.setText(recommend.getName());
            }
        };
        mRvRecommend.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mRvRecommend.setAdapter(mRecommendAdapter);

        mSourceAdapter = new BaseQuickAdapter<Source, BaseViewHolder>(R.layout.item_home_source, null) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Source source) {
                AvatarImageView ivSourceImg = baseViewHolder.getView(R.id.iv_source_img);
                TextView tvSourceName = baseViewHolder.getView(R.id.tv_source_name);

                // A colour index is drawn from the range 0 to COLORS.length - 1 on every bind, so
                // a source's avatar colour can change whenever its row is rebound, for example
                // after setList.
                int colorsLength = AvatarImageView.COLORS.length;
                int position = new Random().nextInt(colorsLength);

                ivSourceImg.setTextAndColor(source.getName(), AvatarImageView.COLORS[position]);
                tvSourceName.setText(source.getName());
            }
        };
        // Sources are laid out five per row, so eight enabled sources fill one full row and three
        // cells of the second.
        mRvSource.setLayoutManager(new GridLayoutManager(context, 5));
        mRvSource.setAdapter(mSourceAdapter);
    }

    private void initData() {
        // All four boxes must be fetched before anything else runs, because updateSourceView and
        // the later update methods read and write through these fields.
        mSourceBox = ObjectBox.get().boxFor(Source.class);
        mRecommendBox = ObjectBox.get().boxFor(Recommend.class);
        mHotSearchBox = ObjectBox.get().boxFor(HotSearch.class);
        mTypeBox = ObjectBox.get().boxFor(Type.class);


        // Cached recommendations are shown at once. When the box is empty the section stays in its
        // layout-defined visibility and mRecommendBeanList stays null, which is harmless because
        // the empty adapter produces no clicks.
        List<Recommend> list = mRecommendBox.query().build().find();
        if (!CollectionUtils.isEmpty(list)) {
            mRecommendAdapter.setList(list);
            mRecommendBeanList = list;
            mLlRecommend.setVisibility(View.VISIBLE);
        }

        // The grid is filled from cached sources before the network call, so the home screen has
        // content even when the request fails.
        updateSourceView();
        checkNetwork();
    }

    private void initListener() {
        // The search field acts as a button that opens SearchActivity instead of taking input
        // here.
        mEtSearch.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SearchActivity.class);
            startActivity(intent);
        });
        mRecommendAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The click position indexes mRecommendBeanList, which is assigned together with every
            // adapter setList call, so positions line up with the rows shown.
            String recommendName = mRecommendBeanList.get(position).getName();
            // Names that are null, empty or only whitespace are ignored, so no search starts with
            // a blank word.
            if (!StringUtils.isTrimEmpty(recommendName)) {
                Intent intent = new Intent(activity, ResultActivity.class);
                intent.putExtra("search_word", recommendName);
                startActivity(intent);
            }
        });
    }

    private void checkNetwork() {
        // Availability is checked on a worker thread; only the success path switches back to the
        // UI thread before starting the request.
        new Thread(() -> {
            try {
                if (!NetworkUtils.isAvailable()) {
                    // The dialog cannot be dismissed by cancelling, so the user can only press its
                    // button, which runs the whole check again.
                    MessageDialog.show("提示", "请打开网络连接后再进行操作！", "已打开")
                            .setCancelable(false)
                            .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog baseDialog, View v) {
                                    // Each press starts a new thread and check, so the dialog
                                    // keeps coming back until the network is available.
                                    checkNetwork();
                                    return false;
                                }
                            });

                } else {
                    // appInit touches views and starts the request bound to the activity, so it is
                    // posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appInit();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }).start();
    }

    private void appInit() {
        // Every version defaults to 0 when nothing is saved yet, so a first launch asks the server
        // for every section.
        mSourceVersion = SPUtils.getInstance().getLong("source_version", 0);
        mRecommendVersion = SPUtils.getInstance().getLong("recommend_version", 0);
        mHotSearchVersion = SPUtils.getInstance().getLong("hot_search_version", 0);
        mTypeVersion = SPUtils.getInstance().getLong("type_verison", 0);

        // The four saved versions are sent as form fields; the reply carries only the sections the
        // server includes, each with its own version.
        OkHttps.async("/index/appInit")
                .tag("LOADING_CANCELABLE_FALSE")
                .bind(activity)
                .addBodyPara("source_version", mSourceVersion)
                .addBodyPara("recommend_version", mRecommendVersion)
                .addBodyPara("hot_search_version", mHotSearchVersion)
                .addBodyPara("type_verison", mTypeVersion)
                .setOnResponse((HttpResult httpResult) -> {
                    try {
                        // The body is wrapped in ResponseBean whose data is an encrypted string;
                        // an empty or blank data field skips every section.
                        ResponseBean<String> responseBean = httpResult.getBody().toBean(new TypeRef<ResponseBean<String>>() {
                        });

                        String data = responseBean.getData();
                        if (!StringUtils.isTrimEmpty(data)) {

                            // The decrypted text is parsed into AppInitBox. Any failure in
                            // decrypting, parsing or the update methods falls into the catch and
                            // is only logged, so later sections are not applied.
                            AppInitBox appInitBox = JSONKit.toBean(AppInitBox.class, ApiEncryptUtils.decryptData(data));

                            // Update info is serialised back to JSON because initCheckVersion
                            // takes a JSON string.
                            UpdateInfoBean updateInfoBean = appInitBox.getUpdateInfo();
                            if (updateInfoBean != null) {
                                String json = JSONKit.toJson(updateInfoBean);
                                initCheckVersion(json);
                            }

                            // Sections are applied in this order and each one is optional; a
                            // missing section leaves its stored data and saved version untouched.
                            SourceVersionBox sourceVersionBox = appInitBox.getSourceData();
                            if (sourceVersionBox != null) {
                                updateSource(sourceVersionBox);
                            }

                            RecommendBox recommendBox = appInitBox.getRecommendData();
                            if (recommendBox != null) {
                                updateRecommend(recommendBox);
                            }

                            HotSearchBox hotSearchBox = appInitBox.getHotSearchData();
                            if (hotSearchBox != null) {
                                updateHotSearch(hotSearchBox);
                            }

                            TypeBox typeBox = appInitBox.getTypeData();
                            if (typeBox != null) {
                                updateType(typeBox);
                            }

                            AdConfigBox adConfigBox = appInitBox.getAdConfigData();
                            if (adConfigBox != null) {
                                updateAdConfig(adConfigBox);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }).post();
    }

    /**
     * Replaces the stored source list when the server sends a new version, keeping sources the
     * user disabled locally still disabled, then redraws the grid.
     */
    private void updateSource(SourceVersionBox sourceVersionBox) {
        Long version = sourceVersionBox.getVersion();
        if (version == null) {
            return;
        }

        // Long.equals compares against the autoboxed long field, so an unchanged version returns
        // before anything is written.
        if (version.equals(mSourceVersion)) {
            return;
        }

        // The new version is saved before the list is examined, so it is recorded even when the
        // list turns out to be null.
        SPUtils.getInstance().put("source_version", version);//存入sharedpreference

        List<Source> sourceList = sourceVersionBox.getSourceList();
        if (sourceList == null) {
            return;
        }

        // carry over the enable flag of sources that are disabled locally
        List<Source> disabledSourceList = mSourceBox.query(Source_.enable.equal(false)).build().find();
        List<Source> list = new ArrayList<>();

        // Each server source is matched by type against every locally disabled source. For
        // example, if the server sends types A and B and B is disabled locally, B is stored with
        // enable false while A keeps the server's flag.
        for (Source s : sourceList) {
            for (Source source : disabledSourceList) {
                if (!s.getType().equals(source.getType())) {
                    continue;
                }
                s.setEnable(source.isEnable());
            }
            list.add(s);
        }

        // The whole box is cleared and refilled only when at least one source arrived, so an empty
        // server list keeps the current sources.
        if (!CollectionUtils.isEmpty(list)) {
            mSourceBox.removeAll();
            mSourceBox.put(list);
        }


        updateSourceView();
    }

    /**
     * Replaces cached recommendations with a newer server version and shows them immediately in
     * the horizontal list.
     */
    private void updateRecommend(RecommendBox recommendBox) {
        Long version = recommendBox.getVersion();
        if (version == null) {
            return;
        }

        if (version.equals(mRecommendVersion)) {
            return;
        }

        SPUtils.getInstance().put("recommend_version", version);

        List<Recommend> recommendList = recommendBox.getRecommendList();
        if (recommendList == null) {
            return;
        }

        // A null or empty list leaves the old recommendations in the box and on screen, although
        // the new version has already been saved.
        if (!CollectionUtils.isEmpty(recommendList)) {
            mRecommendBox.removeAll();
            mRecommendBox.put(recommendList);
            mRecommendBeanList = recommendList;
            mRecommendAdapter.setList(recommendList);
            mLlRecommend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores a newer hot-search list for other screens; nothing on this screen displays it.
     */
    private void updateHotSearch(HotSearchBox hotSearchBox) {
        Long version = hotSearchBox.getVersion();
        if (version == null) {
            return;
        }

        if (version.equals(mHotSearchVersion)) {
            return;
        }

        SPUtils.getInstance().put("hot_search_version", version);

        List<HotSearch> hotSearchList = hotSearchBox.getHotSearchList();
        // An empty list returns before removeAll, so existing hot searches are kept.
        if (CollectionUtils.isEmpty(hotSearchList)) {
            return;
        }
        mHotSearchBox.removeAll();
        mHotSearchBox.put(hotSearchList);
    }

    /**
     * The type section is a single Type object rather than a list, and it replaces every stored
     * Type row.
     */
    private void updateType(TypeBox typeBox) {
        Long version = typeBox.getVersion();
        if (version == null) {
            return;
        }

        if (version.equals(mTypeVersion)) {
            return;
        }

        SPUtils.getInstance().put("type_verison", version);

        Type typeInfo = typeBox.getTypeInfo();
        if (typeInfo == null) {
            return;
        }

        mTypeBox.removeAll();
        mTypeBox.put(typeInfo);
    }

    /**
     * Ad settings carry no version, so every reply that includes them overwrites these eight
     * preference keys.
     */
    private void updateAdConfig(AdConfigBox adConfigBox) {
        SPUtils.getInstance().put("is_show_advertisement_splash", adConfigBox.isShowAdvertisementSplash());
        SPUtils.getInstance().put("is_show_advertisement_homepage", adConfigBox.isShowAdvertisementHomepage());
        SPUtils.getInstance().put("advertisement_interval_time", adConfigBox.getAdvertisementInternalTime());
        SPUtils.getInstance().put("is_black_transparent", adConfigBox.isBlackTransparent());
        SPUtils.getInstance().put("app_config_share_text", adConfigBox.getAppConfigShareText());
        SPUtils.getInstance().put("app_download_url", adConfigBox.getAppDownloadUrl());
        SPUtils.getInstance().put("native_express_rate", adConfigBox.getNativeExpressRate());
        SPUtils.getInstance().put("video_insert_ad_rate", adConfigBox.getVideoInsertAdRate());
    }

    /**
     * Only sources that are enabled and for which ParseUtils.getParse returns a parser are shown
     * in the grid.
     */
    private void updateSourceView() {
        List<Source> list = mSourceBox.query(Source_.enable.equal(true)).build().find();
        List<Source> sources = new ArrayList<>();
        for (Source source : list) {
            if (ParseUtils.getParse(source) == null) {
                continue;
            }

            sources.add(source);
        }

        // When no source qualifies, the adapter and mSourceList keep their previous contents
        // instead of being cleared.
        if (!CollectionUtils.isEmpty(sources)) {
            mSourceAdapter.setList(sources);
            mSourceList = sources;
        }
    }
}
