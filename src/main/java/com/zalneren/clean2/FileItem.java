/*
 * Takes a file's name, absolute path, lowercased extension and length once, when the item is
 * built, so later changes on disk do not show here; only the value can change afterwards, and it
 * starts at 0.
 */
package com.zalneren.clean2;

import java.io.File;

/**
 * A file shown by FileAdapter. The value is 1 while its delete checkbox is checked, else 0.
 */
public class FileItem {
    private String name;
    private String path;
    private String ext;
    private long size;
    private int value;

    public FileItem(File file) {
        name = file.getName();
        path = file.getAbsolutePath();
        // With no dot, lastIndexOf gives -1, so the extension is the whole lowercased name;
        // "a.tar.GZ" gives "gz".
        ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        size = file.length();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getExt() {
        return ext;
    }

    public long getSize() {
        return size;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
