/*
 * Stand-in for com.google.android.exoplayer.drm.DrmInitData of ExoPlayer r1.x: the DRM initialization
 * data of media, by DRM scheme (the scheme's UUID, e.g. Widevine's).
 */
package com.google.android.exoplayer.drm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public interface DrmInitData {

    /** The data for the scheme, or null if the media has none for it. */
    SchemeInitData get(UUID schemeUuid);

    /** Initialization data held per scheme. */
    final class Mapped implements DrmInitData {

        private final Map<UUID, SchemeInitData> schemeData = new HashMap<>();

        @Override
        public SchemeInitData get(final UUID schemeUuid) {
            return schemeData.get(schemeUuid);
        }

        public void put(final UUID schemeUuid, final SchemeInitData data) {
            schemeData.put(schemeUuid, data);
        }

        public boolean isEmpty() {
            return schemeData.isEmpty();
        }
    }

    /** One scheme's initialization data. */
    final class SchemeInitData {

        /** MIME type of the media the data is for. */
        public final String mimeType;
        /** The data: for MP4, the whole PSSH box. */
        public final byte[] data;

        public SchemeInitData(final String mimeType, final byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }

        @Override
        public boolean equals(final Object other) {
            if (!(other instanceof SchemeInitData)) {
                return false;
            }
            final SchemeInitData that = (SchemeInitData) other;
            return mimeType.equals(that.mimeType) && Arrays.equals(data, that.data);
        }

        @Override
        public int hashCode() {
            return mimeType.hashCode() + 31 * Arrays.hashCode(data);
        }
    }
}
