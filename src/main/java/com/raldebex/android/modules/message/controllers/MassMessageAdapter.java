/*
 * Feeds a list view of sent mass messages, one row per ChatMessage. getView inflates a layout
 * chosen by the message type and wraps it in a matching ChatMessageItem, which it stores as the
 * row's tag for reuse. It then fills the header shared by all rows: send time, recipient count and
 * recipient names joined by "、". Names are read from a map passed in by reference, so a uid not
 * yet in the map shows as the raw uid. Each row's send_mms view gets the shared click listener and
 * carries the message itself as its tag, which the listener reads back.
 */
package com.raldebex.android.modules.message.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.views.ChatMessageItem;
import com.raldebex.android.modules.message.views.MassMessageCardItem;
import com.raldebex.android.modules.message.views.MassMessageImageItem;
import com.raldebex.android.modules.message.views.MassMessageLocationItem;
import com.raldebex.android.modules.message.views.MassMessageTextItem;
import com.raldebex.android.modules.message.views.MassMessageVoiceItem;
import com.raldebex.android.util.DateUtils;

import common.android.lib.ui.base.CustBaseAdapter;

import java.util.List;
import java.util.Map;

public class MassMessageAdapter extends CustBaseAdapter {
    /**
     * Held by reference, not copied, so getName and getUserInfo see whatever entries the caller
     * has added by the time they run.
     */
    private Map<String, UserInfo> nameCache;
    private Context context;
    /**
     * The caller's own list instance; getCount treats null as empty, but getItem and
     * getItemViewType index it directly.
     */
    private List<ChatMessage> messages;
    private View.OnClickListener listener;
    private MassMessageFragment massMessageFragment;
    /**
     * Number of distinct row layouts reported to the list view, one for each type handled in
     * buildItemView.
     */
    private static final int MAX_TYPE = 5;

    public MassMessageAdapter(Map<String, UserInfo> nameMap, Context context, List<ChatMessage> messages, View.OnClickListener clickListener, MassMessageFragment fragment) {
        nameCache = nameMap;
        this.context = context;
        this.messages = messages;
        this.listener = clickListener;
        this.massMessageFragment = fragment;
    }

    /**
     * Inflates the layout for the message's type with no parent; a type not listed in the switch
     * leaves the result null.
     */
    private View buildItemView(ChatMessage chatMessage) {
        View messageView = null;
        switch (chatMessage.getMessageType()) {
            case TEXT:
                messageView = LayoutInflater.from(context).inflate(R.layout.list_item_mass_text, null);
                break;
            case VOICE:
                messageView = LayoutInflater.from(context).inflate(R.layout.list_item_mass_voice, null);
                break;
            case LOCATION:
                messageView = LayoutInflater.from(context).inflate(R.layout.list_item_mass_location, null);
                break;
            case CARD:
                messageView = LayoutInflater.from(context).inflate(R.layout.list_item_mass_recommend, null);
                break;
            case IMAGE:
                messageView = LayoutInflater.from(context).inflate(R.layout.list_item_mass_image, null);
                break;
        }
        return messageView;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // The list view keeps one recycle pool per returned value and expects values from 0 to
        // getViewTypeCount() minus one, so each type's value must fit that range for a recycled
        // view to match its row's layout.
        return messages.get(position).getMessageType().getValue();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the position rather than the message when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        ChatMessageItem chatMessageItem = null;
        // A fresh row and holder are built when nothing is recycled, and always for position 0;
        // otherwise the recycled view's tag supplies the holder.
        if (null == convertView || position == 0) {
            convertView = buildItemView(chatMessage);
            switch (chatMessage.getMessageType()) {
                case TEXT:
                    chatMessageItem = new MassMessageTextItem(context, convertView);
                    break;
                case VOICE:
                    chatMessageItem = new MassMessageVoiceItem(context, convertView);
                    break;
                case LOCATION:
                    chatMessageItem = new MassMessageLocationItem(context, convertView, massMessageFragment);
                    break;
                case CARD:
                    chatMessageItem = new MassMessageCardItem(context, convertView, this, massMessageFragment);
                    break;
                case IMAGE:
                    chatMessageItem = new MassMessageImageItem(context, convertView, listener, massMessageFragment);
                    break;
            }
            // Only the types handled above set a tag, which the else branch reads back when the
            // view is reused.
            if (chatMessageItem != null) {
                convertView.setTag(chatMessageItem);
            }
        } else {
            chatMessageItem = (ChatMessageItem) convertView.getTag();
        }
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView nums = (TextView) convertView.findViewById(R.id.recipient_nums);
        // The recipient count comes first, followed by a fixed label; three uids give "3" and then
        // the label.
        nums.setText(chatMessage.getMassUids().size() + "位收件人：");
        TextView name = (TextView) convertView.findViewById(R.id.names);
        time.setText(DateUtils.getFriendMomentDate(chatMessage.getCreateTime()));
        StringBuilder builder = new StringBuilder();
        // The separator goes between entries only: uids a, b, c give "nameA、nameB、nameC".
        boolean isFIrst = true;
        for (String u : chatMessage.getMassUids()) {
            if (isFIrst) {
                isFIrst = false;
            } else {
                builder.append("、");
            }
            builder.append(getName(u));
        }
        name.setText(builder.toString());
        TextView sendMms = (TextView) convertView.findViewById(R.id.send_mms);
        // The listener reads the message back from this tag to send again to the same recipients.
        sendMms.setOnClickListener(listener);
        sendMms.setTag(chatMessage);
        // Type-specific content is filled last, after the shared header.
        chatMessageItem.setItemContent(chatMessage, position);
        return convertView;
    }

    /**
     * Falls back from display name to user name to the uid: an entry with an empty name and user
     * name "bob" yields "bob", and a uid missing from the map yields the uid itself.
     */
    public String getName(String uid) {
        UserInfo userInfo = nameCache.get(uid);
        String name;
        if (userInfo != null) {
            name = userInfo.getName();
            if (TextUtils.isEmpty(name)) {
                name = userInfo.getUserName();
            }
            if (TextUtils.isEmpty(name)) {
                name = uid;
            }
        } else {
            name = uid;
        }
        return name;
    }

    /**
     * Returns null while the uid's profile has not been loaded into the map.
     */
    public UserInfo getUserInfo(String uid) {
        return nameCache.get(uid);
    }
}
