/*
 * Writes a Bitmap as a PNG under the IDCardPhoto directory on external storage, through one lazily
 * created shared instance. The directory is created when missing, and any failure is logged and
 * returned as false.
 */
package com.alrilor.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存合成的身份证图片，目录为外部存储下的 IDCardPhoto
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    private static FileUtil instance;

    /**
     * synchronized makes concurrent first calls share one instance rather than each creating its
     * own.
     */
    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    /**
     * 保存为 PNG 文件 IDCardPhoto/name.png
     * @return 写入成功为 true
     */
    public boolean saveMyBitmap(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "IDCardPhoto");
        // A path that exists but is not a directory fails here too, because mkdirs cannot create
        // it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return false;
        }
        // An existing file with the same name is overwritten. try-with-resources closes the
        // stream, and an IOException from opening or closing returns false. PNG is lossless, so
        // the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveMyBitmap: " + e.getMessage());
            return false;
        }
    }
}
