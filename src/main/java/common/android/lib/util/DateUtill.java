package common.android.lib.util;

import java.text.DecimalFormat;

public class DateUtill {
	
	/** 格式化金钱 */
	private static final DecimalFormat moneyFormat;
	
	static {
		moneyFormat = new DecimalFormat("#.00");
	}
	
	/** 格式化金钱 */
	public static String formatMoney(final double money) {
		String contentString = null;
		if(0 == money) {
			contentString = "0.00";
		} else {
			contentString = moneyFormat.format(money);
			
			// 如果金额数大于0且小于1，则边界值为.00，但是还要在前面补0
			if(money < 1) {
				contentString = "0" + contentString;
			}
		}
		
		return contentString;
	}
}
