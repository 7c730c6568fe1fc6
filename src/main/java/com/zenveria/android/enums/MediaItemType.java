/*
 * Describes each kind of media item: a display title, grid and list icon drawables, an optional
 * file extension, whether it can be downloaded or is supported, and which type it is shown as.
 * Every constant overrides the abstract title and icon methods, while the other behaviours have
 * defaults in the enum body that only some constants override. getWorkspaceIconResourceId chooses
 * between the two icon methods by view mode. getRepresentationType lets three Office types be
 * handled as PDF.
 */
package com.zenveria.android.enums;

import android.content.Context;

import com.zenveria.android.R;

public enum MediaItemType {

    /**
     * Extension, downloadability, support and representation come from the defaults at the bottom
     * unless a constant overrides them, as PDF, WWW, YOUTUBE and the Office types do.
     */
    AUDIO {
        @Override
        public String getTitle(Context context) {
            return "Audio";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_audio_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_audio_dark;
        }
    },
    VIDEO {
        @Override
        public String getTitle(Context context) {
            return "Video";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_video_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_video_dark;
        }
    },
    PDF {
        @Override
        public String getTitle(Context context) {
            return "PDF";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_pdf_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_pdf_dark;
        }

        // PDF is also what getRepresentationType returns for MSWORD, MSDOC and MSPOWERPOINT.
        @Override
        public String getDefaultExtension() {
            return "pdf";
        }
    },
    WWW {
        @Override
        public String getTitle(Context context) {
            return "Web page";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_link_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_link_dark;
        }

        // WWW and YOUTUBE are the only constants that override this to false; every other type
        // keeps the default true.
        @Override
        public boolean isDownloadable() {
            return false;
        }
    },
    IMAGE {
        @Override
        public String getTitle(Context context) {
            return "Image";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_image_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_image_dark;
        }
    },
    YOUTUBE {
        @Override
        public String getTitle(Context context) {
            return "YouTube";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_youtube_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_youtube_dark;
        }

        @Override
        public boolean isDownloadable() {
            return false;
        }
    },
    INTERACTIVE {
        @Override
        public String getTitle(Context context) {
            return "Interactive";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_interactive_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_interactive_dark;
        }
    },
    MSWORD {
        @Override
        public String getTitle(Context context) {
            return "MS Word";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_word_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_word_dark;
        }

        @Override
        public String getDefaultExtension() {
            return "pdf";
        }

        // MSWORD, MSDOC and MSPOWERPOINT return PDF here, so
        // getRepresentationType().getDefaultExtension() gives "pdf" for each of them, even though
        // MSDOC reports "docx" directly.
        @Override
        public MediaItemType getRepresentationType() {
            return PDF;
        }
    },
    MSDOC {
        @Override
        public String getTitle(Context context) {
            return "MS Doc";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_word_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_word_dark;
        }

        @Override
        public String getDefaultExtension() {
            return "docx";
        }

        @Override
        public MediaItemType getRepresentationType() {
            return PDF;
        }
    },
    MSPOWERPOINT {
        @Override
        public String getTitle(Context context) {
            return "MS PowerPoint";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_powerpoint_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_powerpoint_dark;
        }

        @Override
        public String getDefaultExtension() {
            return "pptx";
        }

        @Override
        public MediaItemType getRepresentationType() {
            return PDF;
        }
    },
    IBOOK {
        @Override
        public String getTitle(Context context) {
            return "iBook";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_ibook_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_ibook_dark;
        }
    },
    KEYNOTE {
        @Override
        public String getTitle(Context context) {
            return "Keynote";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_keynote_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_keynote_dark;
        }
    },
    MSEXCEL {
        @Override
        public String getTitle(Context context) {
            return "Excel";
        }

        @Override
        public int getGridIconResourceId() {
            return R.drawable.doctype_excel_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_excel_dark;
        }

        // MSEXCEL has an extension but no representation override, so it represents itself.
        @Override
        public String getDefaultExtension() {
            return "xls";
        }
    },
    DATA {
        @Override
        public String getTitle(Context context) {
            return "Data";
        }

        @Override
        public int getGridIconResourceId() {
            // DATA has no drawable, so both icon getters return 0, which Android never assigns to
            // a real resource; a caller must check for 0 before loading the icon.
            return 0;
        }

        @Override
        public int getListIconResourceId() {
            return 0;
        }
    },
    EXTERNAL {
        @Override
        public String getTitle(Context context) {
            return "External";
        }

        @Override
        public int getGridIconResourceId() {
            // EXTERNAL reuses the Word drawables, so it looks the same as MSWORD and MSDOC in both
            // grid and list.
            return R.drawable.doctype_word_white;
        }

        @Override
        public int getListIconResourceId() {
            return R.drawable.doctype_word_dark;
        }
    };

    /**
     * Every constant returns a fixed English literal and ignores the context argument.
     */
    public abstract String getTitle(Context context);

    /**
     * Returns null unless overridden, and only PDF, MSWORD, MSDOC, MSPOWERPOINT and MSEXCEL
     * override it, so callers must handle null for the other types.
     */
    public String getDefaultExtension() {
        return null;
    }

    /**
     * R.drawable ids; through getWorkspaceIconResourceId the white variants serve grid view and
     * the dark variants serve list view.
     */
    public abstract int getGridIconResourceId();

    public abstract int getListIconResourceId();

    /**
     * Picks the grid icon when gridView is true and the list icon otherwise; for example, AUDIO
     * with true gives doctype_audio_white.
     */
    public int getWorkspaceIconResourceId(boolean gridView) {
        return gridView ? getGridIconResourceId() : getListIconResourceId();
    }

    public boolean isDownloadable() {
        return true;
    }

    /**
     * No constant overrides this, so it is true for every type except IBOOK and KEYNOTE; any new
     * unsupported type has to be added to this check.
     */
    public boolean isSupported() {
        return this != IBOOK && this != KEYNOTE;
    }

    /**
     * Defaults to the type itself, and only the three Office types map to PDF; since PDF maps to
     * itself, calling this twice gives the same result as calling it once.
     */
    public MediaItemType getRepresentationType() {
        return this;
    }
}
