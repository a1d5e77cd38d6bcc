package com.raldebex.android.http;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.models.FriendGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Friend groups: the app creates and renames one (updateTags), stores the list (getTags), and deletes it (deleteTags). */
public class TagActionsTest extends AppTestCase {
    @Test
    public void aFriendGroupIsCreatedRenamedListedAndDeleted() throws Exception {
        String phone = newPhone();
        String[] a = newUser(phone, "secret1", "张三");
        String[] b = newUser(newPhone(), "secret2", "李四");
        befriend(b, a);
        signIn(phone, "secret1");
        HttpKit kit = GlobalApplication.getHttpKit();
        ContactsManager contacts = ContactsManager.getInstance();

        FriendGroup group = new FriendGroup();
        group.setId("0");
        group.setName("同事");
        group.setUids(new JSONArray().put(b[0]).toString());
        String id = new JSONObject(call(() -> contacts.createOrUpdateFriendGroupToServer(group)).getJsonValue())
                .getJSONObject("re_result").getString("tags_id");
        group.setId(id);
        group.setName("朋友");
        assertEquals(0, call(() -> contacts.createOrUpdateFriendGroupToServer(group)).getResultCode());

        assertEquals(0, call(kit::getTags).getResultCode());
        FriendGroup stored = contacts.query(id);
        assertEquals("朋友", stored.getName());
        assertEquals(b[0], new JSONArray(stored.getUids()).getString(0));

        assertEquals(0, call(() -> kit.deleteTags(id)).getResultCode());
        assertEquals(0, new JSONObject(call(kit::getTags).getJsonValue()).getJSONArray("re_result").length());
    }
}
