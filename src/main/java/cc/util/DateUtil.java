package cc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	public static final SimpleDateFormat REFRESH_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** yyyy-MM-dd, 无法解析时返回 0 */
	public static long parseToLong(String date) {
		return parse("yyyy-MM-dd", date);
	}

	/** yyyy-MM-dd HH:mm, 无法解析时返回 0 */
	public static long tsParseToLong(String dateTime) {
		return parse("yyyy-MM-dd HH:mm", dateTime);
	}

	private static long parse(String pattern, String s) {
		try {
			return new SimpleDateFormat(pattern).parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String format(String pattern, long ts) {
		return new SimpleDateFormat(pattern).format(new Date(ts));
	}

	/** 2015-06-01 18:30 */
	public static String formatDateTime(long ts) {
		return format("yyyy-MM-dd HH:mm", ts);
	}

	/** 06月01日 18:30 */
	public static String formatShowTime(long ts) {
		return format("MM月dd日 HH:mm", ts);
	}

	/** 刚刚 / n分钟前 / n小时前 / 2015-06-01 */
	public static String showDetailTime(long ts) {
		long minutes = (System.currentTimeMillis() - ts) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return format("yyyy-MM-dd", ts);
	}

	/** 2015年06月01日 (按天) */
	public static String formatZhDate(long ts) {
		return format("yyyy年MM月dd日", ts);
	}
}
