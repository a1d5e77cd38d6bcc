/*
 * Provides an input field that shows face tokens as scaled images and caps its text length.
 * insertIcon looks a face name up in the image_face_arr string array and, when found, inserts it
 * at the cursor with an ImageSpan drawn from the matching entry of EmojiRes.SMALL_EMOJI_IDS.
 * Pasting from the context menu is intercepted: getClipboard reads the clipboard, and processPaste
 * trims the clip to the remaining room without splitting a token. parseMsgFace then rebuilds the
 * whole text with image spans, using getLocation to map each token to its drawable. Both paths
 * share MSG_CONTENT_MAX_CHAR_LENGTH and mEmojiLength.
 */
package com.raldebex.android.modules.common.emoji_input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.raldebex.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmiliesEditText extends EditText {
    /**
     * Maximum total characters; setEditMaxLength can change it, and the new value is read only by
     * later inserts and pastes, so text already present is never cut.
     */
    private int MSG_CONTENT_MAX_CHAR_LENGTH = 1000;
    /**
     * Length of one face token as matched by the pattern tilde, colon, two characters, tilde; used
     * both as the room an icon needs and to avoid cutting a token in half.
     */
    private int mEmojiLength = 5;
    private Context m_context;

    public SmiliesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_context = context;
    }

    public void setEditMaxLength(int value) {
        MSG_CONTENT_MAX_CHAR_LENGTH = value;
    }

    /**
     * add emoji to input widget
     *
     * @param faceName
     */
    public void insertIcon(String faceName) {
        // judge if out of range 
        int insertLegth = MSG_CONTENT_MAX_CHAR_LENGTH - getText().toString().length();
        // Needs room for a whole token: with a limit of 1000 and 996 characters present, 4 is
        // left, so the insert is refused with a toast.
        if (insertLegth < mEmojiLength) {
            Toast.makeText(m_context, "输入框已满", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] imageFaceText = getResources().getStringArray(R.array.image_face_arr);
        int[] imageIndex = EmojiRes.SMALL_EMOJI_IDS;
        int index = -1;

        // Linear search for the exact face name; the first match wins, and index stays -1 if none
        // matches.
        for (int i = 0, len = imageFaceText.length; i < len; i++) {
            if (faceName.equals(imageFaceText[i])) {
                index = i;
                break;
            }
        }
        int start = getSelectionStart();
        // if the emoji is not an emoji resource, insert it as plain text
        if (-1 != index) {
            // The token text is inserted at the cursor and the span is laid over exactly those
            // characters, so getText().toString() still returns the token text.
            Spannable ss = getText().insert(start, faceName);
            // The position in the string array is used directly as the index into SMALL_EMOJI_IDS,
            // so both arrays must list faces in the same order.
            Drawable d = getResources().getDrawable(imageIndex[index]);
            // Three-quarter scale, the same as sizeType 3 in parseMsgFace; a 40x40 drawable
            // becomes 30x30.
            d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 4, d.getIntrinsicHeight() * 3 / 4);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            ss.setSpan(span, start, faceName.length() + start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(ss);
            setSelection(faceName.length() + start);
        } else {
            // Unknown names go to the end of the text rather than at the cursor, and the cursor
            // moves to the end.
            String content = getText() + faceName;
            setText(content);
            setSelection(content.length());
        }

    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean flag;
        // Only paste is handled here; it returns true even when the clipboard is empty, in which
        // case the field and its selection stay unchanged.
        if (id == android.R.id.paste) {
            int selMin = Math.min(getSelectionStart(), getSelectionEnd());
            int selMax = Math.max(getSelectionStart(), getSelectionEnd());
            String editString = getText().toString();
            // Removes the selected range so the clip replaces it; selMin becomes the insertion
            // point.
            editString = editString.substring(0, selMin) + editString.substring(selMax);
            String clipString = getClipboard(m_context);
            if (!TextUtils.isEmpty(clipString)) {
                processPaste(editString, clipString, selMin);
            }

            flag = true;
        } else {
            flag = super.onTextContextMenuItem(id);
        }
        return flag;
    }

    private void processPaste(String editString, String clipString, int destination) {
        int clipLength = clipString.length();
        // Room left once the selection is removed, clamped at zero below.
        int destLength = MSG_CONTENT_MAX_CHAR_LENGTH - editString.length();

        destLength = destLength < 0 ? 0 : destLength;
        if (destLength < clipLength) {
            // if paste string exceed the top-limit, try to verify and reduce it.
            String regex = "~:.{2}~";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(clipString);
            // avoid showing only half of an emoji when paste the max length string. 
            while (m.find()) {
                if (m.start() < (destLength - (mEmojiLength - 1))) {
                    continue;
                } else {
                    if (m.start() < destLength) {
                        destLength = m.start();
                    }
                    break;
                }

            }

            // Keeps the first destLength characters, possibly fewer than the room when a token was
            // moved out.
            clipString = clipString.substring(0, destLength);
        }

        StringBuffer funStr = new StringBuffer().append(editString.substring(0, destination)).append(clipString)
                .append(editString.substring(destination));
        // The plain string holds no spans, so every image is rebuilt over the whole text; limit 0
        // parses all tokens and sizeType 3 gives three-quarter size.
        CharSequence msgContent = parseMsgFace(m_context,
                funStr.toString(),
                0,
                3, EmojiRes.SMALL_EMOJI_IDS, m_context.getResources().getStringArray(R.array.image_face_arr));

        if (msgContent != null) {
            setText(msgContent);
            // Puts the cursor right after the pasted text, because the tail after the insertion
            // point keeps its length. Example: "abcd" pasted "XY" at 2 gives "abXYcd", and 6 - (4
            // - 2) = 4 is just after Y.
            setSelection(msgContent.length() - (editString.length() - destination));
        }

        // clipLength is the untrimmed length, so the toast shows whenever any of the clip was cut.
        if (clipLength > destLength) {
            Toast.makeText(m_context, "输入框已满", Toast.LENGTH_SHORT).show();
        }
    }

    private String getClipboard(Context context) {
        // 兼容新旧版本的剪贴板管理
        String clipboardString = null;

        // Honeycomb brought the ClipData clipboard; older releases only offer the text clipboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard.hasPrimaryClip()) {
                ClipData mClipData = clipboard.getPrimaryClip();
                if (mClipData != null && mClipData.getItemCount() > 0) {
                    ClipData.Item item = mClipData.getItemAt(0);
                    // Only the first item is read; coerceToText turns items such as URIs into
                    // text.
                    return item.coerceToText(context).toString();
                }

            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasText()) {
                return clipboard.getText().toString();
            }
        }
        // Still null when the clipboard holds no text or no items.
        return clipboardString;
    }

    /**
     * Replace the emoji words in source with their face images.
     *
     * @param context
     * @param source
     * @param limit   The maximum start position to parse. 0 means no limitation.
     */
    private CharSequence parseMsgFace(Context context, CharSequence source, int limit, int sizeType, int[] iconResIds,
                                      String[] faceTexts) {

        // A null result makes processPaste leave the field untouched.
        if (context == null || TextUtils.isEmpty(source)) {
            Log.w("Parse face", "parseMsgFace:　Some parameters are null or empty. ");
            return null;
        }
        SpannableString sb = new SpannableString(source);

        String regex = "~:.{2}~";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(source);
        // size all spans from the first emoji drawable, scaled by sizeType
        Drawable emojiDrawable = context.getResources().getDrawable(iconResIds[0]);
        int imageWidth = emojiDrawable.getIntrinsicWidth();
        int imageHeight = emojiDrawable.getIntrinsicHeight();
        // Type 1 halves, 2 keeps, 3 takes three quarters; any other value keeps the intrinsic
        // size.
        switch (sizeType) {
            case 1:
                imageWidth = imageWidth / 2;
                imageHeight = imageHeight / 2;
                break;
            case 2:
                break;
            case 3:
                imageWidth = imageWidth * 3 / 4;
                imageHeight = imageHeight * 3 / 4;
                break;
            default:
        }
        while (m.find()) {
            int tempStart = m.start();
            int tempEnd = m.end();
            // limit of emoji analysis startPos 
            if (limit != 0 && tempStart > limit)
                break;
            String tempText = m.group();// get emoji name
            int tempIndex = getLocation(faceTexts, tempText);
            // Text that fits the pattern but is not in faceTexts, or whose index has no drawable
            // id, stays plain text.
            if (tempIndex < 0 || tempIndex >= iconResIds.length)
                continue;
            Drawable tempDraw = context.getResources().getDrawable(iconResIds[tempIndex]);
            if (tempDraw == null)
                continue;
            tempDraw.setBounds(0, 0, imageWidth, imageHeight);
            ImageSpan tempImageSpan = new ImageSpan(tempDraw, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(tempImageSpan, tempStart, tempEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return sb;
    }

    /**
     * Get the location of special object in the array.
     *
     * @param arr      The target array to be searched
     * @param findStr: The target string
     * @return The index if the string is found, or -1 if not find.
     */
    private int getLocation(String[] arr, String findStr) {
        // Guards against a null or empty array and an empty search string, each giving -1.
        if (arr == null || arr.length == 0 || TextUtils.isEmpty(findStr))
            return -1;

        int len = arr.length;
        for (int i = 0; i < len; i++) {
            if (arr[i].equals(findStr)) {
                return i;
            }
        }

        return -1;
    }
}
