package com.welbeno.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.bean.ResponseBean;
import com.ejlchina.data.TypeRef;
import com.ejlchina.okhttps.HttpResult;
import com.ejlchina.okhttps.OkHttps;

/**
 * Asks for a comic that no source has. ResultActivity fills the field with the search word.
 */
public class FindBookActivity extends BaseActivity {

    private EditText mEtContent;

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_book);
        mEtContent = findViewById(R.id.et_content);
        mEtContent.setText(getIntent().getStringExtra("search_word"));
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
    }

    private void send() {
        String content = mEtContent.getText().toString();
        // Blank text is refused and nothing is sent.
        if (StringUtils.isTrimEmpty(content)) {
            ToastUtils.showShort("请输入想看的漫画名");
            return;
        }
        OkHttps.async("/index/findBook")
                .tag("LOADING")
                .bind(activity)
                .addBodyPara("content", content)
                .setOnResponse((HttpResult httpResult) -> {
                    try {
                        ResponseBean<String> responseBean = httpResult.getBody().toBean(new TypeRef<ResponseBean<String>>() {
                        });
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
