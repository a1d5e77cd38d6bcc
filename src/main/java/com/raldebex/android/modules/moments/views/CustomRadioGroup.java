package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A radio group whose RadioButtons may sit at any depth inside it (e.g. each in its own row
 * layout). Checking one unchecks the others and reports the change. RadioButtons inside a nested
 * RadioGroup belong to that group and are not tracked.
 */
public class CustomRadioGroup extends LinearLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener _onCheckedChangeListener;
    private int _checkedId = View.NO_ID;
    private boolean _protectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener _childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked || _protectFromCheckedChange) {
                return;
            }
            int id = buttonView.getId();
            if (_checkedId != View.NO_ID && _checkedId != id) {
                View last = findViewById(_checkedId);
                if (last instanceof CompoundButton) {
                    _protectFromCheckedChange = true;
                    ((CompoundButton) last).setChecked(false);
                    _protectFromCheckedChange = false;
                }
            }
            _checkedId = id;
            if (_onCheckedChangeListener != null) {
                _onCheckedChangeListener.onCheckedChanged(CustomRadioGroup.this, id);
            }
        }
    };

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        track(this);
    }

    private void track(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(_childListener);
                if (((RadioButton) child).isChecked()) {
                    _checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup && !(child instanceof RadioGroup)) {
                track((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this._onCheckedChangeListener = onCheckedChangeListener;
    }

    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }
}
