/*
 * Provides one shared OrmLite SQLite helper for the database "rkh.db" at version 1. The static
 * TABLES list drives three things: table creation in onCreate, each table's own upgrade hook in
 * onUpgrade, and row deletion in clearAllData. DAOs come from getDao, which caches them by simple
 * class name, and the typed getters are thin wrappers over it. getHelper lazily creates the single
 * instance that every caller shares.
 */
package com.raldebex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.db.table.BaseTable;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.moments.models.Attachment;
import com.raldebex.android.modules.moments.models.Comment;
import com.raldebex.android.modules.moments.models.Forward;
import com.raldebex.android.modules.moments.models.Like;
import com.raldebex.android.modules.moments.models.Mention;
import com.raldebex.android.modules.moments.models.Moment;

import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();
    private static final String DATABASE_NAME = "rkh.db";
    private static DatabaseHelper instance;

    private static final int DATABASE_VERSION = 1;
    /**
     * Holds the tables in creation order. onCreate, onUpgrade and clearAllData all walk this list,
     * so a new table must be added here.
     */
    private static final List<Class<? extends BaseTable>> TABLES = new ArrayList<>();

    static {
        TABLES.add(UserInfo.class);
        TABLES.add(FriendGroup.class);
        TABLES.add(PushMessage.class);
        TABLES.add(ChatConv.class);
        TABLES.add(ChatMessage.class);
        TABLES.add(ChatMember.class);
        TABLES.add(Moment.class);
        TABLES.add(Attachment.class);
        TABLES.add(Like.class);
        TABLES.add(Comment.class);
        TABLES.add(Forward.class);
        TABLES.add(Mention.class);
    }

    /**
     * The DAO cache is keyed by simple class name, so each table class needs a distinct simple
     * name.
     */
    private Map<String, Dao> daos = new ConcurrentHashMap<>();

    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Switches to the application context so the helper holds no Activity. Only the first call's
     * context is used; later arguments are ignored once instance exists.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    /**
     * Works the same way but uses GlobalApplication's context, so initialise must have run.
     */
    public static synchronized DatabaseHelper getHelper() {
        Context context = GlobalApplication.getContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Print.i(TAG, "Create database 1");
            for (Class<? extends BaseTable> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (Exception e) {
            Print.e(TAG, "Can't create database 1", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        try {
            for (Class<? extends BaseTable> table : TABLES) {
                try {
                    table.newInstance().onUpgradeTable(sqLiteDatabase, oldVersion, newVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Print.e(TAG, "Can't upgrade database " + oldVersion + " to " + newVersion, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * These typed getters rely on getDao's unchecked cast, so the id type in each signature is
     * never checked at runtime.
     */
    public Dao<UserInfo, String> getUserInfoDao() {
        return getDao(UserInfo.class);
    }

    public Dao<FriendGroup, String> getFriendGroupDao() {
        return getDao(FriendGroup.class);
    }

    public Dao<PushMessage, String> getPushMessageDao() {
        return getDao(PushMessage.class);
    }

    public Dao<ChatConv, String> getChatConvDao() {
        return getDao(ChatConv.class);
    }

    public Dao<ChatMessage, String> getChatMessageDao() {
        return getDao(ChatMessage.class);
    }

    /**
     * Unlike the other typed getters, this one uses Integer ids.
     */
    public Dao<ChatMember, Integer> getChatMemberDao() {
        return getDao(ChatMember.class);
    }

    /**
     * Runs an unfiltered delete on each listed table and logs how many rows each removed. The
     * tables themselves remain. The first exception stops the loop and is rethrown.
     */
    public void clearAllData() {
        try {
            Print.i(TAG, "Create database 1");
            for (Class<? extends BaseTable> table : TABLES) {
                Dao d = getDao(table);
                int result = d.deleteBuilder().delete();
                Print.i(TAG, "delete " + table.getSimpleName() + " table result = " + result);
            }
        } catch (Exception e) {
            Print.e(TAG, "Can't create database 1", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }

        if (dao == null) {
            try {
                dao = super.getDao(clazz);
                daos.put(className, dao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return (D) dao;
    }

    @Override
    public void close() {
        super.close();
        daos.clear();
        daos = null;
    }

}
