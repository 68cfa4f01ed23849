/*
 * Streams a file through a reused 8192-byte buffer into a CRC32 and returns the checksum as an
 * unsigned 32-bit value in a long. calculate is synchronized because every call shares that one
 * buffer.
 */
package com.cyrevia.mobile.masks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32 of a file's content.
 */
public class Crc32Calculator {
    private final byte[] buffer = new byte[8192];

    public synchronized long calculate(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }
}
