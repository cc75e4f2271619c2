package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;

/**
 * 电子签约: shows the contract page of "signpageUrl". Signing posts the page's form, and the
 * server then sends the WebView to ".../done"; reaching that page means the contract is signed, and
 * the screen closes with RESULT_OK. Back closes it with RESULT_CANCELED.
 */
public class SignpageActivity extends BaseActivity {
    private WebView webView;
    private boolean signed;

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
        setTitle("签约运输合同");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links and redirects stay in this WebView.
                checkSigned(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                checkSigned(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                checkSigned(url);
            }
        });
        showProgressDialog();
        webView.loadUrl(getIntent().getStringExtra("signpageUrl"));
    }

    private void checkSigned(String url) {
        if (signed || url == null) {
            return;
        }
        String path = Uri.parse(url).getPath();
        if (path != null && path.endsWith("/done")) {
            signed = true;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void back() {
        if (!signed) {
            setResult(Activity.RESULT_CANCELED);
        }
        super.back();
    }
}
