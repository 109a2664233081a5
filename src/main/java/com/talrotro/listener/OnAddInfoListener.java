/*
 * A callback that returns a filled AddContainer and a Context to the caller.
 */
package com.talrotro.listener;

import android.content.Context;

import com.talrotro.helper.AddContainer;

public interface OnAddInfoListener {
    void OnReceive(Context context,AddContainer container);
}
