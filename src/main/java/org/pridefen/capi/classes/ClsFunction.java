/*
 * Helpers used across screens: filling placeholders in question text, checking the network,
 * formatting dates, reading the uploaded ids, and loading or saving a properties file. The public
 * replaceTag runs the private one once per language. It pairs the standard text with
 * ClsRotation.mRotateOpt and the regional text with mRotateOptLng, so both texts read the same
 * record and the same rotation index. All state comes from ClsDeclaration and ClsRotation statics.
 */
package org.pridefen.capi.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class ClsFunction {

    /**
     * Replaces the first "<TAG>" of each text with the answer TAG of ClsDeclaration.gdataRow ("" when
     * there is none) and, with isgotoclick, one "$" with the current rotation option.
     */
    public String[] replaceTag(String std, String reg) {
        return new String[]{replaceTag(std, ClsRotation.mRotateOpt),
                replaceTag(reg, ClsRotation.mRotateOptLng)};
    }

    private String replaceTag(String text, String[] rotateOpt) {
        // Only the first '<' is looked at. With no '>' after it, end equals start and just the '<'
        // is dropped, so "a<b" becomes "ab".
        int start = text.indexOf('<');
        if (start >= 0) {
            int end = text.indexOf('>', start);
            String answer = "";
            if (end < 0) {
                end = start;
            } else if (ClsDeclaration.gdataRow != null) {
                // The tag is searched among all descendants of the record, and the first match
                // wins; "Hi <Q1>" with <Q1>5</Q1> gives "Hi 5".
                Node node = ClsDeclaration.gdataRow
                        .getElementsByTagName(text.substring(start + 1, end)).item(0);
                if (node != null)
                    answer = node.getTextContent();
            }
            text = text.substring(0, start) + answer + text.substring(end + 1);
        }
        // The '$' is sought in the text after the tag has been filled. When isgotoclick is set,
        // mRotateIndex must lie inside rotateOpt.
        int dollar = text.indexOf('$');
        if (ClsDeclaration.isgotoclick && dollar >= 0) {
            text = text.substring(0, dollar) + rotateOpt[ClsDeclaration.mRotateIndex]
                    + text.substring(dollar + 1);
        }
        return text;
    }

    public boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String mFormatDate(Date date, String pattern) {
        // A new formatter per call means no formatter is shared between threads. Locale.UK keeps
        // digits and month names the same on every device.
        return new SimpleDateFormat(pattern, Locale.UK).format(date);
    }

    /**
     * The ids in ClsDeclaration.uploadRerdDetail as keys; empty when there is no such file.
     */
    public HashMap<String, String> readUploadedRec() {
        // Each id maps to itself, so a repeated line gives one entry.
        HashMap<String, String> ids = new HashMap<String, String>();
        try (BufferedReader reader = new BufferedReader(
                new FileReader(ClsDeclaration.uploadRerdDetail))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed, and blank ones are skipped.
                if (!line.trim().equals(""))
                    ids.put(line.trim(), line.trim());
            }
        } catch (IOException e) {
            // no uploaded records yet
        }
        // After a read error, the map holds only the lines read before it.
        return ids;
    }

    public Properties ReadIniProps(String path) {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            // A missing or unreadable file leaves the Properties empty, so the callers'
            // getProperty defaults apply.
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }

    public void writeToIniFile(Properties props, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // store replaces the whole file, writing a date comment line first and escaping keys
            // and values. The old file's comments and key order are lost.
            props.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
