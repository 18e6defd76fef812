// Stand-in for OkGo 2.x's FileCallback: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Saves the reply body as folder/fileName and hands that File to onSuccess. */
public abstract class FileCallback extends AbsCallback<File> {

    private final String folder;
    private final String fileName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    /** Called on the main thread as bytes arrive; progress is 0..1, networkSpeed in bytes/s. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        if (!response.isSuccessful()) throw new IllegalStateException("下载失败：" + response.code());
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long start = SystemClock.elapsedRealtime();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                final long cur = current;
                final long speed = cur * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                handler.post(() -> downloadProgress(cur, total, total > 0 ? (float) cur / total : 0, speed));
            }
        }
        return file;
    }
}
