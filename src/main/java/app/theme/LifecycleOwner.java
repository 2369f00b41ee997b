/*
 * Single-method contract for objects that expose an Android architecture Lifecycle.
 */
package app.theme;

import android.arch.lifecycle.Lifecycle;

public abstract interface LifecycleOwner
{
  public abstract Lifecycle getLifecycle();
}
