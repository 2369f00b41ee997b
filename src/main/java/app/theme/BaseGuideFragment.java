/*
 * Abstract guide page whose subclasses refresh their views in updateState.
 */
package app.theme;

public abstract class BaseGuideFragment extends BaseFragment {
    public static final String CLASS_NAME = BaseGuideFragment.class.getName();
    int currentItem;

    public abstract void updateState();
}
