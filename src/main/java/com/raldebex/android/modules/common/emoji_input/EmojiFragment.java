/*
 * Shows a paged emoji picker in which each page is a 7-column grid of 20 emoji cells plus a delete
 * cell, with a row of dots marking the current page. On attach, readyData fills mEmojiTexts so
 * that index i holds the text for the i-th drawable in EmojiRes.EMOJI_IDS. showEmojiView builds
 * pageViews from the same ids, and ViewPagerAdapter serves those views to the ViewPager. A tap
 * becomes onClickDelete, or onClickEmoji with the text at page*20+position, so both orderings must
 * match. The static mCurrenPage, kept current by PageChangeLister, is restored on every rebuild;
 * _listener must be set before any tap.
 */
package com.raldebex.android.modules.common.emoji_input;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.raldebex.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emoji选择器
 */
public class EmojiFragment extends Fragment {
    private static final String TAG = EmojiFragment.class.getSimpleName();
    /**
     * Real emoji cells per page; the delete button takes position 20, so each grid holds 21 cells,
     * which at 7 columns makes 3 full rows.
     */
    private static final int emojisPerPage = 20; // 每个page现实的数量
    /**
     * Static, so the last viewed page is shared by every instance and outlives a recreated
     * fragment in the same process; showEmojiView jumps back to it.
     */
    private static int mCurrenPage = 0; // 当前页数
    private Context mContext;
    public static final String SYSTEM_FACE = "system_face";
    /**
     * One prebuilt RelativeLayout per page holding that page's grid; ViewPagerAdapter reads this
     * list directly, so it must be rebuilt before notifyDataSetChanged.
     */
    private List<View> pageViews = new ArrayList<View>();
    private ViewPagerAdapter mViewPagerAdapter;
    private String[] mEmojiTexts;
    private SimpleAdapter mEmojiAdapter;
    private LinearLayout viewpagerIndicator;
    private ViewPager viewPager;

    private EmojiFragmentListener _listener;

    public void setListener(EmojiFragmentListener listener) {
        _listener = listener;
    }

    /**
     * 输入面板的事件监听
     */
    public interface EmojiFragmentListener {
        /*** 删除按钮的回调  */
        void onClickDelete();

        /*** 选择表情图片后的回调  */
        void onClickEmoji(String emoji);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // readyData needs the attached fragment's resources, so it runs after super.onAttach; a
        // retained fragment is attached again after a configuration change, which refreshes
        // mContext and reloads the texts.
        mContext = context;
        readyData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its listener and its fields across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
    }

    private void readyData() {
        String[] temp = getResources().getStringArray(R.array.image_face_arr);
        mEmojiTexts = new String[temp.length];

        // Each drawable id's offset from mms_face_01 picks its text in image_face_arr, so the
        // drawables are assumed to be consecutive ids in the array's order; e.g. the id
        // mms_face_01 + 5 maps to temp[5].
        int baseResId = R.drawable.mms_face_01;
        for (int i = 0; i < EmojiRes.EMOJI_IDS.length; i++) {
            mEmojiTexts[i] = temp[EmojiRes.EMOJI_IDS[i] - baseResId];
        }
    }

