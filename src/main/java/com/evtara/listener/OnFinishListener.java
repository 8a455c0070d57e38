/*
 * Callback interface with no arguments, signalled when an operation finishes.
 */
package com.evtara.listener;

public interface OnFinishListener {
    void onFinish();
}
