/*
 * Shared base for the app's activities. onCreate stores the activity and context fields, and
 * subclasses that return true from isRegisteredEventBus get EventMessages on the main thread
 * through receiveEvent. It also builds source parsers and can download the whole source list
 * again, saving it before calling loadSourceAfter.
 */
package com.welbeno.browser.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welbeno.browser.bean.ResponseBean;
import com.welbeno.browser.box.AppInitBox;
import com.welbeno.browser.box.SourceVersionBox;
import com.welbeno.browser.database.Source;
import com.welbeno.browser.database.Source_;
import com.welbeno.browser.database.helper.ObjectBox;
import com.welbeno.browser.source.BaseParse;
import com.welbeno.browser.utils.ApiEncryptUtils;
import com.welbeno.browser.utils.EventBusUtils;
import com.welbeno.browser.utils.EventMessage;
import com.welbeno.browser.utils.ParseUtils;
import com.ejlchina.data.TypeRef;
import com.ejlchina.json.JSONKit;
import com.ejlchina.okhttps.HttpResult;
import com.ejlchina.okhttps.OkHttps;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    protected Activity activity;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // Registration here and unregistration in onDestroy use the same check, so
        // isRegisteredEventBus must keep returning the same value.
        if (isRegisteredEventBus()) {
            EventBusUtils.register(this);
        }
    }

    @Override
    protected void onDestroy() {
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

    protected BaseParse getParse(Source source) {
        return ParseUtils.getParse(source);
    }

    /**
     * A parser for every enabled source that ParseUtils knows.
     */
    protected List<BaseParse> getParseList() {
        // Only enabled sources are queried. Any source that ParseUtils returns null for is
        // skipped.
        List<Source> sourceList = ObjectBox.get().boxFor(Source.class).query(Source_.enable.equal(true)).build().find();
        List<BaseParse> parseList = new ArrayList<>();
        for (Source source : sourceList) {
            BaseParse parse = ParseUtils.getParse(source);
            if (parse != null) {
                parseList.add(parse);
            }
        }
        return parseList;
    }

    /**
     * Downloads the sources again (source_version 0), stores them and calls {@link #loadSourceAfter}.
     */
    protected void loadSource() {
        OkHttps.async("/index/appInit")
                .tag("LOADING")
                .bind(activity)
                .addBodyPara("source_version", 0)
                .setOnResponse((HttpResult httpResult) -> {
                    try {
                        ResponseBean<String> responseBean = httpResult.getBody().toBean(new TypeRef<ResponseBean<String>>() {
                        });
                        String data = responseBean.getData();
                        // An empty or blank payload skips saving, but loadSourceAfter below still
                        // runs.
                        if (!StringUtils.isTrimEmpty(data)) {
                            AppInitBox appInitBox = JSONKit.toBean(AppInitBox.class, ApiEncryptUtils.decryptData(data));
                            SourceVersionBox sourceVersionBox = appInitBox.getSourceData();
                            // A reply without source data or a version leaves the stored sources
                            // and version untouched.
                            if (sourceVersionBox != null && sourceVersionBox.getVersion() != null) {
                                saveSource(sourceVersionBox);
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // This runs after success, after a skipped save and after an exception alike,
                    // so subclasses can always continue.
                    loadSourceAfter();
                }).post();
    }

    private void saveSource(SourceVersionBox sourceVersionBox) {
        // The version is stored before the list is checked, so an empty list still records the new
        // version.
        SPUtils.getInstance().put("source_version", sourceVersionBox.getVersion());
        List<Source> sourceList = sourceVersionBox.getSourceList();
        if (CollectionUtils.isEmpty(sourceList)) {
            return;
        }
        // put inserts new sources and updates those with matching ids. Sources missing from the
        // reply stay in the box.
        ObjectBox.get().boxFor(Source.class).put(sourceList);
    }

    protected void loadSourceAfter() {

    }
}
