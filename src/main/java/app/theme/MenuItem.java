package app.theme;

import android.content.Context;

/**
 * Candidate icon that also appears in a menu, with a title, a red point and a new badge.
 */
public interface MenuItem extends CandidateIconProvider {
	String getTitle(Context context);
	boolean isRedPointVisible();
	boolean isNewBadge();
}
