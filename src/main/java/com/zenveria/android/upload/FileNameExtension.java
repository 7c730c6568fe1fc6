/*
 * Holds a name and an extension, replacing null with an empty string, and toString joins them
 * exactly as stored.
 */
package com.zenveria.android.upload;

public class FileNameExtension {
    public String name;
    public String ext;

    public FileNameExtension(String name, String ext) {
        if (ext == null) ext = "";
        if (name == null) name = "";
        this.name = name;
        this.ext = ext;
    }

    @Override
    public String toString() {
        return name + ext;
    }
}
