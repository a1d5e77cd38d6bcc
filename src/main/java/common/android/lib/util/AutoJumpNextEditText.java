package common.android.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** 输入满 length 个字符后把焦点移到下一个输入框 */
public class AutoJumpNextEditText implements TextWatcher {

	private final EditText next;
	private final int length;

	public AutoJumpNextEditText(EditText next, int length) {
		this.next = next;
		this.length = length;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == length && next != null)
			next.requestFocus();
	}
}
