/*
 * Shows the keyboard's input languages as a RecyclerView with two sections, and lets the user
 * enable or disable each language, pick its layout and follow its dictionary downloads. The list
 * is built once in onCreate: enabled languages first, then downloaded ones, then the remaining
 * supported ones sorted by layout variant. A header sits at position 0 and another at
 * supportHeaderPosition, so every adapter position is one or two above its list index. Download
 * callbacks and row clicks both write into shared SubtypeItem fields such as downloadStatus,
 * percent and enabled, then ask the adapter to rebind; onBindViewHolder turns those fields into
 * checkbox, progress bar and hint state. A back press while a download is running asks for
 * confirmation, at most twice.
 */
package com.baidu.simeji.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.theme.BaseActivity;
import app.theme.DialogBuilder;
import app.theme.DictionaryUtils;
import app.theme.DictsData;
import app.theme.DisplayUtil;
import app.theme.DisplayUtils;
import app.theme.DownloadManager;
import app.theme.InputLanguage;
import app.theme.LocaleUtils;
import app.theme.SubtypeManager;

public class InputMethodSubtypeSettingActivity extends BaseActivity {

    public static final String CLASS_NAME = InputMethodSubtypeSettingActivity.class.getName();
    /**
     * Intent extra read in onCreate. When it is false, the activity finishes itself in onStop;
     * when it is absent, it counts as true.
     */
    private static final String ENTRY = "entry";
    private Context context;
    /**
     * True while the items' dictionary info is current. onPause clears it, so the next onResume
     * re-reads dictionary state for every item.
     */
    private boolean loaded = false;
    private RecyclerView mListView;
    private SubtypeListAdapter mAdapter;
    private Dialog backDialog;
    /**
     * Counts how many times the download-in-progress dialog has been shown. After two, back press
     * leaves normally.
     */
    private int backPressCount = 0;
    private Dialog languageDialog;
    private SubtypeAdapter languageAdapter;

    /**
     * Set to the number of enabled items when the list is built.
     */
    private int downloadedCount;
    private boolean finishOnStop = true;
    /**
     * Adapter position of the second header, equal to the enabled plus downloaded item count plus
     * one, because position 0 is the first header. List index i maps to position i + 1 below it
     * and i + 2 from it on. Example: with three items above, the header sits at 4, index 2 is at
     * position 3 and index 3 at position 5.
     */
    private int supportHeaderPosition;
    /**
     * Created on first use and reused, so a pending refresh can be removed by identity before it
     * is posted again.
     */
    private Runnable notifyRunnable;
    private Handler handler = new Handler();
    /**
     * Kept so that repeated taps on the last enabled language reuse one toast instead of making a
     * new one each time.
     */
    private Toast toast;

