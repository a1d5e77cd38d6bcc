package com.raldebex.android.modules.message.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.SendMediaFragment;
import com.raldebex.android.modules.location.RequestLocationActivity;
import com.raldebex.android.modules.location.ShowLocationActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Locations: send one picked on the map, open one received. */
public class ChatLocationTest extends ChatTestCase {
    @Test
    public void sendAndOpenLocations() throws Exception {
        String[] li = newUser(newPhone(), "secret1", "李四");
        String[] me = signInWith(li);
        ChatMessageFragment chat = openChat("李四");
        ListView list = in(chat, R.id.lv_chat);

        click(chat, R.id.btn_add);
        click(app.waitForFragment(SendMediaFragment.class, 5000), R.id.btn_location);
        RequestLocationActivity map = app.waitForScreen(RequestLocationActivity.class, 5000);
        // the device finds itself on Tiananmen Square
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9031);
        here.setLongitude(116.3976);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ListView places = map.findViewById(R.id.request_location_address_list);
        app.waitFor("places nearby", 5000, () -> places.getAdapter().getCount() > 1);
        assertEquals("天安门广场", text(places, 0, R.id.location_item_text1));
        assertEquals("中国国家博物馆", text(places, 1, R.id.location_item_text1));
        places.performItemClick(null, 1, 1);
        navRight(map);
        app.waitFor("the location at 李四", 10000, () -> inbox(li).contains("中国国家博物馆"));
        assertTrue(inbox(li).contains("\"type\":4"));
        assertEquals("中国国家博物馆", text(list, 0, R.id.title));

        sendFile(li, me[0], new JSONObject().put("type", 4).put("lat", 31.2284).put("lon", 121.4755)
                .put("title", "上海博物馆").put("address", "人民大道201号").put("image_width", 4).put("image_height", 3),
                new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        app.waitFor("the received location", 15000, () -> list.getAdapter().getCount() == 2);
        assertEquals("上海博物馆", text(list, 1, R.id.title));
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_image).performClick();
        ShowLocationActivity shown = app.waitForScreen(ShowLocationActivity.class, 5000);
        assertEquals("上海博物馆", ((TextView) shown.findViewById(R.id.address)).getText().toString());
        assertEquals(31.2284, shown.getIntent().getDoubleExtra("latitude", 0), 1e-6);
    }
}
