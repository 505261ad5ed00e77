// Stands in for the unserved com.fastlib library: writes a scaled-down JPEG copy of an image.
package com.fastlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * A JPEG of the given quality in outDir, whose longer side is at most maxSide pixels
     */
    public static File getThumbImageFile(int maxSide, int quality, String srcPath, String outDir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide)
            options.inSampleSize *= 2;
        Bitmap src = BitmapFactory.decodeFile(srcPath, options);
        if (src == null)
            throw new IOException("not an image: " + srcPath);
        float scale = Math.min(1f, (float) maxSide / Math.max(src.getWidth(), src.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        File file = new File(outDir, "thumb_" + new File(srcPath).getName());
        OutputStream out = new FileOutputStream(file);
        try {
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return file;
    }
}
