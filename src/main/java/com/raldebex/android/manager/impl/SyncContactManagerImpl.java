package com.raldebex.android.manager.impl;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.google.gson.reflect.TypeToken;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.db.dao.SysContactDao;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.SynContactResult;
import com.raldebex.android.entity.SyncContact;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.SyncContactManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.util.GsonUtil;

import common.android.lib.http.BaseHttpKit;
import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.manager.listener.LogoutListener;
import common.android.lib.util.ExecutorUtil;
import common.android.lib.util.Print;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that uploads the system address book as JSON. Uploads happen only between the 9000010
 * message and logout, while startWork is true.
 */
public class SyncContactManagerImpl extends SyncContactManager implements HttpCallbackListener, Handler.Callback, LogoutListener {
    private final static SyncContactManagerImpl INSTANCE = new SyncContactManagerImpl();

    private String requestId;

    /**
     * startWork gates every upload. modifyed is set by the contacts observer. isSucess is cleared
     * before each upload and set by a 10006 response with result code 0.
     */
    private AtomicBoolean startWork = new AtomicBoolean(false);
    private AtomicBoolean modifyed = new AtomicBoolean(false);
    private AtomicBoolean isSucess = new AtomicBoolean(false);
    private String TAG = getClass().getSimpleName();

    private SyncContactManagerImpl() {}

    public static SyncContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only raises the flag. The upload waits for the next checkModify, so a burst of contact edits
     * costs one upload, not one per change.
     */
    public ContentObserver mObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Print.i(TAG,"SystemContact Changed");
            modifyed.set(true);
        };
    };

    private SysContactDao sysContactDao = new SysContactDao(GlobalApplication.getContext());
    private Context context = GlobalApplication.getContext();

    /**
     * 立即同步通讯录
     */
    public void syncNow() {
        // Queries and uploads on the local executor rather than the caller's thread. startWork is
        // read there, so an upload queued before logout is dropped if logout runs first.
        ExecutorUtil.getLocalExecurot().execute(new Runnable() {
            @Override
            public void run() {
                List<SyncContact> contacts = sysContactDao.queryContacts();
                // An empty address book is still uploaded, as "[]", so the server also learns when
                // every contact is gone.
                if(contacts.size() == 0) {
                    Print.w(TAG,"System contact was empty.");
                    if(startWork.get()) {
                        isSucess.set(false);
                        requestId = GlobalApplication.getHttpKit().uploadContact("[]");
                    }
                } else {
                    String json = GsonUtil.toJson(contacts);
                    if(startWork.get()) {
                        isSucess.set(false);
                        requestId = GlobalApplication.getHttpKit().uploadContact(json);
                    }

                }
            }
        });
    }

    @Override
    public void sync() {
        if(startWork.get()) {
            List<SyncContact> contacts = sysContactDao.queryContacts();
            String json = GsonUtil.toJson(contacts);
            requestId = GlobalApplication.getHttpKit().uploadContact(json);
        }
    }

    /**
     * True means no new upload is needed: either the last upload succeeded or it is still queued
     * or running. FINISHED or FAILED without a success callback counts as lost.
     */
    private boolean checkRequest() {
        if(isSucess.get()) {
            return true;
        }
        BaseHttpKit.Status status = GlobalApplication.getHttpKit().query(requestId);
        switch (status) {
            case SUCESS:
            case PENDING:
            case RUNNING:
                return true;
            case FINISHED:
            case FAILED:
                return false;
            default:
                return false;
        }
    }

    /**
     * 检查是否需要更新
     */
    public void checkModify() {
        // The two checks are independent. A lost request is re-sent, and a contact change is sent
        // even while an earlier upload is in flight.
        if(!checkRequest()) {
            syncNow();
        }
        if(modifyed.get()) {
            syncNow();
        }
    }

    @Override
    public void bindListener() {
        HttpCallbackManager.getInstance().registerHttpResultListener(this);
        EventCenter.subscribeNoUi("__LOGIN_REGISTER_TOPIC__", this);
    }

    @Override
    public void unBindListener() {

    }

    @Override
    public void callBackListener(Response response) {
        switch (response.getType()) {
            // 10006 is the contact upload result. Only on success is modifyed cleared and the
            // matched users handed to UserProfileManager.
            case HttpUiMessage.TYPE_UPLOAD_CONTACT: {
                if(response.getResultCode() == 0) {
                    modifyed.set(false);
                    isSucess.set(true);
                    TypeToken<DataPackage<List<SynContactResult>>> tokenDataPackage = new TypeToken<DataPackage<List<SynContactResult>>>() {};
                    DataPackage<List<SynContactResult>> dataPackage = GsonUtil.fromJson(response.getJsonValue(), tokenDataPackage);
                    UserProfileManager.getInstance().addSyncContactResult(dataPackage.getBody());
                }
                // Posted whatever the result code, so listeners on __CONTACT_TOPIC__ see failures
                // too.
                Message msg = Message.obtain();
                msg.what = EventType.ContactType.WHAT_SYNC_SYSTEM_CONTACT_RESULT;
                msg.getData().putSerializable("key.http.response",response);
                EventCenter.post("__CONTACT_TOPIC__", msg);
                break;
            }
        }
    }

    public void reg() {
        context.getContentResolver().registerContentObserver(
                ContactsContract.RawContacts.CONTENT_URI, true, mObserver);
    }

    public void unreg() {
        context.getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventType.SYSTEM_START_WORK: {
                // Set before syncNow, which uploads only while this flag is true.
                startWork.set(true);
                reg();
                syncNow();
                break;
            }

        }
        // Returning false lets the Handler's own handleMessage still run for every message.
        return false;
    }

    @Override
    public void onLogout() {
       // Stops new uploads and contact observation. modifyed and isSucess keep their values.
       startWork.set(false);
        unreg();
    }

}
