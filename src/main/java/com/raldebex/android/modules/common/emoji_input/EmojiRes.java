package com.raldebex.android.modules.common.emoji_input;

import com.raldebex.android.R;

/**
 * 表情图片。第 i 个表情的文字是 R.array.image_face_arr 的第 i 项（如 "~:01~"），
 * 两组图片与它一一对应。EmojiFragment 用 id 与 mms_face_01 的差作下标，所以 mms_face_xx 的 id 须连续。
 */
public class EmojiRes {

    /** 表情面板中的大图 */
    public static final int[] EMOJI_IDS = {
            R.drawable.mms_face_01, R.drawable.mms_face_02, R.drawable.mms_face_03, R.drawable.mms_face_04, R.drawable.mms_face_05,
            R.drawable.mms_face_06, R.drawable.mms_face_07, R.drawable.mms_face_08, R.drawable.mms_face_09, R.drawable.mms_face_10,
            R.drawable.mms_face_11, R.drawable.mms_face_12, R.drawable.mms_face_13, R.drawable.mms_face_14, R.drawable.mms_face_15,
            R.drawable.mms_face_16, R.drawable.mms_face_17, R.drawable.mms_face_18, R.drawable.mms_face_19, R.drawable.mms_face_20
    };

    /** 消息与输入框中的小图 */
    public static final int[] SMALL_EMOJI_IDS = {
            R.drawable.mms_face_small_01, R.drawable.mms_face_small_02, R.drawable.mms_face_small_03, R.drawable.mms_face_small_04, R.drawable.mms_face_small_05,
            R.drawable.mms_face_small_06, R.drawable.mms_face_small_07, R.drawable.mms_face_small_08, R.drawable.mms_face_small_09, R.drawable.mms_face_small_10,
            R.drawable.mms_face_small_11, R.drawable.mms_face_small_12, R.drawable.mms_face_small_13, R.drawable.mms_face_small_14, R.drawable.mms_face_small_15,
            R.drawable.mms_face_small_16, R.drawable.mms_face_small_17, R.drawable.mms_face_small_18, R.drawable.mms_face_small_19, R.drawable.mms_face_small_20
    };
}
