package app.theme;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.SimejiIME;

import java.util.List;

/**
 * Re-picks the key by scoring nearby keys, but only when downMissEnabled is 1 and the parent
 * lookup found a key of background type 1.
 */
public class CorrectingKeyDetector extends OffsetKeyDetector {

    private KeyScorer scorer;
    private boolean correctionMode;

    public CorrectingKeyDetector(float keyWidth, float fullHeight) {
        super(keyWidth, fullHeight);
    }

    @Override
    public void setLayout(KeyboardLayout layout, float offsetX, float offsetY, int downMissEnabled) {
        super.setLayout(layout, offsetX, offsetY, downMissEnabled);
        // The parent turns on its vertical offset only for 0, so the offset and this correction
        // never run together.
        correctionMode = 1 == downMissEnabled;
    }

    /**
     * Returns the single character before the cursor in lower case. Returns "" when there is no
     * IME or controller, or the text is not exactly one character.
     */
    private String currentLetter() {
        String one = "";
        SimejiIME ime = InputViewController.getInstance().getIme();
        if (ime != null) {
            // single character read from the composing controller, lower-cased
            TextBuffer compController = ime.getComposingController();
            if (compController != null) {
                CharSequence currCode = compController.getTextBeforeCursor(1, 0);
                if (currCode != null && currCode.length() == 1) {
                    one = currCode.toString().toLowerCase();
                }
            }
        }
        return one;
    }


    /**
     * Finds the key with the greatest score at the touch point.
     *
     * @return a key whose hit box center area holds the point, else the first key that gains the greatest score
     */
    private Key findNearestKey(int xm, int ym) {
        Key result = null;
        KeyboardLayout layout = getKeyboard();
        if (layout != null) {
            if (scorer == null) {
                scorer = new KeyScorer();
            }
            // reuse the cached key for the same touch point
            if (!this.scorer.isSameTouch(xm, ym) || scorer.getLastKey() == null) {
                // scale x,y
                int x = getTouchX(xm);
                int y = getTouchY(ym);
                double maxPoint = Double.MIN_VALUE;
                String lastChar = currentLetter();
                List<Key> keys = layout.getNearestKeys(x, y);
                for (Key key : keys) {
                    // hit box always has higher priority
                    if (KeyScorer.isNearCenter(key.getHitBox(), x, y, 0.85f)) {
                        // A key whose hit box centre area (0.85) holds the point ends the search
                        // at once, even if an earlier key scored higher.
                        result = key;
                        break;
                    }
                    // distance score weighted by the letter score
                    double binomialVal = this.scorer.distanceScore(key, x, y);
                    binomialVal *= this.scorer.letterScore(lastChar, key);
                    // The strict comparison keeps the first key on equal scores.
                    if (binomialVal > maxPoint) {
                        maxPoint = binomialVal;
                        result = key;
                    }
                }
                // The cache stores the raw xm/ym, not the scaled x/y, so isSameTouch compares raw
                // coordinates.
                this.scorer.setLastKey(result);
                this.scorer.setLastX(xm);
                this.scorer.setLastY(ym);
            } else {
                // The same raw point returns the cached key without rescoring. A null cached key
                // forces a new search.
                result = scorer.getLastKey();
            }
        }
        return result;
    }

    @Override
    public Key getKeyAt(int x, int y) {
        Key key = super.getKeyAt(x, y);
        // only case 1 need to correct
        if (correctionMode
                && key != null
                && key.getKeyBackgroundType() == 1) {
            key = findNearestKey(x, y);
        }
        return key;
    }
}
