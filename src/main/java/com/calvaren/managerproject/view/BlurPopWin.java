package com.calvaren.managerproject.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.tramsformations.BlurTransformation;

/**
 * Full-screen input popup over a blurred screenshot of the activity: a card with the title, an
 * optional close button, the content text, the caller's input view and a confirm button that hands
 * the text of its et_phone field to the PopupCallback. The popup is anchored to the activity's
 * window, so the input view may be a freshly inflated, unattached one.
 */
public class BlurPopWin {
    private PopupWindow popupWindow;

    private BlurPopWin(final Builder builder, View inputView) {
        Activity activity = builder.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);

        final FrameLayout root = new FrameLayout(activity);
        Bitmap background = blurScreen(activity);
        if (background != null) {
            root.setBackground(new BitmapDrawable(activity.getResources(), background));
        } else {
            root.setBackgroundColor(0x99000000);
        }

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, pad);
        // Clickable, so taps on the card are not taken for taps on the background.
        card.setClickable(true);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        // A radius of 0 means unset and falls back to 5dp.
        shape.setCornerRadius((builder.radius != 0 ? builder.radius : 5) * density);
        card.setBackground(shape);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        cardParams.setMargins(pad, pad, pad, pad);
        root.addView(card, cardParams);

        FrameLayout head = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextSize(18);
        title.setTextColor(0xff333333);
        title.setGravity(Gravity.CENTER);
        head.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView close = new TextView(activity);
        close.setText("✕");
        close.setTextSize(18);
        close.setVisibility(builder.isShowClose ? View.VISIBLE : View.GONE);
        head.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        card.addView(head);

        if (builder.content != null) {
            TextView content = new TextView(activity);
            content.setText(builder.content);
            content.setPadding(0, pad, 0, pad / 2);
            card.addView(content);
        }
        if (inputView.getParent() != null) {
            ((ViewGroup) inputView.getParent()).removeView(inputView);
        }
        card.addView(inputView);
        // findViewById also matches the view itself, so et_phone may be passed directly.
        final TextView phone = (TextView) inputView.findViewById(R.id.et_phone);

        final TextView sure = new TextView(activity);
        sure.setText("确定");
        sure.setTextSize(16);
        sure.setTextColor(0xff3a2f55);
        sure.setGravity(Gravity.CENTER);
        sure.setPadding(0, pad, 0, 0);
        card.addView(sure);

        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sure) {
                    // Confirm does not close the popup; the callback gets this instance to do so.
                    if (builder.popupCallback != null) {
                        builder.popupCallback.onClick(BlurPopWin.this, phone == null ? "" : phone.getText().toString());
                    }
                } else if (v == close || builder.isBackgroundClose) {
                    dismiss();
                }
            }
        };
        sure.setOnClickListener(clicks);
        close.setOnClickListener(clicks);
        root.setOnClickListener(clicks);

        // Focusable, so the input field gets the keyboard and back closes the popup.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * A quarter-size screenshot of the activity below the status bar, blurred; null before the
     * window has been laid out.
     */
    private static Bitmap blurScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int width = decor.getWidth() / 4;
        int height = (decor.getHeight() - frame.top) / 4;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.scale(0.25f, 0.25f);
        canvas.translate(0, -frame.top);
        decor.draw(canvas);
        return new BlurTransformation(activity).blurBitmap(shot);
    }

    @UiThread
    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        protected Activity activity;
        protected String title;
        protected String content;
        protected int radius;
        protected boolean isShowClose = false;
        protected boolean isBackgroundClose = true;
        protected PopupCallback popupCallback;

        public Builder(@NonNull Context context) {
            // The context must be an Activity; any other Context fails this cast.
            activity = (Activity) context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /** Corner radius of the card in dp. */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /** The card is always centred, the placement 0 that every caller asks for. */
        public Builder setshowAtLocationType(int showAtLocationType) {
            return this;
        }

        public Builder setShowCloseButton(boolean isShowClose) {
            this.isShowClose = isShowClose;
            return this;
        }

        /** Whether a tap on the blurred background outside the card closes the popup. */
        public Builder setOutSideClickable(boolean isBackgroundClose) {
            this.isBackgroundClose = isBackgroundClose;
            return this;
        }

        public Builder onClick(PopupCallback popupCallback) {
            this.popupCallback = popupCallback;
            return this;
        }

        /**
         * Builds the popup around inputView and shows it over the activity's window.
         */
        @UiThread
        public BlurPopWin show(View inputView) {
            BlurPopWin blurPopWin = new BlurPopWin(this, inputView);
            blurPopWin.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            return blurPopWin;
        }
    }

    public interface PopupCallback {
        void onClick(@NonNull BlurPopWin blurPopWin, String phone);
    }
}
