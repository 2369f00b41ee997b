/*
 * A settings row that can open a fragment or launch an activity. A click reads the fragment class
 * name set on the preference, creates it by reflection and adds it over the hosting activity's
 * content area with a back-stack entry. An intent is accepted only if some installed activity can
 * handle it, and the row is disabled when none can. Rows with no layout of their own inflate the
 * app's row layout.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.keyboard.lezhuan.R;

public class PreferenceItem extends Preference{

    public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceItem(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // getFragment returns the class name from the preference's fragment setting. When it is
        // null or empty, the click does nothing beyond the base handling.
        String fragmentClass = this.getFragment();

        // The fragment manager is taken from the Activity, so a context that is not itself an
        // Activity, such as a wrapper, makes the click a no-op here.
        if(!TextUtils.isEmpty(fragmentClass) && getContext() instanceof Activity){
            Fragment newFragment = null;
            try {
                // The class must extend android.app.Fragment and have a public no-argument
                // constructor. Otherwise the exception is caught and printed, newFragment stays
                // null, and nothing is shown.
                newFragment = (Fragment) Class.forName(fragmentClass).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(newFragment != null) {
                FragmentTransaction transaction = ((Activity)getContext()).getFragmentManager().beginTransaction();

                // Add the fragment on top of the content view,
                // and add the transaction to the back stack so the user can navigate back
                transaction.add(android.R.id.content, newFragment, null);
                transaction.addToBackStack(null);

                // The commit goes through even after the activity has saved its state, where a
                // plain commit would throw. The change can then be lost if the activity is
                // restored.
                transaction.commitAllowingStateLoss();
            }
        }

    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        // A layout set through attributes takes priority. With none set (0 or the default layout of
        // a plain preference), the app's own row layout is inflated.
        return  (getLayoutResource() == 0
                || getLayoutResource() == new Preference(getContext()).getLayoutResource()) ?
                LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji, parent, false) :
                super.onCreateView(parent);
    }

    @Override
    public void setIntent(Intent intent) {
        // resolveActivity returns null when no installed activity matches the intent.
        ComponentName ri = intent.resolveActivity(getContext().getPackageManager());
        if(ri != null){
            super.setIntent(intent);
            setEnabled(true);
        }else{
            setEnabled(false);
        }
    }

}
