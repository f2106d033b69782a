/*
 * Callback with one no-argument method, hideKeyBoard, for listeners to implement.
 */
package com.taltetro.interfaces;

/**
 * 隐藏键盘监听
 *
 */
public interface HideKeyBoardListener {
    void hideKeyBoard();
}
