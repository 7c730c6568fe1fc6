/*
 * Wraps a stream so that every read and skip first checks the current thread's interrupt flag and
 * the download's stopped state. If either is set, it throws InterruptedIOException, which lets a
 * long copy loop end between chunks.
 */
package com.zenveria.android.utils.io;

import com.zenveria.android.downloader.DownloadRunnable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Stops reading with an {@link InterruptedIOException} as soon as the download is stopped or its thread is interrupted.
 */
public class InterruptibleInputStream extends FilterInputStream {

    private final DownloadRunnable download;

    public InterruptibleInputStream(InputStream in, DownloadRunnable download) {
        super(in);
        this.download = download;
    }

    /**
     * The check runs only before each call, so a read already blocked in the wrapped stream is not
     * woken by it; with a null download only the interrupt flag counts, and isInterrupted leaves
     * that flag set.
     */
    private void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted() || (download != null && download.isStopped())) {
            throw new InterruptedIOException("Download stopped");
        }
    }

    @Override
    public int read() throws IOException {
        checkInterrupted();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupted();
        return super.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        checkInterrupted();
        return super.skip(n);
    }
}
