/*
 * Writes and reads whole text files in the app's private internal storage through the given
 * Context. Both methods catch every Throwable and show it as a short toast instead of throwing,
 * and both do nothing when the context is null.
 */
package com.jaldevel.TrackerGPS.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {

    public static void isExist(Context context, String file){

    }

    public static void saveFile(Context context, String file, String data) {

        try {
            if (context != null) {
                // MODE_PRIVATE replaces any existing content of the file rather than appending to
                // it.
                OutputStream outputStream = context.openFileOutput(file, Context.MODE_PRIVATE);
                OutputStreamWriter sw = new OutputStreamWriter(outputStream);
                try {
                    sw.write(data);
                } finally {
                    // Closing the writer flushes buffered characters and closes the underlying
                    // stream, even when the write fails.
                    sw.close();
                }
            }
        } catch (Throwable t) {
            Toast.makeText(context, "Exception: " + t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public static String openFile(Context context, String file) {
        // Stays empty when the context is null, the file does not exist, or reading fails.
        String res = "";

        try {
            if (context != null) {
                InputStream inputStream = context.openFileInput(file);

                if (inputStream != null) {
                    InputStreamReader sr = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(sr);
                    StringBuffer buffer = new StringBuffer();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // readLine drops line terminators, so a file containing "a\nb" is returned
                        // as "ab".
                        buffer.append(line);
                    }

                    inputStream.close();
                    res = buffer.toString();
                }
            }
        } catch (Throwable t) {
            Toast.makeText(context, "Exception: " + t.toString(), Toast.LENGTH_SHORT).show();
        }

        return res;
    }

}
