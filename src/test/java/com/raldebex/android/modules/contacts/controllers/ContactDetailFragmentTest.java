package com.raldebex.android.modules.contacts.controllers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.ContactsTestCase;
import com.raldebex.android.modules.message.controllers.ShowImageFragment;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.setting.CommonFriendsFragment;

import org.json.JSONObject;
import org.junit.Test;

public class ContactDetailFragmentTest extends ContactsTestCase {
    @Test
    public void aFriendsProfileWithCallAvatarMomentsCommonFriendsAndTitles() throws Exception {
        String phone = newPhone(), hisPhone = newPhone();
        String[] me = newUser(phone, "secret1", "我"), him = newUser(hisPhone, "secret1", "周七");
        String[] common = newUser(newPhone(), "secret1", "吴八");
        befriend(me, him);
        befriend(me, common);
        befriend(him, common);
        api("state__modifyUser", "session", him[1], "avatar", "777", "focusareas", "[1,3]", "profile", new JSONObject()
                .put("company", "银联").put("position", "经理").put("email", "zhou@example.com").put("other_header", "董事长")
                .put("school", "北大").put("hometown", "上海").put("social_identity_label", "企业家").toString());
        api("state__putDynamic", "session", him[1], "id", "d" + System.nanoTime(), "content", "今天天气好");
        signIn(phone, "secret1");
        app.waitFor("the friends", 10000, () -> ContactsManager.getInstance().queryFriends().size() == 2);
        tap(in(openContacts(), R.id.lv_contacts), "周七");
        ContactDetailFragment d = app.waitForFragment(ContactDetailFragment.class, 5000);
        app.waitFor("the profile", 5000, () -> text(d, R.id.company).equals("银联 | 经理"));
        assertEquals("周七", text(d, R.id.name));
        assertEquals("企业家", text(d, R.id.identify));
        assertEquals(hisPhone, text(d, R.id.phone));
        assertEquals("zhou@example.com", text(d, R.id.email));
        assertEquals("董事长", text(d, R.id.touxian));
        assertEquals("1条", text(d, R.id.moment_count));
        assertEquals("1人", text(d, R.id.common_user_count));
        assertEquals("金融  医疗", text(d, R.id.lingyu));
        assertEquals("北大", text(d, R.id.school));
        assertEquals("上海", text(d, R.id.home_town));
        assertEquals("发消息", text(d, R.id.btn_add_friend));

        in(d, R.id.phone).performClick();
        tapText("确定");
        Intent call = app.outside();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + hisPhone, call.getDataString());

        in(d, R.id.touxian).performClick();
        assertEquals("董事长", text(app.waitForFragment(OtherHeaderFragment.class, 5000), R.id.tv_content));
        back();
        in(d, R.id.iv_avatar).performClick();
        assertEquals(777, app.waitForFragment(ShowImageFragment.class, 5000).getArguments().getInt("id"));
        back();
        in(d, R.id.common_friend).performClick();
        ListView friends = in(app.waitForFragment(CommonFriendsFragment.class, 5000), R.id.lv_contacts);
        assertEquals("W 吴八 融客荟: 吴八 已添加", row(friends, 0));
        back();
        in(d, R.id.moment).performClick();
        ListView moments = in(app.waitForFragment(UserMomentsFragment.class, 5000), R.id.lv_moment);
        app.waitFor("his moment", 5000, () -> rows(moments).contains("今天天气好"));
        back();
        tapNavRight(d);
        tapText("屏蔽/拉黑/举报");
        app.waitForFragment(BalckFragment.class, 5000);
    }

    private static String text(android.support.v4.app.Fragment f, int id) {
        return ((TextView) in(f, id)).getText().toString();
    }

    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(row(list, i));
        }
        return s.toString();
    }
}
