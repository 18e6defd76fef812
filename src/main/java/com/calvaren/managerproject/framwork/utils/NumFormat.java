package com.calvaren.managerproject.framwork.utils;

import java.text.DecimalFormat;

/**
 * 数据格式化
 */
public class NumFormat {

	/**
	 * 格式化数字
	 * 
	 * @param formate
	 * @param from
	 */
	public final static String format(String formate, double from) {
		// A new DecimalFormat is built on each call from the given pattern, and an invalid pattern
		// makes the constructor throw IllegalArgumentException.
		DecimalFormat df = new DecimalFormat(formate);
		return df.format(from);
	}

	/**
	 * 转化成整数
	 * 
	 * @param str
	 * @return
	 */
	public final static Integer toInt(String str) {
		int i = 0;
		if (CodeCheck.isNotNullString(str)) {
			try {
				i = Integer.parseInt(str);
			} catch (Exception e) {
				i = (int) toDouble(str);
			}
		} else {
			return i;
		}
		return i;

	}

	/**
	 * 转换成小数
	 * 
	 * @param str
	 * @return
	 */
	public final static double toDouble(String str) {
		double d = 0;
		if (CodeCheck.isNotNullString(str)) {
			try {
				d = Double.parseDouble(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * 转化成实数
	 * 
	 * @param str
	 * @return
	 */
	public final static float toFloat(String str) {
		Float f = new Float(0);
		if (CodeCheck.isNotNullString(str)) {
			try {
				f = Float.valueOf(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return f;
		}
		return f;
	}

	/**
	 * 获得比重，含有%号
	 * @param sum
	 * @param item
	 * @return
	 */
	public final static String getPercent(int sum, int item) {
		// The "#%" pattern multiplies by 100 and rounds to a whole percent, so sum 1 and item 3
		// give 0.333 and then "33%".
		DecimalFormat df = new DecimalFormat("#%");
		float x = (float)sum / item;
		return df.format(x);
	}

	/**
	 * 获得百分比数值，不含%号
	 * @param sum
	 * @param item
	 * @return
	 */
	public final static int getNumPercent(int sum, int item) {
		DecimalFormat df = new DecimalFormat("#");
		// The percent is sum*100/item in float, rounded by the "#" pattern in DecimalFormat's
		// default half-even mode, so 1 and 8 give 12.5, then "12", then 12.
		float x = sum * 100F / item;
		return toInt(df.format(x));
	}
}
