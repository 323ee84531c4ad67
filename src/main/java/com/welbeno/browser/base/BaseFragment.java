/*
 * Shared base for fragments, mirroring BaseActivity. onAttach keeps the context and host activity,
 * and subclasses can opt into EventBus delivery on the main thread. checkVersion posts the app's
 * version name to the update endpoint and decrypts the reply. When the server answers "Yes", it
 * opens the update dialog with the decrypted JSON, and otherwise it shows an up-to-date toast.
 */
package com.welbeno.browser.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welbeno.browser.R;
import com.welbeno.browser.bean.ResponseBean;
import com.welbeno.browser.bean.UpdateInfoBean;
import com.welbeno.browser.utils.ApiEncryptUtils;
import com.welbeno.browser.utils.EventBusUtils;
import com.welbeno.browser.utils.EventMessage;
import com.welbeno.browser.utils.UpdateAppHttpUtils;
import com.ejlchina.data.TypeRef;
import com.ejlchina.json.JSONKit;
import com.ejlchina.okhttps.HttpResult;
import com.ejlchina.okhttps.OkHttps;
import com.vector.update_app.UpdateAppManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    protected Activity activity;
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both fields are set here, before onCreate, so the later requests can bind to the
        // activity.
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration and unregistration both read isRegisteredEventBus, so it must give a
        // constant answer.
        if (isRegisteredEventBus()) {
            EventBusUtils.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegisteredEventBus()) {
            EventBusUtils.unregister(this);
        }
    }

    /**
     * Subclasses return true to receive EventMessages in {@link #receiveEvent}.
     */
    protected boolean isRegisteredEventBus() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventMessage event) {
        receiveEvent(event);
    }

    protected void receiveEvent(EventMessage event) {

    }

    /**
     * Asks the API for a newer version and shows the update dialog, or a toast when up to date.
     */
    protected void checkVersion() {
        OkHttps.async("/index/appUpdate")
                .tag("LOADING")
                .bind(activity)
                .addBodyPara("version", AppUtils.getAppVersionName())
                .setOnResponse((HttpResult httpResult) -> {
                    try {
                        ResponseBean<String> responseBean = httpResult.getBody().toBean(new TypeRef<ResponseBean<String>>() {
                        });
                        // The data field is decrypted first. The same JSON string is both parsed
                        // here and passed on to the dialog.
                        String json = ApiEncryptUtils.decryptData(responseBean.getData());
                        UpdateInfoBean updateInfoBean = JSONKit.toBean(UpdateInfoBean.class, json);
                        // Only the exact string "Yes" opens the dialog, so "yes" or null counts as
                        // up to date.
                        if ("Yes".equals(updateInfoBean.getUpdate())) {
                            initCheckVersion(json);
                        } else {
                            ToastUtils.showShort("已是最新版本");
                        }
                    } catch (Exception e) {
                        // Any failure in decoding ends silently, without the up-to-date toast.
                        e.getStackTrace();
                    }
                }).post();
    }

    /**
     * The update dialog, fed with the update info already fetched.
     */
    protected void initCheckVersion(String updateInfoJson) {
        // The JSON that checkVersion fetched reaches the manager through UpdateAppHttpUtils, built
        // with this fragment's context.
        new UpdateAppManager
                .Builder()
                //必须设置，当前Activity
                .setActivity(activity)
                //检测更新接口
                .setUpdateUrl("http://comicapi.example/v113/index/appUpdate")
                .setHttpManager(new UpdateAppHttpUtils(context, updateInfoJson))
                //顶部背景图
                .setTopPic(R.mipmap.top_3)
                //自定义主题颜色
                .setThemeColor(ColorUtils.getColor(R.color.theme_orange_red))
                .build()
                .update();
    }
}
