/*
 * Shows a filter dialog where the user picks one of three sex options and one of three pin
 * options, shown as green text, and for the pin options also a "2" image. The constructor seeds
 * both indexes and onCreate wires every option view to onClick and then paints the starting state.
 * Each option click overwrites one index field and repaints through sexTap or pinTap. Nothing
 * leaves the dialog until the OK view is tapped: the current pair then goes to the FilterListener
 * and the dialog is dismissed.
 */
package com.solmemex.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.util.AppUtil;

import com.solmemex.R;

public class IndexUserFilterDialog
        extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * sexIndex takes 0, 1 or 2, the values sexTap highlights. pinotherIndex takes 1, 0 or 5 from
     * the click handler: 1 for pinFan, 0 for pinChe and 5 for pinJuhui. Both start from the
     * constructor and are exactly what the OK click reports.
     */
    private int sexIndex;
    private int pinotherIndex;

    private TextView sexTxt0, sexTxt1, sexTxt2;
    private TextView pinFanTxt, pinCheTxt, pinJuhuiTxt;
    private ImageView pinFanImg, pinCheImg, pinJuhuiImg;
    /**
     * Each option has a row layout and its inner text or image, and both are registered for
     * clicks, so a tap anywhere on the row selects that option.
     */
    private LinearLayout sex_nan, sex_nv, sex_other, pin_fan_linlayout1, pin_che_linlayout2, pin_juhui_linlayout3;

    private FilterListener listener;


    /**
     * Called only from the OK click, with the indexes as they stand at that moment; option taps
     * change the fields but never notify.
     */
    public interface FilterListener {
        void refreshFilter(int sexIndex, int pinotherIndex);
    }

    /**
     * With this constructor the listener stays null and both indexes stay 0, so OK only dismisses,
     * and the window dimming setup of the other constructor does not run.
     */
    public IndexUserFilterDialog(Context context) {
        super(context);
    }

    public IndexUserFilterDialog(Context context, FilterListener listener, int sexIndex, int pinotherIndex) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.sexIndex = sexIndex;
        this.pinotherIndex = pinotherIndex;
        // FLAG_DIM_BEHIND is added with dimAmount 0, so the content behind the dialog is not
        // visibly darkened.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_user_dialog);

        findViewById(R.id.ok_txt).setOnClickListener(this);


        sexTxt0 = (TextView) findViewById(R.id.user_sex_02_txt);
        sexTxt1 = (TextView) findViewById(R.id.user_sex_12_txt);
        sexTxt2 = (TextView) findViewById(R.id.user_sex_22_txt);
        sex_nan = (LinearLayout) findViewById(R.id.pin_linerlayout_4);
        sex_nv = (LinearLayout) findViewById(R.id.pin_linerlayout_5);
        sex_other = (LinearLayout) findViewById(R.id.pin_linerlayout_6);
        pinFanImg = (ImageView) findViewById(R.id.pinfan_type1_txt);
        pinCheImg = (ImageView) findViewById(R.id.pinche_type1_txt);
        pinJuhuiImg = (ImageView) findViewById(R.id.pinjuhui_type1_txt);

        pin_fan_linlayout1 = (LinearLayout) findViewById(R.id.pin_linerlayout_1);
        pin_che_linlayout2 = (LinearLayout) findViewById(R.id.pin_linerlayout_2);
        pin_juhui_linlayout3 = (LinearLayout) findViewById(R.id.pin_linerlayout_3);
        pinFanTxt = (TextView) findViewById(R.id.tex_one1);
        pinCheTxt = (TextView) findViewById(R.id.tex_two2);
        pinJuhuiTxt = (TextView) findViewById(R.id.tex_three3);

        sexTxt0.setOnClickListener(this);
        sexTxt1.setOnClickListener(this);
        sexTxt2.setOnClickListener(this);
        sex_nan.setOnClickListener(this);
        sex_nv.setOnClickListener(this);
        sex_other.setOnClickListener(this);

        pinFanImg.setOnClickListener(this);
        pinCheImg.setOnClickListener(this);
        pinJuhuiImg.setOnClickListener(this);

        pin_fan_linlayout1.setOnClickListener(this);
        pin_che_linlayout2.setOnClickListener(this);
        pin_juhui_linlayout3.setOnClickListener(this);
        pinFanTxt.setOnClickListener(this);
        pinCheTxt.setOnClickListener(this);
        pinJuhuiTxt.setOnClickListener(this);

        // Paints the indexes passed to the constructor; this has to come after the findViewById
        // calls because both methods write to those views.
        sexTap();
        pinTap();
    }

    //设置选中状态
    private void sexTap() {
        // Exactly one of the three texts turns green and the other two black, for example sexIndex
        // 1 gives sexTxt1 green. A value outside 0 to 2 leaves the colours as they already were.
        ColorStateList black = AppUtil.getColorStateList(R.color.black);
        ColorStateList green = AppUtil.getColorStateList(R.color.green);
        if (sexIndex == 0) {
            sexTxt0.setTextColor(green);
            sexTxt1.setTextColor(black);
            sexTxt2.setTextColor(black);
        } else if (sexIndex == 1) {
            sexTxt0.setTextColor(black);
            sexTxt1.setTextColor(green);
            sexTxt2.setTextColor(black);
        } else if (sexIndex == 2) {
            sexTxt0.setTextColor(black);
            sexTxt1.setTextColor(black);
            sexTxt2.setTextColor(green);
        }
    }

    //设置选中状态
    private void pinTap() {
        // Each option pairs a text with an image: the selected one gets green text and its "2"
        // drawable, the others black text and "1" drawables. For example, 5 selects pinJuhui. Any
        // value other than 1, 0 or 5 changes nothing.
        ColorStateList black = AppUtil.getColorStateList(R.color.black);
        ColorStateList green = AppUtil.getColorStateList(R.color.green);
        if (pinotherIndex == 1) {
            pinFanTxt.setTextColor(green);
            pinCheTxt.setTextColor(black);
            pinJuhuiTxt.setTextColor(black);
            pinFanImg.setImageResource(R.drawable.icon_pinfan2);
            pinCheImg.setImageResource(R.drawable.icon_pinche1);
            pinJuhuiImg.setImageResource(R.drawable.icon_pinjuhui1);
        } else if (pinotherIndex == 0) {
            pinFanTxt.setTextColor(black);
            pinCheTxt.setTextColor(green);
            pinJuhuiTxt.setTextColor(black);
            pinCheImg.setImageResource(R.drawable.icon_pinche2);
            pinFanImg.setImageResource(R.drawable.icon_pinfan1);
            pinJuhuiImg.setImageResource(R.drawable.icon_pinjuhui1);
        } else if (pinotherIndex == 5) {
            pinFanTxt.setTextColor(black);
            pinCheTxt.setTextColor(black);
            pinJuhuiTxt.setTextColor(green);
            pinJuhuiImg.setImageResource(R.drawable.icon_pinjuhui2);
            pinCheImg.setImageResource(R.drawable.icon_pinche1);
            pinFanImg.setImageResource(R.drawable.icon_pinfan1);
        }
    }

    @Override
    public void onClick(View v) {
        // OK reports the current pair even when no option was tapped, so the caller gets back the
        // starting indexes in that case.
        if (R.id.ok_txt == v.getId()) {
            if (listener != null) {
                listener.refreshFilter(sexIndex, pinotherIndex);
            }
            dismiss();
        } else {
            switch (v.getId()) {
                case R.id.pin_linerlayout_1:
                    pinotherIndex = 1;
                    pinTap();
                    break;
                case R.id.pin_linerlayout_2:
                    pinotherIndex = 0;
                    pinTap();
                    break;
                case R.id.pin_linerlayout_3:
                    pinotherIndex = 5;
                    pinTap();
                    break;

                case R.id.pinfan_type1_txt://拼饭
                    pinotherIndex = 1;
                    pinTap();
                    break;
                case R.id.tex_one1:
                    pinotherIndex = 1;
                    pinTap();
                    break;
                case R.id.pinche_type1_txt://拼车
                    pinotherIndex = 0;
                    pinTap();
                    break;

                case R.id.tex_two2:
                    pinotherIndex = 0;
                    pinTap();
                    break;
                case R.id.tex_three3:
                    pinotherIndex = 5;
                    pinTap();
                    break;
                case R.id.pinjuhui_type1_txt://拼聚会
                    pinotherIndex = 5;
                    pinTap();
                    break;

                // The sex mapping is not in row order: pin_linerlayout_4 and user_sex_12_txt set
                // 1, pin_linerlayout_5 and user_sex_22_txt set 2, and pin_linerlayout_6 and
                // user_sex_02_txt set 0. Each row therefore lights the text whose index matches
                // its own id.
                case R.id.pin_linerlayout_4:
                    sexIndex = 1;
                    sexTap();
                    break;
                case R.id.user_sex_12_txt:
                    sexIndex = 1;
                    sexTap();
                    break;


                case R.id.pin_linerlayout_5:
                    sexIndex = 2;
                    sexTap();
                    break;
                case R.id.user_sex_22_txt:
                    sexIndex = 2;
                    sexTap();
                    break;

                case R.id.pin_linerlayout_6:
                    sexIndex = 0;
                    sexTap();
                    break;
                case R.id.user_sex_02_txt:
                    sexIndex = 0;
                    sexTap();
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * Consumes HOME and SEARCH by returning true. Every other key returns false so the normal
     * dialog handling, such as back, still applies.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
