/*
 * Renders a string into a transparent bitmap as wrapped, justified lines of dark-gray anti-aliased
 * text, with the text size given in dp. getRowCount and drawText apply one wrap rule, measured
 * glyph by glyph. getPicHight therefore gives the same row-based height that drawText uses, apart
 * from the 10 px drawText adds for a single line. The last bitmap and height are kept in fields,
 * and getBitmap returns null before any drawText call.
 */
package cc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

public class DrawTextUtil {

	private Context context = null;
	private int width = 0;
	private int hight = 0;
	private Bitmap bm = null;
	private Paint mPaint;
	private Paint.FontMetrics fm;
	private float baseline;

	public DrawTextUtil(Context c, int width, int px) {
		this.context = c;
		this.baseline = 0f;
		this.mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		// Drawing width is the given width minus DensityUtil.dip2px(c, 30.0F).
		this.width = width - DensityUtil.dip2px(c, 30.0F);
	}

	public Bitmap getBitmap() {
		return this.bm;
	}

	public int getPicHight(String text, int textsize) {
		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, textsize));
		fm = mPaint.getFontMetrics();
		// A line's height is descent minus ascent, and each row adds leading on top of it.
		baseline = fm.descent - fm.ascent;
		hight = (int) (getRowCount(text, mPaint) * (baseline + fm.leading));
		return hight;
	}

	/**
	 * 将文字逐行排版（两端对齐）绘制到位图上
	 * 
	 * @param s
	 * @param textsize
	 * @return
	 */
	public Bitmap drawText(String s, int textsize) {
		String temp;
		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, textsize));
		fm = mPaint.getFontMetrics();
		baseline = fm.descent - fm.ascent;
		float x = 0f;
		float y = baseline;

		float temp_width = 0f;
		float chinawidth = getStringWidth(mPaint, "我");

		temp = "";
		char[] chars = s.toCharArray();
		boolean isEnter = false;
		int linecount = getRowCount(s, mPaint);

		hight = (int) (linecount * (baseline + fm.leading));
		if (linecount == 1) {
			hight = hight + 10;
		}

		bm = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.TRANSPARENT);

		for (int i = 0; i < chars.length; i++) {
			float length = getStringWidth(mPaint, "" + chars[i]);
			temp_width += length;
			temp += "" + chars[i];
			if (chars[i] == '\n') {
				isEnter = true;
			}
			// A line ends when one more glyph as wide as "我" would not fit, when the line already
			// fills the width, at a newline, or at the last character.
			if ((temp_width + chinawidth >= width) || (temp_width >= width)
					|| (isEnter) || (i == chars.length - 1)) {

				float disWidth = width - temp_width;
				float aver = 0;

				// Only wrapped lines are justified: the leftover width is split evenly as extra
				// space after each character. For example, 20 px left over 10 characters adds 2 px
				// per step. Lines ending at a newline or at the end of the text keep natural
				// spacing.
				if (!isEnter && i != chars.length - 1) {
					aver = disWidth / temp.length();
				}

				for (int k = 0; k < temp.length(); k++) {
					canvas.drawText("" + temp.toCharArray()[k], x, y, mPaint);
					x += aver
							+ getStringWidth(mPaint, ""
									+ temp.toCharArray()[k]);
				}
				x = 0;
				temp_width = 0;
				temp = "";
				y += baseline + fm.leading;
				isEnter = false;
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		return bm;
	}

	/**
	 * Sums each glyph width rounded up with Math.ceil, so the result is whole pixels and can
	 * exceed measureText on the same string.
	 */
	private int getStringWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	private int getRowCount(String text, Paint p) {
		float allTextWidth = p.measureText(text);
		// 每画一行计一次, 与 drawText 的换行条件相同
		int linecount = 0;
		// Fast path: text that fits within the width and has no newline is one row.
		if (allTextWidth <= width && text.indexOf('\n') < 0) {
			return 1;
		}
		float temp_width = 0f;
		char[] chars = text.toCharArray();
		boolean isEnter = false;
		float chinawidth = getStringWidth(p, "我");

		for (int i = 0; i < chars.length; i++) {
			float length = getStringWidth(p, "" + chars[i]);
			temp_width += length;
			if (chars[i] == '\n') {
				isEnter = true;
			}
			if ((temp_width + chinawidth >= width) || (temp_width >= width)
					|| (isEnter) || (i == chars.length - 1)) {
				temp_width = 0;
				linecount++;
				isEnter = false;
			}
		}
		return linecount;
	}

	/**
	 * Converts size in the given unit to pixels, using the system resources when no Context is
	 * set.
	 */
	private float getRawSize(int unit, float size) {
		Context c = context;
		Resources r;
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}
}
