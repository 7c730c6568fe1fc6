package com.zenveria.android.utils.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A {@link ByteArrayOutputStream} whose content can be read back without copying the buffer.
 */
public class DirectByteArrayOutputStream extends ByteArrayOutputStream implements DirectByteBuffer {

    public DirectByteArrayOutputStream() {
        super();
    }

    public DirectByteArrayOutputStream(int size) {
        super(size);
    }

    @Override
    public synchronized ByteArrayInputStream asInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }
}
