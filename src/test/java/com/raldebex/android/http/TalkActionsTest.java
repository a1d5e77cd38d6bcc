package com.raldebex.android.http;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatConv;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

/** The app creates a talk (createTalks); a member's talk message arrives and the app loads the talk (getTalksInfo); it quits (quitTalks). */
public class TalkActionsTest extends AppTestCase {
    @Test
    public void aTalkCreatedInTheAppCarriesMessagesUntilTheAppQuitsIt() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        String[] b = newUser(newPhone(), "secret2", "李四");
        String[] c = newUser(newPhone(), "secret3", "王五");
        signIn(phone, "secret1");
        HttpKit kit = GlobalApplication.getHttpKit();

        JSONObject talk = new JSONObject(call(() -> kit.createGroup(Set.of(b[0], c[0]))).getJsonValue())
                .getJSONObject("re_result");
        String id = talk.getString("talk_id");
        assertEquals("JMG", api("state__getMsg", "session", b[1]).getJSONArray("re_result").getJSONObject(0).getString("type"));
        api("state__putTalkMsg", "session", b[1], "signal", "MMG", "data",
                new JSONObject().put("key", "k1").put("talk_id", id).put("type", 0).put("value", "大家好").toString());

        ChatMessageManager chats = ChatMessageManager.getInstance();
        app.waitFor("the talk's members in the app", 15000, () -> members(id) == 3);
        assertEquals("大家好", chats.queryAllMessage(id).get(0).getContent());
        ChatConv conv = chats.queryChatNoAutoCreate(id);
        assertEquals(talk.getString("talk_name"), conv.getConvName());

        assertEquals(0, call(() -> kit.quitGroupChat(id)).getResultCode());
        assertEquals(2, api("state__getTalksInfo", "session", b[1], "talk_id", id)
                .getJSONObject("re_result").getJSONArray("list").length());
    }

    private static long members(String id) {
        try {
            return DatabaseHelper.getHelper().getChatMemberDao().queryBuilder().where().eq("chat_id_", id).countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
