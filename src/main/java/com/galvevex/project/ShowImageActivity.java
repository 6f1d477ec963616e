/*
 * Shows the local image file whose path comes in the "imageurl" extra, with a button that closes
 * the activity.
 */
package com.galvevex.project;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_show_image)
public class ShowImageActivity extends BaseActivity {
    @ViewInject(R.id.photo)
    private ImageView photoView;
    @ViewInject(R.id.btnClose)
    private Button closeButton;

    @Override
    protected void init() {
        Intent sourceIntent = getIntent();
        String photoUrl = sourceIntent.getStringExtra("imageurl");
        // The extra is treated as a file system path and wrapped in a file Uri, not parsed as a
        // URL.
        Uri imgUri = Uri.fromFile(new File(photoUrl));
        photoView.setImageURI(imgUri);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
