/*
 * Callback contract through which an implementer receives Android Message objects.
 */
package com.telrevan.hengchengshi.base.handler;

import android.os.Message;

public interface IHandler {
    void handleMessage(Message msg);
}
