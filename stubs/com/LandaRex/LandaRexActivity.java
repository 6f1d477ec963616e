// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: the activity that hosts the drawing view, extended by com.galvevex.survey.GarrobexCADActivity
// (an AppCompatActivity, because that screen uses getSupportActionBar()).
//  - statics: instance (MxFunction.doCommand runs engine commands through it), kInitAppMsg, initWorkDir(dir),
//    setPackageName(name) (called from the GarrobexCADActivity constructor);
//  - onCreate asks the subclass for its layout (createInterfaceLayout(), which hands the engine views over with
//    initInterfaceLayout(frame, editBox, glView)), then sends the engine's start message mcrxEntryPoint(kInitAppMsg)
//    and initComplete();
//  - engine callbacks the subclass overrides: touchesEvent(type, x, y), commandEvent(cmd), mcrxEntryPoint(msg),
//    openComplete(ok), initComplete();
//  - helpers: setEnableVirtualButton(enable), copyAssetsFileToSdcard(name) (asset to the work dir unless it is there),
//    copyShxFile(name) (asset to <work dir>/fonts), runOnGLThread / runOnGLThreadForDraw.
// This stand-in has no GL drawing thread: work queued for it runs, in order, on the main thread.
package com.LandaRex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LandaRexActivity extends AppCompatActivity {
    /** 引擎启动消息，在 mcrxEntryPoint 中收到 */
    public static final int kInitAppMsg = 1;

    public static LandaRexActivity instance = null;

    private static String workDir = null;
    private static String packageName = null;

    private final Handler glHandler = new Handler(Looper.getMainLooper());
    private boolean enableVirtualButton = false;

    protected ResizeLayout frameLayout = null;
    protected Cocos2dxEditBox editBox = null;
    protected Cocos2dxGLSurfaceView glSurfaceView = null;

    /**
     * 设置工作目录（字体、图片标记等文件所在目录）
     */
    public static void initWorkDir(String dir) {
        workDir = dir;
    }

    /**
     * 设置包名
     */
    public static void setPackageName(String name) {
        packageName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        if (!enableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        createInterfaceLayout();

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mcrxEntryPoint(kInitAppMsg);
                initComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 由子类创建界面，返回 true 表示已创建
     */
    public boolean createInterfaceLayout() {
        return false;
    }

    /**
     * 把界面上的绘图控件交给引擎
     */
    public void initInterfaceLayout(ResizeLayout frameLayout, Cocos2dxEditBox editBox,
                                    Cocos2dxGLSurfaceView glSurfaceView) {
        this.frameLayout = frameLayout;
        this.editBox = editBox;
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * 是否显示虚拟按键（导航栏），在 super.onCreate 之前调用
     */
    public void setEnableVirtualButton(boolean enable) {
        enableVirtualButton = enable;
    }

    /**
     * 引擎消息
     */
    public void mcrxEntryPoint(int nMsg) {
    }

    /**
     * 引擎初始化完成
     */
    public void initComplete() {
    }

    /**
     * 图纸打开完成
     */
    public void openComplete(boolean isOk) {
    }

    /**
     * 触摸事件，x、y 为图纸坐标
     */
    public int touchesEvent(int type, double x, double y) {
        return 0;
    }

    /**
     * MxFunction.doCommand 发出的命令
     */
    public void commandEvent(int commandType) {
    }

    /**
     * 在绘图线程执行
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /**
     * 在绘图线程执行绘图
     */
    public void runOnGLThreadForDraw(Runnable runnable) {
        glHandler.post(runnable);
    }

    /**
     * 把 assets 中的文件复制到工作目录
     */
    public void copyAssetsFileToSdcard(String fileName) {
        if (workDir == null) {
            return;
        }
        File target = new File(workDir, fileName);
        if (!target.exists()) {
            copyAsset(fileName, target);
        }
    }

    /**
     * 把 assets 中的 shx 字体复制到工作目录的 fonts 目录
     */
    public void copyShxFile(String fileName) {
        if (workDir == null) {
            return;
        }
        copyAsset(fileName, new File(new File(workDir, "fonts"), fileName));
    }

    private void copyAsset(String assetName, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open(assetName);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
