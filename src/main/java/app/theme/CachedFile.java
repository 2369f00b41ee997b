/*
 * Holds a file path with a byte offset and length. The factories return null for a null path or a
 * path that is not a regular file, and fromFile covers the whole file from offset 0.
 */
package app.theme;

import java.io.File;

public final class CachedFile {
    public final String path;
    public final long offset;
    public final long length;

    public CachedFile(String path, long offset, long length) {
        this.path = path;
        this.offset = offset;
        this.length = length;
    }

    public static CachedFile fromFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        return new CachedFile(file.getAbsolutePath(), 0L, file.length());
    }

    public static CachedFile fromPath(String path) {
        if (null == path) {
            return null;
        }
        return fromFile(new File(path));
    }

    public static CachedFile fromPathRange(String path, long offset, long length) {
        if (null == path) {
            return null;
        }
        // Unlike fromFile, this keeps the path as given and does not check offset and length
        // against the file's size.
        if (!new File(path).isFile()) {
            return null;
        }
        return new CachedFile(path, offset, length);
    }

    public boolean hasNoOffset() {
        return (0L == offset);
    }

    public void delete() {
        FileSystemUtils.deleteRecursive(new File(path));
    }
}
