/*
 * Builds the "mine" tab: it inflates the layout, shows the combined image and download cache size
 * and the app version, and gives each row a click action. onCreateView runs initView, then
 * initData, then initListener, because the later two use the view fields that initView fills.
 * initData runs again whenever the tab becomes visible, so the cache size shown stays current. The
 * reward row loads a rewarded video ad and shows it once it loads. On reward, the code extends an
 * ad-free deadline, kept in SharedPreferences through SPUtils, by 30 minutes, using a server
 * clock.
 */
package com.welbeno.browser.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welbeno.browser.R;
import com.welbeno.browser.activity.FindBookActivity;
import com.welbeno.browser.activity.SourceActivity;
import com.welbeno.browser.activity.SuggestActivity;
import com.welbeno.browser.base.BaseFragment;
import com.welbeno.browser.utils.DensityUtil;
import com.welbeno.browser.utils.GlideCacheUtils;
import com.ejlchina.okhttps.OkHttps;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link MineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MineFragment extends BaseFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "MineFragment";

    private String mParam1;
    private String mParam2;

    /**
     * Root view set in onCreateView; initView looks up every child view through it.
     */
    private View mView;
    private LinearLayout mLlSource;
    private LinearLayout mLlFind;
    private LinearLayout mLlSuggest;
    private LinearLayout mLlShare;
    private LinearLayout mLlFollow;
    private LinearLayout mLlAvoid;
    private LinearLayout mLlUpdate;
    private LinearLayout mLlClear;
    private TextView mTvCachesize;
    private TextView mAppVersion;
    /**
     * Holds the last dialog shown by the follow or disclaimer row and is replaced on each show.
     */
    private MessageDialog mMessageDialog;
    private LinearLayout mLlReward;

    /**
     * Replaced on every reward click; the listener's onADLoad reads this field, so it shows the ad
     * created most recently.
     */
    private RewardVideoAD rewardVideoAD;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance(String param1, String param2) {
        // Stores the two strings as fragment arguments so that onCreate can read them back if the
        // system recreates the fragment.
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Order matters: initData and initListener use the fields that initView assigns.
        initView();
        initData();
        initListener();
        return mView;
    }

    /**
     * Every id must exist in fragment_mine; a missing one leaves its field null, and the later
     * setText or setOnClickListener call on it would throw.
     */
    private void initView() {
        mTvCachesize = mView.findViewById(R.id.tv_cache_size);
        mAppVersion = mView.findViewById(R.id.app_version);
        mLlSource = mView.findViewById(R.id.ll_source);
        mLlFind = mView.findViewById(R.id.ll_find);
        mLlSuggest = mView.findViewById(R.id.ll_suggest);
        mLlShare = mView.findViewById(R.id.ll_share);
        mLlFollow = mView.findViewById(R.id.ll_follow);
        mLlAvoid = mView.findViewById(R.id.ll_avoid);
        mLlUpdate = mView.findViewById(R.id.ll_update);
        mLlClear = mView.findViewById(R.id.ll_clear);
        mLlReward = mView.findViewById(R.id.ll_reward);
    }

    /**
     * Adds the Glide cache size to the size of the download folder and shows the formatted total.
     * For example, 3 MB of image cache plus 2 MB of downloads shows as one 5 MB figure. Any
     * exception leaves both text views unchanged.
     */
    private void initData() {
        try {
            //获取缓存
            long imageCacheSize = GlideCacheUtils.getInstance().getCacheSize(context);
            //缓存文件
            String fileFolderPath = PathUtils.getInternalAppCachePath() + "/comic_download_cache/";
            // The download folder may not exist yet, for example before any download; only the
            // Glide size is counted then.
            if (FileUtils.isDir(fileFolderPath)) {
                File fileFolder = FileUtils.getFileByPath(fileFolderPath);
                imageCacheSize += GlideCacheUtils.getInstance().getFolderSize(fileFolder);
            }
            String formatSize = GlideCacheUtils.getFormatSize(imageCacheSize);
            mTvCachesize.setText(formatSize);

            mAppVersion.setText(AppUtils.getAppVersionName());
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Each row either opens a screen, shows a dialog, or starts one of the cache, update or reward
     * actions.
     */
    private void initListener() {
        mLlSource.setOnClickListener(view ->
                startActivity(new Intent(activity, SourceActivity.class)));

        mLlFind.setOnClickListener(view ->
                startActivity(new Intent(activity, FindBookActivity.class)));

        mLlSuggest.setOnClickListener(view ->
                startActivity(new Intent(activity, SuggestActivity.class)));

        // The share text comes from the "app_config_share_text" preference, with a built-in
        // default when that key is absent.
        mLlShare.setOnClickListener(view ->
                startActivity(IntentUtils.getShareTextIntent(SPUtils.getInstance().getString("app_config_share_text", "您的好友正在使用《搜漫神器》看海量免费漫画，邀请你一起来体验，下载链接：http://download.app.example/app/download.html"))));

        mLlFollow.setOnClickListener(view ->
        {
            try {
                // The link is copied before the dialog appears, so it is on the clipboard even if
                // the user taps cancel; the OK button tries to launch the messenger app by its
                // package name.
                ClipboardUtils.copyText("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID#wechat_redirect");
                mMessageDialog = MessageDialog.show("提示", "关注链接已复制到粘贴板，请打开微信搜索，粘贴搜索后关注", "打开微信", "取消").setOkButton((baseDialog, v) -> {
                    AppUtils.launchApp("com.tencent.mm");
                    return false;
                });
            } catch (ActivityNotFoundException e) {
                ToastUtils.make().show("未安装微信");
            }
        });

        // The disclaimer is built by inserting the app name from resources into each clause; the
        // dialog height is capped at 400 pt, converted to pixels.
        mLlAvoid.setOnClickListener(view -> {
            String appName = getResources().getString(R.string.app_name);
            mMessageDialog = MessageDialog.show("免责声明", "1." + "鉴于" + appName + "以非人工检索方式、根据您键入的关键字自动生成到第三方漫画的链接，除" + appName + "注明之服务条款外，其他一切因使用" + appName + "而可能遭致的意外、疏忽、侵权及其造成的损失（包括因下载被搜索链接到的第三方网站内容而感染电脑病毒），" + appName + "对其概不负责，亦不承担任何法律责任。\n" +
                    "2.任何通过使用" + appName + "而搜索链接到的第三方漫画均系他人制作或提供，您可能从该第三方漫画上获得资讯及享用服务，" + appName + "对其合法性概不负责，亦不承担任何法律责任。\n" +
                    "3." + appName + "搜索结果根据您键入的关键字自动搜索获得并生成，不代表" + appName + "赞成被搜索链接到的第三方漫画上的内容或立场。\n" +
                    "4." + "您应该对使用搜索引擎的结果自行承担风险。" + appName + "不做任何形式的保证：不保证搜索结果满足您的要求，不保证搜索服务不中断，不保证搜索结果的安全性、正确性、及时性、合法性。因网络状况、通讯线路、第三方网站等任何原因而导致您不能正常使用" + appName + "，" + appName + "不承担任何法律责任。\n" +
                    "5." + "任何网站如果不想被" + appName + "收录（即不被搜索到），应该及时向" + appName + "反映，或者在其网站页面中根据拒绝蜘蛛协议(Robots Exclusion Protocol)加注拒绝收录的标记，否则" + appName + "将依照慢例视其为可收录网站。\n" +
                    "6." + "任何单位或个人认为通过" + appName + "搜索链接到的第三方漫画内容可能涉嫌侵犯其信息网络传播权，应该及时向" + appName + "提出书面权利通知，并提供身份证明、权属证明及详细侵权情况证明。" + appName + "在收到上述法律文件后，将会依法尽快断开相关链接内容。详情参见特定频道的著作权保护声明。\n" +
                    "7." + appName + "没有任何的破解功能，只是个漫画浏览器，对网页做转码处理，使每一个网页都以同样的界面显示，优化网页浏览的体验，只能观看网络上第三方网站提供的免费漫画。\n" +
                    "8." + appName + "无法观看第三方网页收费漫画，只能对可以免费获取免费观看部分做转码，软件没有任何破解功能，也不会提供任何破解服务，收费漫画请支持正版。" + appName + "后台服务器不存储任何漫画资源，漫画资源均由第三方网站提供。\n" +
                    "9.浏览器之预置网站中所有链接均由用户推荐，以最大程度的满足用户需求且提供最佳的浏览模式。" + appName + "与由田户推荐的网站链接和内容无关。任何网站如果不想被推荐网站收录，应该及时向" + appName + "反应，否则，" + appName + "将视其为可推荐网站。\n" +
                    "10.请不要使用本软件浏览当地国家法律所禁止的内容，如用户在使用过程中发现第三方网站内容违法了当地国家法律请立即联系作者，会第一时间删除并断开相关链接和相关漫画源。\n" +
                    "11.有问题可与本软件开发作者联系修改，本开发作者遵循避风港原则。\n" +
                    "12.您访问的有些网站或其上的广告如果存在您不喜欢的内容或有其他问题，您可自行离开那些网站，本浏览器及本作者与这些网站无关、也不负任何责任。\n" +
                    "13." + appName + "只是一个上网的工具，您浏览的漫画网页由其域名所有者提供、制作，网页的内容及广告也是由域名所有者负责，与本浏览器无关，本作者不负任何责任。", "我已知晓")
                    .setMaxHeight(DensityUtil.pt2px(context, 400)).setOkButton((baseDialog, v) -> false);
        });

        // Clears Glide's caches and deletes the contents of the download folder, but keeps the
        // folder itself.
        mLlClear.setOnClickListener(view -> {
            GlideCacheUtils.getInstance().clearImageAllCache(context);
            FileUtils.deleteAllInDir(PathUtils.getInternalAppCachePath() + "/comic_download_cache/");
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("清除成功");
            // Sets the label to zero directly instead of measuring the caches again.
            mTvCachesize.setText("0KB");
        });

        mLlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        mLlReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardVideoAd();
            }
        });
    }

    /**
     * Refreshes the cache size and version whenever this tab becomes visible to the user. If that
     * happens before the views are inflated, the exception is caught inside initData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    /**
     * Each call creates a new ad and starts loading it; all results arrive through the listener
     * callbacks.
     */
    private void loadRewardVideoAd() {
        rewardVideoAD = new RewardVideoAD(context, "YOUR_REWARD_VIDEO_AD_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Shows the ad as soon as it has loaded, so one tap both loads and plays it.
                rewardVideoAD.showAD();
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
                // The current ad-free deadline in epoch milliseconds; 0 when none has been stored.
                long noAdTimestamp = SPUtils.getInstance().getLong("no_ad_timestamp", 0);

                // The current time comes from the HTTP Date header of a remote response, not from
                // the device clock. get() sends the request asynchronously, and the deadline is
                // updated in the callback.
                OkHttps.async("https://www.baidu.com").setOnResponse(result -> {
                    try {
                        // HTTP Date headers use the English "EEE, dd MMM yyyy HH:mm:ss zzz"
                        // pattern, so the parser is given Locale.US; the zone text in the string
                        // takes precedence over the zone set on the formatter.
                        String dateStr = result.getHeader("Date");

                        // 创建一个SimpleDateFormat对象，指定日期格式
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

                        // 设置时区为中国时区
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

                        // 调用parse()方法将日期字符串解析成Date对象
                        Date date = sdf.parse(dateStr);

                        // 将Date对象转换成毫秒数
                        long milliseconds = TimeUtils.date2Millis(date);

                        // Extends from whichever is later: the server time or the existing
                        // deadline. With a server time of 1,000,000 and a stored 0, the result is
                        // 1,000,000 + 1,800,000 = 2,800,000. With a stored 5,000,000 that is still
                        // ahead, it becomes 6,800,000, so rewards stack.
                        long timeStamp;
                        if (milliseconds > noAdTimestamp)
                            timeStamp = milliseconds + 30 * 60 * 1000;
                        else
                            timeStamp = noAdTimestamp + 30 * 60 * 1000;

                        // The true flag commits the write synchronously, so the new deadline is
                        // saved before the tip appears.
                        SPUtils.getInstance().put("no_ad_timestamp", timeStamp, true);
                        // The tip closes itself after 5000 ms.
                        PopTip.show("已免APP全局广告30分钟").autoDismiss(5000);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }).get();
            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onError(AdError adError) {

            }
        }, false);

        // Loading is asynchronous; onADLoad fires later and shows the ad.
        rewardVideoAD.loadAD();
    }
}
