/*
 * Lets an ordinary file act as a RandomAccessDataProvider, taking all reading and seeking from
 * RandomAccessFile.
 */
package com.zenveria.android.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * {@link RandomAccessDataProvider} of a plain file.
 */
public class RandomAccessFileDataProvider extends RandomAccessFile implements RandomAccessDataProvider {

    public RandomAccessFileDataProvider(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
