/*
 * Event that asks for downloader entries of one EraseEvent kind to be cleared; getTag forwards to
 * that kind's tag, so an event built with null throws NullPointerException on getTag.
 */
package com.zenveria.android.event;

public class ClearDownloaderEvent extends AbstractEvent {

    private final EraseEvent type;

    public ClearDownloaderEvent(EraseEvent type) {
        this.type = type;
    }

    public String getTag() {
        return type.getTag();
    }

    public enum EraseEvent {

        ALL("clear_all_downloader"), FINISHED("clear_complete_downloader"), DOWNLOADING("clear_incomplete_downloader"), FAILED("clear_failed_downloader");

        private final String tag;

        EraseEvent(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Maps an integer choice in an order that differs from declaration order: 0 gives
         * DOWNLOADING, 1 FINISHED, 2 FAILED and 3 ALL, and anything else throws RuntimeException,
         * so ordinal() cannot stand in for it.
         */
        public static EraseEvent getByConst(int constant) {
            switch (constant) {
                case 0:
                    return DOWNLOADING;
                case 1:
                    return FINISHED;
                case 2:
                    return FAILED;
                case 3:
                    return ALL;
                default:
                    throw new RuntimeException("Unsupported erase type choice = " + constant);
            }
        }
    }
}