    /**
     * Each callback finds the row by matching the download's name against item locales, records a
     * status code on the item and rebinds only that row. It skips quietly when the adapter is not
     * built or no item has that locale.
     */
    private DownloadManager.DownloadListenerAdapter downloadListener = new DownloadManager.DownloadListenerAdapter() {
        @Override
        public void onFinish(DownloadManager.DownloadInfo info) {
            // Runs before the adapter checks, so the finished download is handled even when no
            // list exists.
            DictionaryUtils.onDownloadFinished(info);
            if (mAdapter == null) {
                return;
            }
            int position = mAdapter.indexOfLocale(info.name);
            if (position == -1) {
                return;
            }
            SubtypeItem item = mAdapter.getItems().get(position);
            item.downloadStatus = 0;
            // Converts the list index to an adapter position by skipping the first header and,
            // from supportHeaderPosition on, the second header as well.
            mAdapter.notifyItemChanged(position + 1 >= supportHeaderPosition ? position + 2 : position + 1);
        }

        @Override
        public void onStart(DownloadManager.DownloadInfo info) {
            super.onStart(info);
            if (mAdapter == null) {
                return;
            }
            int position = mAdapter.indexOfLocale(info.name);
            if (position == -1) {
                return;
            }
            SubtypeItem item = mAdapter.getItems().get(position);
            item.downloadStatus = 3;
            mAdapter.notifyItemChanged(position + 1 >= supportHeaderPosition ? position + 2 : position + 1);
        }

        @Override
        public void onCancel(DownloadManager.DownloadInfo info) {
            super.onCancel(info);
            if (mAdapter == null) {
                return;
            }
            int i = mAdapter.indexOfLocale(info.name);
            if (i == -1) return;
            SubtypeItem item = mAdapter.getItems().get(i);
            item.downloadStatus = 1;
            mAdapter.notifyItemChanged(i + 1 >= supportHeaderPosition ? i + 2 : i + 1);
        }

        @Override
        public void onProgress(DownloadManager.DownloadInfo info, double percent) {
            super.onProgress(info, percent);
            if (mAdapter == null) {
                return;
            }
            int i = mAdapter.indexOfLocale(info.name);
            if (i == -1) return;
            SubtypeItem item = mAdapter.getItems().get(i);
            item.downloadStatus = 2;
            // Maps the download percent onto 30..100, so the bar never drops below the 30 shown
            // when the download starts. For example, 50 percent gives 30 + 35 = 65.
            item.percent = (int) (30 + 70 * (percent / 100));
            mAdapter.notifyItemChanged(i + 1 >= supportHeaderPosition ? i + 2 : i + 1);
        }

        @Override
        public void onError(DownloadManager.DownloadInfo info) {
            super.onError(info);
            if (mAdapter == null) {
                return;
            }
            int i = mAdapter.indexOfLocale(info.name);
            if (i == -1) return;
            SubtypeItem item = mAdapter.getItems().get(i);
            // onBindViewHolder shows status 4 as a failed download, the same as status 1.
            item.downloadStatus = 4;
            mAdapter.notifyItemChanged(i + 1 >= supportHeaderPosition ? i + 2 : i + 1);
        }
    };

