/*
 * Shows any web page in a WebView under a title chosen by the caller. startHelper puts the URL and
 * the title into the key_url and key_title intent extras. onCreate reads the URL back to load the
 * page, and onTitleChanged reads the title back.
 */
package com.baidu.simeji.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.keyboard.lezhuan.R;

import app.theme.BaseActivity;

public class HelperActivity extends BaseActivity {

    public static void startHelper(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, HelperActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Whenever the window title changes, the action bar title is set back to the one passed in
        // the intent.
        setActionBarTitle(getIntent().getStringExtra("key_title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        final WebView webView = findViewById(R.id.web_view);
        webView.setVerticalScrollbarOverlay(true);
        String url = getIntent().getStringExtra("key_url");
        // The three named JavaScript interfaces are removed before any page is loaded.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript stays on while form data, password saving and zoom are off, and LOAD_NO_CACHE
        // makes each visit fetch the page again.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }
}
