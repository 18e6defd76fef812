/*
 * Checks tickets offline from scanned codes. Each decoded string is looked up in the local ticket
 * table named by the "tabName" extra. A ticket whose status is "send" is marked checked, shown in
 * a success popup and announced with two EventBus posts, while any other status, or no match, gets
 * an error dialog. Scanning resumes after a one-second delay or when a dialog is tapped, and the
 * EventBus registration made in onCreate is removed in onDestroy.
 */
package com.calvaren.managerproject.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.view.CheckSuccessBlurPopWin;

import java.util.HashMap;
import java.util.Map;

import zbar.ZbarActivity;

public class ZXingBarActivity extends ZbarActivity {
    private String station_id;
    private String tabName;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        EventBus.register(this);
        station_id = getIntent().getStringExtra("station_id");
        tabName = getIntent().getStringExtra("tabName");
    }


    @Override
    public void handleDecode(String rawResult, Bundle bundle) {
        offLine(rawResult);
    }

    private void offLine(String rauResult) {
        // The inactivity timer is reset and the beep plays before the lookup, so every scan gets
        // feedback even when no ticket matches.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        Map<String, Object> ticket = TicketInfoDao.getInstance(this, tabName).findCode(rauResult);
        // A missing row gives an empty code, which sends the flow to the "no such ticket" branch.
        String code = ticket == null ? "" : "" + ticket.get("code");
        if (!"".equals(code) && ticket != null && ticket.size() != 0) {
            String status = "" + ticket.get("status");
            if ("send".equals(status)) {
                // The row is marked in the database before the popup opens, so scanning the same
                // code again finds a status other than "send" and gets the already-checked error.
                TicketInfoDao.getInstance(this, tabName).updateCheckStatusByCode(code);
                showSuccessDialog(ticket);
                Map<String, Object> ticketInfo = new HashMap<>();
                ticketInfo.put("ticket_id", "" + ticket.get("ticket_id"));
                // The check time is stored in whole seconds as text; for example, 5250 ms becomes
                // "5".
                ticketInfo.put("check_time", Long.valueOf("" + System.currentTimeMillis()) / 1000 + "");
                EventBus.post("check_ticket_tag");
                EventBus.post("add_ticket_to_list_tag", ticketInfo);
                // Decoding resumes after 1000 ms even if the popup is still open; tapping the
                // popup also restarts it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.restartPreviewAndDecode();
                    }
                }, 1000);
            } else {
                showErrorDialog(R.mipmap.error, getResources().getString(R.string.this_ticket_have_check));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.restartPreviewAndDecode();
                    }
                }, 1000);
            }
        } else {
            // No delayed restart here, so scanning waits until the dialog's button is tapped.
            showErrorDialog(R.mipmap.error, getResources().getString(R.string.no_this_ticket));
        }

    }

    private void showSuccessDialog(Map<String, Object> map) {
        new CheckSuccessBlurPopWin.Builder(this)
                .setTicketCode("订单号：" + map.get("order_id"))
                .setMobile("" + map.get("phone"))
                .setTicketType("" + map.get("ticket_name"))
                .setUserName("" + map.get("buyer"))
                .setPrice(getResources().getString(R.string.rmb) + map.get("price"))
                .setOutSideClickable(false)
                .onClick(new CheckSuccessBlurPopWin.PopupCallback() {
                    @Override
                    public void onClick(@NonNull CheckSuccessBlurPopWin blurPopWin) {
                        // Tapping the popup posts the check event again, closes the popup, resumes
                        // decoding and resets the window background to transparent.
                        EventBus.post("check_ticket_tag");
                        blurPopWin.dismiss();
                        handler.restartPreviewAndDecode();
                        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                    }
                })
                .show(scanCropView);
    }

    public void showErrorDialog(int resIcon, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(resIcon))
                .setTitle("扫描结果")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.restartPreviewAndDecode();
                    }
                }).setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.unregister(this);
    }
}
