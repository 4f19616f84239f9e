/*
 * Full-screen popup over a translucent dark backdrop that offers three share targets and a cancel
 * entry. A click on a target passes the matching TypeEnum to the CallBackListener, if one was
 * given. Every click, cancel included, then closes the popup. A touch released above the top of
 * the pop_layout panel also closes it.
 */
package cc.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solmemex.R;

/**
 * 分享选择器
 */
public class SharePicker extends PopupWindow implements android.view.View.OnClickListener {
    private View view;
    private CallBackListener listener;

    public SharePicker(Context context, CallBackListener l) {
        super(context);

        this.listener = l;
        this.view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_pick_share, null);
        this.setContentView(this.view);

        // Must come after inflation, because the touch listener is attached to this.view.
        this.setOutClose();

        this.view.findViewById(R.id.item_popupwindows_wechat_friend).setOnClickListener(this);
        this.view.findViewById(R.id.item_popupwindows_wechat_moments).setOnClickListener(this);
        this.view.findViewById(R.id.item_popupwindows_sina_weibo).setOnClickListener(this);
        this.view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

        // 设置SharePicker弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SharePicker弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SharePicker弹出窗口可点击
        this.setFocusable(true);
        // 设置SharePicker弹出窗口动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SharePicker弹出窗口的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * 设置点击其它地方,关闭该Window
     */
    protected void setOutClose() {
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With a panel top of 900, a release at y 400 dismisses the popup, while one at y
                // 1000 leaves it open.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root, including down and move events that never
                // dismiss.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_popupwindows_wechat_friend) {
            if (listener != null) {
                listener.callBack(TypeEnum.WeChatFriend);
            }
        } else if (v.getId() == R.id.item_popupwindows_wechat_moments) {
            if (listener != null) {
                listener.callBack(TypeEnum.WeChatMoments);
            }
        } else if (v.getId() == R.id.item_popupwindows_sina_weibo) {
            if (listener != null) {
                listener.callBack(TypeEnum.SinaWeiBo);
            }
        }
        // Runs for every click, so cancel just closes the popup without a callback.
        this.dismiss();
    }

    /**
     * Receives the chosen target; it is not called for cancel or for outside touches.
     */
    public interface CallBackListener {
        void callBack(TypeEnum type);
    }

    public enum TypeEnum {
        WeChatFriend, WeChatMoments, SinaWeiBo,
    }
}
