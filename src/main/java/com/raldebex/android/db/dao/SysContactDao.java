/*
 * Reads phone-number rows from the Android contacts provider and returns them as SyncContact
 * objects, one per distinct number. The Context passed to the constructor supplies the
 * ContentResolver, and queryContacts runs one query, walks the cursor once and closes it before
 * returning.
 */
package com.raldebex.android.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.raldebex.android.entity.SyncContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SysContactDao {

    private Context m_context;

    public SysContactDao(Context context) {
        this.m_context = context;
    }

    public List<SyncContact> queryContacts() {

        List<SyncContact> syncContacts = new ArrayList<SyncContact>();

        // 查询的字段
        String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key" };
        // Rows with no display name are filtered out by the provider before they reach the loop.
        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " NOT NULL";
        Cursor cursor = m_context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, // Which columns to return
                selection, // WHERE clause.
                null, // WHERE clause value substitution
                null); // Sort order.

        // An empty result skips the loop, so the method returns an empty list.
        if (cursor.moveToFirst()) {
            // 获取字段
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int idFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int phoneNumberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int sortKeyFieldColumnIndex = cursor.getColumnIndex("sort_key");

            // Skip duplicate phone numbers
            Set<String> processedPhoneSet = new HashSet<String>();

            do {
                String phoneNumber = cursor.getString(phoneNumberFieldColumnIndex);
                // Duplicates are matched by exact string, so "555 0100" and "5550100" count as
                // different numbers. No sort order is given, so which row of a duplicate pair is
                // kept depends on the provider's row order.
                if (!processedPhoneSet.contains(phoneNumber)) {
                    processedPhoneSet.add(phoneNumber);

                    SyncContact syncContact = new SyncContact();
                    // A contact with two distinct numbers yields two entries that share the same
                    // contact ID as key.
                    syncContact.setKey(cursor.getInt(idFieldColumnIndex));
                    syncContact.setName(cursor.getString(nameFieldColumnIndex));
                    syncContact.setPhone(phoneNumber);
                    syncContact.setSortKey(cursor.getString(sortKeyFieldColumnIndex));

                    syncContacts.add(syncContact);
                }

            } while (cursor.moveToNext());

        }

        cursor.close();
        return syncContacts;
    }
}
