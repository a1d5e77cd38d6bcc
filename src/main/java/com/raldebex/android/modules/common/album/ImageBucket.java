/*
 * Holds one album's identifier, name, image count and list of images.
 */
package com.raldebex.android.modules.common.album;

import java.util.List;

/**
 * 相册
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
    /** 相册的唯一标识 */
    public String bucketId;
}
