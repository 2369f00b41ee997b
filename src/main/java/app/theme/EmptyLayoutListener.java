/*
 * No-op implementation of KeyActionListener whose press, repeat and release callbacks all have
 * empty bodies, so an instance can stand in wherever a listener is required but key events should
 * be ignored.
 */
package app.theme;

public class EmptyLayoutListener implements KeyActionListener{
	@Override
	public void onKeyPressed(int code, int repeatedCount) {

	}

	@Override
	public void onKeyRepeat(int code, int repeatedCount) {

	}

	@Override
	public void onKeyReleased(int code, int releaseFlags) {

	}

	@Override
	public void onKeyPressedWithArgs(int type, int columnPos, int rowPos) {

	}

	@Override
	public void onKeyPressedFull(int type, boolean isInfluenced, int columnPos, int rowPos) {

	}

	@Override
	public void onKeyReleasedFull(int type, boolean isCancelled, int columnPos, int rowPos) {

	}
	
}
