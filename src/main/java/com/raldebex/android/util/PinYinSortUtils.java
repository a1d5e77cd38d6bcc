/*
 * Groups and orders SortModel lists using the string that CharacterParser.getSelling returns for
 * each name. One method stamps each item with an index letter and sorts the list in place. The
 * other filters by a search string and sorts the result with the same comparator.
 */
package com.raldebex.android.util;

import android.text.TextUtils;

import com.raldebex.android.modules.common.sort_list.CharacterParser;
import com.raldebex.android.modules.common.sort_list.PinyinComparator;
import com.raldebex.android.modules.common.sort_list.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinYinSortUtils {

	public static void sortDataForPinYinFirstLetters(List<? extends SortModel> dataList) {
		CharacterParser characterParser = CharacterParser.getInstance();

		// 按拼音排序的比较器
		PinyinComparator pinyinComparator = new PinyinComparator();
		for (int i = 0; i < dataList.size(); i++) {
			SortModel sortModel = dataList.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser
					.getSelling(sortModel.getSortName());
			// An empty result gets "#" so that every item still carries a letter.
			if(TextUtils.isEmpty(pinyin)){
				sortModel.setSortLetters("#");
				continue;
			}
			// Only the first character is used; for example, "zhang" yields "Z", while a leading
			// digit falls to "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(dataList, pinyinComparator);

	}

	public static List<? extends SortModel> searchData(List<? extends SortModel> dataList, String searchStr) {
		List<SortModel> filterDataList = null;
		CharacterParser characterParser = CharacterParser.getInstance();

		// 按拼音排序的比较器
		PinyinComparator pinyinComparator = new PinyinComparator();
		filterDataList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(searchStr)) {
			// With an empty search, the caller's own list is returned and is sorted in place
			// below.
			filterDataList = (List<SortModel>) dataList;
		} else {
			filterDataList.clear();
			for (SortModel sortModel : dataList) {
				String name = sortModel.getSortName();
				// A match is either the raw name containing the text or the parsed string starting
				// with it; both checks are case-sensitive.
				if (name.indexOf(searchStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								searchStr.toString())) {
					filterDataList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDataList, pinyinComparator);
		return filterDataList;
	}
}