    /**
     * Shared by every page's grid; position is the cell index within the current page's 21-cell
     * grid.
     */
    AdapterView.OnItemClickListener emojiOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 点击删除图标
            if (position == emojisPerPage) {
                _listener.onClickDelete();
            } else if (mCurrenPage * emojisPerPage + position < mEmojiTexts.length) {
                String emoji = mEmojiTexts[mCurrenPage * emojisPerPage
                        + position];
                _listener.onClickEmoji(emoji);
            }
        }
    };

    /**
     * Rebuilds the dot row with one ImageView per page and the first dot highlighted;
     * setNavigationDrable fixes the highlight afterwards. Padding and margins are raw pixel
     * values.
     */
    private void initViewpagerIndictor(int indictorCount) {
        viewpagerIndicator.removeAllViews();
        // The point of dynamically generating navigation
        viewpagerIndicator.setPadding(6, 3, 6, 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 6;
        params.rightMargin = 6;
        for (int i = 0; i < indictorCount; i++) {
            ImageView unSelectIndicator = new ImageView(mContext);
            unSelectIndicator.setLayoutParams(params);
            if (i == 0)
                unSelectIndicator
                        .setBackgroundResource(R.drawable.indicator_selected);
            else
                unSelectIndicator
                        .setBackgroundResource(R.drawable.indicator_unselected);
            viewpagerIndicator.addView(unSelectIndicator);
        }
    }

    /**
     * The adapter is attached before showEmojiView fills pageViews, because the rebuild ends with
     * notifyDataSetChanged on it.
     */
    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewpagerIndicator = (LinearLayout) view
                .findViewById(R.id.viewpager_indicator);
        mViewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeLister());
        showEmojiView();
    }

    /**
     * Discards and regenerates every page from EmojiRes.EMOJI_IDS, then refreshes the adapter,
     * returns to mCurrenPage and re-highlights its dot; called from initView and from show.
     */
    private void showEmojiView() {
        pageViews.clear();
        viewPager.removeAllViews();
        int pageCount;
        int[] enojieArray = EmojiRes.EMOJI_IDS;
        int emojiLength = enojieArray.length;
        // Rounds the page count up: e.g. 45 emojis give 45 / 20 = 2 with remainder 5, so 3 pages.
        if (emojiLength % emojisPerPage == 0)
            pageCount = emojiLength / emojisPerPage;
        else
            pageCount = emojiLength / emojisPerPage + 1;
        initViewpagerIndictor(pageCount);
        for (int i = 0; i < pageCount; i++) {
            List<Map<String, Integer>> allEmojis = new ArrayList<Map<String, Integer>>();
            Map<String, Integer> oneEmoji;
            for (int j = 0; j < emojisPerPage; j++) {
                oneEmoji = new HashMap<String, Integer>();
                if (i * emojisPerPage + j < emojiLength) {
                    oneEmoji.put("emoji", enojieArray[i * emojisPerPage + j]);
                    allEmojis.add(oneEmoji);
                }
            }

            int size = allEmojis.size();
            // Pads a short page with entries whose value is 0, which CustSimpleAdapter treats as
            // disabled blanks; e.g. with 45 emojis the third page gets 5 real cells and 15 blanks,
            // so every list reaches exactly 20.
            if (size < emojisPerPage) {
                for (int k = 0; k < emojisPerPage - size; k++) {
                    oneEmoji = new HashMap<String, Integer>();
                    oneEmoji.put("emoji", 0);
                    allEmojis.add(oneEmoji);
                }
            }
            // 添加删除按钮
            if (allEmojis.size() == emojisPerPage) {
                oneEmoji = new HashMap<String, Integer>();
                oneEmoji.put("emoji", R.drawable.btn_emoji_clear);
                allEmojis.add(oneEmoji);
            }
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            GridView stickerGrid = new GridView(mContext);
            stickerGrid.setNumColumns(7);
            stickerGrid.setPadding(12, 0, 12, 0);
            stickerGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // A transparent selector hides the default highlight when a cell is pressed.
            stickerGrid.setSelector(new ColorDrawable(0));

            // Binds the drawable id stored under emoji to the item's image view; a new adapter is
            // made per page, so the field ends up holding the last page's adapter.
            mEmojiAdapter = new CustSimpleAdapter(mContext, allEmojis,
                    R.layout.item_emoji, new String[] { "emoji" },
                    new int[] { R.id.img_one_emoji });
            stickerGrid.setAdapter(mEmojiAdapter);
            stickerGrid.setOnItemClickListener(emojiOnItemClickListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    -2, -2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(stickerGrid, params);
            pageViews.add(relativeLayout);
        }

        // Must follow the page rebuild; the adapter's override uses the new count to force the
        // pages to be re-created.
        mViewPagerAdapter.notifyDataSetChanged();
        Log.d(TAG, "" + mCurrenPage);
        viewPager.setCurrentItem(mCurrenPage);
        setNavigationDrable(mCurrenPage);
        // Re-attaches page tracking, which show detaches before calling this method.
        viewPager.setOnPageChangeListener(new PageChangeLister());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        initView(view);
        return view;
    }

    /**
     * Records each newly selected page in mCurrenPage so that clicks resolve against it, and moves
     * the dot highlight.
     */
    class PageChangeLister extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int postion) {
            mCurrenPage = postion;
            setNavigationDrable(postion);
        }
    }

    /**
     * 切换界面动态改变指示器
     * @param postion
     */
    private void setNavigationDrable(int postion) {
        // Highlights only the dot at postion; a position beyond the dot count leaves every dot
        // unselected.
        int count = viewpagerIndicator.getChildCount();
        for (int i = 0; i < count; i++) {
            if (postion != i)
                viewpagerIndicator.getChildAt(i).setBackgroundResource(
                        R.drawable.indicator_unselected);
            else
                viewpagerIndicator.getChildAt(i).setBackgroundResource(
                        R.drawable.indicator_selected);
        }
    }

    /*
     * 自定义SimpleAdapter：emoji为0的空白格不可点击，并显示空的R.layout.item_emoji
     */
    private class CustSimpleAdapter extends SimpleAdapter {

        public CustSimpleAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Disabled blanks get a freshly inflated item_emoji that skips SimpleAdapter's
            // binding, so no image is set and convertView is not reused.
            if (!isEnabled(position)) {
                return LayoutInflater.from(mContext).inflate(
                        R.layout.item_emoji, parent, false);

            } else {
                return super.getView(position, convertView, parent);

            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Filler entries hold 0 under emoji, so they cannot be clicked; every other entry,
            // including the delete button, falls through to the default answer.
            if ((Integer) ((Map<?, ?>) getItem(position)).get("emoji") == 0) {
                return false;
            }
            return super.isEnabled(position);
        }

    }

    /**
     * Serves the prebuilt views in pageViews, using each view itself as its page key.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Snapshot of the new page count taken before the super call makes the ViewPager ask
            // getItemPosition about its existing pages.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Answers POSITION_NONE for up to mChildCount calls, so after a rebuild the ViewPager
            // drops its old page objects and asks instantiateItem for the new views; once the
            // counter hits zero the default answer returns.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After a rebuild the list may be shorter than the position being destroyed, so
            // out-of-range positions are skipped.
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }

        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = pageViews.get(position);
            // The prebuilt view is added rather than inflated, so it must have no parent yet;
            // destroyItem removes it again.
            container.addView(view, 0);
            return view;
        }

    }

    /**
     * 隐藏
     */
    public void hide() {
        // Requires the attached context to be a FragmentActivity; commitAllowingStateLoss lets
        // hiding happen even after the activity has saved its state.
        FragmentTransaction ft = ((FragmentActivity) mContext)
                .getSupportFragmentManager().beginTransaction();
        ft.hide(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示
     */
    public void show() {
        // Detaching the listener keeps page-change callbacks fired during the rebuild from
        // overwriting mCurrenPage. Unlike hide, this uses commit, which throws if the activity
        // state is already saved, and viewPager must exist, so onCreateView must have run.
        viewPager.setOnPageChangeListener(null);
        showEmojiView();
        FragmentTransaction ft = ((FragmentActivity) mContext)
                .getSupportFragmentManager().beginTransaction();
        ft.show(this);
        ft.commit();
    }
}
