package com.raldebex.android.http;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.contacts.ContactsManager;

import org.json.JSONObject;
import org.junit.Test;

/** The app applies for a friend (applyFriend); he accepts (acceptFriend); the push makes the app reload its friends (getFriends). */
public class FriendActionsTest extends AppTestCase {
    @Test
    public void anAcceptedApplicationPutsTheFriendInTheAppsFriendList() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        String[] b = newUser(newPhone(), "secret2", "李四");
        signIn(phone, "secret1");
        String uid = UserManager.getInstance().getUser().getUid();

        assertEquals(0, call(() -> GlobalApplication.getHttpKit().appLyFriends(b[0], "我是张三")).getResultCode());
        JSONObject apply = api("state__getMsg", "session", b[1]).getJSONArray("re_result").getJSONObject(0);
        assertEquals("AFM", apply.getString("type"));
        assertEquals(uid, apply.getString("suid"));
        assertEquals("我是张三", apply.getJSONObject("message").getString("apply_info"));

        assertEquals(0, api("state__acceptFriend", "session", b[1], "tuid", uid).getInt("re_code"));
        app.waitFor("the new friend in the app", 15000, () -> !ContactsManager.getInstance().queryFriends().isEmpty());
        UserInfo friend = ContactsManager.getInstance().queryFriends().get(0);
        assertEquals(b[0], friend.getId());
        assertEquals("李四", friend.getNickName());
    }
}
