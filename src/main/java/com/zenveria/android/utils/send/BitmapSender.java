package com.zenveria.android.utils.send;

import android.graphics.Bitmap;

import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends an image (e.g. an annotated screen) as a PNG file.
 */
public class BitmapSender extends Sender {

    private final Bitmap bitmap;
    private final String title;

    /**
     * @param bitmap image to send
     * @param title  name of the file, without extension
     */
    public BitmapSender(Bitmap bitmap, String title) {
        this.bitmap = bitmap;
        this.title = title;
    }

    @Override
    protected void writeFile(File file) throws IOException {
        if (bitmap == null) {
            throw new IOException("No image to send");
        }
        final OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Can't compress the image");
            }
        } finally {
            Utils.close(out);
        }
    }

    @Override
    protected String getFileName() {
        return title + ".png";
    }

    @Override
    protected String getMimeType() {
        return "image/png";
    }
}
