/*
 * Stores one push notification as a row of tb_push_message through ORMLite and turns it into a
 * typed message subclass. A static table maps each type string to a subclass. create(JSONObject)
 * builds a fresh subclass instance from an incoming payload, while the instance create() converts
 * a row loaded as a plain PushMessage into its subclass. Both paths call the build() hook so
 * subclasses can interpret the stored message text. saveToDatabase stamps the change time and
 * inserts or updates by id, and equality and hashing both rest on id alone.
 */
package com.raldebex.android.entity;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.db.table.BaseTable;
import com.raldebex.android.message.ApplyFriendMessage;
import com.raldebex.android.message.CommendFriendsMessage;
import com.raldebex.android.message.MomentMessage;
import com.raldebex.android.message.PfmMessage;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.TimeUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tb_push_message")
public class PushMessage extends BaseTable implements Serializable {

    public static final int SCENE_TYPE_SYS = 0;
    public static final int SCENE_TYPE_URF = 1;
    public static final int SCENE_TYPE_URA = 2;
    public static final int SCENE_TYPE_TXT = 3;
    public static final int SCENE_TYPE_IMG = 4;
    public static final int SCENE_TYPE_UUU = 5;
    public static final String MSG_TYPE_DTYM = "DTYM";
    public static final int SCENE_TYPE_VOS = 6;
    public static final int SCENE_TYPE_POS = 7;
    public static int SCENE_TYPE_IGNORE = 10000;
    public static final int SCENE_TYPE_FMB = 9;
    public static final int SCENE_TYPE_URD = 8;
    public static final int SCENE_TYPE_FYJ = 10;
    public static final int SCENE_TYPE_LMG_TC = 11;
    public static final int SCENE_TYPE_LMG_TT = 12;
    public static final int SCENE_TYPE_LMG_JS = 13;
    public static final int SCENE_TYPE_FMN_NE = 14;
    public static final int SCENE_TYPE_FMN_DE = 15;
    public static final int SCENE_TYPE_FMC_NE = 16;
    public static final int SCENE_TYPE_FMC_DE = 17;
    public static final int SCENE_TYPE_FML_ON = 18;
    public static final int SCENE_TYPE_FML_UN = 19;

    public static final String TYPE_SYS = "SYS";
    public static final String TYPE_AFM = "AFM";
    public static final String TYPE_MMS = "MMS";
    public static final String TYPE_MMG = "MMG";
    public static final String TYPE_JMG = "JMG";
    public static final String TYPE_LMG = "LMG";
    public static final String TYPE_FMN = "FMN";
    public static final String TYPE_FMC = "FMC";
    public static final String TYPE_TDS = "TDS";
    public static final String TYPE_FML = "FML";
    public static final String TYPE_IFM = "IFM";
    public static final String TYPE_PFM = "PFM";

    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SUID = "suid";
    public static final String KEY_TIME = "time";
    public static final String KEY_MESSAGE = "message";

    /**
     * ORMLite reads and writes this column through getMessage and setMessage. It holds the text of
     * the payload's nested "message" object.
     */
    @DatabaseField(columnName = "message_", useGetSet = true)
    private String message;
    /**
     * Primary key, so createOrUpdate in saveToDatabase replaces any existing row with the same id.
     */
    @DatabaseField(columnName = "id_", id = true)
    private String id;
    @DatabaseField(columnName = "type_")
    private String type;
    @DatabaseField(columnName = "create_time_")
    private long createTime;
    /**
     * Set from TimeUtil.getSeconds() when the object is constructed. A row loaded from the table,
     * or a copy made by create(), takes the stored value instead.
     */
    @DatabaseField(columnName = "recive_time_")
    private long reciveTime = TimeUtil.getSeconds();
    @DatabaseField(columnName = "is_read_")
    private boolean isRead = false;
    @DatabaseField(columnName = "is_treated_")
    private boolean isTreated = false;
    @DatabaseField(columnName = "ignore_")
    private boolean ignore = false;
    /**
     * Written in milliseconds by saveToDatabase.
     */
    @DatabaseField(columnName = "last_change_time_")
    private long lastChangeTime;
    @DatabaseField(columnName = "suid_")
    private String suid;

    /**
     * Holds the nested message's scene_type, or -1 when that key is absent.
     */
    @DatabaseField(columnName = "scene_baee_pushmessage_type_")
    private int sceneBasePushMessageType = -1;


    // Maps a push type to the concrete message class
    private static final Map<String, Class<? extends PushMessage>> map = new HashMap<>();

