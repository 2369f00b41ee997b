/*
 * Makes LiveData's protected postValue and setValue public by overriding them, without changing
 * their behavior.
 */
package app.theme;

import android.arch.lifecycle.LiveData;

public class ObservableLiveData<T> extends LiveData<T>{

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
