// Replacement of OkGo 3 (com.lzy.okgo), not served by any registry: only the members this app calls.
package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Saves the response body into the app's download folder on external storage (or the shared
 * download folder), under the last segment of the URL, and reports the bytes written through
 * downloadProgress on the main thread.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public FileCallback() {
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty response body");
        Context context = OkGo.getInstance().getContext();
        // This stub tries the app's own download folder first; OkGo defaults to the download
        // folder at the root of external storage.
        File folder = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) folder = new File(Environment.getExternalStorageDirectory(), "download");
        if (!folder.exists() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        List<String> segments = response.request().url().pathSegments();
        // Only the URL names the file in this stub; OkGo looks at the Content-Disposition header
        // first.
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        File file = new File(folder, name.isEmpty() ? "download" : name);
        final long total = body.contentLength();
        long done = 0;
        long lastReport = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    report(done, total);
                }
            }
            out.flush();
        } finally {
            response.close();
        }
        report(done, total);
        return file;
    }

    private void report(long done, long total) {
        final Progress progress = new Progress(done, total);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
