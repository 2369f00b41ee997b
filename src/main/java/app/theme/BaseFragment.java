/*
 * Keeps a private paused flag across the fragment lifecycle: true after onSaveInstanceState or
 * onStop, false after onViewCreated, onStart or onResume. On destroy the fragment is passed to
 * IMEManager.watch, as BaseActivity does.
 */
package app.theme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.simeji.IMEManager;

public abstract class BaseFragment extends Fragment {

    private boolean isPaused;

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMEManager.watch(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPaused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isPaused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }
}
