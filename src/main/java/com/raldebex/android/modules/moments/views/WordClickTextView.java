/*
 * Builds clickable user-name text for comments and name lists, and draws its own press feedback.
 * Both setText overloads build a SpannableString. One puts a "name: " or "name, reply, name: "
 * header before a comment; the other joins names with commas. Each then calls parseContent to find
 * every name and attaches a Clickable span that passes the matching ClickUserName to the
 * registered listener. The touch listener set up in the constructors sends events to handlerTouch,
 * which highlights the touched span on press, fires it on release and clears the highlight on
 * cancel or unpress. m_start and m_end hold the highlighted range between those calls.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.moments.models.ClickUserName;
import com.raldebex.android.modules.moments.models.TextClick;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordClickTextView extends TextView {
	private Context m_context;
	private int m_clickTextColor;
	private WordClickTexViewAble wordClickTexViewAble;
	public interface WordClickTexViewAble {
		void wordClickTexViewCallback(ClickUserName str);
	}

	private List<TextClick> textClickList;

	/**
	 * Range of the span painted with the pressed background; -1 in both means nothing is
	 * highlighted, and resetViewTextColor returns to that state.
	 */
	private int m_start = -1;
	private int m_end = -1;

	public WordClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		initialize();
	}

	public WordClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		initialize();
	}

	public WordClickTextView(Context context) {
		super(context);
		m_context = context;
		initialize();
	}

	private final String TAG = WordClickTextView.class.getSimpleName();

	/**
	 * Turning the pressed state off runs the same cleanup as a cancelled touch.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		if (!pressed) {
			resetViewTextColor();
		}
	}

	/**
	 * Lays a transparent background over the recorded range and reapplies the text. m_end is
	 * clamped to the current length because the text may have been replaced since the press, e.g.
	 * a range 10..20 on text now 15 chars long becomes 10..15. Does nothing when no range is
	 * recorded.
	 */
	private void resetViewTextColor() {
		if (m_start > -1 && m_end > -1) {
			SpannableString buffer = new SpannableString(getText());
			m_end = m_end > buffer.length() ? buffer.length() : m_end;
			buffer.setSpan(new BackgroundColorSpan(android.graphics.Color.TRANSPARENT),
					m_start, m_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(buffer);
			m_start = -1;
			m_end = -1;
		}
	}

	/**
	 * Returns true for a press on a ClickableSpan and for a release that fires one. Spans are
	 * looked up in a Spannable copy of the text taken on entry.
	 */
	public boolean handlerTouch(View v, MotionEvent event) {
		boolean result = false;
		if (v == null) {
			return result;
		}

		TextView widget = (TextView) v;
		CharSequence text = widget.getText();
		Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			try {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the view-relative touch point into layout coordinates: subtract the
				// padding to reach the text area, then add the scroll so scrolled lines still map
				// to the right character offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				if (layout == null) {
					return result;
				}
				// A release only counts as a click if the matching press recorded a range; the
				// span under the release point is then fired, which need not be the one that was
				// pressed.
				if (m_start > -1 && m_end > -1) {
					resetViewTextColor();

					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);
					ClickableSpan[] span = stext.getSpans(off, off,
							ClickableSpan.class);

					if (span.length != 0) {
						span[0].onClick(widget);
						result = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					resetViewTextColor();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
			try {
				resetViewTextColor();
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					resetViewTextColor();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			try {
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				if (layout == null) {
					return result;
				}
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] span = stext.getSpans(off, off,
						ClickableSpan.class);
				// A press on a span replaces any earlier highlight with a grey background over the
				// whole span, records its range and returns true so the press counts as handled.
				if (span.length != 0) {
					ClickableSpan cs = span[0];
					SpannableString buffer = new SpannableString(getText());
					int s = buffer.getSpanStart(cs);
					int e = buffer.getSpanEnd(cs);
					if (s != -1 && e != -1) {
						resetViewTextColor();
						m_start = s;
						m_end = e;

						buffer.setSpan(new BackgroundColorSpan(
								GlobalApplication.getContext().getResources()
										.getColor(R.color.trgb_ffe7e7e7)), s,
								e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						setText(buffer);
					}
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					resetViewTextColor();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return result;
	}

	public void setWordClickTexViewAble(WordClickTexViewAble wordClickTexViewAble) {
		this.wordClickTexViewAble = wordClickTexViewAble;
	}

	/**
	 * When handlerTouch returns false, the event falls through to TextView's own touch handling.
	 */
	private void initialize() {
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return handlerTouch(v, event);
			}
		});
	}

	/**
	 * Span for one user name: it draws in the colour set by setClickTextColor without underline
	 * and passes its ClickUserName to the listener captured at creation. setWordClickTexViewAble
	 * must therefore be called before either setText overload for the spans to reach it.
	 */
	class Clickable extends ClickableSpan {
		private final WordClickTexViewAble mListener;
		private final ClickUserName m_clickUserName;

		public Clickable(WordClickTexViewAble listener, ClickUserName ClickUserName) {
			mListener = listener;
			m_clickUserName = ClickUserName;
		}

		@Override
		public void onClick(View v) {
			mListener.wordClickTexViewCallback(m_clickUserName);
		}

		@Override
		public void updateDrawState(TextPaint ds) {// 字体颜色
			ds.setColor(m_clickTextColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Clickable reads this at draw time, so a change shows on the next redraw even for spans
	 * already set.
	 */
	public void setClickTextColor(int color) {
		m_clickTextColor = color;
	}

	/**
	 * Shows a comma-joined list of names; with isFullShow false, the list is cut to fit a byte
	 * budget.
	 */
	public void setText(List<ClickUserName> clickUserNameList,
			boolean isFullShow) {
		super.setText(getClickableSpan(clickUserNameList, isFullShow));
	}

	/**
	 * Adds a space after every URL, then e-mail address, then phone number that ends a line or
	 * ends the text.
	 */
	public static String convertText(String str) {
		String url = convertText(Patterns.WEB_URL, str);
		url = convertText(Patterns.EMAIL_ADDRESS, url);
		url = convertText(Patterns.PHONE, url);
		return url;
	}

	/**
	 * Finds each match of p and locates it with indexOf, searching from the end of the previous
	 * match. It records the end offset when a newline follows or when the whole text ends with
	 * that match. Spaces are inserted from the last offset backwards so the earlier offsets stay
	 * valid, e.g. ends 7 and 15 insert at 15 first, then at 7.
	 */
	private static String convertText(Pattern p, String text) {
		Matcher matcher = p.matcher(text);
		int offset1 = 0;
		List<Integer> list = new ArrayList<Integer>();
		while (matcher.find()) {
			String strBuffer = matcher.group();
			int start = text.indexOf(strBuffer, offset1);
			int end = start + strBuffer.length();
			offset1 = end;
			if ((text.length() > end && text.charAt(end) == '\n')
					|| text.endsWith(strBuffer)) {
				list.add(end);
			}
		}

		for (int i = list.size() - 1; i >= 0; i--) {
			int pos = list.get(i).intValue();
			String temp1 = new String(text.substring(0, pos));
			String temp2 = new String(text.substring(pos));
			text = temp1 + " " + temp2;
		}
		return text;
	}

	/**
	 * @param text
	 *            评论内容
	 * @param clickUserNameList
	 *            回复用户名
	 */
	public void setText(String text, List<ClickUserName> clickUserNameList) {
		// Same conversion as the public convertText, done before the reply header is put in front.
		String url = convertText(Patterns.WEB_URL, text);
		url = convertText(Patterns.EMAIL_ADDRESS, url);
		url = convertText(Patterns.PHONE, url);

		SpannableString clickableSpan = getClickableSpan(url, clickUserNameList);
		super.setText(clickableSpan);
	}

	/**
	 * Requires at least one name. One name gives "name: "; two or more give the first name,
	 * STR_REPLY, the second name and ": ". Names are searched only within this header, which sits
	 * at offset 0 of the combined text, and spans are attached only when every name in the list
	 * was found.
	 */
	private SpannableString getClickableSpan(String content, List<ClickUserName> clickUserNameList) {
		String replayUser = "";
		if (clickUserNameList.size() == 1) {
			replayUser = clickUserNameList.get(0).getDisplayName() + ": ";
		} else {
			replayUser = clickUserNameList.get(0).getDisplayName()
					+ m_context.getResources().getString(R.string.STR_REPLY)
					+ clickUserNameList.get(1).getDisplayName() + ": ";
		}

		content = replayUser + content;
		SpannableString spanableInfo = new SpannableString(EmojiUtil
				.parseMsgFace(getContext(), content, 0, 3,
						EmojiRes.SMALL_EMOJI_IDS, getContext().getResources()
								.getStringArray(R.array.image_face_arr)));

		// 用户名高亮显示
		NoLineClickSpan clickSpan = new NoLineClickSpan(spanableInfo,
				replayUser.length() - 1);

		textClickList = new ArrayList<TextClick>();

		int start = 0;
		String name;
		// start carries the end of the previous hit, so the second name is matched after the first
		// even when both names are equal.
		for (int i = 0; i < clickUserNameList.size(); i++) {
			name = clickUserNameList.get(i).getDisplayName();
			start = parseContent(textClickList, replayUser, name, start);
		}

		if (textClickList.size() == clickUserNameList.size()) {
			for (int i = 0; i < textClickList.size(); i++) {
				TextClick textClick = textClickList.get(i);
				spanableInfo.setSpan(
						new Clickable(wordClickTexViewAble, clickUserNameList.get(i)),
						textClick.getStartPosition(), textClick.getEndPosition(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return spanableInfo;
	}

	private SpannableString getClickableSpan(
			List<ClickUserName> clickUserNameList, boolean isFullShow) {
		String content = "";
		StringBuffer sb = new StringBuffer();
		String text = "";
		// In short mode, names are added while the UTF-8 size of the joined text stays within 81
		// bytes, and the loop stops at the first name that would exceed it. E.g. 75 bytes so far,
		// plus ", " and a two-character CJK name (2+6 bytes), gives 83 and ends the list.
		for (int i = 0; i < clickUserNameList.size(); i++) {
			text = clickUserNameList.get(i).getDisplayName();
			if (isFullShow) {
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(text);
			} else {
				try {
					StringBuffer tempSB = new StringBuffer();
					if (i != 0) {
						tempSB.append(", ");
					}
					tempSB.append(text);
					if (sb.toString().getBytes("UTF-8").length
							+ tempSB.toString().getBytes("UTF-8").length > 81) {
						break;
					}
					sb.append(tempSB);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		content = sb.toString();

		int start = 0;
		String name;
		textClickList = new ArrayList<TextClick>();
		// Names cut from content add no entry, and spans pair the i-th found range with the i-th
		// user.
		for (int i = 0; i < clickUserNameList.size(); i++) {
			name = clickUserNameList.get(i).getDisplayName();
			start = parseContent(textClickList, content, name, start);
		}

		SpannableString spanableInfo = new SpannableString(content);
		for (int i = 0; i < textClickList.size(); i++) {
			TextClick textClick = textClickList.get(i);
			spanableInfo.setSpan(
					new Clickable(wordClickTexViewAble, clickUserNameList.get(i)),
					textClick.getStartPosition(), textClick.getEndPosition(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanableInfo;
	}

	/**
	 * Looks for name as a literal string (flag 16 is Pattern.LITERAL). It first checks that the
	 * name occurs anywhere, then takes its first occurrence at or after start. On a hit it adds a
	 * TextClick with that range and returns the end offset; empty names and misses return start
	 * unchanged.
	 */
	private int parseContent(List<TextClick> textClickList, final String content,
			String name, int start) {
		if (!TextUtils.isEmpty(name)) {
			Pattern pattern = Pattern.compile(name, 16);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				String strBuffer = matcher.group();
				int tempstart = content.toString().indexOf(strBuffer, start);
				if (tempstart != -1) {
					start = tempstart;
					TextClick textClick = new TextClick();
					textClick.setText(strBuffer);
					textClick.setStartPosition(start);
					start += strBuffer.length();
					textClick.setEndPosition(start);
					textClickList.add(textClick);
				}
			}
		}

		return start;
	}
}
