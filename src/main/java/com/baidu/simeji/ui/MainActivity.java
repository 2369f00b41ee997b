/*
 * Home screen with two panes that showTab swaps: a theme list and a task centre. For the store,
 * setupThemeStore puts one observer per THEME_LISTS key on the composite provider registered as
 * "key_gallery_data". Each observer stores its list, and showThemes rebuilds the flat themes list
 * and the adapter's names in THEME_LISTS order, so a row position indexes themes. For the task
 * centre, loadUser fetches the account and fills nickname, coins and the check-in button; it is
 * called on a tab click, on resume while that pane shows, and with a date on check-in. Extras read
 * in onCreate and onNewIntent choose the pane, and onDestroy removes the observers.
 */
package com.baidu.simeji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.simeji.web.LotteryActivity;
import com.baidu.withdraw.WithdrawCenterActivity;
import com.keyboard.lezhuan.R;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.theme.ApiClient;
import app.theme.CompositeProvider;
import app.theme.DataObserver;
import app.theme.GallerySkinItem;
import app.theme.GallerySkinLoader;
import app.theme.PluginThemeItem;
import app.theme.PresetSkinLoader;
import app.theme.ProviderRegistry;
import app.theme.TaskMainResponse;
import app.theme.ThemeBase;
import app.theme.ThemeListLoader;
import app.theme.ThemeOption;
import app.theme.UserAccountApi;
import app.theme.UserManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's home screen. Its callers choose the tab (extra_selected_tab) and say where they come
 * from (extra_where, extra_from, extra_start_from_flash): the theme store, or the task centre for
 * any where value (the coin dialog's "more tasks", the red envelope, the withdraw history).
 */
public class MainActivity extends FragmentActivity {
    private static final String EXTRA_SELECTED_TAB = "extra_selected_tab";
    private static final String EXTRA_WHERE = "extra_where";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_START_FROM_FLASH = "extra_start_from_flash";
    private static final String TAB_THEME_STORE = "fragment_tag_theme_store";
    /** The lists of ThemeLoaderRegistry, in the store's order: presets, plugin themes, gallery skins. */
    private static final String[] THEME_LISTS = {PresetSkinLoader.CLASS_NAME, ThemeListLoader.CLASS_NAME,
            GallerySkinLoader.CLASS_NAME};

    private String selectedTab;
    private String where;
    /**
     * Defaults to 0 when the extra is absent; it is passed to each theme's apply as the source of
     * the change.
     */
    private int from;
    private boolean startFromFlash;

    private View themeStore;
    private View taskCentre;
    private CompositeProvider themeLoaders;
    /**
     * Keeps the exact observer instances so onDestroy can remove the same objects it added.
     */
    private final Map<String, DataObserver> themeObservers = new HashMap<>();
    /**
     * Latest list delivered per loader key. A key has no entry until its observer first fires.
     */
    private final Map<String, List<ThemeBase>> themeLists = new HashMap<>();
    /**
     * The flat list behind the adapter, in the same order as its names; a clicked row's position
     * indexes here.
     */
    private final List<ThemeBase> themes = new ArrayList<>();
    private ArrayAdapter<String> themeAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void launchWithExtras(Context context, String tab, String where, int from, boolean startFromFlash) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SELECTED_TAB, tab);
        intent.putExtra(EXTRA_WHERE, where);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_START_FROM_FLASH, startFromFlash);
        context.startActivity(intent);
    }

    /**
     * Sets only where, so selectedTab reads as null and a non-empty where opens the task centre.
     */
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
        // Extras are read before showTab at the end of onCreate, which depends on them.
        readExtras(getIntent());
        // The task centre's user: its token (coin strip, H5 pages) and the withdraw rate.
        UserManager.login();
        themeStore = findViewById(R.id.theme_list);
        taskCentre = findViewById(R.id.task_centre);
        findViewById(R.id.tab_theme_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        findViewById(R.id.tab_task_centre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
                loadUser(null);
            }
        });
        setupThemeStore();
        setupTaskCentre();
        // The store shows when the theme-store tab is requested or where is empty or absent. For
        // example, launchWithWhere(ctx, "x") gives tab null and where "x", so the task centre
        // shows; the guide's launch passes the store tab and "", so the store shows.
        showTab(TAB_THEME_STORE.equals(selectedTab) || TextUtils.isEmpty(where));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coins change elsewhere (keyboard, withdrawals): the task centre asks again when it shows.
        if (taskCentre.getVisibility() == View.VISIBLE) {
            loadUser(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each key's observer from setupThemeStore is detached from the same child, so the loaders
        // stop calling into a destroyed activity.
        for (String key : THEME_LISTS) {
            themeLoaders.getChild(key).removeObserver(themeObservers.get(key));
        }
    }

    private void showTab(boolean store) {
        themeStore.setVisibility(store ? View.VISIBLE : View.GONE);
        taskCentre.setVisibility(store ? View.GONE : View.VISIBLE);
        findViewById(R.id.tab_theme_store).setSelected(store);
        findViewById(R.id.tab_task_centre).setSelected(!store);
    }

    private void setupThemeStore() {
        // The theme_list view is used as a ListView; the layout has to supply one.
        ListView list = (ListView) themeStore;
        themeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(themeAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in themes because showThemes fills themes and the adapter
                // together in the same order.
                ThemeBase theme = themes.get(position);
                // The change source is the entry the store was opened from (1 flash, 2 keyboard).
                if (theme instanceof ThemeOption) {
                    ((ThemeOption) theme).apply(MainActivity.this, from);
                } else if (theme instanceof PluginThemeItem) {
                    ((PluginThemeItem) theme).applyTheme(MainActivity.this, from);
                } else if (theme instanceof GallerySkinItem) {
                    ((GallerySkinItem) theme).apply(MainActivity.this, from);
                }
                // The preview opens after any click, even if the item matched none of the three
                // types.
                KbdPreviewActivity.start(MainActivity.this, 0);
            }
        });
        themeLoaders = (CompositeProvider) ProviderRegistry.getInstance().get("key_gallery_data");
        for (final String key : THEME_LISTS) {
            // Each observer captures its own key, so each loader's updates land in that loader's
            // slot of themeLists.
            DataObserver<List<ThemeBase>> observer = new DataObserver<List<ThemeBase>>() {
                @Override
                public void onChanged(List<ThemeBase> list) {
                    themeLists.put(key, list);
                    showThemes();
                }
            };
            themeObservers.put(key, observer);
            // The observer is attached before load and refresh below, so the first delivery is not
            // missed.
            themeLoaders.getChild(key).addObserver(observer);
        }
        // Loads the lists not loaded yet; the others hand over what they hold.
        themeLoaders.load();
        for (String key : THEME_LISTS) {
            themeLoaders.getChild(key).refresh();
        }
    }

    private void showThemes() {
        // The list is rebuilt from scratch on every delivery. If the gallery list arrives first,
        // it shows alone; when the presets arrive, they are placed before it.
        themes.clear();
        for (String key : THEME_LISTS) {
            // A loader that has not delivered yet is skipped rather than failing on null.
            if (themeLists.get(key) != null) {
                themes.addAll(themeLists.get(key));
            }
        }
        // The adapter is refilled with the names so its rows stay index-aligned with themes.
        themeAdapter.clear();
        for (ThemeBase theme : themes) {
            themeAdapter.add(theme.name);
        }
    }

    private void setupTaskCentre() {
        findViewById(R.id.task_check_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asking with today's date checks the user in.
                loadUser(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            }
        });
        // The withdraw centre is a separate activity; coins shown here are fetched again by
        // onResume when the user returns.
        findViewById(R.id.task_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WithdrawCenterActivity.class));
            }
        });
        findViewById(R.id.task_lottery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lottery_url is resolved against the API base URL under URI rules. A relative
                // path replaces the base's last path segment unless the base ends with "/", while
                // an absolute URL replaces the base entirely.
                String url = URI.create(ApiClient.getBaseUrl()).resolve(getString(R.string.lottery_url)).toString();
                LotteryActivity.start(MainActivity.this, url, getString(R.string.home_lottery));
            }
        });
    }

    /** The user's nickname, coins and check-in from the server; a date checks the user in. */
    private void loadUser(String checkInDate) {
        UserAccountApi api = ApiClient.createService(UserAccountApi.class);
        // Without a date this is the plain login request; with a date it uses the overload that
        // also checks the user in.
        Call<TaskMainResponse> call = checkInDate == null ? api.login() : api.login(checkInDate);
        // The request runs asynchronously; Retrofit on Android calls back on the main thread, so
        // the views below can be touched directly.
        call.enqueue(new Callback<TaskMainResponse>() {
            @Override
            public void onResponse(Call<TaskMainResponse> call, Response<TaskMainResponse> response) {
                // Nothing is updated if the activity is finishing or the body or its result is
                // missing.
                if (isFinishing() || response.body() == null || response.body().result == null) {
                    return;
                }
                TaskMainResponse.TaskMainBean user = response.body().result;
                ((TextView) findViewById(R.id.task_nickname)).setText(user.nickName);
                // Without coin data the coin text keeps whatever it showed before.
                if (user.coin != null) {
                    ((TextView) findViewById(R.id.task_coins)).setText(
                            getString(R.string.home_coins, user.coin.total, user.coin.today));
                }
                TextView checkIn = findViewById(R.id.task_check_in);
                // A missing checkStatus counts as not checked in, so the button stays enabled.
                boolean checked = user.checkStatus != null && user.checkStatus.todayChecked;
                checkIn.setEnabled(!checked);
                // When checked in, the button shows dayChecked in the home_checked_in text and is
                // disabled.
                checkIn.setText(checked ? getString(R.string.home_checked_in, user.checkStatus.dayChecked)
                        : getString(R.string.home_check_in));
            }

            // A failed request leaves every view as it was.
            @Override
            public void onFailure(Call<TaskMainResponse> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras.
        setIntent(intent);
        readExtras(intent);
        // The same pane rule as onCreate is applied to the new intent.
        showTab(TAB_THEME_STORE.equals(selectedTab) || TextUtils.isEmpty(where));
    }

    private void readExtras(Intent intent) {
        // A null intent leaves the fields with their previous values.
        if (intent == null) {
            return;
        }
        // Each field is overwritten. A string extra that is absent becomes null, which counts as
        // empty for where in the pane rule.
        selectedTab = intent.getStringExtra(EXTRA_SELECTED_TAB);
        where = intent.getStringExtra(EXTRA_WHERE);
        from = intent.getIntExtra(EXTRA_FROM, 0);
        startFromFlash = intent.getBooleanExtra(EXTRA_START_FROM_FLASH, false);
    }
}
