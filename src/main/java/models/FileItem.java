/*
 * Immutable: the three fields are set once in the constructor. FileListSource fills path with the
 * entry's absolute path.
 */
package models;

/**
 * One entry of a folder listing.
 */
public final class FileItem {
    private final String name;
    private final String path;
    private final boolean isDirectory;

    public FileItem(String name, String path, boolean isDirectory) {
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
    }

    public final String getName() {
        return name;
    }

    public final String getPath() {
        return path;
    }

    public final boolean isDirectory() {
        return isDirectory;
    }
}
