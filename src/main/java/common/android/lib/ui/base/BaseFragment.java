package common.android.lib.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

public class BaseFragment extends Fragment {

	/** 视图已创建且未销毁；异步任务回来时据此判断能否更新界面 */
	protected boolean isViewLoaded;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewLoaded = true;
	}

	@Override
	public void onDestroyView() {
		isViewLoaded = false;
		super.onDestroyView();
	}

	/** 所在的标签被选中时调用 */
	public void onSelected() {
	}

	/** 返回 true 表示已处理该按键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T get(int id) {
		View view = getView();
		return view == null ? null : (T) view.findViewById(id);
	}
}
