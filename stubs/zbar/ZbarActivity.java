// Stand-in for the zbar QR scanner screen: written from this app's ZXingBarActivity; the host has no camera.
package zbar;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The scanner screen: a dark screen with the scan frame (scanCropView) in the middle. Standing in
 * for the camera, a text field in the frame takes the code; "done" on it decodes that text. Each
 * decode goes once to handleDecode, then decoding waits for handler.restartPreviewAndDecode().
 * The "isLandSpace" extra picks landscape over portrait.
 */
public abstract class ZbarActivity extends AppCompatActivity {
    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;
    protected CaptureHandler handler;
    protected View scanCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getBooleanExtra("isLandSpace", false)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout crop = new FrameLayout(this);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke((int) (2 * density), Color.GREEN);
        crop.setBackground(frame);
        int size = (int) (240 * density);
        root.addView(crop, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        EditText camera = new EditText(this);
        camera.setSingleLine();
        camera.setHint("输入扫到的码");
        camera.setTextColor(Color.WHITE);
        camera.setHintTextColor(Color.GRAY);
        camera.setImeOptions(EditorInfo.IME_ACTION_DONE);
        camera.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString();
                v.setText("");
                decode(text);
                return true;
            }
        });
        crop.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        scanCropView = crop;
        handler = new CaptureHandler();
        beepManager = new BeepManager();
        inactivityTimer = new InactivityTimer();
        inactivityTimer.onActivity();
    }

    /** What the camera calls on reading a code; ignored while a result is still being handled. */
    public void decode(String text) {
        if (handler.decoding && text.length() > 0) {
            handler.decoding = false;
            handleDecode(text, new Bundle());
        }
    }

    /** Receives each decoded text; the bundle would carry the camera frame, which the host lacks. */
    public abstract void handleDecode(String rawResult, Bundle bundle);

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        beepManager.tone.release();
        super.onDestroy();
    }

    /** Whether decoded texts are taken; restartPreviewAndDecode takes the next one. */
    public static class CaptureHandler {
        private boolean decoding = true;

        public void restartPreviewAndDecode() {
            decoding = true;
        }
    }

    /** Closes the scanner after 5 minutes without a scan. */
    public class InactivityTimer implements Runnable {
        private final Handler timer = new Handler(Looper.getMainLooper());

        public void onActivity() {
            timer.removeCallbacks(this);
            timer.postDelayed(this, 5 * 60 * 1000L);
        }

        void shutdown() {
            timer.removeCallbacks(this);
        }

        @Override
        public void run() {
            finish();
        }
    }

    /** A short beep, and a vibration where the app holds the VIBRATE permission. */
    public class BeepManager {
        private final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);

        public void playBeepSoundAndVibrate() {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
            if (ContextCompat.checkSelfPermission(ZbarActivity.this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
            }
        }
    }
}
