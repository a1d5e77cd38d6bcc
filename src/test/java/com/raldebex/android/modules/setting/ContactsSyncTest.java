package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.raldebex.android.R;
import com.raldebex.android.manager.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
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
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(columns);
                for (Object[] row : book) {
                    c.addRow(row);
                }
                return c;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
    }
}
