/*
 * Loads images into ImageView widgets through the shared Universal Image Loader, with a static map
 * from URL to weakly held bitmap in front of it. Each helper builds its DisplayImageOptions and,
 * where it uses the map, checks it first; on a miss it calls displayImage with a completion
 * listener that fills the map. The avatar helpers tag the view with the requested URL before
 * loading. Their listeners compare that tag with the finished URI, so a view that was reused for
 * another address falls back to a default picture. The map is shared by all helpers and keyed by
 * URL alone.
 */
package com.raldebex.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldebex.android.R;

import common.android.lib.util.Print;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageLoaderUtil {
	private static final String tag = ImageLoaderUtil.class.getSimpleName();
	/**
	 * Shared instance that the static helpers go through to reach the loader and the fade-in
	 * listener.
	 */
	public static ImageLoaderUtil instance = new ImageLoaderUtil();
	/**
	 * Entries are never removed; the weak references only let the collector reclaim bitmaps, after
	 * which a lookup counts as a miss.
	 */
	private static Map<String, WeakReference<Bitmap>> CACHES = new HashMap<String, WeakReference<Bitmap>>();

	public ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ImageLoaderUtil() {
		// The loader singleton must already be configured before any display call made through
		// this instance.
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Returns null both when the URL was never stored and when its bitmap has been collected.
	 */
	private static Bitmap getCacheBitmap(String url) {
		WeakReference<Bitmap> weak = CACHES.get(url);
		return weak == null ? null : weak.get();
	}

	/**
	 * Skips an empty URL or a null bitmap, so the map never holds either.
	 */
	private static void cache(String url, Bitmap bmp) {
		if (!TextUtils.isEmpty(url) && bmp != null) {
			CACHES.put(url, new WeakReference<Bitmap>(bmp));
		}
	}

	/**
	 * Builds an avatar URL with a fixed width of 120 and the given uid, and loads it with disk
	 * caching off and without the weak map.
	 */
	public static void loadRosterPersonLogoByUid(ImageView imageView,
			String uid) {

		String imageUrl = "http://app.host.example/index.php/api/act/avatar" + "?width=" + 120 + "&id="
				+ uid;

		loadRosterPersonLogoNoSaveSdcard(imageView, imageUrl);
	}

	/**
	 * Uses the download address with the avatar id and delegates to loadRosterPersonLogo, which
	 * consults the weak map and caches on disk.
	 */
	public static void loadRosterPersonLogoByAvatarId(ImageView imageView,
			String avatar) {
		String imageUrl = "http://app.host.example/index.php/api/act/download" + "?id=" + avatar
				+ "&width=120";

		loadRosterPersonLogo(imageView, imageUrl);
	}

	public static void loadSystemcontactRosterPersonLogo(ImageView imageView,
			String uid) {
		String imageUrl = "http://app.host.example/index.php/api/act/avatar" + "?width=" + 120 + "&id="
				+ uid;

		// The tag must be set before loading, because the listener compares it with the finished
		// URI.
		imageView.setTag(R.id.image_icon_url, imageUrl);
		// The second displayer call replaces the first, so the circle displayer is the one
		// applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_sys_contact)
				.showImageForEmptyUri(R.drawable.default_sys_contact)
				.showImageOnFail(R.drawable.default_sys_contact)
				.cacheInMemory(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new CircleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(false)
				.build();

		Print.i(tag, "url = " + imageUrl);

		instance.imageLoader.displayImage(imageUrl, new ImageViewAware(
				imageView), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Print.v(tag, "url1 = " + imageUri);
				Print.v(tag, "url2 = " + view.getTag(R.id.image_icon_url));
				// 视图已被复用加载其他地址时恢复默认头像
				if (!String.valueOf(view.getTag(R.id.image_icon_url)).equals(
						imageUri)) {
					Print.w(tag, "not equal url = " + imageUri + ", tag = "
							+ view.getTag(R.id.image_icon_url));
					((ImageView) view)
							.setImageResource(R.drawable.default_sys_contact);
				}
			};
		});
	}

	public static void loadRosterPersonLogoNoSaveSdcard(ImageView imageView,
			String imageUrl) {
		// The tag records the latest request for this view; a later call on the same view
		// overwrites it, and that makes the listener check fail for the older load.
		imageView.setTag(R.id.image_icon_url, imageUrl);
		// No placeholders are set here; only the mismatch branch in the listener assigns a default
		// icon.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new CircleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(false)
				.build();

		Print.i(tag, "url = " + imageUrl);

		instance.imageLoader.displayImage(imageUrl, new ImageViewAware(
				imageView), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Print.v(tag, "url1 = " + imageUri);
				Print.v(tag, "url2 = " + view.getTag(R.id.image_icon_url));
				if (!String.valueOf(view.getTag(R.id.image_icon_url)).equals(
						imageUri)) {
					Print.w(tag, "not equal url = " + imageUri + ", tag = "
							+ view.getTag(R.id.image_icon_url));
					((ImageView) view)
							.setImageResource(R.drawable.default_contact_icon);
				}
			};
		});
	}

	public static void loadRosterPersonLogo(ImageView imageView,
			final String imageUrl) {
		imageView.setTag(R.id.image_icon_url, imageUrl);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new CircleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.build();

		// On a hit, the loader is skipped entirely.
		WeakReference<Bitmap> weakReference = CACHES.get(imageUrl);
		if (weakReference != null) {
			Bitmap bitmap = weakReference.get();
			if (bitmap != null) {
				// Cancelling stops a load still pending for this view from overwriting the cached
				// picture afterwards.
				instance.imageLoader.cancelDisplayTask(imageView);
				// The displayer is bypassed on this path, so the bitmap is wrapped in a
				// CircleDrawable here to match the loader's circular output.
				imageView
						.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(
								bitmap, null, 0));
				return;
			}
		}

		Print.i(tag, "url = " + imageUrl);

		instance.imageLoader.displayImage(imageUrl, new ImageViewAware(
				imageView), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					// Stores the bitmap handed to the listener, under the URI the loader reports.
					CACHES.put(imageUri, new WeakReference<Bitmap>(loadedImage));
				}
				Print.v(tag, "url1 = " + imageUri);
				Print.v(tag, "url2 = " + view.getTag(R.id.image_icon_url));
				if (!String.valueOf(view.getTag(R.id.image_icon_url)).equals(
						imageUri)) {
					Print.w(tag, "not equal url = " + imageUri + ", tag = "
							+ view.getTag(R.id.image_icon_url));
					((ImageView) view)
							.setImageResource(R.drawable.default_contact_icon);
				}
			};
		});
	}

	public static void loadImageCommon(ImageView iv, String imgUrl) {
		// A radius of 0 means no corner rounding.
		loadImageCommon(iv, imgUrl, 0);
	}

	public static void loadImageCommon(ImageView iv, String imgUrl,
			int roundPixel) {

		// The key is the URL alone, so a hit returns whatever rounding was applied when that
		// bitmap was stored.
		Bitmap bitmap = getCacheBitmap(imgUrl);

		if (bitmap != null) {

			instance.imageLoader.cancelDisplayTask(iv);
			iv.setImageBitmap(bitmap);

		} else {

			// The launcher icon serves as the loading, empty and failure placeholder, with memory
			// and disk caching and EXACTLY_STRETCHED scaling.
			DisplayImageOptions options = instance.getOptions(
					R.drawable.ic_launcher, R.drawable.ic_launcher,
					R.drawable.ic_launcher);
			final int r = roundPixel;
			instance.imageLoader.displayImage(imgUrl, iv, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {

							if (bitmap != null) {

								// For example, with r = 12 the loaded bitmap is replaced by its
								// rounded copy, and that copy is both shown and cached.
								if (r != 0) {
									bitmap = ImageUtil.getRoundedCornerBitmap(
											bitmap, r);
								}

								ImageView imageView = (ImageView) view;
								imageView.setImageBitmap(bitmap);
								cache(imageUri, bitmap);
							}
						};
					});
		}
	}

	public static void loadImageCommon(ImageView iv, String imgUrl,
			ImageSize size) {
		// Defaults to keeping the decoded bitmap in the loader's memory cache.
		loadImageCommon(iv, imgUrl, size, true);
	}

	public static void loadImageCommon(ImageView iv, String imgUrl,
			final ImageSize size, boolean cacheInmemory) {

		Bitmap bitmap = getCacheBitmap(imgUrl);

		Print.i(tag, "url = " + imgUrl + ", size = " + size);
		if (bitmap != null) {

			instance.imageLoader.cancelDisplayTask(iv);
			iv.setImageBitmap(bitmap);

		} else {

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(cacheInmemory)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheOnDisk(true).build();

			// The target size is passed to the loader for decoding, and no progress listener is
			// given.
			instance.imageLoader.displayImage(imgUrl, new ImageViewAware(iv),
					options, size, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {

							if (bitmap != null) {
								Print.i(tag,
										"url = " + imageUri + ", width = "
												+ bitmap.getWidth()
												+ ", height = "
												+ bitmap.getHeight());
								// The listener only fills the weak map; the loader itself puts the
								// bitmap on the view.
								cache(imageUri, bitmap);
							}
						};
					}, null);
		}
	}

	/**
	 * Uses the same placeholder scheme as the other options, plus EXIF orientation,
	 * EXACTLY_STRETCHED scaling, and memory and disk caching.
	 */
	private DisplayImageOptions getOptions(int StubImage, int EmptyImage,
			int FailImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.showImageOnLoading(StubImage)
				.showImageForEmptyUri(EmptyImage)
				.showImageOnFail(FailImage)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true).build();
		return options;
	}

	private DisplayImageOptions getOptionsRound(BitmapDisplayer bd,
			int StubImage, int EmptyImage, int FailImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(StubImage).showImageForEmptyUri(EmptyImage)
				.showImageOnFail(FailImage).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisc(true).displayer(bd).build();
		return options;
	}

	/**
	 * Draws with 8-pixel rounded corners and fades in on first display, without consulting the
	 * weak map.
	 */
	public static void loadUsrLoge(ImageView iv, String imgUrl) {
		DisplayImageOptions options = instance.getOptions(
				new RoundedBitmapDisplayer(8), R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		instance.imageLoader.displayImage(imgUrl, iv, options,
				instance.animateFirstListener);
	}

	/**
	 * Unlike the int-only overload, this one sets a displayer and leaves the scale type at the
	 * builder default.
	 */
	private DisplayImageOptions getOptions(BitmapDisplayer bd, int StubImage,
			int EmptyImage, int FailImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(StubImage).showImageForEmptyUri(EmptyImage)
				.showImageOnFail(FailImage).cacheInMemory(true)
				.cacheOnDisc(true).displayer(bd).build();
		return options;
	}

	/**
	 * The one resource id serves as the loading, empty and failure image.
	 */
	public static void loadImage(ImageView iv, String imgUrl, int resId) {

		Bitmap bitmap = getCacheBitmap(imgUrl);

		if (bitmap != null) {

			instance.imageLoader.cancelDisplayTask(iv);
			iv.setImageBitmap(bitmap);

		} else {

			DisplayImageOptions options = instance.getOptions(resId, resId,
					resId);
			instance.imageLoader.displayImage(imgUrl, iv, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {

							if (bitmap != null) {
								// Only caches here; displaying is left to the loader.
								cache(imageUri, bitmap);
							}
						};
					});
		}
	}

	/**
	 * Fades a loaded image in over 500 ms the first time its URI is shown during the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized so that every listener instance shares one record; because
		 * entries are never removed, each URI fades in only once.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
