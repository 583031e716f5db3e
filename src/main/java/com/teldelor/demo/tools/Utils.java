/*
 * Static helpers that copy streams into files, build a small HTML page from text lines, check
 * email syntax and start a background image upload. copyInputStreamToFile writes into the app
 * cache through copyInOutBufferedStream, and no helper closes a stream handed in by the caller.
 * I/O errors are logged and swallowed, except in copyInOutBufferedStream, which throws them.
 */
package com.teldelor.demo.tools;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings( "deprecation" )
public class Utils{
    private static final String TAG = "Utils";

    /**
     * Copies 1024-byte chunks until read returns -1. Any exception stops the copy and is only
     * reported to Crashlytics, so a partial copy looks like a full one.
     */
    public static void CopyStream( InputStream is, OutputStream os ){
        try{
            int count;
            byte[] bytes = new byte[1024];
            while( (count = is.read( bytes, 0, 1024 )) != -1 ){
                os.write( bytes, 0, count );
            }
        }catch( Exception ex ){
            Crashlytics.logException(ex);
        }
    }

    /**
     * Picks the external cache when external storage is mounted, else the internal one. The File
     * is returned even after an IOException, so it may name a missing or partial file.
     */
    public static File copyInputStreamToFile(InputStream in, String filename) {

        File cacheFile = null;
        File cacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = AppDelegate.getInstance().getContext().getExternalCacheDir();
        else
            cacheDir = AppDelegate.getInstance().getContext().getCacheDir();

        OutputStream out = null;
        try {
            cacheFile = new File(cacheDir, filename);
            out = new FileOutputStream(cacheFile);

            copyInOutBufferedStream(in, out);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheFile;
    }

    /**
     * Returns the number of bytes copied: reads of 1024, 1024 and 452 give 2500. The loop stops on
     * any read result of 0 or less, not just -1.
     */
    public static long copyInOutBufferedStream(InputStream in, OutputStream out) throws IOException {
        long fileLength = 0;
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            fileLength += read;
        }
        return fileLength;
    }

    private static final String START_WEB = "<!DOCTYPE html><html><head></head><body>";
    private static final String LEFT_WEB = "</body></html>";

    /**
     * Drops null or empty lines and wraps the rest in divs, so ("a", "", "b") yields
     * <div>a</div><div>b</div> inside the fixed wrapper.
     */
    public static String pageWebInfo(String... data){
        String html = "";
        for(String line : data)
            if(!TextUtils.isEmpty(line))
                html += "<div>" + line + "</div>";

        // The entities are decoded after joining, so they turn into markup. For example, "a
        // &lt;b&gt;" becomes "a <b>". &amp; is left as it is.
        html = html.replace("&nbsp;", " ");
        html = html.replace("&quot;", "\"");
        html = html.replace("&lt;", "<");
        html = html.replace("&gt;", ">");

        return START_WEB + html + LEFT_WEB;
    }

    /**
     * Copies the file at the URI's path into a new file in the default temp directory. Returns
     * that file's absolute path, or null after an IOException.
     */
    public static String savefile(Uri sourceFileUri, String toEnd) {
        String sourceFileUriString = null;
        String destinationFileUriString = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        sourceFileUriString = sourceFileUri.getPath();
        try{
            bis = new BufferedInputStream(new FileInputStream(sourceFileUriString));

            // The lookahead splits only at the last dot, so "photo.v1.jpg" gives the prefix
            // "photo.v1" and the suffix "jpg".
            String[] fl = toEnd.split("\\.(?=[^\\.]+$)");
            File outPutFile = File.createTempFile(fl[0], "." + fl[1]);
            bos = new BufferedOutputStream(new FileOutputStream(outPutFile, false));

            byte[] buf = new byte[1024];
            int read = bis.read(buf);

            while (read != -1) {
                bos.write(buf, 0, read);
                read = bis.read(buf);
            }

            destinationFileUriString = outPutFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "stream operation", e);
        }finally {
            try {
                if( bis != null ) bis.close();
                if( bos != null) bos.close();
            } catch (IOException e) {
                Log.e(TAG, "close operation", e);
            }
        }
        return(destinationFileUriString);
    }

    /**
     * The upload runs on a new thread, off the caller's thread, and its three callbacks ignore
     * every result.
     */
    public static void uploadImage() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String croppedFileName = "/data/user/0/com.teldelor.demo/cache/cropped450990528.jpg";
                ApiCommunicator.sharedInstance().uploadImage("sendphoto", null, null, AppDelegate.getInstance().defaultUserRequestParams(), croppedFileName, "sendimage", new ApiCommunicator.ApiCommunicatorReceiver(){
                    @Override
                    public void receiveResponse( String response, String tag ){
                    }

                    @Override
                    public void receiveError( int errorCode, String errorDescription, String tag ){
                    }

                    @Override
                    public void noInternetConnection(String tag ){
                    }
                } );
            }
        };
        new Thread( r ).start();
    }

    public static boolean isEmailValid(String email)
    {
        // The whole string must match the pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
