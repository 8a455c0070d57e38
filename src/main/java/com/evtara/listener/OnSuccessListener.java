/*
 * Success callback interface that hands over the resulting File.
 */
package com.evtara.listener;

import java.io.File;

public interface OnSuccessListener {
    void onSuccess(File file);
}
