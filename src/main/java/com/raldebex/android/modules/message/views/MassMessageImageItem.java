/*
 * Binds an image row in the mass-message list: the message's local file is loaded into the
 * ImageView through a file Uri, and a tap opens a ShowImageFragment for the same path inside the
 * MassMessageFragment's R.id.fl_content container.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raldebex.android.R;
import com.raldebex.android.modules.message.controllers.MassMessageFragment;
import com.raldebex.android.modules.message.controllers.ShowImageFragment;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import java.io.File;

public class MassMessageImageItem implements ChatMessageItem {
	private View _rootView;
	private ChatMessage chatMessage;
	private ImageView _imageTextView;
	private View.OnClickListener listener;
	private com.raldebex.android.modules.message.controllers.MassMessageFragment massMessageFragment;

	public MassMessageImageItem(Context context, View rootView,
			View.OnClickListener listener, MassMessageFragment massMessageFragment) {
		_rootView = rootView;
		_imageTextView = (ImageView) _rootView.findViewById(R.id.iv_image);
		this.listener = listener;
		this.massMessageFragment = massMessageFragment;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public View getItemView() {
		return _rootView;
	}

	@Override
	public void setItemContent(final ChatMessage chatMessage, int postion) {
		this.chatMessage = chatMessage;
		// getFilePath must not return null here, because new File throws NullPointerException on a
		// null path.
		ImageLoaderUtil.loadImage(_imageTextView,
				Uri.fromFile(new File(chatMessage.getFilePath())).toString(),
				R.drawable.ic_launcher);
		// The listener captures this call's chatMessage parameter and is replaced on each bind, so
		// a tap shows the image of the message bound last, passed under the key path.
		_imageTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ShowImageFragment showImageFragment = new ShowImageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("path",
						chatMessage.getFilePath());
				showImageFragment.setArguments(bundle);
				FragmentManagerUtil.add(
						massMessageFragment.getFragmentManager(),
						R.id.fl_content, massMessageFragment,
						showImageFragment);
			}
		});

	}

	@Override
	public ChatMessage getChatMessage() {
		return chatMessage;
	}
}
