/*
 * Collects file helpers for base map discovery, UTF-8 text I/O, copying and deleting. The two
 * FileFilter constants classify base map files by the extension FileExtension returns. copyFile
 * and copyAssetsFile go through copyStream, which creates missing parent folders and overwrites
 * the target. readfile, writefile and copyFile throw IOException to the caller. The other read,
 * write and copy helpers print the stack trace and return false or whatever was read.
 */
package com.garrobex.utils;

import android.content.Context;

import org.osmdroid.tileprovider.modules.ArchiveFileFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtilities {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    // Offline base maps: the tile archive formats osmdroid's OfflineTileProvider can open (zip, sqlite, mbtiles, gemf)
    public static final FileFilter sOfflineMapFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // The dot is stripped before the registry lookup, so map.mbtiles is checked as
            // mbtiles.
            return file.isFile() && ArchiveFileFactory.isFileExtensionRegistered(FileExtension(file).replace(".", ""));
        }
    };

    // CAD base maps
    public static final FileFilter sDxfMapFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // The match is case-insensitive, so Plan.DXF is accepted.
            return file.isFile() && FileExtension(file).equalsIgnoreCase(".dxf");
        }
    };

    // Collects the files under dir (and its sub folders) whose name ends with ext
    public static void searchDirectoryRecursive(File dir, String ext, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles returns null for a path that is not a readable folder, and then nothing is
        // added.
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                searchDirectoryRecursive(child, ext, files);
            } else if (child.getName().endsWith(ext)) {
                files.add(child);
            }
        }
    }

    public static String getNameWithoutExtention(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: .nomedia stays .nomedia, while a.b.c gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // Extension with its dot (".dxf"), or "" when the name has none
    public static String FileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot >= 0, so a name like .nomedia counts entirely as its extension, unlike in
        // getNameWithoutExtention.
        return dot >= 0 ? name.substring(dot) : "";
    }

    // Deletes the folder (or file) at path with everything in it
    public static void deleteDirectory(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        // Children go first because File.delete fails on a folder that is not empty. For a plain
        // file listFiles is null, so only the file itself is deleted. Delete results are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static boolean fileExistsInFolder(String name, File folder) {
        // name is resolved against folder, so it may also carry a relative sub path.
        return new File(folder, name).exists();
    }

    public static String readfile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Reads the whole file into memory before decoding it as UTF-8.
            return new String(readAll(in), UTF8);
        } finally {
            in.close();
        }
    }

    public static void writefile(String text, File file) throws IOException {
        // false truncates any existing content instead of appending.
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }

    // Copies the asset file assetName to destPath (replacing it)
    public static boolean copyAssetsFile(Context context, String assetName, String destPath) {
        try {
            // The asset name is a path relative to the app's assets folder.
            InputStream in = context.getAssets().open(assetName);
            try {
                copyStream(in, new File(destPath));
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copyFile(String srcPath, String destPath) throws IOException {
        InputStream in = new FileInputStream(srcPath);
        try {
            copyStream(in, new File(destPath));
        } finally {
            in.close();
        }
    }

    // Copies the folder srcPath with its sub folders to destPath; deleteSource turns the copy into a move
    public static void DirFolderCopy(String destPath, String srcPath, boolean deleteSource) {
        // The argument order is destination first, then source.
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!dest.exists())
            dest.mkdirs();
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                String target = new File(dest, child.getName()).getAbsolutePath();
                if (child.isDirectory()) {
                    DirFolderCopy(target, child.getAbsolutePath(), deleteSource);
                } else {
                    try {
                        copyFile(child.getAbsolutePath(), target);
                        // A source file is deleted only after its copy succeeds, so a failed copy
                        // keeps the original.
                        if (deleteSource)
                            child.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // File.delete fails on a folder that still holds files. So a move that hit a copy failure
        // leaves the source folder in place with the files that were not moved.
        if (deleteSource)
            src.delete();
    }

    // Reads a text file line by line
    public static List<String> readFileToString(File file) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            // readLine strips line ends, so writing these lines back with writeStringToFile would
            // run them together.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    // Writes the header line (when asked) and then the lines, which already carry their line ends
    public static boolean writeStringToFile(File file, List<String> lines, boolean needHeader, String header) {
        Writer writer = null;
        try {
            // Opening with append false replaces the earlier contents.
            writer = new OutputStreamWriter(new FileOutputStream(file, false), UTF8);
            if (needHeader) {
                writer.write(header);
                writer.write("\r\n");
            }
            for (String line : lines) {
                writer.write(line);
            }
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Replaces the file's content with the latest GGA sentence (location sharing)
    public static void writeGGA_to_file(String gga, File file) {
        try {
            // writefile truncates first, so the file holds only the newest sentence.
            writefile(gga, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyStream(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        OutputStream out = new FileOutputStream(dest, false);
        try {
            // Uses an 8 KB buffer; the loop ends when read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }
}
