package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.raldebex.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PrivateSettingTest extends SettingTestCase {
    @Test
    public void phoneSearchFollowsTheSwitchAndTheThreeListsShowTheirUsers() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        befriend(li, me);
        befriend(wang, me);
        api("state__updateFriend", "session", me[1], "tuid", li[0], "no_see_u", "1");
        api("state__updateFriend", "session", me[1], "tuid", wang[0], "no_see_i", "1");
        api("state__updateFriend", "session", me[1], "tuid", zhao[0], "black", "1");
        api("state__putDynamic", "session", me[1], "id", "m" + me[0], "content", "周末爬山");
        assertEquals(0, api("state__dynamics", "session", li[1]).getJSONArray("re_result").length());
        assertEquals(1, api("state__dynamics", "session", wang[1]).getJSONArray("re_result").length());
        signIn(phone, "secret1");
        settings(R.id.RelativeLayout_Private_Setting, PrivateSettingActivity.class);

        app.click(R.id.ly_Search_For_Phone);
        app.waitFor("the server to refuse the search", 5000, () -> search(zhao, phone) != 0);
        app.click(R.id.Image_Search_For_Phone);
        app.waitFor("the server to answer the search", 5000, () -> search(zhao, phone) == 0);
        assertEquals("张三", api("state__getUserInfo", "session", zhao[1], "phone", phone)
                .getJSONArray("re_result").getJSONObject(0).getString("nickname"));

        assertEquals("[李四]", list(R.id.Linerlayout_Dont_To_See).toString());
        assertEquals("[王五]", list(R.id.Linerlayout_Dont_See).toString());
        assertEquals("[赵六]", list(R.id.Linerlayout_Blacklist).toString());
    }

    private static int search(String[] by, String phone) {
        try {
            return api("state__getUserInfo", "session", by[1], "phone", phone).getInt("re_code");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<Object> list(int row) {
        open(row, SettingShowBlackListActivity.class);
        ListView names = app.waitForFragment(SettingShowBlackListFragment.class, 5000).getView()
                .findViewById(R.id.lv_contacts);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            shown.add(names.getAdapter().getItem(i));
        }
        back(PrivateSettingActivity.class);
        return shown;
    }
}
