/*
 * Hosts a web page, given by URL and title extras, in a WebView under a toolbar that handles back
 * navigation. start packs the extras that onCreate reads. onCreate configures the WebView, exposes
 * RewardJsBridge to page script, loads the URL and preloads three ad slots, which onDestroy
 * releases by the same key strings. Back navigation, from the toolbar button or the hardware key,
 * steps through WebView history first and leaves the activity only when there is no history.
 * Network failures show a toast and leave the page as it is.
 */
package com.baidu.simeji.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import app.theme.InterstitialAdLoader;
import app.theme.RewardJsBridge;
import app.theme.RewardVideoController;
import app.theme.ToastHelper;

public class LotteryActivity extends AppCompatActivity {

    /**
     * Launches from an existing activity; these extra keys must match the ones onCreate reads. A
     * null or empty url gives a blank page, since onCreate then skips loading.
     */
    public static void start(Activity activity, String url, String title){
        Intent intent = new Intent(activity, LotteryActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        activity.startActivity(intent);
    }

    private WebView webView;
    private ProgressBar progressBar;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        url = getIntent().getStringExtra("key_url");


        webView= findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();

        // This is a static, process-wide switch, so it turns off remote debugging for every
        // WebView in the app, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // The layout's two action slots are not used on this screen.
        findViewById(R.id.action1).setVisibility(View.GONE);
        findViewById(R.id.action2).setVisibility(View.GONE);

        TextView textView = findViewById(R.id.title);
        String title = getIntent().getStringExtra("key_title");
        textView.setText(title);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the hardware back key in onKeyDown: go back through page history
                // first and finish only when none is left.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });


        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);

        // Every resource is fetched from the network and the cache is ignored.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setSupportZoom(false);

        // Drops interfaces that some older system WebViews inject by default, so page script
        // reaches only the bridge added below.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // The bridge is built with this activity and is visible to every page loaded here as the
        // global name native.
        webView.addJavascriptInterface(new RewardJsBridge(this), "native");

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and never shown again, so later in-page navigations
                // show no progress.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load rather than
                // display.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only DNS, connect and timeout failures produce the toast; other error codes pass
                // silently.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT ||
                        errorCode == WebViewClient.ERROR_TIMEOUT) {
                    ToastHelper.showMessage(getString(R.string.network_error));
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and up, the base implementation forwards main-frame errors to the
                // older callback above, so the main frame is toasted there and only sub-resources
                // here.
                super.onReceivedError(view, request, error);
                int errorCode = error.getErrorCode();
                if (!request.isForMainFrame() && (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT ||
                        errorCode == WebViewClient.ERROR_TIMEOUT)) {
                    ToastHelper.showMessage(getString(R.string.network_error));
                }
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // Preloading uses string slot keys; onDestroy must pass the same strings for each slot to
        // be released.
        RewardVideoController.getInstance(this, "mission_center_reward_slot").preload();

        RewardVideoController.getInstance(this, "bonus_chest_reward_slot").preload();

        InterstitialAdLoader.getOrCreate(this, "lottery_inter_slot").preload();
    }

    @Override
    protected void onDestroy() {
        InterstitialAdLoader.destroy("lottery_inter_slot");

        RewardVideoController.destroy("mission_center_reward_slot");

        RewardVideoController.destroy("bonus_chest_reward_slot");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Returns true when back was spent on a history step, so the activity stays. Any other
        // key, or back with no history, goes to the default handling, which finishes the activity
        // on back.
        if( keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        }else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