    static {
        // Several types share one subclass, and TYPE_SYS has no entry, so both create methods
        // return null for a SYS message.
        map.put(TYPE_AFM, ApplyFriendMessage.class);
        map.put(TYPE_MMS, ChatMessage.class);
        map.put(TYPE_MMG, ChatMessage.class);
        map.put(TYPE_JMG, ChatMessage.class);
        map.put(TYPE_LMG, ChatMessage.class);
        map.put(TYPE_FMN, MomentMessage.class);
        map.put(TYPE_FMC, MomentMessage.class);
        map.put(TYPE_TDS, MomentMessage.class);
        map.put(TYPE_FML, MomentMessage.class);
        map.put(TYPE_IFM, CommendFriendsMessage.class);
        map.put(TYPE_PFM, PfmMessage.class);

    }

    /**
     * Returns null for an unmapped type, a failed reflective instantiation, or a build() that
     * gives null (a chat message of unknown type). A missing "type",
     * "id", "message" or "suid" throws JSONException. An absent "time" gives 0. "message" must be
     * a JSON object and is stored as its text.
     */
    public static PushMessage create(JSONObject jsonObject) throws JSONException {
        // The type is read first, so an unmapped type returns null without reading any of the
        // other fields.
        String type = jsonObject.getString("type");
        Class<? extends PushMessage> cls = map.get(type);
        PushMessage message = null;
        if (cls != null) {
            try {
                // Needs an accessible no-argument constructor in the subclass. If instantiation
                // fails, the exception is printed and null is returned.
                message = cls.newInstance();
                // type has no setter, so it is assigned directly.
                message.type = jsonObject.getString("type");
                message.setId(jsonObject.getString("id"));
                message.setMessage(jsonObject.getJSONObject("message").toString());
                message.setCreateTime(jsonObject.optLong("time"));
                message.setSuid(jsonObject.getString("suid"));
                // Example: {"type":"AFM","id":"7","suid":"3","message":{"scene_type":1}} yields an
                // ApplyFriendMessage with scene type 1, create time 0 and message text
                // {"scene_type":1}.
                message.setSceneBasePushMessageType(jsonObject.getJSONObject("message").optInt("scene_type", -1));
                // The result of build() replaces the instance, so a subclass may return a
                // different object or null.
                message = message.build();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return message;
    }

    /**
     * Copies every persisted field except lastChangeTime into a new instance of the subclass
     * mapped to this row's type. Returns null for an unmapped type, a failed instantiation, or
     * message text that is not valid JSON.
     */
    public PushMessage create() {
        Class<? extends PushMessage> cls = map.get(getType());
        if (cls == null) {
            return null;
        }
        try {
            PushMessage message = cls.newInstance();
            message.type = this.getType();
            message.setId(getId());
            message.setMessage(getMessage());
            message.setCreateTime(getCreateTime());
            message.setSuid(getSuid());
            message.setReciveTime(getReciveTime());
            message.setIsRead(isRead());
            message.setIsTreated(isTreated());
            message.setIgnore(isIgnore());
            message.setSceneBasePushMessageType(getSceneBasePushMessageType());
            // Overrides the value copied just above with scene_type re-read from the stored
            // message text, defaulting to -1.
            message.setSceneBasePushMessageType(new JSONObject(getMessage()).optInt("scene_type", -1));
            // Unlike the static create, this method does not use build()'s return value; the
            // copied instance itself is returned.
            message.build();
            return message;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hook for subclasses; the default keeps the instance unchanged.
     */
    protected PushMessage build() {
        return this;
    }

    public void buildMessageContent() {
    }

    public boolean isIgnore() {
        return this.ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /**
     * No upgrade steps are defined for this table.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A SQLException is printed and not rethrown, so callers get no signal that the save failed.
     */
    public void saveToDatabase() {
        try {
            setLastChangeTime(System.currentTimeMillis());
            DatabaseHelper.getHelper().getDao(PushMessage.class).createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getSceneBasePushMessageType() {
        return sceneBasePushMessageType;
    }

    public void setSceneBasePushMessageType(int sceneBasePushMessageType) {
        this.sceneBasePushMessageType = sceneBasePushMessageType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getReciveTime() {
        return reciveTime;
    }

    public void setReciveTime(long reciveTime) {
        this.reciveTime = reciveTime;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public boolean isTreated() {
        return isTreated;
    }

    public void setIsTreated(boolean isTreated) {
        this.isTreated = isTreated;
    }

    @Override
    public int hashCode() {
        // Requires a non-null id. It agrees with equals, which also compares only ids.
        return getId().hashCode();

    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    public void setLastChangeTime(long lastChangeTime) {
        this.lastChangeTime = lastChangeTime;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (this == object) {
            isEqual = true;
            return isEqual;
        }
        if (object != null && object instanceof PushMessage) {
            PushMessage anther = (PushMessage) object;

            // Instances of different subclasses with the same id are equal. Two messages that both
            // lack an id are equal only if they are the same object.
            isEqual = anther.getId() != null && anther.getId().equals(this.getId());
        }

        return isEqual;
    }

}
