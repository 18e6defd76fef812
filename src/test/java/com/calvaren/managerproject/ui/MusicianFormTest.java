/*
 * Tests the add and edit musician forms against the test backend. Both forms load 8 project rows
 * into R.id.content, and a touch on a row (FansHomeActivityTest.touch) toggles its selection. The
 * avatar is chosen through a camera or gallery dialog; the picker's result is faked with a real
 * PNG file, which the form uploads. The finish button checks the name, then the selection, before
 * saving. The test instance registers on EventBus and counts "update_fans_tag" posts. A final test
 * checks that after a pull refresh a tap still toggles a row exactly once.
 */
package com.calvaren.managerproject.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen size so that all 8 project rows are laid out and have view holders.
 */
@Config(qualifiers = "w360dp-h740dp")
public class MusicianFormTest extends AppTestBase {
    /**
     * Counts events only while this test is registered on EventBus.
     */
    private int updates;

    @Event(tag = "update_fans_tag")
    public void onUpdate() {
        updates++;
    }

    private RecyclerView projects(Activity form) throws Exception {
        RecyclerView list = form.findViewById(R.id.content);
        // Waits for all 8 rows, then idles so they are laid out before rows are looked up by
        // position.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        idle();
        return list;
    }

    private void finish(Activity form, String name) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        form.findViewById(R.id.bt_finish).performClick();
        idle();
    }

    /** Picks an avatar through the dialog; the picker (camera or gallery) hands back a real PNG. */
    private void pickAvatar(Activity form, int which) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        form.findViewById(R.id.iv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Item 0 is the camera: the form names the output file in EXTRA_OUTPUT and the result
        // carries no data. The other item is the gallery, whose result carries the file's Uri, so
        // the test writes its PNG to a file in the cache.
        File photo = which == 0 ? new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(form.getCacheDir(), "picked.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x40 bitmap compressed to PNG gives the upload real image bytes.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, which == 0 ? null : new Intent().setData(Uri.fromFile(photo)));
        // Returns only after the upload-success toast, so the file is on the server before the
        // caller checks it.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addMusicianWithAvatarAndProjects() throws Exception {
        login();
        EventBus.register(this);
        AddMusicianActivity add = start(AddMusicianActivity.class);
        RecyclerView list = projects(add);
        // A name of one space is rejected like an empty one.
        finish(add, " ");
        assertEquals(add.getString(R.string.musicain_name_is_not_null), ShadowToast.getTextOfLatestToast());
        finish(add, "新乐手");
        assertEquals(add.getString(R.string.please_selected_project), ShadowToast.getTextOfLatestToast());
        // Touches rows 0, 1, 2, then 1 again: row 1 turns on and then off, leaving rows 0 and 2
        // selected.
        for (int row : new int[]{0, 1, 2, 1}) FansHomeActivityTest.touch(list, row, 50);
        idle();
        assertEquals("true false true", selected(list, 0) + " " + selected(list, 1) + " " + selected(list, 2));
        pickAvatar(add, 1);
        // The uploaded avatar is the server file whose key starts with "files/avatar_".
        String icon = server.files.keySet().stream().filter(f -> f.startsWith("files/avatar_")).findFirst().get();
        // The first four bytes of the PNG signature. ISO-8859-1 maps byte 0x89 to a single char,
        // so the comparison is byte for byte.
        assertEquals("\u0089PNG", new String(server.files.get(icon), 0, 4, "ISO-8859-1"));
        finish(add, "新乐手");
        waitFor(add::isFinishing);
        // "15" is the id the server gives the new musician. Selected rows 0 and 2 become
        // "1-project" and "3-project".
        BackendServer.Musician m = server.musician("15");
        assertEquals("新乐手 " + icon + " [1-project, 3-project]", m.name + " " + m.icon + " " + m.projects);
        // Two update events must have reached this test between register and this point.
        assertEquals(2, updates);
        EventBus.unregister(this);
    }

    private boolean selected(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rootview).isSelected();
    }

    @Test
    public void editFromMusicianScreenSavesAndRefreshesIt() throws Exception {
        login();
        // The server has no musician with mid "99", so the form reports that it does not exist.
        Activity gone = start(EditMusicianActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditMusicianActivity.class).putExtra("mid", "99"));
        waitFor(() -> "音乐人不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The project list never loaded, so nothing is selected; finishing fails on the project
        // check even though a name is set.
        finish(gone, "苏遥"); // the project list never loaded
        assertEquals(gone.getString(R.string.please_selected_project), ShadowToast.getTextOfLatestToast());
        FansDetailActivity detail = start(FansDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), FansDetailActivity.class).putExtra("mid", "3"));
        detail.findViewById(R.id.tv_right).performClick();
        // startNext launches the edit screen that the detail screen's right button queued.
        Activity edit = startNext();
        RecyclerView list = projects(edit);
        assertEquals("苏遥", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        // Musician 3's saved projects preselect row 4 and leave row 0 off.
        assertEquals("false true", selected(list, 0) + " " + selected(list, 4));
        pickAvatar(edit, 0);
        assertTrue(server.files.containsKey(server.musician("3").icon));
        // Touches rows 0 and 4, flipping both, so the saved list changes to the one asserted at
        // the end.
        for (int row : new int[]{0, 4}) FansHomeActivityTest.touch(list, row, 50);
        finish(edit, "苏遥乐队");
        // The wait passes only once the detail screen shows the new name, which proves that saving
        // refreshes it.
        waitFor(() -> "苏遥乐队".equals(((TextView) detail.findViewById(R.id.tv_musician_name)).getText().toString()));
        assertTrue(edit.isFinishing());
        assertEquals("[1-project, 6-tour]", server.musician("3").projects.toString());
    }

    @Test
    public void aTapStillTogglesOnceAfterAPullRefresh() throws Exception {
        login();
        AddMusicianActivity add = start(AddMusicianActivity.class);
        RecyclerView list = projects(add);
        FansHomeActivityTest.touch(list, 0, 50);
        long t = SystemClock.uptimeMillis();
        // A pull on the swipe layout: down at y 10, move to 200, up at 300, all stamped with the
        // same time t.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 300}})
            add.findViewById(R.id.swipeLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        // The refresh reloads from the server, so row 0's is_relate goes back to "0" even though
        // row 0 was tapped before.
        waitFor(() -> "0".equals(FansHomeActivityTest.data(list).get(0).get("is_relate")));
        FansHomeActivityTest.touch(list, 1, 50);
        idle();
        // After the refresh, one tap on row 1 leaves it selected, so the tap was handled only
        // once.
        assertTrue(selected(list, 1));
    }
}
