/*
 * Dialog for choosing tags: a single social identity, or up to three focus areas. It reads the
 * common config JSON, parses the list for the mode, and pre-selects items whose ids were passed in
 * the arguments. Taps toggle or replace selections. Confirm returns the selected names and the
 * view id to the host activity through DataCallback. Selected ids are also kept in the static
 * checkedTags set.
 */
package com.raldebex.android.modules.setting.personalinfo_controllers;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.entity.Common;
import com.raldebex.android.modules.setting.PersonalInformationFragment;
import com.raldebex.android.modules.setting.adapter.GridViewAdapter;
import com.raldebex.android.util.DateTimePickDialogUtil;
import com.raldebex.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IssueAreasSelectFragment extends DialogFragment {
	protected String TAG = getClass().getSimpleName();
	/** 提示社会身份 */
	private TextView Txt_prompt;
	/** 提示话题领域 */
	private TextView Txt_prompt_guanzhulingyu;
	private GridView GridView_content;
	private Button cancle_negativeButton;
	private Button confirm_positiveButton;
	private List<Integer> ischecked;
	private List<Common> commons;
	private String _title;
	private TextView title;
	private GridViewAdapter gridviewadapter;
	private Activity activity;
	/**
	 * Static, so the selected ids are shared across instances and readable from other classes;
	 * parseArgument clears it each time the dialog is created.
	 */
	public static Set<String> checkedTags = new HashSet<String>();
	/**
	 * Selected item names; this set is handed to the adapter and to the callback.
	 */
	private Set<String> selectedTags = new HashSet<String>();

	
	/**
	 * Maximum number of selections; 1 means single-choice mode, in which a tap replaces the
	 * current choice.
	 */
	private int selectTagCount = 1;
	private int viewid = 0 ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setStyle(R.style.Dialog, 0);
		activity = getActivity();
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.fragment_tas_select,
				container, false);
		// Arguments must be parsed before initViews, which reads the title and the preselected
		// ids.
		parseArgument();
		initViews(rootView);
		return rootView;
	}

	private void parseArgument() {
		ischecked = new ArrayList<Integer>();
		// Needs arguments holding "title" and "VIEWID"; the view id is returned unchanged through
		// the callback.
		_title = getArguments().getString("title");
		viewid = getArguments().getInt("VIEWID");
		checkedTags.clear();
	}

	private void initViews(View rootView) {
		gridviewadapter = new GridViewAdapter(activity);
		GridView_content = (GridView) rootView.findViewById(R.id.GridView_content);
		cancle_negativeButton = (Button) rootView
				.findViewById(R.id.cancle_negativeButton);
		confirm_positiveButton = (Button) rootView
				.findViewById(R.id.confirm_positiveButton);
		title = (TextView) rootView.findViewById(R.id.title);
		Txt_prompt = (TextView) rootView.findViewById(R.id.Txt_prompt);
		Txt_prompt_guanzhulingyu = (TextView)rootView.findViewById(R.id.Txt_prompt_guanzhulingyu);
		title.setText(_title);
		// The mode depends on the title text: a title containing "身份" loads data type 1 with one
		// selection from the SOCIALIDENTITY int; any other title loads type 0 with up to 3
		// selections from the FOCUSAREAS list.
		if (_title.contains("身份")) {
			Txt_prompt.setVisibility(View.VISIBLE);
			Txt_prompt_guanzhulingyu.setVisibility(View.GONE);
			ischecked.add(getArguments().getInt(
							PersonalInformationFragment.SOCIALIDENTITY));
			getData(1);
			selectTagCount = 1;
		} else {
			Txt_prompt_guanzhulingyu.setVisibility(View.VISIBLE);
			Txt_prompt.setVisibility(View.GONE);
			// Replaces the list created in parseArgument; getData loops over it, so FOCUSAREAS
			// must be present in this mode.
			ischecked = getArguments().getIntegerArrayList(
					PersonalInformationFragment.FOCUSAREAS);
			getData(0);
			selectTagCount = 3;
		}
		GridView_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Common common = commons.get(position);
				// In single mode the previous choice is cleared before the new one is added.
				// Choosing "其他" reports it to the host at once and dismisses the dialog.
				if (selectTagCount == 1) {
					selectedTags.clear();
					checkedTags.clear();
					if (common.getName().equals("其他")) {
						selectedTags.add(common.getName());
						checkedTags.add(common.getId());
						DataCallback callback = (DataCallback) getActivity();
						callback.getData(selectedTags, viewid);
						dismiss();
					}
					selectedTags.add(common.getName());
					checkedTags.add(common.getId());
				} else {
					// In multi mode, a new item is refused with a toast once the limit is reached.
					// For example, with 3 selected, tapping a fourth shows the toast, while
					// tapping one of the three removes it and leaves 2.
					if (selectedTags.size() >= selectTagCount
							&& !selectedTags.contains(common.getName())) {
						ToastUtil.makeText(activity, "最多选择"+selectTagCount+"项" + _title);
						return;
					} else if (selectedTags.contains(common.getName())) {
						selectedTags.remove(common.getName());
						checkedTags.remove(common.getId());
					} else {
						selectedTags.add(common.getName());
						checkedTags.add(common.getId());
					}
				}
				// dataChange already calls notifyDataSetChanged.
				gridviewadapter.dataChange(commons, selectedTags, _title);
				gridviewadapter.notifyDataSetChanged();
			}
		});
		// The first bind comes after getData has filled the selections, so preselected items show
		// highlighted at once.
		gridviewadapter.dataChange(commons, selectedTags, _title);
		GridView_content.setAdapter(gridviewadapter);
		cancle_negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirm_positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the live selectedTags set (names, not ids) together with the view id from
				// the arguments.
				DataCallback callback = (DataCallback) getActivity();
				callback.getData(selectedTags, viewid);
				dismiss();
			}
		});
	}

	/**
	 * Refuses to attach to any activity that does not implement DataCallback, so the casts in the
	 * click handlers hold.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (!(activity instanceof DataCallback)) {
			throw new IllegalStateException("fragment所在的Activity必须实现Callbacks接口");
		}
		super.onAttach(activity);
	}

	/**
	 * 0,关注领域data; 1,社会身份data;
	 */
	/** 解析对象 */
	public void getData(int type) {
		// Loads the list for the given type from the cached config JSON, then marks as selected
		// each item whose numeric id equals a preselected id. For example, preselected [3] and an
		// item with id "3" add its name to selectedTags and "3" to checkedTags.
		String str_json = CommonConfig.getInstance().getString("key.common.confg", null);
		Log.d("str_json->  ", "" + str_json);
		commons = DateTimePickDialogUtil.Parse_Common(str_json, type);
		for (int i = 0; i < commons.size(); i++) {
		final Common common_item = commons.get(i);
		for (int j = 0; j < ischecked.size(); j++) {
			 // Item ids must be numeric strings; Integer.parseInt throws NumberFormatException
			 // otherwise.
			 if (ischecked.get(j).intValue() == Integer.parseInt(common_item.getId())) {
				 selectedTags.add(common_item.getName());
				 checkedTags.add(common_item.getId());
			}
		}
	}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Implemented by the host activity to receive the chosen names and the view id that opened the
	 * dialog.
	 */
	public interface DataCallback {
		void getData(Set<String> selectedTags, int viewid);
	}

}
