/*
 * Progress listener with an extra callback for when an upload ends.
 */
package com.zenveria.android.upload;

import com.zenveria.android.utils.Utils;

public interface UploadProgressListener extends Utils.ProgressListener {
    void onCompleted();
}
