// Stand-in for xcc.Http.StringOutFile: writes each raw cloud reply to <external storage>/posimage/html/<fileName>, which JHTTP serves.
package xcc.Http;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class StringOutFile {

    private static final String TAG = "StringOutFile";
    static final File dir = new File(Environment.getExternalStorageDirectory(), "posimage/html");

    public static void init() {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
    }

    public static void writeHtml(String content, String fileName) {
        if (content == null) {
            return;
        }
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), StandardCharsets.UTF_8);
            out.write(content);
            out.close();
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + fileName + ": " + e);
        }
    }
}
