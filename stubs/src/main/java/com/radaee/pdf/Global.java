// Stand-in for the RadaeePDF renderer (not served): Global, the temp folder only.
package com.radaee.pdf;

import android.app.Activity;

import java.io.File;

public class Global {
    public static String tmp_path;

    public static void Init(Activity act) {
        File dir = new File(act.getCacheDir(), "rdtmp");
        dir.mkdirs();
        tmp_path = dir.getAbsolutePath();
    }

    public static void RemoveTmp() {
        File[] files = tmp_path == null ? null : new File(tmp_path).listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }
}
