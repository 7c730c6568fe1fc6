/*
 * Stands in for ZipFileMediafly, a class the project added to commons-compress's zip package (it is not in
 * commons-compress). A commons-compress ZipFile that also reads archives held in a
 * com.zenveria.android.utils.io.RandomAccessDataProvider (a plain or an encrypted stored file), read in
 * place through a read-only SeekableByteChannel, and hands out entry streams with a buffer of a given size.
 */
package org.apache.commons.compress.archivers.zip;

import com.zenveria.android.utils.io.RandomAccessDataProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.SeekableByteChannel;

public class ZipFileMediafly extends ZipFile {

    public ZipFileMediafly(final File file) throws IOException {
        super(file);
    }

    public ZipFileMediafly(final RandomAccessDataProvider data) throws IOException {
        super(new DataProviderChannel(data));
    }

    /** The entry's content, read through a buffer of bufferSize bytes. */
    public InputStream getInputStream(final ZipArchiveEntry entry, final int bufferSize) throws IOException {
        final InputStream in = getInputStream(entry);
        if (in == null) {
            throw new IOException("Zip entry " + entry.getName() + " does not belong to this archive");
        }
        return new BufferedInputStream(in, bufferSize);
    }

    /** A RandomAccessDataProvider read as a SeekableByteChannel; closing the channel closes the provider. */
    private static final class DataProviderChannel implements SeekableByteChannel {

        private final RandomAccessDataProvider data;
        private byte[] buffer = new byte[0];
        private boolean open = true;

        DataProviderChannel(final RandomAccessDataProvider data) {
            this.data = data;
        }

        @Override
        public synchronized int read(final ByteBuffer dst) throws IOException {
            ensureOpen();
            final int wanted = dst.remaining();
            if (wanted == 0) {
                return 0;
            }
            if (buffer.length < wanted) {
                buffer = new byte[wanted];
            }
            final int count = data.read(buffer, 0, wanted);
            if (count > 0) {
                dst.put(buffer, 0, count);
            }
            return count;
        }

        @Override
        public int write(final ByteBuffer src) {
            throw new NonWritableChannelException();
        }

        @Override
        public synchronized long position() throws IOException {
            ensureOpen();
            return data.getFilePointer();
        }

        @Override
        public synchronized SeekableByteChannel position(final long newPosition) throws IOException {
            ensureOpen();
            data.seek(newPosition);
            return this;
        }

        @Override
        public synchronized long size() throws IOException {
            ensureOpen();
            return data.length();
        }

        @Override
        public SeekableByteChannel truncate(final long size) {
            throw new NonWritableChannelException();
        }

        @Override
        public synchronized boolean isOpen() {
            return open;
        }

        @Override
        public synchronized void close() throws IOException {
            if (open) {
                open = false;
                data.close();
            }
        }

        private void ensureOpen() throws ClosedChannelException {
            if (!open) {
                throw new ClosedChannelException();
            }
        }
    }
}
