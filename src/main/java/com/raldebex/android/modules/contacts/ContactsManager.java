/*
 * Gathers contact data from two sources: the phone's address book, read through the contacts
 * provider into Contacts objects with avatars written to storage, and a local database of UserInfo
 * and FriendGroup rows reached through DatabaseHelper. Friend groups are sent to the server
 * through the shared HTTP kit, and the tag list reply arrives in callBackListener. That method
 * replaces every local group with the server's list and hands the merged member ids to
 * UserProfileManager to load. bindListener registers the single shared instance for these HTTP
 * results. Database and JSON failures are caught and logged, so callers get null, an empty list or
 * no change instead of an exception.
 */
package com.raldebex.android.modules.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.BaseManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.contacts.models.Contacts;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.util.ImageUtil;

import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.util.Print;
import common.android.lib.util.SDCardUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsManager extends BaseManager implements HttpCallbackListener {

    private String TAG = ContactsManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; bindListener registers this field for HTTP results.
     */
    private static ContactsManager instance;

    private ContactsManager() {
    }

    /**
     * The first call builds the instance, and every later call returns that same object.
     */
    public static ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }


    /**
     * 得到手机通讯录联系人信息
     **/
    public List<Contacts> getPhoneContacts() {
        List<Contacts> dataList = new ArrayList<>();

        // The position of each column in this array fixes the index constants below, so reordering
        // it means updating them too.
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Photo.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };

        //联系人显示名称
        int PHONES_DISPLAY_NAME_INDEX = 0;

        //电话号码
        int PHONES_NUMBER_INDEX = 1;

        //头像ID
        int PHONES_PHOTO_ID_INDEX = 2;

        //联系人的ID
        int PHONES_CONTACT_ID_INDEX = 3;
        String phoneNumber;
        String contactName;
        Long contactid;
        Long photoid;
        ContentResolver resolver = GlobalApplication.getContext().getContentResolver();

        //获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

        // A null cursor leaves the list empty.
        if (phoneCursor != null) {

            while (phoneCursor.moveToNext()) {

                //得到手机号码
                phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                //得到联系人名称
                contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                //得到联系人ID
                contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                //得到联系人头像ID
                photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                //得到联系人头像Bitamp
                Bitmap contactPhoto = null;

                //photoid 大于0 表示联系人有头像
                if (photoid > 0) {
                    // The photo is fetched by contact id; the photo id only serves as the
                    // has-photo test.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    // decodeStream gives null when the stream is null or cannot be decoded, and
                    // then the contact gets no icon path.
                    contactPhoto = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Contacts contacts = new Contacts();
                //得到联系人信息
                contacts.setName(contactName);
                contacts.setPhoneNumber(phoneNumber);
                if (contactPhoto != null) {
                    // Only a decoded photo is saved; the returned path becomes the icon path, and
                    // contacts without a photo keep none.
                    String iconPath = ImageUtil.saveBitmap(SDCardUtil.RKH_AVANTAR_PATH, phoneNumber, contactPhoto);
                    contacts.setIconPath(iconPath);
                }

                dataList.add(contacts);
            }
            phoneCursor.close();
        }

        return dataList;
    }


    /**
     * 查询间接朋友
     */
    public List<UserInfo> queryIndirectFriends() {
        // Returns an empty list when the query throws.
        List<UserInfo> list = new ArrayList<UserInfo>();
        try {
            list = DatabaseHelper.getHelper().getUserInfoDao().queryBuilder().where().eq("relation_", 2).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询已经是朋友的
     */
    public List<UserInfo> queryFriends() {
        // Matches rows with any relation_ other than 0 and a relation_status_ of 0; on a
        // SQLException the empty list is returned.
        List<UserInfo> list = new ArrayList<UserInfo>();
        try {
            list = DatabaseHelper.getHelper().getUserInfoDao().queryBuilder().where().ne("relation_", 0).and().eq("relation_status_", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询没有分组的联系人
     */
    public List<UserInfo> queryNoGroupFriends() {
        // Starts as null, so unlike the two queries above, this returns null when the query throws
        // and callers must check for it.
        List<UserInfo> list = null;
        try {
            // Same filter as queryFriends, plus tags_id_ equal to 0.
            list = DatabaseHelper.getHelper().getUserInfoDao().queryBuilder().where().ne("relation_", 0).and().eq("relation_status_", 0).and().eq("tags_id_", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 通过id 查询用户详细信息
     */
    public UserInfo queryFriendById(String uid) {


        // Null both when no row has this uid_ and when the query throws.
        UserInfo info = null;

        try {
            // queryForFirst returns one row, so duplicate uid_ rows yield only the first match.
            info = DatabaseHelper.getHelper().getUserInfoDao().queryBuilder().where().eq("uid_", uid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * 创建或更新分组
     */
    public void createOrUpdateFriendGroup(FriendGroup friendGroup) {
        try {
            // createOrUpdate inserts the group or updates the row with the same id; failures are
            // only logged.
            DatabaseHelper.getHelper().getDao(FriendGroup.class).createOrUpdate(friendGroup);
        } catch (SQLException e) {
            Print.e(TAG, "createOrUpdateFriendGroup an error");
        }

    }

    /**
     * 删除分组
     */
    public void deleteFriendGroup(FriendGroup friendGroup) {
        try {
            // Only getId of the argument is used; the other fields play no part in the delete.
            DatabaseHelper.getHelper().getFriendGroupDao().deleteById(friendGroup.getId());
        } catch (SQLException e) {
            Print.e(TAG, "deleteFriendGroup an error");
        }
    }

    /**
     * 查询组成员
     */
    public List<UserInfo> queryFriendInFriendGroup(FriendGroup friendGroup) {
        List<UserInfo> list = null;
        try {
            list = new ArrayList<>();
            // uids holds a JSON array string of user ids, and each id is looked up locally; for
            // ["7","9"] with only 7 stored, the list holds one user.
            JSONArray uidsGroupArray = new JSONArray(friendGroup.getUids());
            for (int i = 0; i < uidsGroupArray.length(); i++) {
                UserInfo friend = queryFriendById(uidsGroupArray.getString(i));
                if (friend != null) {
                    list.add(friend);
                }
            }
        } catch (Exception e) {
            Print.e(TAG, "queryFriendInFriendGroup an error");
            // Discards any users already collected, so any failure, such as a null or malformed
            // uids string, gives null rather than a partial list.
            list = null;
        }

        return list;
    }

    /**
     * Returns every stored group, or null when the query throws.
     */
    public List<FriendGroup> queryFriendGroup() {
        List<FriendGroup> list = null;
        try {
            list = DatabaseHelper.getHelper().getFriendGroupDao().queryForAll();
        } catch (SQLException e) {
            Print.e(TAG, "queryFriendGroup an error");
        }


        return list;
    }

    /**
     * Null when no group has this id or the query throws.
     */
    public FriendGroup query(String id) {
        FriendGroup appResourceInfo = null;
        try {
            appResourceInfo = DatabaseHelper.getHelper().getFriendGroupDao().queryForId(id);
        } catch (SQLException e) {
            Print.e(TAG, "queryFriendGroup an error");
        }
        return appResourceInfo;
    }

    /**
     * 创建或更新组到服务器
     */
    public String createOrUpdateFriendGroupToServer(FriendGroup friendGroup) {
        // Returns the request id from the HTTP kit so a reply can be matched to it, or null when
        // uids does not parse as a JSON array.
        String requestId = null;
        try {
            // A set, so a uid listed twice is sent once.
            Set<String> uids = new HashSet<>();
            JSONArray jsonArray = new JSONArray(friendGroup.getUids());

            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements must be JSON strings; a number makes this cast throw
                // ClassCastException, which is not caught here.
                uids.add((String) jsonArray.get(i));
            }
            requestId = GlobalApplication.getHttpKit().updateTags(friendGroup.getId(), friendGroup.getName(), uids);

        } catch (JSONException e) {
            e.printStackTrace();
            requestId = null;
        }

        return requestId;
    }


    /**
     * 删除分组到服务器
     */
    public void deleteFriendGroupToServer(FriendGroup friendGroup) {
        // Sends the delete request only; the local row stays until deleteFriendGroup is called.
        GlobalApplication.getHttpKit().deleteTags(friendGroup.getId());
    }

    /**
     * 获得组到服务器
     */
    public void getFriendGroupToServer() {
        // The reply is handled in callBackListener under TYPE_GET_TAGS.
        GlobalApplication.getHttpKit().getTags();

    }

    @Override
    public void callBackListener(Response response) {
        // Only the tag list reply is acted on; every other type falls to default and is ignored.
        switch (response.getType()) {

            // 分组列表返回
            case HttpUiMessage.TYPE_GET_TAGS:
                // A non-zero result code leaves local groups untouched and skips the profile load.
                if (response.getResultCode() == 0) {
                    final String jsonStr = response.getJsonValue();
                    // Collects member uids from all groups, merging duplicates, for a single
                    // profile load afterwards.
                    final HashSet<String> set = new HashSet<>();
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        final JSONArray jsonArray = obj.getJSONArray("re_result");
                        // The reply is the whole list, so groups deleted on the server go too.
                        DatabaseHelper.getHelper().getFriendGroupDao().deleteBuilder().delete();
                        // The delete has already run by this check, so an empty or missing-length
                        // re_result leaves no groups stored.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FriendGroup friendGroup = new FriendGroup();
                                friendGroup.setId(jsonObject.optString("id"));
                                friendGroup.setName(jsonObject.optString("name"));
                                // optString stores the array as its JSON text, the form that
                                // queryFriendInFriendGroup and createOrUpdateFriendGroupToServer
                                // parse back.
                                friendGroup.setUids(jsonObject.optString("uids"));
                                createOrUpdateFriendGroup(friendGroup);
                                // getJSONArray throws when uids is missing or not an array, which
                                // ends the loop; groups saved so far stay, and the ids collected
                                // so far are still loaded.
                                JSONArray ja = jsonObject.getJSONArray("uids");
                                int len = ja.length();
                                for (int j = 0; j < len; j++) {
                                    set.add(ja.getString(j));
                                }
                            }
                        }
                    } catch (JSONException | SQLException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse or database error, with whatever ids were collected,
                    // possibly none.
                    UserProfileManager.getInstance().load(set);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bindListener() {
        // Registers the shared static instance rather than this, which is the same object when it
        // came from getInstance.
        HttpCallbackManager.getInstance().registerHttpResultListener(instance);
    }

    @Override
    public void unBindListener() {
    }
}
