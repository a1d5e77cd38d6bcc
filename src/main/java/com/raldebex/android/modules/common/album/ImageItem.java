/*
 * One image's thumbnail path, full path and id, and whether it is selected.
 */
package com.raldebex.android.modules.common.album;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageItem implements Serializable {
    public String thumbnailPath;
    public String imagePath;
    public String imageId;
    public boolean isSelected = false;
}
