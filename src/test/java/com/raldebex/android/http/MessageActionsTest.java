package com.raldebex.android.http;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatMessage;

import org.json.JSONObject;
import org.junit.Test;

/** A message from another user is pushed, fetched (getMsg), stored and acked (ackMsg); a reply goes back (putMsg). */
public class MessageActionsTest extends AppTestCase {
    @Test
    public void aMessageReachesTheSignedInUserAndHisReplyGoesBack() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        String[] b = newUser(newPhone(), "secret2", "李四");
        signIn(phone, "secret1");
        String uid = UserManager.getInstance().getUser().getUid();
        say(b, uid, "你好");

        ChatMessageManager chats = ChatMessageManager.getInstance();
        app.waitFor("the message in the app", 15000, () -> !chats.queryAllMessage(b[0]).isEmpty());
        assertEquals("你好", chats.queryAllMessage(b[0]).get(0).getContent());
        assertEquals(b[0], chats.queryChat().get(0).getId());
        String session = UserManager.getInstance().getUser().getSession();
        app.waitFor("the ack", 10000, () -> queued(session) == 0);

        ChatMessage reply = ChatMessage.createSendMessage();
        reply.setConvType(1);
        reply.setChatId(b[0]);
        reply.setMessageType(ChatMessage.ChatMessageType.TEXT);
        reply.setContent("你好呀");
        assertEquals(0, call(() -> {
            chats.sendMessage(reply);
            return reply.getId();
        }).getResultCode());
        JSONObject got = api("state__getMsg", "session", b[1]).getJSONArray("re_result").getJSONObject(0);
        assertEquals(uid, got.getString("suid"));
        assertEquals("你好呀", got.getJSONObject("message").getString("value"));
    }

    private static int queued(String session) {
        try {
            return api("state__getMsg", "session", session).getJSONArray("re_result").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
