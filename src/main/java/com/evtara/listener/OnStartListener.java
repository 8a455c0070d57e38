/*
 * Callback interface with no arguments, signalled when an operation starts.
 */
package com.evtara.listener;

public interface OnStartListener {
    void onStart();
}
