/*
 * Binds a location chat message into a list row. It shows the message's title and address, loads a
 * preview image from the message's local file path, and opens ShowLocationActivity with the title
 * and coordinates when the location area is tapped. Views are looked up once in the constructor
 * and reused on every bind. setItemContent must run before any tap, because the click handler
 * reads the stored message.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.location.ShowLocationActivity;
import com.raldebex.android.modules.message.controllers.MassMessageFragment;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ImageLoaderUtil;

import java.io.File;

public class MassMessageLocationItem implements ChatMessageItem {
    private View _rootView;
    private ImageView _imageTextView;
    private TextView title;
    private TextView address;
    private ChatMessage chatMessage;
    private MassMessageFragment fragment;

    public MassMessageLocationItem(Context context, View rootView,MassMessageFragment fragment) {
        _rootView = rootView;
        _imageTextView = (ImageView) _rootView.findViewById(R.id.iv_image);
        title = (TextView) _rootView.findViewById(R.id.title);
        address = (TextView) _rootView.findViewById(R.id.address);
        this.fragment = fragment;
    }
    @Override
    public int getPosition() {
        // Always 0, whatever row position was passed to setItemContent.
        return 0;
    }

    @Override
    public View getItemView() {
        return _rootView;
    }

    @Override
    public void setItemContent(ChatMessage message, int postion) {
        chatMessage = message;
        title.setText(message.getLocationTitle());
        address.setText(message.getAddress());
        ImageLoaderUtil.loadImage(_imageTextView, Uri.fromFile(new File(chatMessage.getFilePath())).toString(), R.drawable.ic_launcher);
        // A new listener is set on every bind. It reads the chatMessage field at tap time, so it
        // always opens the most recently bound message.
        _rootView.findViewById(R.id.root_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fragment's context, not the one passed to the constructor.
                Intent intent = new Intent(fragment.getContext(), ShowLocationActivity.class);
                intent.putExtra("address", chatMessage.getLocationTitle());
                intent.putExtra("latitude", chatMessage.getLatitude());
                intent.putExtra("longitude", chatMessage.getLongitude());
                fragment.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
