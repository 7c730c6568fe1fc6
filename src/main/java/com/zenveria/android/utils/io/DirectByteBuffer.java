package com.zenveria.android.utils.io;

import java.io.ByteArrayInputStream;

/**
 * Bytes collected in memory that can be read again without copying them.
 */
public interface DirectByteBuffer {

    /** @return a stream over the collected bytes, sharing the buffer */
    ByteArrayInputStream asInputStream();

    /** @return the collected bytes decoded with the platform charset */
    @Override
    String toString();
}
