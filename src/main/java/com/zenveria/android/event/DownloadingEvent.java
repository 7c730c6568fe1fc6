/*
 * Event reporting a download's progress for one media entry, with an optional title and a flag for
 * downloads started by the user. getStatusOfEntry collapses the entry's detailed DownloadStatus
 * into the smaller Status set. Status.isActive and Status.isDone then split that set into running
 * and finished states.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.MediaEntry;

public class DownloadingEvent extends AbstractEvent {

    /**
     * getLogLevel returns this in place of AbstractEvent's Log.VERBOSE.
     */
    private final static int LOG_LEVEL = 0;

    /**
     * Several download states share one result: UNAUTHENTICATED gives FAILED and WAITING_FOR_WIFI
     * gives CONNECTING. Any state not listed falls to STARTED, and a null entry or null status
     * throws NullPointerException.
     */
    public static Status getStatusOfEntry(MediaEntry entry) {
        MediaEntry.DownloadStatus status = entry.getDownloadStatus();
        switch (status) {
            case FAILED:
            case UNKNOWN:
            case UNAUTHENTICATED:
                return DownloadingEvent.Status.FAILED;
            case CANCELLED:
            case ERASED:
                return DownloadingEvent.Status.CANCELED;
            case LOADING:
                return DownloadingEvent.Status.DOWNLOADING;
            case REQUESTING:
            case WAITING_FOR_WIFI:
                return DownloadingEvent.Status.CONNECTING;
            case NO_SPACE:
                return DownloadingEvent.Status.NO_SPACE;
            case SUCCEEDED:
                return DownloadingEvent.Status.DOWNLOADED;
            default:
                return DownloadingEvent.Status.STARTED;
        }
    }

    /**
     * Defaults startedByUser to false.
     */
    public DownloadingEvent(Status status, String title, MediaEntry mediaEntry) {
        this(status, title, mediaEntry, false);
    }

    public DownloadingEvent(Status status, String title, MediaEntry entry, boolean startedByUser) {
        this.status = status;
        this.title = title;
        this.entry = entry;
        this.startedByUser = startedByUser;
    }

    public enum Status {
        STARTED,
        CONNECTING,
        DOWNLOADING,
        FAILED, CANCELED, DOWNLOADED, NO_SPACE;

        /**
         * isActive and isDone cover disjoint sets that together include all seven constants, so
         * every status is exactly one of the two.
         */
        public boolean isActive() {
            return this == STARTED
                    || this == CONNECTING
                    || this == DOWNLOADING;
        }

        public boolean isDone() {
            return this == FAILED
                    || this == CANCELED
                    || this == DOWNLOADED
                    || this == NO_SPACE;
        }
    }

    private final Status status;
    private final String title;
    private final MediaEntry entry;
    private final boolean startedByUser;

    public Status getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public MediaEntry getMediaEntry() {
        return entry;
    }

    public boolean isStartedByUser() {
        return startedByUser;
    }

    /**
     * Title and startedByUser are left out of the logged text.
     */
    @Override
    public String toString() {
        return "DownloadingEvent[" +
                "status=" + status +
                ",entry=" + entry +
                ']';
    }

    @Override
    public int getLogLevel() {
        return LOG_LEVEL;
    }
}
