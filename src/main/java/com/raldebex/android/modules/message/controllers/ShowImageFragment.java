/*
 * Shows one image that can be zoomed, loaded from the path argument when it is non-empty and
 * otherwise from the server by the id argument. A PhotoViewAttacher wraps the ImageView and is
 * refreshed once each load ends, so zoom bounds match the new drawable. The loaded bitmap is kept
 * for the long-press dialog, which can store it in the MediaStore. A tap pops the fragment off the
 * back stack, and onDestroyView releases the attacher.
 */
package com.raldebex.android.modules.message.controllers;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldebex.android.R;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageFragment extends BaseFragment {
  // 显示大图(缩放）
  private int iamgeWidth;
  private int iamgeHeight;
  private PhotoViewAttacher mAttacher;
  private ImageView imageView;
  private String tag = getClass().getSimpleName();
  /**
   * Bundle.getInt yields 0 when the id argument is missing; it is only used when path is empty.
   */
  private int fileId;
  /**
   * Set only by a successful load; until then a long press opens no dialog.
   */
  private Bitmap bitmap;
  private String path;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fileId = getArguments().getInt("id");
    path = getArguments().getString("path");
    Print.i(tag, "fileId = " + fileId);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.show_image, container, false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    imageView = (ImageView) get(R.id.img);
    // Created after the view exists and before the loads start, because both loading callbacks
    // call update on it.
    mAttacher = new PhotoViewAttacher(imageView);
    // Unlike the pager screen, memory caching is off here; disk caching stays on.
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_failed)
            .considerExifParams(true).cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheOnDisk(true).build();

    // TextUtils.isEmpty covers both a null and an empty path.
    if (TextUtils.isEmpty(path)) {
      ImageLoaderUtil.instance.imageLoader.displayImage("http://api.example/app/index.php/api/act/"
                      + "download?id=" + fileId, new ImageViewAware(imageView),
              options, new ImageLoadingListener() {

                @Override public void onLoadingStarted(String imageUri, View view) {
                }

                @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                  // update recomputes the attacher's matrix for the fail placeholder. Both load
                  // branches guard with isViewLoaded so work is only done while the view is
                  // loaded.
                  if (isViewLoaded) {
                    mAttacher.update();
                  }
                }

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  if (isViewLoaded) {
                    mAttacher.update();
                    bitmap = loadedImage;
                  }
                }

                @Override public void onLoadingCancelled(String imageUri, View view) {

                }

              }

      );
    } else {
      ImageLoaderUtil.instance.imageLoader.displayImage(Uri.fromFile(new File(path)).toString(),
              new ImageViewAware(imageView), options, new ImageLoadingListener() {

        @Override public void onLoadingStarted(String imageUri, View view) {

        }

        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          if (isViewLoaded) {
            mAttacher.update();
          }
        }

        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          if (isViewLoaded) {
            mAttacher.update();
            bitmap = loadedImage;
          }
        }

        @Override public void onLoadingCancelled(String imageUri, View view) {

        }
      });
    }

    // A single tap anywhere on the image closes the viewer by popping the back stack.
    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override public void onViewTap(View view, float v, float v1) {
        getFragmentManager().popBackStack();

      }
    });
    // Returning false leaves the long press unconsumed. The save dialog only appears once bitmap
    // has been loaded.
    mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        if (bitmap != null) {
          new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT).setItems(new String[]{"保存到手机"},
                  new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              ContentResolver cr = getContext().getContentResolver();
              // Stores the in-memory bitmap as a new gallery image with an empty description and
              // returns its content URI string.
              String url = MediaStore.Images.Media.insertImage(cr, bitmap, "示例应用", "");
              // insertImage returns null when the image could not be stored
              if (url == null) {
                return;
              }
              ToastUtil.makeText(getContext(), "保存成功.");
              // Broadcasts the returned URI to the media scanner so gallery apps pick up the new
              // image.
              Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
              Uri uri = Uri.parse(url);
              intent.setData(uri);
              getContext().sendBroadcast(intent);
            }
          }).create().show();
        }
        return false;
      }
    });
    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override public void onViewTap(View view, float v, float v1) {
        getFragmentManager().popBackStack();
      }
    });

  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Relies on onActivityCreated having created mAttacher, and releases the attacher's hold on
    // the ImageView when the view goes away.
    mAttacher.cleanup();
  }
}
