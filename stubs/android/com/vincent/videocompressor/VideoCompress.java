// Stand-in for VideoCompressor (not served): encoding is the device's, so the source is written to
// the destination as it is, with the listener told as the library tells it.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            boolean done;
            long size = new File(srcPath).length(), written = 0;
            try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[1 << 16];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    float percent = written * 100f / size;
                    main.post(() -> listener.onProgress(percent));
                }
                done = true;
            } catch (IOException e) {
                done = false;
            }
            boolean success = done;
            main.post(() -> {
                if (success) listener.onSuccess();
                else listener.onFail();
            });
        }).start();
    }
}
