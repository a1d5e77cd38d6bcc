package com.raldebex.android.http;

import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.manager.MomentManager;
import com.raldebex.android.modules.moments.MomentsHelper;
import com.raldebex.android.modules.moments.models.Moment;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The app puts a moment (putDynamic); a friend lists it (dynamics), likes and comments it; the push makes the app load them (getDynamicInfo); the app replies (commentDynamic). */
public class MomentActionsTest extends AppTestCase {
    @Test
    public void aMomentFromTheAppIsListedLikedAndCommentedByAFriend() throws Exception {
        String phone = newPhone();
        String[] a = newUser(phone, "secret1", "张三");
        String[] b = newUser(newPhone(), "secret2", "李四");
        befriend(b, a);
        signIn(phone, "secret1");

        Moment moment = new Moment();
        moment.setId(UUID.randomUUID().toString());
        moment.setText("今天天气不错");
        MomentsHelper.sendMoment(moment);
        app.waitFor("the moment in the friend's feed", 10000, () -> get("state__dynamics", b[1], "rows", "10").length() == 1);
        assertEquals("今天天气不错", get("state__dynamics", b[1], "rows", "10").getJSONObject(0).getString("content"));

        String did = moment.getId();
        api("state__likeDynamic", "session", b[1], "id", "l1", "did", did);
        api("state__commentDynamic", "session", b[1], "id", "c1", "did", did, "info", "真好", "pk_uid", "");
        MomentManager moments = MomentManager.getInstance();
        app.waitFor("the like and the comment in the app", 15000, () -> moments.getMomentInfoFromDB(did).getLikeList().size()
                + moments.getMomentInfoFromDB(did).getCommentList().size() == 2);
        assertEquals(b[0], moments.getMomentInfoFromDB(did).getLikeList().get(0).getLikerId());
        assertEquals("真好", moments.getMomentInfoFromDB(did).getCommentList().get(0).getText());

        MomentsHelper.sendComment(did, "谢谢", b[0], "李四");
        app.waitFor("the reply on the server", 10000, () -> comments(b[1], did).length() == 2);
        assertEquals("谢谢", comments(b[1], did).getJSONObject(1).getString("info"));
        assertEquals(b[0], comments(b[1], did).getJSONObject(1).getString("pk_uid"));
    }

    private static JSONArray comments(String session, String did) {
        try {
            return get("state__getDynamicInfo", session, "did", did).getJSONObject(0).getJSONObject("comments").getJSONArray("users");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONArray get(String action, String session, String name, String value) {
        try {
            return api(action, "session", session, name, value).getJSONArray("re_result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
