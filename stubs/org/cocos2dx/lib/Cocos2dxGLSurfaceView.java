// Stand-in for the CAD engine's view classes (cocos2d-x, bundled with the LandaRex drawing library; no registry serves it),
// written from the project's calls: the OpenGL surface the drawing is rendered on, found by id in layout_cadview
// (GarrobexCADActivity.createInterfaceLayout) and handed to LandaRexActivity.initInterfaceLayout.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