    //覆盖按钮事件
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel button leaves the screen through initActionBar, which skips the download
            // check. Any other button only closes the dialog, so the user stays.
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    initActionBar();
                    break;
                default:
                    break;
            }
            // Cleared after dismissing, so a later back press builds a fresh dialog.
            if (backDialog != null) {
                backDialog.dismiss();
                backDialog = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseContext();
        // The content view must be set before the list is built, because building the list looks
        // up the RecyclerView by id.
        setContentView(R.layout.kb_activity_setting);
        // Despite its name, this call builds the subtype list, attaches the adapter and calls
        // DictionaryUtils.downloadAll for each enabled language.
        unregisterHomeKeyReceiver();
        Intent iw = getIntent();
        if (iw != null) {
            finishOnStop = iw.getBooleanExtra(ENTRY, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped right after onCreate, because building the list sets loaded. After a pause, it
        // re-reads dictionary state for every item and rebinds all rows.
        if (!loaded) {
            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItems().size(); i++) {
                    SubtypeItem item = mAdapter.getItems().get(i);
                    fillSubtypeInfo(item);
                }
                loaded = true;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        loaded = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the entry extra was false, the screen does not outlive leaving it: it finishes as
        // soon as it is stopped.
        if (!finishOnStop) {
            finish();
        }
    }

    //对返回按钮的监听
    @Override
    public void onBackPressed() {
        // Only status 2 counts here. Started, finished or failed downloads do not hold back the
        // back press.
        boolean state = false;
        for (int i = 0; i < mAdapter.getItems().size(); i++) {
            SubtypeItem item = mAdapter.getItems().get(i);
            if (item.downloadStatus == 2) {
                state = true;
            }
        }
        // At most two confirmation dialogs are shown over the activity's life. First press:
        // dialog, count 1. Second press: dialog, count 2. Third press with a download still
        // running: super.onBackPressed.
        if (state && backPressCount < 2) {
            backPressCount++;
            initRootLayout();
        } else {
            super.onBackPressed();
        }
    }

    //初始化对话框（下载中）
    private void initRootLayout() {
        // Both buttons go to dialogClickListener, which treats only the cancel id as leaving.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitleRes(R.string.subtype_dialog_title);
        builder.setMessageRes(R.string.subtype_dialog_summary);
        builder.setCancelTextRes(R.string.custom_skin_back_cancel);
        builder.setOkTextRes(R.string.custom_skin_back_continue);
        builder.setCancelTextColor(Color.GRAY);
        builder.setOkTextColor(getResources().getColor(R.color.app_high_light_color));
        builder.setOkListener(dialogClickListener);
        builder.setCancelListener(dialogClickListener);
        backDialog = builder.create();
        backDialog.show();
    }

    //选择键盘时弹出的对话框
    private void showLanguageDialog(final String locale, String description, final String[] options) {
        // Lists the subtype's layout choices with the current one marked. Picking one saves it
        // through SubtypeManager, updates the row text and closes the dialog.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitleWithGravity(getString(R.string.switch_language_dialog_title), Gravity.CENTER);
        // With no options, the dialog is still shown and holds only its title.
        if (options != null) {
            // The current layout description is passed as the selected value, so the entry whose
            // text equals it gets its checkbox selected.
            languageAdapter = new SubtypeAdapter<>(
                    this,
                    description,
                    R.layout.pref_item_facemoji_list_item,
                    android.R.id.text1,
                    options);
            builder.setAdapter(languageAdapter);
            builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The click handler captures locale and options from this call, so each dialog
                    // writes only to the subtype it was opened for.
                    SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeById(locale), options[position]);
                    languageAdapter.notifyDataSetChanged();
                    setSubtypeDescription(locale, options[position]);
                    languageDialog.dismiss();
                }
            });
            builder.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.setButtonsHidden(true);
            builder.setShowScrollDivider(true);
            builder.setSelectorRes(R.drawable.background_keyboard_layout_item);
        }
        languageDialog = builder.create();
        languageDialog.show();
    }

    // builds the list of enabled, downloaded and supported subtypes
    private void unregisterHomeKeyReceiver() {
        // An item appears only in the first of these lists that holds its locale. Duplicates are
        // found with SubtypeItem.equals, which compares locales.
        List<InputLanguage> subtypes = SubtypeManager.getAllSubtypes();
        List<InputLanguage> enableds = SubtypeManager.getEnabledSubtypes();
        List<InputLanguage> downloaded = SubtypeManager.getDownloadedSubtypes();

        List<SubtypeItem> items = new ArrayList<>();

        /** fill enabled subtypes **/
        for (int i = enableds.size() - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(enableds.get(i));
            item.enabled = true;
            item.locale = enableds.get(i).getLocaleTag();
            DictionaryUtils.downloadAll(item.locale, DictionaryUtils.extractLanguage(item.locale), downloadListener);
            fillSubtypeInfo(item);
            items.add(item);
        }

        /** fill downloaded values **/
        downloadedCount = items.size();
        // Downloaded but disabled items keep downloadStatus -1, and their dictionary fields are
        // not filled here.
        for (int i = downloaded.size() - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(downloaded.get(i));
            if (!items.contains(item)) {
                item.enabled = false;
                items.add(item);
            }
        }
        // Fixed here before the support section is appended. Only enabling a support item moves it
        // later.
        supportHeaderPosition = items.size() + 1;

        /** fill support subtypes **/
        List<SubtypeItem> supportItems = new ArrayList<>();
        for (int i = subtypes.size() - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(subtypes.get(i));
            if (!items.contains(item)) {
                item.enabled = false;
                // Status 5 marks rows in the support section, which show an add icon instead of a
                // checkbox.
                item.downloadStatus = 5;
                fillSubtypeInfo(item);
                supportItems.add(item);
            }
        }
        // Only the support section is sorted. The upper sections keep the reversed manager order.
        sortSubtypes(supportItems);
        items.addAll(supportItems);

        // Set so the first onResume does not reload what was just filled.
        loaded = true;
        mListView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = mListView.getItemAnimator();
        ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        mAdapter = new SubtypeListAdapter(items);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // goes back without the running download check
    public void initActionBar() {
        super.onBackPressed();
    }

    /**
     * Mutable row state shared by the adapter, the click listener and the download callbacks.
     */
    public static class SubtypeItem {
        public String locale;
        public boolean enabled = false;
        public int event;
        /**
         * Status code: -1 none, 0 finished, 1 cancelled, 2 downloading, 3 started, 4 failed, 5 not
         * yet added. onBindViewHolder picks the row's look from it.
         */
        public int downloadStatus = -1;
        /**
         * Lies in 30..100 once a download has started or reported progress, and is 0 before that.
         */
        public int percent = 0;
        public String title;
        public String description;
        /**
         * True when the subtype offers exactly one layout. In that case the layout text is hidden
         * and clicks on it are ignored.
         */
        public boolean hasSingleLocale;
        /**
         * Set by fillSubtypeInfo. The md5 fields stay null when the dictionary catalog has no such
         * dictionary.
         */
        public boolean googleDicExist = false;
        public boolean sysDicExist = false;
        public boolean emojiDicExist = false;
        public String googleDicMd5; //google 辞典
        public String sysDicMd5; //系统 辞典
        public String emojiDicMd5; //emoji 辞典

        /**
         * Copies locale, display name, current layout and layout count from the subtype. The
         * enabled and download fields keep their defaults.
         */
        public SubtypeItem(InputLanguage subtype) {
            locale = subtype.getLocaleTag();
            title = SubtypeManager.getSubtypeDisplayName(subtype);
            description = SubtypeManager.getKeyboardLayout(subtype);
            hasSingleLocale = SubtypeManager.getLayoutOptions(subtype).length == 1;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses only the locale. The contains checks during list building and the
            // remove in the click handler rely on this.
            return o != null
                    && o instanceof SubtypeItem
                    && ((SubtypeItem) o).locale.equals(locale);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("local : ").append(locale).append(", ");
            sb.append("title : ").append(title).append(", ");
            sb.append("isEnable : ").append(enabled).append(", ");
            sb.append("event : ").append(event).append(", ");
            sb.append("isDownload : ").append(downloadStatus).append(", ");
            sb.append("percent : ").append(percent).append(", ");
            sb.append("isGoogleDicExist : ").append(googleDicExist).append(", ");
            sb.append("isSysDicExist : ").append(sysDicExist).append(", ");
            sb.append("isEmojiExist : ").append(emojiDicExist).append(", ");
            sb.append("googleDicMd5 : ").append(googleDicMd5).append(", ");
            sb.append("sysDicMd5 : ").append(sysDicMd5).append(", ");
            sb.append("emojiDicMd5 : ").append(emojiDicMd5);
            return sb.toString();
        }
    }

    class SubtypeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView layoutView;
        ImageView checkBox;
        TextView hintView;
        ProgressBar progressBar;
        LinearLayout statusLayout;

        /**
         * A click on the whole row runs the enable and disable logic; a click on the layout text
         * opens the layout picker. Both listeners read the SubtypeItem set as a tag during
         * binding.
         */
        public SubtypeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            layoutView = view.findViewById(R.id.layout);
            checkBox = view.findViewById(R.id.checkbox);
            hintView = view.findViewById(R.id.dict_download_hint);
            progressBar = view.findViewById(R.id.dict_download_progress);
            statusLayout = view.findViewById(R.id.dict_download_status_layout);
            view.setOnClickListener(itemClickListener);
            layoutView.setOnClickListener(languageClickListener);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            // The header view is itself the TextView built in onCreateViewHolder.
            titleView = (TextView) view;
        }
    }

    /**
     * Ordinals serve as the RecyclerView view types.
     */
    public enum ItemType {
        ITEM_TYPE_SUBTYPE,
        ITEM_TYPE_HEADER_DOWNLOADED,
        ITEM_TYPE_HEADER_SUPPORT
    }

    class SubtypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list the activity built. The click handler reorders it in place.
         */
        private List<SubtypeItem> items;
        private int downloadedColor;
        private int failedColor;
        private String yourLanguagesHint;
        private String moreLanguagesHint;

        public SubtypeListAdapter(List<SubtypeItem> items) {
            this.items = items;
            downloadedColor = context.getResources().getColor(R.color.setting_dict_download_succ);
            failedColor = context.getResources().getColor(R.color.setting_dict_download_failed);
            yourLanguagesHint = context.getString (R.string.settings_your_languages);
            moreLanguagesHint = context.getString (R.string.settings_more_languages);
        }

        public List<SubtypeItem> getItems() {
            return items;
        }

        /**
         * Linear search with a null-tolerant comparison. Returns a list index, not an adapter
         * position, or -1 when the locale is absent or there is no list.
         */
        public int indexOfLocale(String locale) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    SubtypeItem item = items.get(i);
                    if (TextUtils.equals(locale, item.locale)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        public SubtypeItem getItem(int position) {
            // 需要扣去两个head的位置
            int index = position >= supportHeaderPosition ? position - 2 : position - 1;
            return items.get(index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            View view;
            // Both header types share one plain bold 16sp TextView with 16dp left, 30dp top and
            // 14dp bottom padding. Only the text differs, and it is set when bound.
            if (viewType == ItemType.ITEM_TYPE_HEADER_DOWNLOADED.ordinal()
                    || viewType == ItemType.ITEM_TYPE_HEADER_SUPPORT.ordinal()) {
                TextView textView = new TextView(context);
                textView.setTextSize(16);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setPadding(DisplayUtil.dpToPx(InputMethodSubtypeSettingActivity.this, 16), DisplayUtil.dpToPx(InputMethodSubtypeSettingActivity.this, 30), 0, DisplayUtil.dpToPx(InputMethodSubtypeSettingActivity.this, 14));
                textView.setTextColor(context.getResources().getColor(R.color.setting_language_header_title));
                view = textView;
                holder = new HeaderViewHolder(view);
            } else if (viewType == ItemType.ITEM_TYPE_SUBTYPE.ordinal()) {
                view = LayoutInflater.from(context).inflate(R.layout.custom_checkbox_preference_layout, parent, false);
                holder = new SubtypeViewHolder(view);
            } else {
                throw new IllegalStateException("Unknown view type!");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            // Header rows get their text and nothing else.
            if (position == 0 || position == supportHeaderPosition) {
                ((HeaderViewHolder)holder).titleView.setText (position == 0 ? yourLanguagesHint : moreLanguagesHint);
                return;
            }
            SubtypeItem item = getItem(position);
            SubtypeViewHolder viewHolder = (SubtypeViewHolder) holder;
            viewHolder.title.setText(item.title);
            viewHolder.layoutView.setText(item.description);
            viewHolder.layoutView.setVisibility(item.hasSingleLocale ? View.GONE : View.VISIBLE);
            // The tags let the click listeners find the item behind the clicked row.
            viewHolder.layoutView.setTag(item);
            viewHolder.checkBox.setTag(item);
            int downloadStatus = item.downloadStatus;
            switch (downloadStatus) {//(3，开始下载)，(2，正在下载)，(1，覆盖错误或互斥取消)，(0，结束),(5,添加)
                case 4:
                case 1://互斥
                    // A failed or cancelled download is drawn with a checked box and the failure
                    // hint, and this branch also sets the item itself to enabled.
                    item.enabled = true;
                    showDownloadFailed(viewHolder, item.enabled, failedColor);
                    break;
                case 2:
                    // Before the first progress callback, percent is 0. Only the bar value is set
                    // to the starting mark of 30, and the rest of the row is left as it was.
                    if (item.percent > 0) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(item.percent);
                        viewHolder.checkBox.setImageResource(R.drawable.setting_dict_download_selector);
                        viewHolder.statusLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.progressBar.setProgress(30);
                    }
                    break;
                // Start state: the bar is visible at 30 before any progress arrives.
                case 3:
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setImageResource(R.drawable.setting_dict_download_selector);
                    viewHolder.progressBar.setProgress(30);
                    break;
                case 0:
                    showDownloadSucceeded(viewHolder, downloadedColor);
                    break;
                case 5: // addList
                    showAddState(viewHolder);
                    break;
                // With no status, the dictionary fields decide. If the item is enabled and the
                // main or system dictionary is present, the row shows success. If it is enabled
                // and a catalog dictionary is absent, the row shows failure. Otherwise it shows a
                // plain checkbox.
                default:
                    if (item.enabled && (item.googleDicExist || item.sysDicExist)) {
                        showDownloadSucceeded(viewHolder, downloadedColor);
                    } else if (item.enabled && (item.googleDicMd5 != null || item.sysDicMd5 != null)) {
                        showDownloadFailed(viewHolder, item.enabled, failedColor);
                    } else {
                        viewHolder.checkBox.setImageResource(item.enabled ? R.drawable.subtype_checkbox_checked : R.drawable.subtype_checkbox_unchecked);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.statusLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ItemType.ITEM_TYPE_HEADER_DOWNLOADED.ordinal();
            } else if (position == supportHeaderPosition) {
                return ItemType.ITEM_TYPE_HEADER_SUPPORT.ordinal();
            }
            return ItemType.ITEM_TYPE_SUBTYPE.ordinal();
        }

        @Override
        public int getItemCount() {
            // Two extra rows for the headers. With no list, the view is empty, headers included.
            return items != null ? items.size() + 2 : 0;
        }
    }

    //给入可用语言、语言排序
    private void sortSubtypes(List<SubtypeItem> items) {
        // Orders the support section by layout variant string in natural String order; titles are
        // not compared.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareSubtypes((SubtypeItem) object1, (SubtypeItem) object2);
            }

            public int compareSubtypes(SubtypeItem s1, SubtypeItem s2) {
                // Each comparison looks up both subtypes again by locale.
                String skeyb1 = SubtypeManager.getLayoutVariant(SubtypeManager.getSubtypeById(s1.locale));
                String skeyb2 = SubtypeManager.getLayoutVariant(SubtypeManager.getSubtypeById(s2.locale));

                return skeyb1.compareTo(skeyb2);
            }
        });
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the item from the checkbox tag inside the row. Rows without a checkbox, or not
            // yet bound, are ignored.
            ImageView checkBox = v.findViewById(R.id.checkbox);
            if (checkBox == null) {
                return;
            }
            SubtypeItem item = (SubtypeItem) checkBox.getTag();
            if (item == null || item.locale == null) {
                return;
            }
            // Only clicks whose view id is dict_item_layout are acted on. Any other id falls
            // through with no effect.
            switch (v.getId()) {
                case R.id.dict_item_layout:
                    // 当只剩下一个可用键盘的时候， 不能取消该键盘
                    if (SubtypeManager.getEnabledSubtypes().size() == 1 && item.enabled) {
                        if (toast == null) {
                            toast = Toast.makeText(InputMethodSubtypeSettingActivity.this, R.string.language_keep_one, Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        break;
                    }

                    if (item.enabled) {
                        // click cancel
                        item.enabled = false;
                        // if we are downloading, we dont need to cancel subType
                        if (item.downloadStatus != 2) {
                            SubtypeManager.removeEnabledSubtype(SubtypeManager.getSubtypeById(item.locale));
                        }
                        // Resets the status to none, stops any download for this locale, then
                        // rebinds every row.
                        item.downloadStatus = -1;
                        checkBox.setImageResource(R.drawable.subtype_checkbox_unchecked);
                        v.findViewById(R.id.dict_download_status_layout).setVisibility(View.GONE);
                        DownloadManager.cancel(item.locale);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        item.enabled = true;
                        // Re-reads dictionary state before deciding whether a download is needed.
                        fillSubtypeInfo(item);
                        // Only the main and system dictionaries decide this; the emoji dictionary
                        // is not checked.
                        if (!item.googleDicExist && !item.sysDicExist) {
                            // A non-null md5 means the catalog lists a dictionary for this locale
                            // that is not on the device yet.
                            if (item.googleDicMd5 != null || item.sysDicMd5 != null) {
                                if (!DownloadManager.isNetworkAvailable(context)) {
                                    item.downloadStatus = 4;
                                    DisplayUtils.showToastRes(v.getContext(), R.string.setting_subtype_network_error);
                                } else {
                                    item.downloadStatus = 2;
                                    DictionaryUtils.downloadDict(item.locale, DictionaryUtils.extractLanguage(item.locale), downloadListener, true);
                                    // The bar starts at 30, matching the floor used by onProgress.
                                    item.percent = 30;
                                }
                            } else { // no google no sys dict, not download
                                item.downloadStatus = -1;
                            }
                        } else{
                            item.downloadStatus = 0;
                        }

                        // Activation happens in every enable branch, including the no-network
                        // case.
                        SubtypeManager.activateSubtype(SubtypeManager.getSubtypeById(item.locale));
                        // A language from the support section moves to the top of the list and is
                        // recorded as downloaded, which pushes the second header down one row.
                        if (!SubtypeManager.isDownloadedSubtype(item.locale)) {
                            mAdapter.getItems().remove(item);
                            mAdapter.getItems().add(0, item);
                            SubtypeManager.addDownloadedSubtype(item.locale);
                            // Keeps the index-to-position mapping right now that the moved item
                            // sits under the first header.
                            supportHeaderPosition++;
                            if (notifyRunnable == null) {
                                notifyRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                };
                            }
                            // Removing the pending refresh before posting turns rapid taps into
                            // one full rebind, 50 ms after the last tap.
                            handler.removeCallbacks(notifyRunnable);
                            handler.postDelayed(notifyRunnable, 50);
                        } else {
                            // The item is already in the upper section, so only its row is
                            // rebound, with the list index mapped to the adapter position.
                            int subtypeIndex = mAdapter.indexOfLocale(item.locale);
                            mAdapter.notifyItemChanged(subtypeIndex + 1 >= supportHeaderPosition ? subtypeIndex + 2 : subtypeIndex + 1);
                        }
                    }
                    break;
            }
        }
    };

    //判断状态
    private void showDownloadFailed(SubtypeViewHolder holder, boolean enabled, int color) {
        // Failure look: no bar, and the hint shows the failure text in the given color. The
        // checkbox follows the enabled flag passed in.
        holder.progressBar.setVisibility(View.GONE);
        holder.checkBox.setImageResource(enabled ? R.drawable.subtype_checkbox_checked : R.drawable.subtype_checkbox_unchecked);
        holder.hintView.setVisibility(View.VISIBLE);
        holder.hintView.setText(R.string.setting_subtype_dowload_failed);
        holder.hintView.setTextColor(color);
        holder.statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Add look for support rows: only the add icon shows, and the layout text is hidden.
     */
    private void showAddState(SubtypeViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.statusLayout.setVisibility(View.GONE);
        holder.hintView.setVisibility(View.GONE);
        holder.layoutView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setImageResource(R.drawable.subtype_add);
    }

    /**
     * Success look: the hint shows the success text, and the checkbox is checked whatever the
     * item's enabled flag.
     */
    private void showDownloadSucceeded(SubtypeViewHolder holder, int color) {
        holder.progressBar.setVisibility(View.GONE);
        holder.statusLayout.setVisibility(View.VISIBLE);
        holder.hintView.setVisibility(View.VISIBLE);
        holder.hintView.setText(R.string.setting_subtype_dowload_succ);
        holder.hintView.setTextColor(color);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setImageResource(R.drawable.subtype_checkbox_checked);
    }

    private void setSubtypeDescription(String locale, String desc) {
        // Updates the first item with this locale and rebinds every row. Nothing happens when no
        // item matches.
        List<SubtypeItem> items = mAdapter.getItems();
        if (items == null || items.size() == 0) {
            return;
        }
        for (SubtypeItem item : items) {
            if (item.locale.equals(locale)) {
                item.description = desc;
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private View.OnClickListener languageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the item that onBindViewHolder tagged on this view.
            final SubtypeItem item = (SubtypeItem) v.getTag();
            if (item.hasSingleLocale) {
                return;
            }

            showLanguageDialog(item.locale, item.description, SubtypeManager.getLayoutOptions(SubtypeManager.getSubtypeById(item.locale)));
        }
    };

    /**
     * Array adapter for the layout dialog that marks one entry as selected by comparing each
     * entry's text with the given value.
     */
    public static class SubtypeAdapter<T> extends ArrayAdapter<T> {

        private String[] items;

        private String selectedLocale;

        public SubtypeAdapter(final Context context, String selectedLocale,
                              final int resource, final int textViewResourceId, final T[] objects) {
            super(context, resource, textViewResourceId, objects);
            // The objects are cast to String[], so callers must pass String arrays;
            // showLanguageDialog passes the layout options.
            items = (String[]) objects;
            this.selectedLocale = selectedLocale;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final View result = super.getView(position, convertView, parent);
            if (result != null) {
                TextView tv = result.findViewById(android.R.id.text1);
                tv.setText(items[position]);
                // The row layout must include a view with the Android checkbox id. Its selected
                // state shows which layout is current.
                View cb = result.findViewById(android.R.id.checkbox);
                cb.setSelected(
                        selectedLocale.equals(items[position])
                );
            }
            return result;
        }
    }

    /**
     * Fills dictionary md5 values and presence flags from the catalog entry for this locale. When
     * no entry exists, the item keeps whatever values it had.
     */
    private void fillSubtypeInfo(SubtypeItem item) {
        String language = DictionaryUtils.extractLanguage(item.locale);
        DictsData.DictsLanguageGroup.DictEntry dictEntry = DictionaryUtils.findDictInfo(item.locale, language);
        if (dictEntry != null) {
            if (dictEntry.getMainDict() != null) {
                item.googleDicMd5 = dictEntry.getMainDict().getMd5();
            }
            // For en_US, presence is checked through LocaleUtils for the English locale. Every
            // other locale checks the main dictionary by its file name.
            if (TextUtils.equals(item.locale, Locale.US.toString())) {
                item.googleDicExist = LocaleUtils.hasDictForLocale(context, Locale.ENGLISH);
            } else {
                item.googleDicExist = DictionaryUtils.hasMainDict(dictEntry.getMainDictName());
            }

            if (dictEntry.getSystemDict() != null) {
                item.sysDicMd5 = dictEntry.getSystemDict().getMd5();
                // System and emoji presence both come from DictionaryUtils.isMd5Matching, given
                // the catalog md5, the stored md5 and whether the file exists.
                item.sysDicExist = DictionaryUtils.isMd5Matching(item.sysDicMd5,
                        DictionaryUtils.getSystemMd5(language), DictionaryUtils.hasSystemDict(language));
            }

            if (dictEntry.getEmojiDict() != null) {
                item.emojiDicMd5 = dictEntry.getEmojiDict().getMd5();
                item.emojiDicExist = DictionaryUtils.isMd5Matching(item.emojiDicMd5,
                        DictionaryUtils.getEmojiMd5(language), DictionaryUtils.hasEmojiDict(language));
            }
        }
    }

}
