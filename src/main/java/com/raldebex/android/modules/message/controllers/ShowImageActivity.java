/*
 * Turns each image message into a loadable URI string and shows one full-screen page per string.
 * fileidUrls is filled in query order, so its index equals the message index and the pager
 * position. Pages are inflated on demand, and each one starts an asynchronous load through the
 * shared image loader with the options built in onCreate.
 */
package com.raldebex.android.modules.message.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldebex.android.R;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.util.Print;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through every image message of the chat named by the chat_id extra, in the order
 * queryAllImageMessage returns them, starting at the one named by msg_id.
 */
public class ShowImageActivity extends Activity {
  private ViewPager viewPager;
  private String TAG = getClass().getSimpleName();
  /**
   * One entry per image message, in the same order as imageList; the adapter count and page lookup
   * both read it.
   */
  private List<String> fileidUrls = new ArrayList<>();
  protected boolean isViewLoaded = false;
  private DisplayImageOptions options;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_show_image);
    // Caches in memory and on disk, decodes downscaled by an integer sample size, honours EXIF
    // orientation and shows image_failed when a load fails.
    options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_failed).considerExifParams(true)
           .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).build();
    viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
    String chat_id = getIntent().getStringExtra("chat_id");
    System.out.println(chat_id + "00000000000000000000000000000000000000");
    List<ChatMessage> imageList = ChatMessageManager.getInstance().queryAllImageMessage(chat_id);
    // The pager opens on the tapped image (msg_id), else on the first.
    int current = 0;
    for (int i = 0; i < imageList.size(); i++) {
      ChatMessage chatMessage = imageList.get(i);
      // Every message is compared, so if several ids matched, the last match would win.
      if (chatMessage.getId().equals(getIntent().getStringExtra("msg_id"))) {
        current = i;
      }
      // Messages with direction 1 are fetched from the server by file id; all others are read from
      // their local file path as a file URI.
      if (chatMessage.getDirection() == 1) {
        fileidUrls.add("http://api.example/app/index.php/api/act/download?id=" + chatMessage.getFileId());
      } else {
        fileidUrls.add(Uri.fromFile(new File(chatMessage.getFilePath())).toString());
      }
      System.out.println(chatMessage + "00000000000000000000000000000000000000");
    }
    Print.i(TAG, "fileids : " + fileidUrls);

    viewPager.setAdapter(new PagerAdapter() {
      @Override public int getCount() {
        return fileidUrls.size();
      }

      // instantiateItem returns the page's root view as the key object, so identity comparison is
      // enough, and destroyItem can remove that same object from the container.
      @Override public boolean isViewFromObject(View view, Object o) {
        return view == o;
      }

      @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
      }

      @Override public Object instantiateItem(ViewGroup container, int position) {
        View root = LayoutInflater.from(ShowImageActivity.this).inflate(R.layout.show_images, container, false);
        root.setBackgroundColor(0x70000000);
        ImageView imageView = (ImageView) root.findViewById(R.id.img);
        // Position indexes fileidUrls directly, because the pager never asks for a position at or
        // beyond getCount.
        String url = fileidUrls.get(position);
        Print.d(TAG, "instantiateItem url = " + url);
        ImageLoaderUtil.instance.imageLoader.displayImage(url, new ImageViewAware(imageView),
            options, new ImageLoadingListener() {

          @Override public void onLoadingStarted(String imageUri, View view) {
          }

          @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (!isViewLoaded) {
            }
          }

          @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Print.i(TAG, "-----------------onLoadingComplete--------------------------");
          }

          @Override public void onLoadingCancelled(String imageUri, View view) {

          }

        });

        container.addView(root, 0);
        return root;
      }
    });
    // Called after setAdapter, since the pager has no items to move to before an adapter is set;
    // with no images it stays at 0.
    viewPager.setCurrentItem(current);
  }
}
