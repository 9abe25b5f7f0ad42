/*
 * Loads a raw resource by id through the Context's Resources and returns its text, which the
 * renderers in this package use as shader source.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Reads a raw resource as text; returns null on a read error
public class RawResourceReader {

    public static String readRawResource(Context context, int resourceId) {
        return readTextStreamFromRawResource(context.getResources().openRawResource(resourceId));
    }

    /**
     * readLine strips each line ending and a single '\n' is appended after every line, so CRLF
     * text comes back with '\n' endings, any non-empty text ends with '\n', and an empty stream
     * gives an empty string.
     */
    private static String readTextStreamFromRawResource(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder body = new StringBuilder();
        String nextLine = null;
        while (true) {
            try {
                nextLine = bufferedReader.readLine();
                if (nextLine == null) {
                    break;
                } else {
                    body.append(nextLine);
                    body.append('\n');
                }
            } catch (IOException e) {
                // A read failure discards everything read so far.
                return null;
            }
        }
        return body.toString();
    }
}
