// Stand-in for the CAD engine's view classes (cocos2d-x, bundled with the LandaRex drawing library; no registry serves it),
// written from the project's calls: the frame that holds the drawing view, found by id in layout_cadview
// (GarrobexCADActivity.createInterfaceLayout) and handed to LandaRexActivity.initInterfaceLayout.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
