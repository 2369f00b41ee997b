/*
 * Shows the settings menu as a list of four icon-and-title rows and opens the matching screen when
 * a row is tapped. The rows come from the paired iconIds and titleIds arrays, which
 * onPostSetContent turns into SettingItem entries in the same menuItems list that onCreate hands
 * to the adapter. The tapped row's position picks the action by index: input settings, FAQ, the
 * feedback dialog or About.
 */
package com.baidu.simeji.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.simeji.debug.SampleActivity;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.BaseActivity;
import app.theme.DialogListenerAdapter;
import app.theme.InputSettingsFragment;
import app.theme.NormalDialog;
import app.theme.SettingAdapter;
import app.theme.SettingItem;

public class SettingActivity extends BaseActivity {
    private ListView listView;

    private SettingAdapter menuAdapter;
    /**
     * The adapter is built on this list, and onPostSetContent appends the rows to it.
     */
    private List<SettingItem> menuItems = new ArrayList<>();

    // icon and title
    private int[] iconIds = {R.drawable.icon_input, R.drawable.icon_faq, R.drawable.icon_feedback,
            R.drawable.icon_about};
    /**
     * Must keep the same length and order as iconIds. onPostSetContent loops over iconIds.length
     * and reads titleIds at each index, so a shorter array throws an
     * ArrayIndexOutOfBoundsException.
     */
    private int[] titleIds = {R.string.menu_input, R.string.menu_faq, R.string.menu_feedback, R.string.menu_about};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_more);

        listView = findViewById(R.id.menu);
        menuAdapter = new SettingAdapter(this, menuItems);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions follow the order of iconIds and titleIds, so reordering those
                // arrays changes which screen each row opens.
                switch (position) {
                    case 0:
                        // go to inputsettings
                        InputActivity.startInput(SettingActivity.this, InputSettingsFragment.TAG);
                        break;
                    case 1:
                        Intent intent2 = new Intent(SettingActivity.this, FaqActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        // show the feedback dialog
                        initActionBar();
                        break;
                    case 3:
                        Intent intent4 = new Intent(SettingActivity.this, AboutActivity.class);
                        startActivity(intent4);
                        break;
                    case 4:
                        // For debug sample
                        Intent intent5 = new Intent(SettingActivity.this, SampleActivity.class);
                        startActivity(intent5);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Builds the feedback dialog with the feedback title and a single yes button, makes it
     * cancelable both through the builder and on the created dialog, and asks it to appear through
     * showIfReady.
     */
    private void initActionBar() {
        NormalDialog mAlertDialog = new NormalDialog.Builder(SettingActivity.this)
                .setTitle(getString(R.string.feedback))
                .setButtonTextRes(R.string.yes)
                .setCancelable(true)
                .setListener(new DialogListenerAdapter() {
                    @Override
                    public void onDialogShow(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mAlertDialog.showIfReady();

    }

    @Override
    protected void onPostSetContent() {
        // Pairs the two arrays index by index. For example, i = 2 gives the feedback icon with the
        // feedback title.
        for (int i = 0; i < iconIds.length; i++) {
            menuItems.add(new SettingItem(iconIds[i], titleIds[i]));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly through finish().
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
