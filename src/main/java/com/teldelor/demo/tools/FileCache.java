/*
 * Stores downloaded image bytes as files under an images folder in the app's cache directory, one
 * file per URL, and can empty that folder.
 */
package com.teldelor.demo.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloaded images for CustomImageLoader, one file per URL in the app's cache folder.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        // The folder is made once here so that later writes have a parent; a folder that already
        // exists is left as it is.
        cacheDir.mkdirs();
    }

    /**
     * The file for this URL, named by the URL's hash. It may not exist yet.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    /**
     * Copies the stream into the file and closes both.
     */
    public void saveStream(InputStream is, File f) throws IOException {
        OutputStream os = new FileOutputStream(f);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, and each chunk writes only the count of
            // bytes actually read.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } finally {
            os.close();
            is.close();
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
