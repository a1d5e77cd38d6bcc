/*
 * Builds WeChat SDK share requests for plain text, a fixed-caption web link, or an article built
 * from a Forward, and sends each through the shared API object from GlobalApplication. Every
 * method fills a media object, wraps it in a WXMediaMessage, and tags a SendMessageToWX.Req with a
 * time-based transaction string and a target scene. The article share waits for an async image
 * load before it sends anything.
 */
package com.raldebex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.modules.moments.models.Forward;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WechatUtil {

	/**
	 * Asks the shared SDK API object whether the WeChat app is installed on the device.
	 */
	public static boolean isSetupWechat() {
		return GlobalApplication.getWxapi().isWXAppInstalled();
	}

	/**
	 * 分享文本内容到微信好友
	 * 
	 * @param text
	 */
	public static void shareTextToWechatFriend(String text) {
		// Null or empty text returns without building or sending a request.
		if (text == null || text.length() == 0) {
			return;
		}

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，title字段不起作用
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction tag is a prefix plus the current milliseconds, so two shares in the same
		// millisecond get the same tag.
		req.transaction = "text :" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The session scene sends to a chat rather than the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		GlobalApplication.getWxapi().sendReq(req);

	}

	/**
	 * 分享webUrl到微信好友
	 * 
	 * @param url
	 */
	public static void shareWebUrlToWechatFriend(String url) {
		// Null or empty URL returns silently, as in the text share.
		if (url == null || url.length() == 0) {
			return;
		}

		WXWebpageObject webpageObject = new WXWebpageObject(url);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpageObject;
		// The description and title below are fixed strings, so every link share shows the same
		// caption whatever the URL.
		msg.description = "融客荟是专注服务于中国银联高端持卡人的圈层社交和品质生活平台。";
		msg.title = "融客荟，一个圈层的生活！";
		// The thumbnail is decoded again from the launcher icon resource on every call.
		msg.setThumbImage(BitmapFactory.decodeResource(GlobalApplication.getContext().getResources(), R.drawable.ic_launcher));
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text :" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		GlobalApplication.getWxapi().sendReq(req);
	}

	/**
	 * 分享web文章到微信
	 * 
	 * @param forward
	 * @param isTimeline
	 *            是否分享到朋友圈
	 */
	public static void shareToWechat(final Forward forward, final boolean isTimeline) {
		// Only onLoadingComplete is overridden, so if the image load fails or is cancelled, no
		// request is ever sent.
		ImageLoader.getInstance().loadImage(forward.getImageUrl(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				// 图片加载完成后构造网页消息
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = forward.getShareUrl();
				WXMediaMessage msg = new WXMediaMessage(webPage);
				String title = forward.getContent();
				// An empty content falls back to a fixed title, but the description is set from
				// the content even when it is empty.
				if (!TextUtils.isEmpty(title)) {
					msg.title = title;
				}else{
					msg.title = "融客荟";
				}
				msg.description = forward.getContent();
				msg.setThumbImage(loadedImage);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage :" + String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// True targets the timeline scene; false targets a single chat.
				req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				// 调用api接口发送数据到微信
				GlobalApplication.getWxapi().sendReq(req);
			}
		});
	}
}
