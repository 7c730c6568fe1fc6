/*
 * Stand-in for uk.co.senab.photoview.PhotoView of the PhotoView fork the project was written against
 * (the served com.github.chrisbanes.photoview:library 1.2.4 lacks the swipe members the code calls, so the
 * whole package is replaced here): an ImageView that zooms and pans its picture through a Matrix, driven by
 * a PhotoViewAttacher. The view makes its own attacher; a PhotoViewAttacher made later for it takes over.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(final Context context) {
        this(context, null);
    }

    public PhotoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    /** Called by a PhotoViewAttacher made for this view: it drives the view from now on. */
    void setAttacher(final PhotoViewAttacher newAttacher) {
        if (attacher != null && attacher != newAttacher) {
            attacher.cleanup();
        }
        attacher = newAttacher;
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
