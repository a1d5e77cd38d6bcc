/*
 * Records which moment, comment or like a moments push refers to, keyed on message type and scene
 * number. build() reads the JSON payload: a "TDS" type or scenes 14 to 19 set the moment id, and
 * scenes 16 to 19 also set a comment or like id. Every matched branch loads the sender's profile
 * through UserProfileManager, and only TDS, 16 and 18 also save the message. Parse errors are
 * logged and this is returned either way.
 */
package com.raldebex.android.message;

import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.manager.UserProfileManager;

import common.android.lib.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentMessage extends PushMessage {

    /**
     * Ids a branch does not set stay null, e.g. _likeId for scene 16.
     */
    private String _momentId;
    private String _likeId;
    private String _commentId;

    public String getMomentId() {
        return _momentId;
    }

    public void setMomentId(final String momentId) {
        this._momentId = momentId;
    }

    public String getLikeId() {
        return _likeId;
    }

    public void setLikeId(final String likeId) {
        this._likeId = likeId;
    }

    public String getCommentId() {
        return _commentId;
    }

    public void setCommentId(final String commentId) {
        this._commentId = commentId;
    }


    @Override
    public void buildMessageContent() {

    }

    @Override
    public void saveToDatabase() {
        super.saveToDatabase();
    }

    @Override
    protected PushMessage build() {
        try {
            JSONObject jsonObject = new JSONObject(getMessage());

            // The type check comes first, so a TDS message ignores its scene number.
            int sceneType = getSceneBasePushMessageType();


            if (getType().equals("TDS")) {
                _momentId = jsonObject.optString("id");
                UserProfileManager.getInstance().load(getSuid());
                saveToDatabase();
            } else if (14 == sceneType) {
                // Scenes 14 and 15 use getString, so a missing "id" throws and skips the profile
                // load, while the opt* branches store "" and carry on.
                _momentId = jsonObject.getString("id");
                UserProfileManager.getInstance().load(getSuid());
            } else if (15 == sceneType) {
                _momentId = jsonObject.getString("id");
                UserProfileManager.getInstance().load(getSuid());
            } else if (16 == sceneType) {
                // In scenes 16 and 17 "id" is the comment and "did" the moment; scenes 18 and 19
                // reuse "id" for the like.
                _commentId = jsonObject.optString("id");
                _momentId = jsonObject.optString("did");
                UserProfileManager.getInstance().load(getSuid());
                saveToDatabase();
            } else if (17 == sceneType) {
                _momentId = jsonObject.optString("did");
                _commentId = jsonObject.optString("id");
                UserProfileManager.getInstance().load(getSuid());
            } else if (18 == sceneType) {
                _momentId = jsonObject.optString("did");
                _likeId = jsonObject.optString("id");
                UserProfileManager.getInstance().load(getSuid());
                saveToDatabase();
            } else if (19 == sceneType) {
                _momentId = jsonObject.optString("did");
                _likeId = jsonObject.optString("id");
                UserProfileManager.getInstance().load(getSuid());
            }


        } catch (JSONException e) {
            Print.w("FMNMessage", "message = " + getMessage(), e);
        }
        return this;
    }
}
