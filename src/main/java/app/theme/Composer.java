package app.theme;

import java.util.ArrayList;

/**
 * The word being composed: the key inputs typed so far, their touch points, the caps state, and
 * the pending text (the part of a word before the cursor that is not composed).
 */
public class Composer {

    /** Caps states, as the keyboard reports its shift mode. */
    public static final int CAPS_MODE_OFF = 0;
    public static final int CAPS_MODE_MANUAL_SHIFTED = 1;
    public static final int CAPS_MODE_MANUAL_SHIFT_LOCKED = 3;
    public static final int CAPS_MODE_AUTO_SHIFTED = 5;
    public static final int CAPS_MODE_AUTO_SHIFT_LOCKED = 7;

    private final StringBuilder typedWord = new StringBuilder();
    private final ArrayList<KeyInput> keyInputs = new ArrayList<>();
    private final InputState inputPointers = new InputState();
    private CharSequence pendingText = "";
    private int capsMode = CAPS_MODE_OFF;
    private boolean batchInput;
    private String combiningRules;

    public String getTypedWord() {
        return typedWord.toString();
    }

    /** The text this composer puts into the editor: the typed word. */
    public String getText() {
        return typedWord.toString();
    }

    public CharSequence getPendingText() {
        return pendingText;
    }

    void setPendingText(CharSequence text) {
        pendingText = text != null ? text : "";
    }

    public ArrayList<KeyInput> getKeyInputs() {
        return keyInputs;
    }

    public InputState getInputPointers() {
        return inputPointers;
    }

    public boolean isComposingWord() {
        return typedWord.length() > 0;
    }

    public int size() {
        return typedWord.codePointCount(0, typedWord.length());
    }

    /** Adds a typed character with its touch point. */
    public void add(KeyInput input) {
        typedWord.appendCodePoint(input.codePoint);
        keyInputs.add(input);
        inputPointers.addPointer(input.x, input.y, 0);
        batchInput = false;
    }

    /** Replaces the word, for example when a word before the cursor is composed again. */
    public void setTypedWord(CharSequence word) {
        reset();
        typedWord.append(word);
        for (int i = 0; i < word.length(); ) {
            int cp = Character.codePointAt(word, i);
            keyInputs.add(KeyInput.create(cp, 0, -1, -1, false));
            inputPointers.addPointer(-1, -1, 0);
            i += Character.charCount(cp);
        }
    }

    /** Removes the last character; returns false when nothing was composed. */
    public boolean deleteLast() {
        int len = typedWord.length();
        if (len == 0) {
            return false;
        }
        int cp = typedWord.codePointBefore(len);
        typedWord.setLength(len - Character.charCount(cp));
        if (!keyInputs.isEmpty()) {
            keyInputs.remove(keyInputs.size() - 1);
            inputPointers.reset();
            for (KeyInput k : keyInputs) {
                inputPointers.addPointer(k.x, k.y, 0);
            }
        }
        if (keyInputs.isEmpty()) {
            inputPointers.reset();
        }
        return true;
    }

    /** Every letter typed is upper case, or the word was typed with shift locked. */
    public boolean isAllCaps() {
        if (capsMode == CAPS_MODE_MANUAL_SHIFT_LOCKED || capsMode == CAPS_MODE_AUTO_SHIFT_LOCKED) {
            return true;
        }
        if (size() <= 1) {
            return false;
        }
        String w = typedWord.toString();
        return w.equals(w.toUpperCase()) && !w.equals(w.toLowerCase());
    }

    /** The first letter is upper case. */
    public boolean isCapitalized() {
        return typedWord.length() > 0 && Character.isUpperCase(typedWord.codePointAt(0));
    }

    /** The word was started with shift pressed by hand (not by auto-caps). */
    public boolean isFirstShift() {
        return capsMode == CAPS_MODE_MANUAL_SHIFTED;
    }

    public boolean isBatchInput() {
        return batchInput;
    }

    public boolean isGestureInput() {
        return batchInput;
    }

    public boolean isGestureTyping() {
        return batchInput && isComposingWord();
    }

    /** There is something to look up: a typed word or pending text. */
    public boolean isSuggestionAvailable() {
        return isComposingWord() || pendingText.length() > 0;
    }

    public void setInputState(InputState state) {
        if (state != null) {
            inputPointers.set(state);
            batchInput = true;
        }
    }

    public void setComposingState(int capsMode) {
        this.capsMode = capsMode;
    }

    public int getComposingState() {
        return capsMode;
    }

    void setCombiningRules(String rules) {
        combiningRules = rules;
    }

    public String getCombiningRules() {
        return combiningRules;
    }

    public void reset() {
        typedWord.setLength(0);
        keyInputs.clear();
        inputPointers.reset();
        capsMode = CAPS_MODE_OFF;
        batchInput = false;
    }

    /** An independent copy for the suggestion worker. */
    public Composer copy() {
        Composer c = new Composer();
        c.typedWord.append(typedWord);
        c.keyInputs.addAll(keyInputs);
        c.inputPointers.set(inputPointers);
        c.pendingText = pendingText;
        c.capsMode = capsMode;
        c.batchInput = batchInput;
        c.combiningRules = combiningRules;
        return c;
    }
}
