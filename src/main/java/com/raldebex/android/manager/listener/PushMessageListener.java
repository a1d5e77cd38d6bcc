/*
 * Callback contract for receiving push messages under a string tag, either one message or a list
 * of them.
 */
package com.raldebex.android.manager.listener;

import com.raldebex.android.entity.PushMessage;

import java.util.List;

public interface PushMessageListener {

    void onRecivePushMessage(String tag, PushMessage pushMessage);

    void onRecivePushMessages(String tag, List<PushMessage> pushMessages);

}
