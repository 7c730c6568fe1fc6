package com.zenveria.android.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Random read access to stored data (a plain or an encrypted file), as needed to read archives in place.
 */
public interface RandomAccessDataProvider extends Closeable {

    /** moves the read position to the offset from the start of the data */
    void seek(long offset) throws IOException;

    /** @return the read position */
    long getFilePointer() throws IOException;

    /** @return length of the data */
    long length() throws IOException;

    /** @return the next byte or -1 at the end of the data */
    int read() throws IOException;

    /** @return the number of bytes read or -1 at the end of the data */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
