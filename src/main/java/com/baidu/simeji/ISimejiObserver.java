/*
 * Callback contract that notifies an observer of one of three event kinds.
 */
package com.baidu.simeji;

public interface ISimejiObserver {

    enum EventType {
        KEY_START, KEY_FINISH, SCREEN_SWITCH;
    }

    void onEvent(EventType type);
}
