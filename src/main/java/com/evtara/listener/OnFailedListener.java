/*
 * Callback interface that receives the Throwable that made an operation fail.
 */
package com.evtara.listener;

public interface OnFailedListener {
    void onFailed(Throwable throwable);
}
