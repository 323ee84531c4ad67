/*
 * Shows a one-field form and posts its text as "content" to an API path. The title, hint, prefill
 * extra key and path are fixed by the constructor. The no-argument constructor sets up the
 * suggestion form, and subclasses pass their own values. A reply with code 200 shows success and
 * closes the screen. Anything else, including a parsing exception, shows a failure toast and
 * leaves the text in place.
 */
package com.welbeno.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.bean.ResponseBean;
import com.ejlchina.data.TypeRef;
import com.ejlchina.okhttps.HttpResult;
import com.ejlchina.okhttps.OkHttps;

/**
 * Sends feedback to the API. ComicReadActivity fills the field with the comic and chapter being read.
 */
public class SuggestActivity extends BaseActivity {

    /**
     * These are final and set only in the constructor. Android creates activities through a
     * no-argument constructor, so each subclass must declare one that calls the protected
     * constructor.
     */
    private final int mTitle, mHint;
    private final String mExtraKey, mPath;
    private EditText mEtContent;

    public SuggestActivity() {
        this(R.string.suggest, R.string.suggest_hint, "suggest_comic_info", "/index/suggest");
    }

    /**
     * FindBookActivity is the same form under its own title, hint, extra and API path.
     */
    protected SuggestActivity(int title, int hint, String extraKey, String path) {
        mTitle = title;
        mHint = hint;
        mExtraKey = extraKey;
        mPath = path;
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        mEtContent = findViewById(R.id.et_content);
        mEtContent.setHint(mHint);
        // When the extra is missing, the field starts empty.
        mEtContent.setText(getIntent().getStringExtra(mExtraKey));
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
    }

    private void send() {
        String content = mEtContent.getText().toString();
        // Blank text is refused and nothing is sent.
        if (StringUtils.isTrimEmpty(content)) {
            // The hint's string resource doubles as the message for blank input.
            ToastUtils.showShort(mHint);
            return;
        }
        // The path is relative to the base URL configured in App's HttpConfig. The LOADING tag
        // with a bound activity shows the loading dialog.
        OkHttps.async(mPath)
                .tag("LOADING")
                .bind(activity)
                .addBodyPara("content", content)
                .setOnResponse((HttpResult httpResult) -> {
                    try {
                        ResponseBean<String> responseBean = httpResult.getBody().toBean(new TypeRef<ResponseBean<String>>() {
                        });
                        // Only code 200 returns early. Any other code, or an exception while
                        // parsing, falls through to the failure toast below.
                        if (responseBean.getCode() == 200) {
                            ToastUtils.showShort("提交成功");
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    ToastUtils.showShort("提交失败");
                }).post();
    }
}
