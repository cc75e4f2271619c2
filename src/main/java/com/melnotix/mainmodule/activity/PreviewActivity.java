/*
 * Shows the web page from the "previewUrl" extra in a WebView with zoom, fit-to-width layout and
 * always-visible scrollbars. A progress dialog stays up until a page finishes loading, and back
 * steps through the WebView's history before leaving the screen.
 */
package com.melnotix.mainmodule.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;

public class PreviewActivity extends BaseActivity {
    private WebView webView;
    private String previewUrl;
    @Override
    public int viewById() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initView() {
        webView = $(R.id.preview_wv);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("电子签约合同");
        previewUrl = getIntent().getStringExtra("previewUrl");
        startWebView(previewUrl);
        // The dialog is shown after loadUrl, which is safe because onPageFinished arrives
        // asynchronously and closes it later.
        showProgressDialog();
    }

    private void startWebView(String url) {
        // onPageFinished fires for each page load, including later links, and each time it closes
        // the dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }
        });
        // 页面缩放至适应屏幕宽度
        webView.getSettings().setLoadWithOverviewMode(true);
        // 支持viewport宽度
        webView.getSettings().setUseWideViewPort(true);
        // 滚动条覆盖在内容外侧
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Scrollbars stay visible rather than fading out.
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(url);
    }

    @Override
    protected void back() {
        // Back goes to the previous web page while one exists, and leaves the screen only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.back();
        }
    }
}
