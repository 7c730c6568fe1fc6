/*
 * Lists download states, each with a status icon resource; NOT_DOWNLOADED carries 0 instead of a
 * drawable id.
 */
package com.zenveria.android.enums;

import com.zenveria.android.R;

public enum DownloadState {
    NOT_DOWNLOADED(0),
    DOWNLOADING(R.drawable.status_downloading),
    DOWNLOADED(R.drawable.status_downloaded),
    FAILED(R.drawable.status_failed),
    QUEUED(R.drawable.status_queued),
    WAITING_WIFI(R.drawable.status_waiting_wifi);

    private final int iconResourceId;

    DownloadState(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int iconResourceId() {
        return iconResourceId;
    }
}
