/*
 * Progress callback interface that receives a total and a current amount, both as longs.
 */
package com.evtara.listener;

public interface OnProgressListener {
    void onProgress(long total,long current);
}
