package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.raldebex.android.R;
import com.raldebex.android.manager.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactsSyncTest extends SettingTestCase {
    /** The phone's address book: name, number rows. */
    private final List<Object[]> book = new ArrayList<>();

    @Test
    public void syncingNowFromSettingsFindsARegisteredUserAmongThePhones() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        String liPhone = newPhone();
        String li = newUser(liPhone, "secret1", "李四")[0];
        addressBook();
        signIn(phone, "secret1");
        app.run(1000);
        book.add(new Object[] {1, "老李", liPhone, "LAOLI"});
        book.add(new Object[] {2, "王五", "13900000000", "WANGWU"});
        settings(R.id.RelativeLayout_Contacts_Sync, SettingMainActivity.class);
        app.waitFor("the sync", 10000, () -> "通讯录更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(liPhone, UserProfileManager.getInstance().query(li).getUserName());
        assertEquals("李四", UserProfileManager.getInstance().query(li).getNickName());
    }

    private void addressBook() {
        provider("com.android.contacts", columns -> {
            MatrixCursor c = new MatrixCursor(columns);
            for (Object[] row : book) {
                c.addRow(row);
            }
            return c;
        });
    }
}
