/*
 * Maps each URL to a file name inside one directory, creating the directory when the cache is
 * built.
 */
package ru.pelraro.instantmessanger.requests;

import java.io.File;

/**
 * Downloaded files kept in one directory, one file per URL.
 */
public class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public File fileFor(String url) {
        // The name is the hex hash plus the length, e.g. hash 255 and 20 characters give "ff_20".
        // A negative hash prints as unsigned, so -1 gives "ffffffff".
        return new File(dir, Integer.toHexString(url.hashCode()) + '_' + url.length());
    }
}
