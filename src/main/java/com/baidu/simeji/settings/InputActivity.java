/*
 * Hosts the input settings screen. onCreate shows the fragment named by the FRAGMENT_TAG_EXTRA
 * extra if the fragment manager already holds it, or else a new InputSettingsFragment, and records
 * who started the screen for initActionBar. The fragment manager is held through a weak reference.
 * The back stack listener is registered only between onResume and onPause, and each change resets
 * the title of the visible preference fragment. Back pops that stack before it falls back to the
 * default behaviour.
 */
package com.baidu.simeji.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import app.theme.BaseActivity;
import app.theme.BasePreferenceFragment;
import app.theme.InputSettingsFragment;

public class InputActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    public static final String FRAGMENT_TAG_EXTRA = InputActivity.class.getSimpleName();
    private WeakReference<FragmentManager> fragmentManagerRef;
    private String startedBy;

    private String readStartedBy(Intent intent) {
        // startedBy keeps its previous value when the intent or its start_by_who extra is missing.
        if (intent != null && intent.getStringExtra("start_by_who") != null) {
            startedBy = intent.getStringExtra("start_by_who");
        }
        return startedBy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readStartedBy(getIntent());
        String tag = getIntent().getStringExtra(FRAGMENT_TAG_EXTRA);
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        // findFragmentByTag gives null for a tag it does not hold, so a first start gets a new
        // InputSettingsFragment under that fragment's own TAG.
        if (fragment == null) {
            tag = InputSettingsFragment.TAG;
            fragment = new InputSettingsFragment();
        }
        fragmentManagerRef = new WeakReference<>(getFragmentManager());
        if (fragmentManagerRef.get() != null) {
            fragmentManagerRef.get().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragmentManagerRef.get() != null) {
            fragmentManagerRef.get().addOnBackStackChangedListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragmentManagerRef.get() != null) {
            fragmentManagerRef.get().removeOnBackStackChangedListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while isStoppedState is true. Otherwise the default handling runs only
        // when there was no back stack entry to pop.
        if (!isStoppedState())
            if (fragmentManagerRef.get() != null && !fragmentManagerRef.get().popBackStackImmediate())
                super.onBackPressed();
    }

    @Override
    public void onBackStackChanged() {
        BasePreferenceFragment prefFrag;
        if (fragmentManagerRef.get() == null) {
            prefFrag = null;
        } else {
            // The fragment filling android.R.id.content is cast to BasePreferenceFragment so that
            // its title can be reset.
            prefFrag = (BasePreferenceFragment) fragmentManagerRef.get().findFragmentById(android.R.id.content);
        }
        if (prefFrag != null) {
            prefFrag.resetTitle();
        }
    }

    public static void startInput(Context context, String tag) {
        Intent intent = new Intent(context, InputActivity.class);
        intent.addFlags(268435456);
        intent.putExtra(FRAGMENT_TAG_EXTRA, tag);
        context.startActivity(intent);
    }

    public String initActionBar() {
        return startedBy;
    }
}
