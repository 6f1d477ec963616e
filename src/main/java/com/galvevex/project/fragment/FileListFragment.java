/*
 * Shows the files of one directory in a list and reports taps on them to the host activity. The
 * path and a suffix filter are passed as fragment arguments and read back in onCreate.
 * onCreateLoader hands the path to a FileListLoader, and onLoadFinished filters the files it
 * returns before passing them to the FileChooserAdapter. A tap or long press on an entry stores
 * that entry's absolute path in currentPath, then calls the matching OnFileActionListener method
 * on the activity captured in onAttach.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.FileChooserAdapter;

import com.galvevex.tbd.R;
import com.galvevex.view.FileListLoader;
import com.garrobex.utils.TBDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<File>>, AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach from the host activity; if the cast fails, the exception is only logged and
     * this stays null.
     */
    private OnFileActionListener actionListener;
    private FileChooserAdapter fileAdapter;
    private String currentPath;
    /**
     * Suffixes separated by semicolons, such as ".csv;.txt", which onLoadFinished compares against
     * lower-cased file names.
     */
    private String fileFormat;

    /**
     * The argument keys "path" and "file_format" must match the keys onCreate reads back.
     */
    public static FileListFragment newInstance(String path,
                                               String fileFormat) {
        FileListFragment f =
                new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("file_format", fileFormat);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        // The list starts hidden, with the progress indicator showing, until onLoadFinished calls
        // setListShown; loader id 0 is the only loader started here.
        setEmptyText(getString(R.string.data_import_tips_empty_directory));
        setListAdapter(fileAdapter);
        setListShown(false);
        getLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            actionListener = (OnFileActionListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileAdapter = new FileChooserAdapter(getActivity());
        Bundle args = getArguments();
        // Without arguments, the external storage directory and the ".csv" suffix are used; with
        // arguments, a missing key yields null.
        currentPath = (args != null) ? args.getString("path") : TBDUtils.getExternalStorageDirectory(null);
        fileFormat = (args != null) ? args.getString("file_format") : ".csv";
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // currentPath is read only when the loader is created; the click handlers change it later,
        // but nothing here restarts the loader.
        return new FileListLoader(getActivity(), currentPath);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileChooserAdapter adapter = (FileChooserAdapter) getListView().getAdapter();
        if (adapter != null) {
            //1.得到所选的文件
            File path = adapter.getItem(position);
            //2.赋值给currentPath
            currentPath = path.getAbsolutePath();
            //3.调用父activity的回调方法
            actionListener.onFileLongSelected(path);
        }
        // Returning true consumes the long press, so onListItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FileChooserAdapter adapter = (FileChooserAdapter) l.getAdapter();
        if (adapter != null) {
            File path = adapter.getItem(position);
            currentPath = path.getAbsolutePath();
            actionListener.onFileSelected(path);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        // Clears the adapter's files when the loader is reset, so the list stops showing that
        // loader's data.
        fileAdapter.clearFiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here because getListView needs the fragment's view, which exists by the time
        // the fragment resumes.
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
        //过滤出文件
        List<File> filter = new ArrayList<File>();
        for (int i = 0; i < data.size(); i++) {
            File file = data.get(i);
            // With a null format a directory passes, but a file needs a non-empty format, so only
            // directories are listed.
            if (this.fileFormat == null) {
                if (file.isDirectory()) {
                    filter.add(file);
                } else if (file.isFile()) {
                    if (!TextUtils.isEmpty(this.fileFormat) && file.getName().toLowerCase().endsWith(this.fileFormat)) {
                        filter.add(file);
                    }
                }
            } else {
                // Example: the format ".csv;.txt" splits into [".csv", ".txt"]; "Data.CSV"
                // lower-cases to "data.csv" and matches ".csv". Directories pass whatever their
                // suffix.
                String[] suffixs = fileFormat.split(";");
                if (file.isDirectory()) {
                    filter.add(file);
                } else if (file.isFile()) {
                    for (String suffix : suffixs) {
                        // Empty pieces, such as the one produced by ".csv;;.txt", are skipped.
                        if (!TextUtils.isEmpty(suffix) && file.getName().toLowerCase().endsWith(suffix)) {
                            filter.add(file);
                        }
                    }
                }
            }
        }
        fileAdapter.setFiles(filter);
        // Animates the list in only while the fragment is resumed; otherwise it appears at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    public interface OnFileActionListener {
        void onFileSelected(File file);
        void onFileLongSelected(File file);
    }
}
