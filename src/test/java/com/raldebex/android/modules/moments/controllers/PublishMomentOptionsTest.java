package com.raldebex.android.modules.moments.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.location.RequestLocationActivity;
import com.raldebex.android.modules.message.controllers.CreateMultiChatActivity;
import com.raldebex.android.modules.moments.MomentsTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PublishMomentOptionsTest extends MomentsTestCase {
    @Test
    public void locationMentionAndHiddenFromPickedFriend() throws Exception {
        String phone = newPhone();
        String[] me = newUser(phone, "secret1", "张三");
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] wang = newUser(newPhone(), "secret1", "王五");
        String[] zhao = newUser(newPhone(), "secret1", "赵六");
        befriend(li, me);
        befriend(wang, me);
        befriend(zhao, me);
        verify(me, phone);
        signIn(phone, "secret1");
        openPublish();

        // the device is near 天安门广场; the nearest place is picked
        app.click(R.id.ll_location);
        app.waitForScreen(RequestLocationActivity.class, 5000);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9032);
        here.setLongitude(116.3977);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ListView places = app.view(R.id.request_location_address_list);
        app.waitFor("places", 5000, () -> places.getAdapter().getCount() > 0);
        ((ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        app.waitForScreen(PublishMomentActivity.class, 5000);
        assertEquals("天安门广场", ((TextView) app.view(R.id.tv_location)).getText().toString());

        // 李四 mentioned, 王五 (picked in the friend picker) may not see it
        app.click(R.id.ll_mention);
        pick("李四");
        app.click(R.id.ll_eyeable_type);
        app.waitForScreen(SelectEyeableTypeActivity.class, 5000);
        app.click(R.id.rb_other_friends);
        pick("王五");
        // a tier, then back to the picked friends with the picker left at once: 王五 stays picked
        app.click(R.id.rb_one_friends);
        app.click(R.id.rb_other_friends);
        app.waitForScreen(CreateMultiChatActivity.class, 5000).onBackPressed();
        app.waitForScreen(SelectEyeableTypeActivity.class, 5000);
        ((ViewGroup) app.view(R.id.navigation_bar_right)).getChildAt(0).performClick();
        app.waitForScreen(PublishMomentActivity.class, 5000);
        assertEquals("除去 王五", ((TextView) app.view(R.id.tv_eyeable_type)).getText().toString());
        assertEquals("李四", ((TextView) app.view(R.id.tv_mention_friends)).getText().toString());
        app.type(R.id.et_text, "在广场");
        app.click(R.id.activity_selectimg_send);
        app.waitForFragment(MomentsFragment.class, 10000);

        JSONObject seen = momentsOf(me, li).getJSONObject(0);
        assertEquals("天安门广场", seen.getString("address"));
        assertEquals(li[0], seen.getJSONArray("reminds").getJSONObject(0).getString("uid"));
        assertEquals(0, momentsOf(me, wang).length());
        assertEquals(1, momentsOf(me, zhao).length());
    }

    /** In the friend picker: ticks the friend with this name and confirms. */
    private void pick(String name) {
        CreateMultiChatActivity picker = app.waitForScreen(CreateMultiChatActivity.class, 5000);
        ListView list = app.view(R.id.lv_contacts);
        app.step();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(null, i, 0);
            }
        }
        picker.getHorizontalAddContactsView().getDonwButton().performClick();
        app.step();
    }
}
