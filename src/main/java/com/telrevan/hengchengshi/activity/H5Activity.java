/*
 * Shows a web page in a WebView. The title bar takes the "title" extra and the page comes from the
 * "url" extra, which initData loads after initViews has set the client.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.view.BaseTitle;

/**
 * 网页详情：在 WebView 中打开 "url"，标题取 "title"
 */
public class H5Activity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
    }

    @Override
    public void initViews() {
        BaseTitle mTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mTitle.setTitleText(getIntent().getStringExtra("title"));
        mTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webView);
        // A WebViewClient keeps link navigation inside this WebView instead of handing URLs to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

}
