package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldebex.android.R;

/**
 * A ListView with pull-down refresh (a header that is dragged out from the top) and load-more at
 * the bottom (asked when the list comes to rest on its last row while more data may follow). It
 * keeps its own scroll listener and forwards the calls to the one set by setCustOnScrollListener.
 */
public class PullRefrashListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshBottomListener {
        void onRefreshBottom();
    }

    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /** The header moves by a third of the finger's way. */
    private static final int RATIO = 3;

    private View _headView;
    private ImageView _arrowImageView;
    private ProgressBar _progressBar;
    private TextView _tipsTextView;
    private TextView _bottomTextView;
    private int _headHeight;
    private int _state = DONE;
    private boolean _recording = false;
    private int _startY;
    private boolean _bottomLoading = false;
    private boolean _hasMoreData = true;
    private OnRefreshListener _onRefreshListener;
    private OnRefreshBottomListener _onRefreshBottomListener;
    private OnScrollListener _custOnScrollListener;

    public PullRefrashListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        _headView = inflater.inflate(R.layout.list_view_top_refresh_item, this, false);
        _arrowImageView = (ImageView) _headView.findViewById(R.id.head_arrowImageView);
        _progressBar = (ProgressBar) _headView.findViewById(R.id.head_progressBar);
        _tipsTextView = (TextView) _headView.findViewById(R.id.head_tipsTextView);
        _headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        _headHeight = _headView.getMeasuredHeight();
        addHeaderView(_headView, null, false);
        View footView = inflater.inflate(R.layout.list_view_bottom_refresh_item, this, false);
        _bottomTextView = (TextView) footView.findViewById(R.id.textView);
        addFooterView(footView, null, false);
        changeHeaderState(DONE);
        super.setOnScrollListener(this);
    }

    public void setCustOnScrollListener(OnScrollListener onScrollListener) {
        this._custOnScrollListener = onScrollListener;
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        this._onRefreshListener = onRefreshListener;
    }

    public void setonRefreshBottomListener(OnRefreshBottomListener onRefreshBottomListener) {
        this._onRefreshBottomListener = onRefreshBottomListener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this._hasMoreData = hasMoreData;
    }

    public boolean hasMoreData() {
        return _hasMoreData;
    }

    /** Ends a pull-down refresh: the header goes back up. */
    public void onRefreshComplete() {
        changeHeaderState(DONE);
    }

    /**
     * Ends a bottom load. 1: a full page came, more may follow. 2: a short or empty page came, there
     * is no more data.
     */
    public void onRefreshBottomComplete(int state) {
        _bottomLoading = false;
        if (state == 2) {
            _hasMoreData = false;
            _bottomTextView.setText(R.string.STR_NO_MORE_MOMENT);
        } else {
            _bottomTextView.setText(R.string.STR_PULL_LOADING);
        }
    }

    private void changeHeaderState(int state) {
        _state = state;
        _arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
        _arrowImageView.setRotation(state == RELEASE ? 180 : 0);
        _progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case RELEASE:
                _tipsTextView.setText(R.string.STR_RELEASE_REFRESH);
                break;
            case REFRESHING:
                _tipsTextView.setText(R.string.STR_LOADING);
                _headView.setPadding(0, 0, 0, 0);
                break;
            case DONE:
                _tipsTextView.setText(R.string.STR_PULL_REFRESH);
                _headView.setPadding(0, -_headHeight, 0, 0);
                break;
            default:
                _tipsTextView.setText(R.string.STR_PULL_REFRESH);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _recording = getFirstVisiblePosition() == 0;
                _startY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!_recording && getFirstVisiblePosition() == 0) {
                    _recording = true;
                    _startY = (int) event.getY();
                }
                if (_recording && _state != REFRESHING) {
                    int offset = ((int) event.getY() - _startY) / RATIO;
                    if (offset > 0) {
                        changeHeaderState(offset >= _headHeight ? RELEASE : PULL);
                        _headView.setPadding(0, offset - _headHeight, 0, 0);
                        setSelection(0);
                        return true;
                    } else if (_state != DONE) {
                        changeHeaderState(DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _recording = false;
                if (_state == RELEASE) {
                    changeHeaderState(REFRESHING);
                    if (_onRefreshListener != null) {
                        _onRefreshListener.onRefresh();
                    }
                } else if (_state == PULL) {
                    changeHeaderState(DONE);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more when the list comes to rest with its last row (the footer) in view.
        if (scrollState == SCROLL_STATE_IDLE && !_bottomLoading && _hasMoreData && _state == DONE
                && _onRefreshBottomListener != null && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            _bottomLoading = true;
            _bottomTextView.setText(R.string.STR_LOADING);
            _onRefreshBottomListener.onRefreshBottom();
        }
        if (_custOnScrollListener != null) {
            _custOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (_custOnScrollListener != null) {
            _custOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
