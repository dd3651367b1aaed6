/*
 * Turns the children of a path into FileItem values, sorted, and throws IOException when the
 * folder cannot be listed.
 */
package sources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import models.FileItem;

/**
 * Lists one folder: folders first, then by name.
 */
public final class FileListSource {

    public final List<FileItem> listFiles(String path) throws IOException {
        File[] files = new File(path).listFiles();
        // File.listFiles returns null when the path is missing, is not a folder or cannot be read;
        // all three cases become the same IOException.
        if (files == null) {
            throw new IOException("Cannot read folder: " + path);
        }
        List<FileItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new FileItem(file.getName(), file.getAbsolutePath(), file.isDirectory()));
        }
        // Sorting on !isDirectory puts folders first, because false orders before true. Ties then
        // sort by name ignoring case: a folder "src" with files "b.txt" and "A.txt" gives src,
        // A.txt, b.txt.
        items.sort(Comparator.comparing((FileItem item) -> !item.isDirectory())
                .thenComparing(FileItem::getName, String.CASE_INSENSITIVE_ORDER));
        return items;
    }
}
