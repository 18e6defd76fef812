/*
 * Shows a full-screen popup that sums up a successful ticket check over a blurred screenshot of
 * the calling activity. A Builder collects the ticket code, type, price, user name, mobile, click
 * callback and placement, and build() creates the popup, whose constructor inflates the layout,
 * fills the text views and takes the screenshot at once. The Builder keeps a reference to the
 * popup it last built, and show and dismiss act through that reference. Touches on the blurred
 * area can close the popup, and the confirm button hands the popup to the callback.
 */
package com.calvaren.managerproject.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.tramsformations.BlurTransformation;

public class CheckSuccessBlurPopWin {
    private Builder builder;
    private PopupWindow popupWindow;
    private CardView pop_layout;
    private RelativeLayout pop_root_layout;
    private Bitmap localBit;
    private TextView sure,cancle,tv_order_num,tv_ticket_type,tv_price,tv_name,tv_phone_num;
    private LinearLayout ll_content;
    private int radius;
    /**
     * All view work happens here, so it must run on the UI thread once the activity's window is
     * laid out; initBlurPopWin returns this, which the builder then holds.
     */
    public CheckSuccessBlurPopWin(Builder builder) {
        this.builder = builder;
        builder.blurPopWin = initBlurPopWin(builder);
    }

    @UiThread
    public void show(View v) {
        // Always centred on the window; the placement type only moves the card inside the
        // full-screen layout.
        builder.blurPopWin.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @UiThread
    public void dismiss() {
        // Does nothing when the builder or its popup reference is null.
        if (builder != null) {
            if (builder.blurPopWin != null) {
                builder.blurPopWin.popupWindow.dismiss();
            }
        }
    }

    /**
     * initBlurPopWin reads these fields directly; text fields left null keep whatever text the
     * layout already has.
     */
    public static class Builder {
        protected Context context;
        protected CheckSuccessBlurPopWin blurPopWin;
        protected String price;
        protected String userName;
        protected String mobile;
        protected String ticketCode;
        protected String ticketType;
        protected Activity activity;
        protected boolean isCancelable;
        protected int titleTextSize;
        protected int contentTextSize;
        protected int radius;
        protected PopupCallback popupCallback;
        protected boolean isShowClose = false;
        protected boolean isBackgroundClose = true;
        protected String showAtLocationType = CheckSuccessBlurPopWin.GRAVITY_CENTER;

        public Builder(@NonNull Context context) {
            // The context must be an Activity; any other context fails this cast with a
            // ClassCastException.
            activity=(Activity)context;
            this.context = context;
            this.isCancelable=true;
        }
        public Builder onClick(PopupCallback clickCallBack) {
            this.popupCallback=clickCallBack;
            return this;
        }
        //（8、设置票种类型）
        public Builder setTicketType(@NonNull String ticketType) {
            this.ticketType = ticketType;
            return this;
        }
        //（8、设置票订单码）
        public Builder setTicketCode(@NonNull String ticketCode) {
            this.ticketCode = ticketCode;
            return this;
        }
        //（设置用户名）
        public Builder setUserName(@NonNull String userName) {
            this.userName = userName;
            return this;
        }
        //（设置手机号）
        public Builder setMobile(@NonNull String mobile) {
            this.mobile = mobile;
            return this;
        }
        //（设置票价）
        public Builder setPrice(@NonNull String price) {
            this.price = price;
            return this;
        }
        //（6、设置弹框显示位置)
        public Builder setshowAtLocationType(int showAtLocationType) {
            // 0 picks centre and 1 picks bottom; any other number leaves the current value, which
            // starts as centre.
            if(showAtLocationType==0){
                this.showAtLocationType= CheckSuccessBlurPopWin.GRAVITY_CENTER;
            } else if(showAtLocationType==1){
                this.showAtLocationType=CheckSuccessBlurPopWin.GRAVITY_BOTTOM;
            }
            return this;
        }
        //（9、设置是否展示关闭按钮）
        public Builder setShowCloseButton(@NonNull boolean isShowClose) {
            this.isShowClose = isShowClose;
            return this;
        }
        //（10、设置背景是否可点击)
        public Builder setOutSideClickable(@NonNull boolean isBackgroundClose) {
            this.isBackgroundClose = isBackgroundClose;
            return this;
        }
        /**
         * Each call creates a new popup and replaces the builder's reference to the earlier one.
         */
        @UiThread
        public CheckSuccessBlurPopWin build() {
            return new CheckSuccessBlurPopWin(this);
        }

        @UiThread
        public CheckSuccessBlurPopWin show(View v) {
            CheckSuccessBlurPopWin blurPopWin=build();
            blurPopWin.show(v);
            return blurPopWin;
        }
    }
    @Nullable
    private Bitmap getIerceptionScreen() {
        // Copies the decor view's drawing cache, crops off the status bar, then blurs the cropped
        // bitmap.
        View dView = builder.activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        Rect frame = new Rect();
        builder.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height; for example, on a 1080
        // by 1920 display with a frame top of 63, the crop starts at y 63 and is 1080 by 1857.
        int statusBarHeight = frame.top;
        //按逻辑大小截图
        int width = builder.activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = builder.activity.getWindowManager().getDefaultDisplay().getHeight();
        Bitmap finallyBmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        // The cache is released once the crop exists; the blur works on the cropped bitmap.
        dView.destroyDrawingCache();
        //模糊处理
        finallyBmp = new BlurTransformation(dView.getContext()).blurBitmap(finallyBmp);
        if (finallyBmp == null) {
            return null;
        }
        return finallyBmp;
    }

    @UiThread
    private CheckSuccessBlurPopWin initBlurPopWin(Builder builder) {
        if (builder == null) {
            throw new NullPointerException("---> BlurPopWin ---> initBlurPopWin --->builder=null");
        }
        View localView = builder.activity.getLayoutInflater().inflate(R.layout.check_success_layout, null, false);
        // Focusable and as large as its parent, so the blurred background covers the whole window
        // and the popup takes input focus.
        popupWindow = new PopupWindow(localView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop_layout = (CardView) localView.findViewById(R.id.pop_layout);
        pop_root_layout = (RelativeLayout) localView.findViewById(R.id.pop_root_layout);
        tv_name = (TextView) localView.findViewById(R.id.tv_name);
        tv_ticket_type = (TextView) localView.findViewById(R.id.tv_ticket_type);
        tv_price = (TextView) localView.findViewById(R.id.tv_price);
        tv_order_num = (TextView) localView.findViewById(R.id.tv_order_num);
        tv_phone_num=(TextView)localView.findViewById(R.id.tv_phone_num);
        ll_content = (LinearLayout) localView.findViewById(R.id.ll_content);
        sure = (TextView) localView.findViewById(R.id.btnAlertDialogPositive);
        //（8、设置票订单码）
        if (builder.ticketCode != null) {
            tv_order_num.setText(builder.ticketCode);
        }
        //（8、设置票种类型）
        if (builder.ticketType != null) {
            tv_ticket_type.setText(builder.ticketType);
        }
        if (builder.price != null) {
            tv_price.setText(builder.price);
        }
        //（设置用户名）
        if (builder.userName != null) {
            tv_name.setText(builder.userName);
        }
        //（设置手机号）
        if (builder.mobile != null) {
            tv_phone_num.setText(builder.mobile);
        }
        // Zero counts as unset and falls back to 5.
        if (builder.radius != 0) {
            this.radius = builder.radius;
        } else {
            this.radius = 5;
        }
        //（6、设置弹框显示位置）
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card spans the width and wraps its content in height; centre type centres it
        // vertically, and any other type pins it to the bottom.
        if (builder.showAtLocationType.equals(CheckSuccessBlurPopWin.GRAVITY_CENTER)) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        pop_layout.setLayoutParams(layoutParams);

        // Captured before the popup is shown, so the background is the activity's screen without
        // the popup on it.
        localBit = getIerceptionScreen();
        pop_root_layout.setBackground(new BitmapDrawable(localBit));
        //（10、设置背景是否可点击）
        pop_root_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (builder.isBackgroundClose) {
                            if (builder.showAtLocationType.equals(CheckSuccessBlurPopWin.GRAVITY_CENTER)) {
                                if (touchY < pop_layout.getTop() || touchY > pop_layout.getBottom()) {
                                    popupWindow.dismiss();
                                }
                            } else if (builder.showAtLocationType.equals(CheckSuccessBlurPopWin.GRAVITY_BOTTOM)) {
                                if (touchY < pop_layout.getTop()) {
                                    popupWindow.dismiss();
                                }
                            }
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what makes this view receive the later
                // ACTION_UP; without it the close check would never run.
                return true;
            }
        });
        // The button does not close the popup itself; the callback receives the popup and can call
        // dismiss on it.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.popupCallback != null)
                    builder.popupCallback.onClick(CheckSuccessBlurPopWin.this);
            }
        });

        return this;
    }

    /**
     * Y of the last press, kept from the down event until the up event.
     */
    private float touchY;

    /**
     * The placement is stored as one of these strings and compared with equals.
     */
    public static final String GRAVITY_CENTER = "CENTER";
    public static final String GRAVITY_BOTTOM = "BOTTOM";


    /**
     * Runs on the UI thread when the confirm button is clicked.
     */
    public interface PopupCallback {
        void onClick(@NonNull final CheckSuccessBlurPopWin blurPopWin);
    }
}
