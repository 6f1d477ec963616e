/*
 * Lists the entries of one folder path on a background thread, sorting folders before files and
 * each group by name, ignoring case. The list is cached in files. onStartLoading hands back the
 * cache at once and reloads only when there is no cache or the content changed. deliverResult
 * stores each new list and forwards it only while started, and onReset drops the cache.
 */
package com.galvevex.view;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the files and folders of one folder in the background for FileListFragment: folders first, then files, each by name.
 */
public class FileListLoader extends AsyncTaskLoader<List<File>> {

    private final String path;
    private List<File> files;

    public FileListLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public List<File> loadInBackground() {
        List<File> list = new ArrayList<File>();
        File[] children = new File(path).listFiles();
        // listFiles gives null when the path is not a readable folder; that case yields an empty
        // list instead.
        if (children != null) {
            list.addAll(Arrays.asList(children));
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    @Override
    public void deliverResult(List<File> data) {
        if (isReset()) {
            return;
        }
        files = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached list goes out first, so a restarted caller sees data without waiting.
        if (files != null) {
            deliverResult(files);
        }
        if (takeContentChanged() || files == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        files = null;
    }
}
