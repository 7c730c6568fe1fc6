/*
 * Tracks download progress as two running totals, bytes downloaded and content length, and mirrors
 * them into a MediaEntry that can be saved to the database. MediaDownloadContext keeps its own
 * counts and adds those of an optional parent context, so nested downloads report a combined
 * total. EstimatingDownloadContext replaces the content length with a projection built from
 * finished chunks. Counts reach a parent either live through the getters or afterwards through
 * commitTo.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.MediaEntry;

/**
 * Interface for passing download progress to Downloader objects. It keeps many information and progress.
 */
public interface DownloadContext {
    void incrementBytesDownloaded(long delta);

    void incrementContentLength(long delta);

    void saveBytesDownloaded();

    long getBytesDownloaded();

    long getContentLength();

    void saveToDatabase();

    void commitTo(DownloadContext context);

    class MediaDownloadContext implements DownloadContext {

        private final MediaEntry mediaEntry;
        private final DownloadContext parentContext;

        private long bytesDownloaded;
        private long contentLength;

        public MediaDownloadContext(MediaEntry mediaEntry) {
            this(mediaEntry, null);
        }

        public MediaDownloadContext(MediaEntry mediaEntry, DownloadContext parentContext) {
            this.mediaEntry = mediaEntry;
            this.parentContext = parentContext;
        }

        @Override
        public long getBytesDownloaded() {
            // Totals are computed on each call rather than stored, so a parent's later increments
            // show up here at once.
            if (parentContext != null) {
                return bytesDownloaded + parentContext.getBytesDownloaded();
            }
            return bytesDownloaded;
        }

        @Override
        public long getContentLength() {
            if (parentContext != null) {
                return contentLength + parentContext.getContentLength();
            }
            return contentLength;
        }

        @Override
        public void incrementBytesDownloaded(long delta) {
            // Zero and negative deltas are ignored. The entry gets the combined total, not the
            // delta, so 100 local bytes on top of a parent's 400 store 500.
            if (delta > 0) {
                bytesDownloaded += delta;
                mediaEntry.setBytesDownloaded(getBytesDownloaded());
            }
        }

        @Override
        public void incrementContentLength(long delta) {
            if (delta > 0) {
                contentLength += delta;
                // getContentLength can be overridden, so in EstimatingDownloadContext the entry
                // receives the estimate rather than the sum of deltas.
                mediaEntry.setContentLength(getContentLength(), false);
            }
        }

        @Override
        public void saveToDatabase() {
            mediaEntry.setContentLength(getContentLength(), false);
            mediaEntry.setBytesDownloaded(getBytesDownloaded());
            mediaEntry.saveToDatabase();
        }

        @Override
        public void commitTo(DownloadContext context) {
            // Only the local counts are passed, not the parent-inclusive totals. For
            // EstimatingDownloadContext the length passed is the raw sum of deltas, not the
            // estimate.
            context.incrementBytesDownloaded(bytesDownloaded);
            context.incrementContentLength(contentLength);
            mediaEntry.saveToDatabase();
        }

        public long getParentContentLength() {
            return parentContext != null ? parentContext.getContentLength() : 0;
        }

        @Override
        public void saveBytesDownloaded() {
            mediaEntry.setBytesDownloaded(getBytesDownloaded());
            mediaEntry.saveToDatabase();
        }
    }

    /**
     * Expected call order is setChunksCount once, then beginChunk, any incrementContentLength
     * calls and endChunk for each chunk.
     */
    class EstimatingDownloadContext extends MediaDownloadContext {

        private int chunksCount;
        private int downloadedChunksCount;
        private long downloadedChunksContentLength;
        private long currentChunkContentLength;

        public EstimatingDownloadContext(MediaEntry mediaEntry, DownloadContext parentContext) {
            super(mediaEntry, parentContext);
        }

        public void setChunksCount(int chunksCount) {
            this.chunksCount = chunksCount;
        }

        public void beginChunk() {
            currentChunkContentLength = 0;
        }

        @Override
        public void incrementContentLength(long delta) {
            if (delta > 0) {
                currentChunkContentLength += delta;
            }
            super.incrementContentLength(delta);
        }

        public void endChunk() {
            downloadedChunksCount++;
            downloadedChunksContentLength += currentChunkContentLength;
            currentChunkContentLength = 0;
        }

        public long getEstimatedContentLength() {
            final float currentAverageChunkSize = (float) (currentChunkContentLength + downloadedChunksContentLength) / (downloadedChunksCount + 1);
            // Example: 4 chunks, two finished at 100 and 120 bytes, current at 30. The average is
            // (30+220)/3 ≈ 83.3, the 2 remaining chunks give 167, and the result is 220+167=387.
            // If chunksCount is 0 or already reached, the product is not positive and max falls
            // back to the current chunk's bytes.
            final long estimatedContentLength = Math.round(currentAverageChunkSize * (chunksCount - downloadedChunksCount));
            return downloadedChunksContentLength + Math.max(estimatedContentLength, currentChunkContentLength);
        }

        @Override
        public long getContentLength() {
            return super.getParentContentLength() + getEstimatedContentLength();
        }
    }
}
