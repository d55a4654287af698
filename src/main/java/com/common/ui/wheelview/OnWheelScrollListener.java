/*
 * Callbacks a WheelView makes when its scrolling starts and when it finishes.
 */
package com.common.ui.wheelview;

/**
 * 监听器用于获取滚轮的状态..
 * 
 */
public interface OnWheelScrollListener {
    
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
