/*
 * Lists File objects by name in a ListView, showing a folder icon for directories and a file icon
 * for everything else. setFiles and clearFiles change the backing list and then call
 * notifyDataSetChanged so the list redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevex.tbd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooserAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<File> files = new ArrayList<>();

    public FileChooserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clearFiles() {
        files.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_file_chooser, parent, false); //info: use .xml to create a View.
        }

        // The row layout's root must be a TextView, since the inflated or recycled view is cast
        // directly to one.
        TextView textView = (TextView) convertView;
        File file = getItem(position);
        textView.setText(file.getName());
        int drawableId = file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file;
        // The icon goes on the left edge; the zeros leave top, right and bottom empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        return convertView;
    }

    public void setFiles(List<File> files) {
        // Keeps the caller's list itself, not a copy, so a later clearFiles empties that list too.
        this.files = files;
        notifyDataSetChanged();
    }
}
