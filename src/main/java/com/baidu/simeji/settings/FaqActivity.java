/*
 * Loads a fixed FAQ page into a WebView with JavaScript on and with form saving, password saving,
 * zoom and caching off. startExpanded launches this screen from the application object and passes
 * an expand_item index.
 */
package com.baidu.simeji.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import app.theme.BaseActivity;
import app.theme.InputViewController;

public class FaqActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        WebView webView = findViewById(R.id.web_view);
        webView.setVerticalScrollbarOverlay(true);
        // removeJavascriptInterface exists only from Honeycomb on, so the three named interfaces
        // are removed only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("https://docs.example/policy/faq.html");
    }

    public static void startExpanded(int index) {
        // The intent is built and started from IMEManager.app rather than from an activity, so
        // callers need no activity of their own.
        Intent intent = new Intent(IMEManager.app, FaqActivity.class);
        // The flags chosen depend on whether the focused editor's package name equals
        // com.keyboard.lezhuan.
        if (InputViewController.getInstance().getIme().getCurrentInputEditorInfo().packageName.equals("com.keyboard.lezhuan")) {
            intent.setFlags(268435456);
        } else {
            intent.setFlags(268468224);
        }
        intent.putExtra("expand_item", index);
        IMEManager.app.startActivity(intent);
    }
}
