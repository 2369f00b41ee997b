package com.baidu.simeji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.keyboard.lezhuan.R;

/**
 * The app's home screen. Its callers choose the tab (extra_selected_tab) and say where they come
 * from (extra_where, extra_from, extra_start_from_flash). The theme store and task centre tabs
 * come with the home-screen work; for now the screen shows its plain layout.
 */
public class MainActivity extends FragmentActivity {
    private static final String EXTRA_SELECTED_TAB = "extra_selected_tab";
    private static final String EXTRA_WHERE = "extra_where";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_START_FROM_FLASH = "extra_start_from_flash";

    private String selectedTab;
    private String where;
    private int from;
    private boolean startFromFlash;

    public static void launchWithExtras(Context context, String tab, String where, int from, boolean startFromFlash) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SELECTED_TAB, tab);
        intent.putExtra(EXTRA_WHERE, where);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_START_FROM_FLASH, startFromFlash);
        context.startActivity(intent);
    }

    public static void launchWithWhere(Context context, String where) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_WHERE, where);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        readExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
    }

    private void readExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        selectedTab = intent.getStringExtra(EXTRA_SELECTED_TAB);
        where = intent.getStringExtra(EXTRA_WHERE);
        from = intent.getIntExtra(EXTRA_FROM, 0);
        startFromFlash = intent.getBooleanExtra(EXTRA_START_FROM_FLASH, false);
    }
}
