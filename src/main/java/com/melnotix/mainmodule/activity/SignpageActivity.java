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
 * the screen closes with RESULT_OK. Back leaves it unsigned (RESULT_CANCELED).
 */
public class SignpageActivity extends BaseActivity {
    private WebView webView;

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
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                checkSigned(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }
        });
        showProgressDialog();
        webView.loadUrl(getIntent().getStringExtra("signpageUrl"));
    }

    private void checkSigned(String url) {
        String path = Uri.parse(url).getPath();
        if (path != null && path.endsWith("/done")) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
