// Stand-in for the GridPasswordView library: written from this app's callers (PhoneNumberCheckActivity).
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of 4 digit cells (the app types a phone number's 4 tail digits here). A number field
 * with invisible text lies over the cells and takes the taps and keys; the cells show its digits,
 * or dots when the password is hidden.
 */
public class GridPasswordView extends FrameLayout {
    private static final int LENGTH = 4;
    private final TextView[] cells = new TextView[LENGTH];
    private final EditText input;
    private OnPasswordChangedListener listener;
    private boolean visible;

    public interface OnPasswordChangedListener {
        /** Every change, including to an empty password. */
        void onTextChanged(String psw);

        /** When all cells are filled. */
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.LTGRAY);
        divider.setSize(1, 1);
        row.setDividerDrawable(divider);
        row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextSize(20);
            cells[i].setTextColor(Color.BLACK);
            row.addView(cells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.setBackground(null);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                showCells();
                if (listener != null) {
                    listener.onTextChanged(psw);
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void showCells() {
        String psw = getPassWord();
        for (int i = 0; i < LENGTH; i++) {
            cells[i].setText(i >= psw.length() ? "" : visible ? psw.substring(i, i + 1) : "●");
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /** True shows the digits, false shows dots. */
    public void setPasswordVisibility(boolean visible) {
        this.visible = visible;
        showCells();
    }

    public String getPassWord() {
        return input.getText().toString();
    }

    /** Replaces the password (cut to 4 digits); the listener hears of it as of typing. */
    public void setPassword(String password) {
        input.setText(password);
        input.setSelection(input.length());
    }

    public void clearPassword() {
        setPassword("");
    }
}
