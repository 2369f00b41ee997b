package com.keyboard.lezhuan;

/**
 * States of the Chinese (pinyin/T9) input: idle, composing pinyin, offering predictions after a
 * commit, and showing an application's completions.
 */
public enum ImeState {
    STATE_IDLE,
    STATE_INPUT,
    STATE_PREDICT,
    STATE_APP_COMPLETION
}
