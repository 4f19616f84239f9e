/*
 * Single-line TextView drawn over a rounded rectangle whose colour and size are fields of the
 * view. Its background ShapeDrawable holds a MyShape that fills mRect with mColor using 8-pixel
 * corner radii. onDraw resizes mRect to the view's size, and the setters change the fields that
 * the next draw reads.
 */
package cc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * 圆角Textview
 */
public class RoundTextView extends TextView {
    private ShapeDrawable mShapeDrawable;
    /**
     * Sized by onDraw and painted by MyShape; left and top stay 0, so the shape always starts at
     * the view's own origin.
     */
    private RectF mRect;
    private String showString, realString;
    /**
     * Fill colour as ARGB, read afresh on every shape draw.
     */
    private int mColor = 0xffffff00;
    /**
     * Set to 0 by both setters and raised to 1 by the next onDraw, where it stays until a setter
     * runs again.
     */
    private int _num;
    private static final String TAG = "imonitor";

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the skip-drawing flag so the framework calls onDraw.
        setWillNotDraw(false);
        drawDefaultBGColor();
        setSingleLine(true);
        Log.d(TAG, "__________________ PatchView_New().2 _____________________");
    }

    public RoundTextView(Context context) {
        super(context);
        setWillNotDraw(false);
        drawDefaultBGColor();
        setSingleLine(true);
        Log.d(TAG, "__________________ PatchView_New().1 _____________________");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "__________________ onDraw() _____________________ mRect = " + mRect);
        if (mRect == null) {
            mRect = new RectF();
        }
        // Width and height come from the view's bounds in its parent: left 10 and right 110 give
        // mRect.right 100, a 100-pixel-wide shape.
        mRect.right = this.getRight() - this.getLeft();
        mRect.bottom = this.getBottom() - this.getTop();
        Log.d(TAG, "mRect = " + mRect);
        Log.d(TAG, "______________ _num = " + _num);
        if (_num < 1) {
            _num++;
        }
    }

    /**
     * Creates the drawable once and reuses it, but attaches a new MyShape on each call; the shape
     * reads the outer fields at draw time, so a colour change needs no rebuild.
     */
    public void drawDefaultBGColor() {
        if (mShapeDrawable == null) {
            mShapeDrawable = new ShapeDrawable();
        }
        mShapeDrawable.setShape(new MyShape());
        setBackgroundDrawable(mShapeDrawable);
    }

    public void setMultiViewText(String headStr, String centerStr, String tailStr) {
        _num = 0;
        Log.d(TAG, "__________________ setMultiViewText() _____________________" + centerStr);
        this.realString = centerStr;
        this.setText(realString);
    }

    public void setCenterViewBGColor(int color) {
        _num = 0;
        Log.d(TAG, "__________________ setCenterViewBGColor() _____________________" + color);
        // Only stores the colour and does not invalidate the view, so the new fill shows on the
        // next redraw.
        this.mColor = color;
    }

    private String getRightDisplayString(String real, float width) {
        if (TextUtils.isEmpty(real)) {
            return "";
        } else {
            CharSequence str = TextUtils.ellipsize(real, new TextPaint(), width,
                    TextUtils.TruncateAt.valueOf("MIDDLE"));
            return str.toString();
        }
    }

    private float getAvail() {
        return ELLIPSIZE_COEFFICIENT * mRect.width() / getTextSize();
    }

    private class MyShape extends Shape {

        public MyShape() {
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(mColor);
            Log.d(TAG, "__________________ draw() _____________________ mRect = " + mRect);
            // Before any onDraw has run, the rect is empty, so this pass fills nothing visible.
            if (mRect == null) {
                mRect = new RectF();
            }
            canvas.drawRoundRect(mRect, 8, 8, paint);
        }
    }

    private static final float ELLIPSIZE_COEFFICIENT = 12.0f;
}
