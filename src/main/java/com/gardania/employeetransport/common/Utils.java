/*
 * Static helpers that convert dp to pixels, save or read an InputStream, vibrate, check
 * connectivity and play sounds. Each helper takes its Context from the caller. Most catch and
 * print their own exceptions, but convertStreamToString passes IOException on and ScalePixels
 * catches nothing. PlaySoundEvent keeps one MediaPlayer in a static field, so each new sound
 * replaces the last. The sound id constants sit beside a SoundPool and an Integer map that start
 * null.
 */
package com.gardania.employeetransport.common;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * Common utilities
 * 
 */
public class Utils {
    private static Dialog dlg = null;

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates, e.g. 11 at density
     * 1.5 gives 16.5 + 0.5 = 17 rather than 16.
     */
    public static int ScalePixels(Context act, int pixels) {
        // Get the screen's density scale
        final float scale = act.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    public static String SaveInputStreamAsFile(Context ctx,
                                               InputStream source, String fileName) {
        try {
            File file = new File(ctx.getDir("AppFiles", ctx.MODE_PRIVATE),
                    fileName);
            // Both source and the output stream are closed when this block exits, on success or
            // failure. An existing file of the same name in the private AppFiles directory is
            // overwritten.
            try (source; FileOutputStream newFile = new FileOutputStream(file)) {
            int numread;
            byte[] buf = new byte[512];
            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // never returns 0.
            while ((numread = source.read(buf)) > 0) {
                newFile.write(buf, 0, numread);
            }

            return file.getAbsolutePath();
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception exInner) {
            }
        }

        return null;
    }

    public static String convertStreamToString(InputStream is)
            throws IOException {
        // A null stream yields an empty string. Otherwise the whole stream is decoded as UTF-8 in
        // 1024-char chunks, and the stream is closed even if reading throws.
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is,
                        "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            String responce = writer.toString();
            writer.close();
            return responce;
        } else {
            return "";
        }
    }

    public static void Vibrate(Context act, long[] pattern) {
        try {
            Vibrator vibrator = (Vibrator) act
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once instead of looping.
            vibrator.vibrate(pattern, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether the Network is connected or Not
     */
    public static boolean IsNetworkConnected(Context ctx) {
        try {

            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] network = cm.getAllNetworkInfo();
            // Returns true as soon as any network reports connected, and false when none does or
            // anything throws.
            for (int i = 0; i < network.length; i++) {
                if (network[i].isConnected())
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return false;
    }


    /**
     * Class that plays Sound on Different Events
     */
    public static class PlaySoundEvent extends Application {
        /**
         * One player is shared by all callers; StopPlaySound only stops it, so it is released on
         * the next PlaySound call.
         */
        private static MediaPlayer mp = null;

        /**
         * Only one sound plays at a time: the previous player is stopped and released before the
         * new one starts.
         */
        public static void PlaySound(Context ctx, int resourceId) {

            try {
                if (mp != null)
                    mp.release();

                mp = MediaPlayer.create(ctx, resourceId);
                mp.setVolume(10f, 10f);
                mp.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        public static void StopPlaySound() {
            try {
                if (mp != null)
                    mp.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Four distinct sound ids, 1 to 4; soundPool and soundPoolMap below start null and must be
     * assigned before use.
     */
    public static final int SOUND_CHRIP1 = 1;
    public static final int SOUND_CHRIP2 = 2;
    public static final int SOUND_CHRIP3 = 3;
    public static final int SOUND_CLICK = 4;
    public static SoundPool soundPool;
    public static HashMap<Integer, Integer> soundPoolMap;
}
