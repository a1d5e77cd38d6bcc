/*
 * Formats an amount with exactly two decimal places, so 3.456 becomes "3.46".
 */
package common.android.lib.util;

import java.text.DecimalFormat;

public class DateUtill {
	
	/** 格式化金钱 */
	private static final DecimalFormat moneyFormat;
	
	static {
		moneyFormat = new DecimalFormat("0.00");
	}
	
	/** 格式化金钱 */
	public static String formatMoney(final double money) {
		String contentString = null;
		// -0.0 equals 0 here, so it also takes this branch and gives the literal "0.00".
		if(0 == money) {
			contentString = "0.00";
		} else {
			contentString = moneyFormat.format(money);
		}
		
		return contentString;
	}
}
