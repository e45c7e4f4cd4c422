/*
 * Whole-file helpers that write, read and delete files as byte arrays. Each stream is closed in a
 * finally block.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    Context context;

    public FileCache(Context context) {
        this.context = context;
    }

    public void writeData(File filePath, byte[] bytes) throws IOException {
        // A FileOutputStream opened without append truncates, so an existing file is replaced
        // completely.
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public byte[] readData(File filePath) throws IOException {
        // The buffer is sized from the file length cast to int.
        int length = (int)filePath.length();
        byte []bytes = new byte[length];
        FileInputStream in = new FileInputStream(filePath);
        try {
            in.read(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }

    /**
     * Returns false both for a missing file and for a failed delete, so callers cannot tell the
     * two apart.
     */
    public boolean deleteFile(File filePath) {
        if (filePath.exists()) {
            return filePath.delete();
        }
        return false;
    }
}
