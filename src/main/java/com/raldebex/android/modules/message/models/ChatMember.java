package com.raldebex.android.modules.message.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

/**
 * A member of a group chat; one row per chat and uid.
 */
@DatabaseTable(tableName = "tb_chat_member")
public class ChatMember extends BaseTable {
    @DatabaseField(generatedId = true, columnName = "id_")
    private int id;
    @DatabaseField(columnName = "chat_id_", uniqueCombo = true)
    private String chatId;
    @DatabaseField(columnName = "uid_", uniqueCombo = true)
    private String uid;
    @DatabaseField(columnName = "nickname_")
    private String nickName;

    public ChatMember() {
    }

    public ChatMember(String chatId, String uid) {
        this.chatId = chatId;
        this.uid = uid;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
