/*
 * Builds the app's folder paths on external storage and reports on that storage. Each path
 * constant and helper ends in a slash, so callers can append a file name directly. Per-user paths
 * nest as ROOT_PATH + uid + "/" and then pid + "/" through getFristDirectory and
 * getSecondDirectory. The constants are computed when the class first loads, from the external
 * storage directory and the application package name, so CommonApplication must already hold a
 * context by then. createNomedioFile builds the message, photo, avatar, audio and image folders
 * and puts a .nomedia marker in each one. getOutputMediaFileUri names timestamped picture or video
 * files in a shared pictures folder.
 */
package common.android.lib.util;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import common.android.lib.CommonApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDCardUtil {
	private static String TAG = SDCardUtil.class.getSimpleName();
	
	/**
	 * Example: with an external directory of /storage/emulated/0 and package a.b, this gives
	 * /storage/emulated/0/Android/data/a.b/. The value is resolved once at class load, so a later
	 * change of storage directory is not picked up.
	 */
	public static final String ROOT_PATH = String.format(Locale.US, "%s%s", getESDString(), "/Android/data/" + CommonApplication.getApplicationContext().getPackageName() + "/");
	public static final String APPLICATION_CRASH_PATH = String.format(Locale.US, "%s%s", ROOT_PATH, "crash/");
	public static final String RKH_AVANTAR_PATH = String.format(Locale.US, "%savantars/", ROOT_PATH);
	/**
	 * Static fields initialise top to bottom, so each derived path must stay below the constant it
	 * formats in.
	 */
	public static final String RKH_AVANTAR_THUMBNAIL_PATH = String.format(Locale.US, "%sthumbnail/", RKH_AVANTAR_PATH);
	public static final String RKH_AVANTAR_ORIGINAL_PATH = String.format(Locale.US, "%soriginal/", RKH_AVANTAR_PATH);
	public static final String RKH_GALLERY_PATH = String.format(Locale.US, "%sCamera/", ROOT_PATH);
	
	/**
	 * 升级APK路径
	 */
	public static final String UPGRADE_APK_PATH = String.format(Locale.US, "%supgrade/", ROOT_PATH);
	/**
	 * log内容
	 */
	public static final String APPLICATION_LOG_PATH = String.format(Locale.US, "%s%s", ROOT_PATH, "log/");
	/**
	 * 音频消息
	 */
	public static final String RKH_AUDIO_MESSAGE_PATH = String.format(Locale.US, "%s%s", ROOT_PATH, "audio/");
	/**
	 * 图片消息
	 */
	public static final String RKH_IMAGE_MESSAGE_PATH = String.format(Locale.US, "%s%s", ROOT_PATH, "image/");
	/**
	 * 测试内容
	 */
	public static final String APPLICATION_TEST_PATH = String.format(Locale.US, "%s%s", ROOT_PATH, "test/");
	
	/**
	 * Name of the marker file that createNomedioFile places in each media folder; Android's media
	 * scanner skips folders that hold a file with this name.
	 */
	public static final String FILE_NOMEDIO = ".nomedia";
	
	/**
	 * 用户目录下的一级目录
	 * @param uid
	 * @return
	 */
	public static String getFristDirectory(String uid){
		// Example: uid "42" gives ROOT_PATH + "42/". A null uid is formatted by %s as "null/".
		return String.format(Locale.US, "%s%s/", ROOT_PATH, uid);
	}
	/**
	 * 用户目录下的二级目录
	 * @param uid
	 * @param pid
	 * @return
	 */
	public static String getSecondDirectory(String uid, String pid){
		// Example: uid "42" and pid "7" give ROOT_PATH + "42/7/".
		return String.format(Locale.US, "%s%s/", getFristDirectory(uid), pid);
	}
	
	
	public static String getStickerPath(String uid){
		return String.format(Locale.US, "%ssticker/", getFristDirectory(uid));
	}
	
	public static String getStickerTempfilePath(String uid){
		// Nested inside the sticker folder, giving ROOT_PATH + uid + "/sticker/sticker_temp/".
		return String.format(Locale.US, "%ssticker_temp/", getStickerPath(uid));
	}
	
	public static String getStickerthumbnailfilePath(String uid){
		return String.format(Locale.US, "%ssticker_thumbnail/", getStickerPath(uid));
	}
	
	public static String getTakePhotoPath(String uid){
		return String.format(Locale.US, "%stemp/", getFristDirectory(uid));
	}
	
	public static String getGraffitiSavePath(String uid, String pid){
		// Message folders sit under the per-pid directory, for example ROOT_PATH +
		// "42/7/message/graffiti/". The thumbnail, original, audio and file variants below differ
		// only in the last segment.
		return String.format(Locale.US, "%smessage/graffiti/", getSecondDirectory(uid, pid));
	}
	
	public static String getMsgThumbnailPath(String uid, String pid){
		return String.format(Locale.US, "%smessage/thumbnail/", getSecondDirectory(uid, pid));
	}
	
	public static String getMsgOriginalPath(String uid, String pid){
		return String.format(Locale.US, "%smessage/original/", getSecondDirectory(uid, pid));
	}
	/**
	 * 引导页面路径
	 * @param uid
	 * @return
	 */
	public static String getLanuchImgPath(String uid){
		return String.format(Locale.US, "%slaunch/", getFristDirectory(uid));
	}
	/**
	 * 语音
	 * @param uid
	 * @param pid
	 * @return
	 */
	public static String getMsgAudioPath(String uid, String pid){
		return String.format(Locale.US, "%smessage/audio/", getSecondDirectory(uid, pid));
	}
	/**
	 * 文件
	 * @param uid
	 * @param pid
	 * @return
	 */
	public static String getMsgFilePath(String uid, String pid){
		return String.format(Locale.US, "%smessage/file/", getSecondDirectory(uid, pid));
	}
	
	/**
	 * 获取是否存在SD卡
	 */
	public static boolean getExternalStorageCard(){
		// Only the fully mounted state counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 判断SDCard是否有足够的空间
	 */
    public static boolean diskSpaceAvailable() {
        boolean available = false;
        File mSDCardDirectory = getESD();
        if (mSDCardDirectory != null) {
            StatFs fs = new StatFs(mSDCardDirectory.getAbsolutePath());
            long availableBlocks = fs.getAvailableBlocks();
            // Counts blocks, not bytes: the result is true only when more than one block is free,
            // whatever the block size.
            available = availableBlocks > 1;
        }
        return available;
    }
    
    /**
     * 取得SD卡的空余大小  单位：byte
     * @return
     */
    public static long getSdcardFreeSize(){
    	String sDcString = Environment.getExternalStorageState();
		long nSDFreeSize = 0;
		if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
			File pathFile = SDCardUtil.getESD();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nBlocSize = statfs.getBlockSize();
			long  nAvailaBlock = statfs.getAvailableBlocks();
			// Free bytes are free blocks times block size, both held as long; for example, 1000
			// blocks of 4096 bytes give 4,096,000. The result stays 0 when storage is not mounted.
			nSDFreeSize = nAvailaBlock * nBlocSize;
		}
		return nSDFreeSize;
    }
    
    /**
	 * 获取SD卡PATH
	 * @return
	 */
	public static String getESDString(){
		// ROOT_PATH is built from this string at class load.
		return getESD().toString();
	}
	/**
	 * 获取SD卡路径
	 */
	public static File getESD(){
	    return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * 新建.nomedia文件，使得图片不会显示在系统图库中
	 */
	public static void createNomedioFile(String uid, String pid) {
		try {
			// Nothing is created unless storage is mounted. mkdirs reports failure only through
			// its return value. The first createNewFile inside a missing folder then throws
			// IOException, which the catch below prints, and the remaining markers are skipped.
			if(getExternalStorageCard()){
				final File graffitiSaveFileDir = new File(getGraffitiSavePath(uid, pid));//涂鸦
				final File fileFileDir = new File(getMsgFilePath(uid, pid));//文件
				final File msgThumbnailFileDir = new File(getMsgThumbnailPath(uid, pid));//缩略图
				final File msgOriginalFileDir = new File(getMsgOriginalPath(uid, pid));//原图
				final File takePhotoFileDir = new File(getTakePhotoPath(uid));//照相 
				// The avatar, audio and image folders are shared rather than per-user, so uid and
				// pid do not affect them.
				final File avantarThumbnailFileDir = new File(RKH_AVANTAR_THUMBNAIL_PATH);
				final File avantarOriginalFileDir = new File(RKH_AVANTAR_ORIGINAL_PATH);
				final File audioFileDir = new File(RKH_AUDIO_MESSAGE_PATH);
				final File image = new File(RKH_IMAGE_MESSAGE_PATH);
				
				// Folders are made before the marker files because createNewFile does not create
				// missing parent folders.
				if (!graffitiSaveFileDir.exists()) {
					graffitiSaveFileDir.mkdirs();
				}
				// 若未创建目录则创建目录
				if (!audioFileDir.exists()) {
					audioFileDir.mkdirs();
				}
				if (!fileFileDir.exists()) {
					fileFileDir.mkdirs();
				}
				if (!msgThumbnailFileDir.exists()) {
					msgThumbnailFileDir.mkdirs();
				}
				if (!msgOriginalFileDir.exists()) {
					msgOriginalFileDir.mkdirs();
				}
				if (!takePhotoFileDir.exists()) {
					takePhotoFileDir.mkdirs();
				}
				if(!avantarThumbnailFileDir.exists()){
					avantarThumbnailFileDir.mkdirs();
				}
				if(!avantarOriginalFileDir.exists()){
					avantarOriginalFileDir.mkdirs();
				}
				if(!image.exists()){
					image.mkdirs();
				}
				
				// Each marker path is the folder path plus the file name; the folder strings
				// already end in "/", so no separator is added. The audio and image markers use
				// the File(parent, child) form, which gives the same result.
				final File graffitiSaveFile = new File(String.format("%s%s", getGraffitiSavePath(uid, pid), FILE_NOMEDIO));
				final File audioFile = new File(audioFileDir, FILE_NOMEDIO);
				final File fileFile = new File(String.format("%s%s", getMsgFilePath(uid, pid), FILE_NOMEDIO));
				final File msgThumbnailFile = new File(String.format("%s%s", getMsgThumbnailPath(uid, pid), FILE_NOMEDIO));
				final File msgOriginalFile = new File(String.format("%s%s", getMsgOriginalPath(uid, pid), FILE_NOMEDIO));
				final File takePhotoFile = new File(String.format("%s%s", getTakePhotoPath(uid), FILE_NOMEDIO));
				final File avantarThumbnailFile = new File(String.format("%s%s", RKH_AVANTAR_THUMBNAIL_PATH, FILE_NOMEDIO));
				final File avantarOriginalFile = new File(String.format("%s%s", RKH_AVANTAR_ORIGINAL_PATH, FILE_NOMEDIO));
				final File imageNomedia = new File(image, FILE_NOMEDIO);
				
				// 创建.nomedia文件
				if (!graffitiSaveFile.exists()) {
					// Existing markers are left untouched, so the method can be called again for
					// the same uid and pid.
					graffitiSaveFile.createNewFile();
				}
				if (!audioFile.exists()) {
					audioFile.createNewFile();
				}
				if (!fileFile.exists()) {
					fileFile.createNewFile();
				}
				if (!msgThumbnailFile.exists()) {
					msgThumbnailFile.createNewFile();
				}
				if (!msgOriginalFile.exists()) {
					msgOriginalFile.createNewFile();
				}
				if (!takePhotoFile.exists()) {
					takePhotoFile.createNewFile();
				}
				if(!avantarThumbnailFile.exists()){
					avantarThumbnailFile.createNewFile();
				}
				if(!avantarOriginalFile.exists()){
					avantarOriginalFile.createNewFile();
				}
				if(!imageNomedia.exists()){
					imageNomedia.createNewFile();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Type codes accepted by getOutputMediaFileUri; any other value gives a null Uri.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	  
	 /** Create a file Uri for saving an image or video */
	 public static Uri getOutputMediaFileUri(int type){
	        File file = getOutputMediaFile(type);
	       return file != null ? Uri.fromFile(file) : null;
	 }
	
	 /** Create a File for saving an image or video */
	 private static File getOutputMediaFile(int type){
	        // To be safe, you should check that the SDCard is mounted
	        // using Environment.getExternalStorageState() before doing this.
	
	    	File mediaStorageDir = null;
	    	try{
	    		// A subfolder named "RKH" inside the shared public pictures folder, outside the
	    		// app's own data directory.
	    		mediaStorageDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RKH");
				Print.d(TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    		Print.d(TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
	    	}
	        // This location works best if you want the created images to be shared
	        // between applications and persist after your app has been uninstalled.
	        
	
	        // Create the storage directory if it does not exist
	        if (! mediaStorageDir.exists()){
	            if (! mediaStorageDir.mkdirs()){
	            	Print.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
	                return null;
	            }
	        }
	
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        File mediaFile = null;
	        // An image gets an IMG_ prefix and .jpg extension, a video gets VID_ and .mp4. The
	        // timestamp has one-second resolution in the default time zone, so two requests of the
	        // same type within one second produce the same name.
	        if (type == MEDIA_TYPE_IMAGE){
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	        } else if(type == MEDIA_TYPE_VIDEO) {
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	        } else {
	            return null;
	        }
	
	        return mediaFile;
    }
	
	/**
	 * 判断是否有外部存储设备sdcard
	 * 
	 * @return true | false
	 */
	public static boolean hasSDcard() {
		// Performs the same check as getExternalStorageCard.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
}
