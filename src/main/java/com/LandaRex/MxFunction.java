package com.LandaRex;

import org.cocos2dx.cpp.MxImagePicker;

/**
 * 绘图接口函数类
 *
 */
public class MxFunction {

    /**
     * 添加当前选中图元到选择集中。
     *
     * @param array 图元ID数组。
     * @return 添加是否成功。
     */
    public native static boolean addCurrentSelect(long[] array);

    /**
     * 添加当前选中图元到选择集中。
     *
     * @param	id  objectID。
     * @return 添加是否成功。
     */
    public static boolean addCurrentSelect(long id)
    {
        // The single ID goes into a one-element array so both overloads use the same native call.
        // Selecting one ID is the same as passing {id}.
        long[] ids = {id};
        return addCurrentSelect(ids);
    }

    /**
     * 从选择集中删除图元。
     *
     * @param id 图元ID。
     * @return 删除是否成功。
     */
    public native static boolean delSelect(long id);

    /**
     * 是否保持选中状态。
     *
     * @param keep 是否保持。
     */
    public native static void keepSelected(boolean keep);


    /**
     * 添加默认收藏夹列表。
     *
     * @param  favoriteName 收藏夹名称
     * @param  filename 文件名称
     */
    public native static void addDefaultFavorite(String favoriteName, String filename);

    /**
     * 清空默认收藏夹列表。
     */
    public native static void clearDefaultFavorite();

    /**
     * 当遇到未知文件类型时如果程序能处理添加该后缀名。
     *
     * @param  suffix 后缀名
     */
    public native static void addSupportAppName(String suffix);

    /**
     * 主工具条上添加扩展按钮。
     *
     * @param caption 按钮标题
     */
    public native static void addUpButton(String caption);

    /**
     * 异步打开图形文件。
     *
     * @param fileName 文件路径。
     * @param mode  打开模式。
     * @param useBuffer 是否使用缓存优化文件提取速度。
     */
    public native static void asyncOpenFile(String fileName, int mode, boolean useBuffer);

    /**
     * 异步打开图形文件。
     *
     * @param fileName 文件路径。
     */
    public static void asyncOpenFile(String fileName)
    {
        // Uses open mode 320 with useBuffer false. asyncOpenBufferFile differs only in passing
        // true.
        asyncOpenFile(fileName, 320, false);
    }

    /**
     * 打开图形文件或使用缓存。
     *
     * @param fileName 文件路径。
     */
    public static void asyncOpenBufferFile(String fileName)
    {
        // Same mode 320 as asyncOpenFile, but useBuffer is true, so a buffer file may be used to
        // speed up extraction.
        asyncOpenFile(fileName, 320, true);
    }

    /**
     * 设置是否使用异步模式。
     *
     * @param async 是否异步。
     */
    public native static void setAsyncMode(boolean async);

    /**
     * 精确计算弧线上的点。
     *
     * @param  x 圆心 x坐标。
     * @param  y 圆心 y坐标。
     * @param  radius 半径。
     * @param  startAng 起始角度（弧度）。
     * @param  endAng 结束角度（弧度）。
     * @return 从起始角度到结束角度的坐标数组。
     */
    public native static double[] calcArc(double x, double y, double radius, double startAng, double endAng);

    /**
     * 绘制矢量图。
     *
     * @param  x 插入点 x坐标。
     * @param  y 插入点 y坐标。
     * @param  filename 文件名。
     * @param  width 宽。
     * @return 图元ID。
     */
    public native static long drawImage(String filename, double x, double y, double width);

    /**
     * 绘制图片或矢量图。
     *
     * @param  x 插入点 x坐标。
     * @param  y 插入点 y坐标。
     * @param  filename 文件名。
     * @param  width 宽。
     * @param  height 高。
     * @return 图元ID。
     */
    public native static long drawImage2(String filename, double x, double y, double width, double height);

    /**
     * 绘制图片标记，图片居中于插入点。
     *
     * @param  x 插入点 x坐标。
     * @param  y 插入点 y坐标。
     * @param  filename 文件名。
     * @param  size 绘制图片的尺寸,单位：像素。
     * @return 图片标记图元 objectID。
     */
    public static long drawImageMark(String filename, double x, double y, double size)
    {
        // Anchors are numbered 1 to 9 row by row from the top-left. So kMiddleCenter (5) is the
        // middle of the middle row and centres the image on (x, y). For other anchors call
        // drawImageMarkEx directly.
        return drawImageMarkEx(filename, x, y, size, ImageAttachment.kMiddleCenter);
    }

    /**
     * 绘制图片标记。
     *
     * @param  x 插入点 x坐标。
     * @param  y 插入点 y坐标。
     * @param  filename 文件名。
     * @param  size 绘制图片的尺寸,单位：像素。
     * @param  atts 该图片相对于插入点的位置。
     * @return 图片标记图元 objectID。
     */
    public native static long drawImageMarkEx(String filename, double x, double y, double size, int atts);

    /**
     * 在绘图线程执行 LandaRex.ini 命令。
     *
     * @param  cmd 对应 LandaRex.ini 的 StringString 词条。
     */
    public static void doCommand(int cmd)
    {
        // runOnGLThread queues the command and returns at once, so the command has not run yet
        // when doCommand returns. LandaRexActivity.instance must already be set, or this line
        // throws NullPointerException.
        LandaRexActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The anonymous class can capture cmd only because the parameter is effectively
                // final. Assigning to cmd anywhere in this method would stop it compiling.
                ndoCommand(cmd);
            }
        });
    }

    /**
     * 在绘图线程以线程安全模式执行 LandaRex.ini 命令。
     *
     * @param  cmd 对应 LandaRex.ini 的 StringString 词条。
     */
    public static void doThreadCommand(int cmd)
    {
        // Queues the work the same way as doCommand, but runs the thread-safe native variant on
        // the drawing thread.
        LandaRexActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ndoThreadCommand(cmd);
            }
        });
    }

    /**
     * 文档长度转窗口长度。
     *
     * @param  len 长度。
     * @return 转换后长度。
     */
    public native static double docLongToView(double len);

    /**
     * 文档坐标 转 屏幕坐标。
     *
     * @param  x 文档坐标 x。
     * @param  y 文档坐标 y。
     * @return 屏幕坐标。
     */
    public native static double[] docToView(double x, double y);

    /**
     * 删除选中的图元。
     *
     * @param  objectID 节点ID。
     * @return 返回是否删除成功。
     */
    public static boolean erase(long objectID)
    {
        // By default references are checked before erasing. Call the two-argument form with false
        // to skip that check.
        return erase(objectID, true);
    }

    /**
     * 删除选中的图元。
     *
     * @param  objectID 节点ID。
     * @param  isCheckRef 是否检查引用。
     * @return 返回是否删除成功。
     */
    public native static boolean erase(long objectID, boolean isCheckRef);

    /**
     * 在前台线程提取缓存文件名。
     *
     * @param  originalFileName 源文件名。
     * @return 缓存文件名。
     */
    public native static String getBufferFileName(String originalFileName);

    /**
     * 删除缓存文件。
     *
     * @param  originalFileName 源文件名。
     */
    public native static void deleteBufferFile(String originalFileName);

    /**
     * 获取图纸范围。返回数变义：[0] minValid.AsPoint().x，[1] minValid.AsPoint().y，[2] minValid.AsPoint().z，[3] maxValid.AsPoint().x，[4] maxValid.AsPoint().y，[5] maxValid.AsPoint().z，[6] minUcsValid.AsPoint().x，[7] minUcsValid.AsPoint().y，[8] minUcsValid.AsPoint().z，[9] maxUcsValid.AsPoint().x，[10] maxUcsValid.AsPoint().y，[11] maxUcsValid.AsPoint().z。
     *
     * @return 返回数据。
     */
    public native static double[] getMcDbDatabaseBound();

    /**
     * 获取预览图片文件名。
     *
     * @param  fileName 源文件名。
     * @return 预览图片文件名。
     */
    public native static String getPreviewFile(String fileName);

    /**
     * 取得日期。
     *
     * @return 创建 MxCADViewApp 的日期：yyyymmdd。
     */
    public native static long getBulidDate();

    /**
     * 取得当前 LandaRex 版本信息。
     *
     * @return 当前 LandaRex 版本信息。
     */
    public native static String getBulidVersionString();

    /**
     * 获取当前正在运行的命令名称。
     *
     * @return 正在运行的命令名称。
     */
    public native static String getRuningCommandName();

    /**
     * 获取命名对象字典的ID。
     *
     * @return  命名对象字典的ID。
     */
    public native static long getNamedObjectsDictionary();

    /**
     * 获取图元ID的类型字符串。
     *
     * @param  id 节点ID。
     * @return 类型名称。
     */
    public native static String getTypeName(long id);

    /**
     * 取得扩展数据的字符数据部分。
     *
     * @param id 图元ID。
     * @param appName 扩展组名称。
     * @return 扩展数据的字符数据部分。
     */
    public native static String getxDataString(long id, String appName);

    /**
     * 设置扩展数据的字符数据部分。
     *
     * @param id 图元ID。
     * @param appName 扩展组名称。
     * @param value 字符数据。
     * @return 是否成功。
     */
    public native static boolean setxDataString(long id, String appName, String value);

    /**
     * 获取程序工作目录。
     *
     * @return 目录名。
     */
    public native static String getWorkDir();

    /**
     * 返回系统变量。
     *
     * @param  name 系统变量字符记忆码。
     * @return 系统变量值。
     */
    public native static long getSysVarLong(String name);
    /**
     * Double and string forms of the getter above, taking the same system variable name.
     */
    public native static double getSysVarDouble(String name);
    public native static String getSysVarString(String name);

    /**
     * 设置系统变量。
     *
     * @param  name 系统变量字符记忆码。
     * @param  value 系统变量值。
     */
    public native static void setSysVarLong(String name, long value);
    /**
     * Double and string forms of the setter above, taking the same system variable name.
     */
    public native static void setSysVarDouble(String name, double value);
    public native static void setSysVarString(String name, String value);

    /**
     * 得到上一次使用的对象捕捉方式。
     *
     * @return 上一次使用的对象捕捉方式。
     */
    public native static int getLastOsnapMode();

    /**
     * 获取当前图形名称。
     *
     * @return 当前图形文件名。
     */
    public native static String currentFileName();

    /**
     * 获取所有最近执行命令操作的图元列表。
     *
     * @return 图元数组。
     */
    public native static long[] getEntitysLastCmd();

    /**
     * 判断是否当前正在运行某个命令。
     *
     * @return 为真表示有某个命令正在运行，否则表示无。
     */
    public native static boolean isRuningCommand();

    /**
     * 判断当前是否正在异步打开图形文件。
     *
     * @return true当前正在异步打开图形文件，false当前没有异步打开图形文件。
     */
    public native static boolean isAsyncRunning();


    /**
     * 判断是否支持 64 位。
     *
     * @return true 是 64 位程序，false 不是 64 位程序。
     */
    public native static boolean is64Bit();

    /**
     * 判断图形是否修改。
     *
     * @return true 图形已经修改， false 图形没有修改。
     */
    public native static boolean isModifyed();

    /**
     * 写当前文件到缓存文件。
     *
     * @param bufferFileName 缓存文件名。
     * @param onlyVisible 是否只保存可见部分。
     */
    public native static void writeBufferFile(String bufferFileName, boolean onlyVisible);

    /**
     * 存储当前缓存的二进制图纸数据到指定文件。
     *
     * @param strDwgFile 存储路径文件名，以扩展名区分是二进制dwg文件还是dxf文件。
     * @return true 成功，false 失败。
     */
    public native static boolean writeFile(String strDwgFile);


    /**
     * 保存当前显示的图纸，图纸不能有打开动作，其他控制指令无特定要求。现有功能，直线、缩略图、多行文本。
     *
     * @param outPdfFile 要保存的Pdf文件。
     * @param width Pdf的宽。
     * @param height Pdf的高。
     * @return true 成功，false 失败。
     */
    public native static boolean writePdf(String outPdfFile, double width, double height);

    /**
     * 保存当前显示的图纸，图纸不能有打开动作，其他控制指令无特定要求。
     *
     * @param outPdfFile 要保存的Pdf文件。
     * @return true 成功，false 失败。
     */
    public static boolean writePdf(String outPdfFile)
    {
        // Passes width 210 and height 297. The height exceeds the width, so the default page is
        // taller than it is wide.
        return writePdf(outPdfFile, 210, 297);
    }

    /**
     * 设置保存 DWG 文件的版本，参考 DwgVersion。
     *
     * @param version 文件版本。
     */
    public native static void setSaveDwgVersion(int version);

    /**
     * 设置是否保存 Z 值。
     *
     * @param save 是否保存。
     */
    public native static void setSaveZValue(boolean save);

    /**
     * 设置是否自动保存文件。
     *
     * @param autoSave 是否自动保存。
     */
    public native static void setAutoSaveFile(boolean autoSave);


    /**
     * 存储当前缓存的式样图片数据到指定文件，不创建视图。
     *
     * @param strPreviewViewFile 存储路径文件名。
     * @return true 成功，false 失败。
     */

    public native static boolean savePreviewFile(String strPreviewViewFile);

    public native static void setNewModeSavePreview(boolean newMode);
    public native static void setPrvViewPngAtAbsolutePosition(boolean absolute);
    public native static void setUseDwgFilePrvViewBmp(boolean use);


    /**
     * 使用线程安全模式。线程安全模式下有的函数运行时可能会等待前台绘图线程控制。
     * @remarks 使用线程安全模式。线程安全模式下有的函数运行时可能会等待前台绘图线程控制。
     *          如果要尽量提高打开图纸速度，可以不使用线程安全模式。
     * @return 无返回值。
     */
    public native static void enableThreadSafety();


    /**
     * 复位绘图线程， 让前台绘图线程重绘图纸。必须在非主绘图线程调用。
     *
     * @return void 复位绘图线程， 让前台绘图线程重绘图纸。
     */
    public native static void rendererClear();

    /**
     * 强制主线程重绘图形，可以在多线程循环中使用。必须在非主绘图线程调用。
     *
     * @return void 强制主线程重绘图形。
     */
    public native static void inValidPaint();

    /**
     * 打开当前图层。
     *
     * @return 无返回值。
     */
    public native static void openCurrentLayer();

    /**
     * 在不使用线程安全模式下前台线程运行DoCommand函数。
     *
     * @param cmdIndex 命令号，详单参考MxDraw.ini的命令部分。
     * @return 无返回值。
     */
    public native static void ndoCommand(int cmdIndex);

    /**
     * 在线程安全模式下前台线程运行DoCommand函数。
     *
     * @param cmdIndex 命令号，详单参考MxDraw.ini的命令部分。
     * @return 无返回值。
     */
    public native static void ndoThreadCommand(int cmdIndex);

    /**
     * 判断快速绘图状态。
     *
     * @return 返回快速绘图状态。
     */
    public native static boolean isCanFastDraw();

    /**
     * 快速绘制缓存文件。
     *
     * @param bufferFileName 缓存文件名。
     * @return 是否成功。
     */
    public native static boolean fastDraw(String bufferFileName);

    /**
     * 模拟输入函数。
     *
     * @param string 字符串。
     */
    public native static void sendStringToExecute(String string);

    /**
     * 获取当前使用的数据库。
     */
    public static McDbDatabase getCurrentDatabase()
    {
        // A new wrapper is created on every call, so two results are never the same Java reference
        // even for one database.
        McDbDatabase db = new McDbDatabase(ngetCurrentDatabase());
        return db;
    }

    /**
     * 将图元显示到视图中。
     *
     * @param id 图元ID。
     * @return 是否成功。
     */
    public native static boolean putEntityInView(long id);

    /**
     * 通过ObjectId获取McDbEntity。
     *
     * @param ObjectId 图元ID。
     * @return 图元对象。
     */
    public static McDbEntity objectIdToEntity(long ObjectId) {
        // bGet is true, so the helper looks up the type name. Any type not listed in the helper
        // gives null here.
        McDbObject f =  objectIdToObjectHelp(ObjectId, true, false);
        if(f == null) {
            return null;
        }
        // This cast throws ClassCastException if the created object is not an McDbEntity. Use
        // objectIdToObject for IDs that may name tables, dictionaries or records.
        return (McDbEntity)f;
    }

    /**
     * 通过MxDraw的ObjectId得到McDbObject对象。
     *
     * @param aObjId 图元ID。
     * @return 返回得到McDbObject对象。
     */
    public static McDbObject objectIdToObject(long aObjId) {
        // Returns null for type names the helper does not list, so callers must check for null.
        return objectIdToObjectHelp(aObjId,true,true);
    }

    /**
     * 初始化 SDK。
     */
    public native static void initMxCADViewApp();

    /**
     * 设置工作文件夹。
     *
     * @param bufferDir 工作文件夹。
     */
    public native static void initWorkDir(String bufferDir);

    /**
     * 设置外部存储目录。
     *
     * @param dir 目录。
     */
    public native static void setExternalStorageDirectory(String dir);

    /**
     * 请忽略此函数，由引擎内部调用。
     *
     * @return null。
     */
    public native static void initLandaRex(boolean bGL,String SDATPath,String addSDATPath,String extSDATPath,String cachePath);

    /**
     * 清除所有撤销数据。
     *
     * @return null。
     */
    public native static void clearUndoData();

    public native static void enableUndo();
    public native static void undoMark();
    public native static void undoBack();

    /**
     * 清空末端追踪线。
     *
     * @return null。
     */
    public native static void clearPreviousInputPoint();

    /**
     * 设置末端追踪点。
     *
     * @param x 点的 x 坐标。
     * @param y 点的 y 坐标。
     */
    public native static void setPreviousInputPoint(double x, double y);

    /**
     * 清空选择集。
     *
     * @return 是否成功。
     */
    public native static boolean clearSelect();

    /**
     * 删除图元。
     *
     * @param nID 图元ID。
     * @return 无返回值。
     */
    public native static void deleteObject(long nID);
    /**
     * 删除图层和所有其上的实体。
     *
     * @param layerName 字符串类型。
     * @return 无返回值。
     */
    public native static void deleteLayerAndEntitys(String layerName);
    /**
     * 删除指定图层上的所有实体。
     *
     * @param layerName 图层名称。
     * @return null。
     */
    public native static void deleteOnLayerAllEntity(String layerName);

    /**
     * 是否启用弹出工具条。
     *
     * @param enabled 是否启用。
     * @return null。
     */
    public native static void enablePopToolbar(boolean enabled);

    /**
     * 是否禁用命令工具条。
     *
     * @param disabled 是否禁用。
     */
    public native static void disabledCommandToolbar(boolean disabled);

    /**
     * 重新加载工具条。
     */
    public native static void reLoadToolbar();

    public native static void setMenuFile(String fileName);
    public native static void setToolFile(String fileName);
    public native static void setAboveToolbarColor(int r, int g, int b, int a);

    /**
     * 启用局部更新。
     *
     * @return 无返回值。
     */
    public native static void enablePartialUpdate();

    /**
     * 设置是否允许选择。
     *
     * @param enabled 是否允许。
     */
    public native static void enableSelect(boolean enabled);
    public native static void enableBlockInstance(boolean enabled);
    public native static void enableGridEdit(boolean enabled);
    public native static void enableTTF(boolean enabled);

    public native static void setSelectColor(int r, int g, int b);
    public native static void setSelectMode(int mode);
    public native static void setTouchReleaseSelect(boolean enabled);
    public native static void setHighPrecisionSelect(boolean enabled);
    public native static void setHighPrecisionArc(boolean enabled);
    public native static void setArcDensityAngle(double angle);

    public native static void setMaxDrawTextNum(long number);
    public native static void enableIdleStopRefresh(boolean stop);
    public native static void stopIdleTime();
    public native static void startIdleTime();
    public native static void upIdleRefreshTime();
    public native static void setAnimationInterval(double interval);

    /**
     * 查找拾取图元。
     *
     * @param viewx 拾取点的x坐标。
     * @param viewy 拾取点的y坐标。
     * @param vLayer 搜索图层范围。
     * @return 返回图元句柄，无匹配返回0。
     */
    public native static long findEntAtPoint(double viewx, double viewy, String vLayer);

    /**
     * 设置是否允许命令打断命令。
     *
     * @param enabled 是否启用。
     * @return 无返回值。
     */
    public native static void setBownerMode(boolean enabled);

    /**
     * 强制解析TTF字体文字和图片为线条,默认false且true优先于useTTFReplaceShx函数。
     *
     * @param enabled true强制TTF字体解析为线，false如果有TTF字体不强制解析，优先于是否替换TTF的函数useTTFReplaceShx。
     * @return 无返回值。
     */
    public native static void setCallMtextOdaExplodeFragments(boolean enabled);

    /**
     * 是否使用 TTF 字体替换 SHX 字体。
     *
     * @param enabled 是否替换。
     */
    public native static void useTTFReplaceShx(boolean enabled);

    /**
     * 设置图纸是否已修改的标记。
     *
     * @param value 是否已修改。
     * @return 无返回值。
     */
    public native static void setIsModifyed(boolean value);

    /**
     * 异步搜索目录下的图纸文件。
     *
     * @param bFindEnd 是否继续上次的搜索。
     * @param desktopDirectory 要搜索的目录。
     * @param fileExt 文件扩展名。
     * @return 无返回值。
     */
    public native static void startSearchDwgFileTask(
            boolean bFindEnd,String desktopDirectory,String fileExt);

    public native static void setSearchDwgFileTaskToBackground();

    /**
     * 是否使用 UTF-8 字符串格式。
     *
     * @param display 是否使用。
     * @return null。
     */
    public native static void useUtf8StringFormat(boolean display);

    /**
     * 设置系统默认代码页。
     *
     * @param sourceX 代码页，参考 DwgCodePage。
     * @return 无返回值。
     */
    public native static void setSystemDefaultCodePage(int sourceX);

    /**
     * 设置读取文件内容的方式。
     *
     * @param mode 读取方式。
     */
    public native static void setReadFileContent(int mode);


    public native static void sendStringToExecuteEx(String pClientData, boolean pEcho);


    /**
     * 以指定点为中心缩放。
     *
     * @param centerX 中心点X坐标。
     * @param centerY 中心点Y坐标。
     * @return 执行结果。
     */
    public native static int zoomCenter(double centerX, double centerY);

    /**
     * 按比例缩放。
     *
     * @param scale  缩放比例。
     * @return 执行结果。
     */
    public native static int zoomScale(double scale);


    public native static int zoomW(double x1,double y1,double x2,double y2);

    public native static void zoomAll();

    /**
     * 设置是否自动重生成。
     *
     * @param autoRegen 是否自动重生成。
     * @return 是否成功。
     */
    public native static boolean setAutoRegen(boolean autoRegen);

    /**
     * 使用二进制数据初始化对象。
     *
     * @param strBufferFile 二进制数据。
     * @return 无返回值。
     */
    public native static void openBinFile(byte[] strBufferFile);

    /**
     * 将 UCS 坐标系转换成 WCS 坐标系。
     *
     * @param x UCS x 坐标。
     * @param y UCS y 坐标。
     * @param z UCS z 坐标。
     * @return 返回数据。
     */
    public native static double[] ucsToWcs(double x, double y, double z);

    /**
     * 将 WCS 坐标系转换成 UCS 坐标系。
     *
     * @param x WCS x 坐标。
     * @param y WCS y 坐标。
     * @param z WCS z 坐标。
     * @return 返回数据。
     */
    public native static double[] wcsToUcs(double x, double y, double z);

    public native static void setOsnapZValue(boolean enabled);


    /**
     * 打开图纸文件。
     *
     * @param strDwgFile dwg 文件。
     * @param fileOpenMode 打开模式。
     * @return 无返回值。
     */
    public native static void openFileEx(String  strDwgFile, int fileOpenMode);

    /**
     * 打开图纸文件。
     *
     * @param strDwgFile dwg 文件。
     * @return 无返回值。
     */
    public native static void openFile(String strDwgFile);

    /**
     * 新建图纸。
     */
    public native static void newFile();

    /**
     * 像素转换为图形, 单位：毫米。
     *
     * @param pix 像素。
     * @return 毫米。
     */
    public native static double viewLongToDoc(double pix);

    /**
     * 像素坐标 转 图形坐标。
     *
     * @param  x 像素坐标 x。
     * @param  y 像素坐标 y。
     * @return 图形坐标。
     */
    public native static double[] viewToDoc(double x, double y);

    /**
     * 获取所有图层ID。
     *
     * @return 图层ID数组。
     */
    public native static long[] getAllLayer();

    public native static void setAutoCreateCommentLayer(boolean autoCreate);

    /**
     * 获取当前颜色。
     *
     * @return 颜色值。
     */
    public native static int[] cecolor();

    /**
     * 设置当前颜色。
     *
     * @param color 颜色值。
     * @return 是否成功。
     */
    public native static boolean setCecolor(int[] color);

    public native static void setDefaultText(String text);

    /**
     * 异步运行功能性函数。
     *
     * @param command 功能命令。
     * @param dwgFileName 运命命令的dwg文件。
     */
    public native static void startIntellectTask(int command, String dwgFileName);

    /**
     * 异步遍历所有目录下DWG文件,如果是首次运行默认搜索系统上默认的常规目录。
     *
     * @param bFindEnd 是否继续上次的搜索。
     * @param desktopDirectory 要搜索的目录，持续搜索时无需传递目录。
     */
    public native static void startSearchAllDwgFilTask(boolean bFindEnd, String desktopDirectory);

    public native static void setSearchAllDwgTaskToBackground();

    /**
     * 终止遍历 DWG 文件的任务。
     *
     * @return 无返回值。
     */
    public native static void stopSearchAllDwgTask();

    /**
     * 将当前CAD视图对象的显示颜色采用RGB颜色表示。
     *
     * @param r 颜色的R值。
     * @param g 颜色的G值。
     * @param b 颜色的B值。
     * @return 无返回值。
     */
    public native static void setViewColor(int r, int g, int b);

    /**
     * 设置点的大小。
     *
     * @param size 点的大小。
     * @return 无返回值。
     */
    public native static void setPointSize(double size);

    public native static void setGridColor(double r, double g, double b, double a);
    public native static void setGridWidth(double width);
    public native static void setMaxGridNum(int number);

    /**
     * 设置界面元素的显示。
     *
     * @param showType 显示类型，参考 ShowType。
     * @param show 是否显示。
     */
    public native static void setShow(int showType, boolean show);
    public native static void setShowDownToolBar(boolean show);
    public native static void setShowUpToolBar(boolean show);
    public native static void setShowFileBrowse(boolean show);
    public native static void setShowReturnButton(boolean show);
    public native static void setShowTip(boolean show);
    public native static void setShowTitle(boolean show);

    public native static void setDisableBuffer(boolean disable);


    /**
     * DwgVersion 保存的图纸文件版本。
     */
    public interface DwgVersion {
        /**
         * Interface fields are implicitly public static final, so these values are compiled into
         * callers. Changing one means the callers must be rebuilt. Pass them to setSaveDwgVersion.
         */
        public static int kCAD2000 = 23;
        public static int kCAD2004 = 25;
        public static int kCAD2007 = 27;
        public static int kCAD2010 = 29;
        public static int kCAD2013 = 31;
    }

    /**
     * ShowType 显示图纸文件的位置。
     */
    public interface ShowType {
        /** 本地图纸 */
        public static int kLocalPaper = 1;
        /** 最近图纸 */
        public static int kRecently = 2;
        /** 收藏图纸 */
        public static int kFavorite = 3;
    }

    /**
     *  MxSystemLanager 系统语言。
     */
    public interface MxSystemLanager {
        /** 英文 */
        public static int kEn = 0;
        /** 中文 */
        public static int kZh = 1;
        /** 与系统语言保持一致 */
        public static int kSystemLanager = -1;

    }

    /**
     * 设置语言
     * @param lang 语言关键词（en:英文，zh:中文）
     * @param langCode 语言代码，参考 MxSystemLanager。
     */
    public native static void nsetLanguage(String lang, int langCode);;
    public static void setLanguage(String lang, int langCode)
    {
        // Keyword and code are passed through unchanged.
        nsetLanguage(lang, langCode);
    }

    public static void setLanguage(String lang)
    {
        // -1 equals MxSystemLanager.kSystemLanager, the code for following the system language.
        nsetLanguage(lang, -1);
    }

    public static void setLanguage(int langCode)
    {
        // Only langCode comes from the caller; the keyword is sent empty.
        nsetLanguage("", langCode);
    }


    /**
     * ImageAttachment 图片插入时相对于插入点的关系。
     */
    public interface ImageAttachment {
        /** 左上角 */
        public static int kTopLeft = 1;
        /** 上中 */
        public static int kTopCenter = 2;
        /** 右上角  */
        public static int kTopRight = 3;
        /** 左侧   */
        public static int kMiddleLeft = 4;
        /** 中间  */
        public static int kMiddleCenter = 5;
        /** 右侧  */
        public static int kMiddleRight = 6;
        /** 左下角  */
        public static int kBottomLeft = 7;
        /** 下中  */
        public static int kBottomCenter = 8;
        /** 右下角 */
        public static int kBottomRight = 9;
    }


    /**
     * DwgCodePage 图纸文件中使用的编码。
     */
    public interface DwgCodePage {
        /**
         * Codes run from 0 to 45 in declaration order with no gaps. CP_CNT (46) equals the number
         * of codes above it. Pass these values to setSystemDefaultCodePage.
         */
        public static final int CP_UNDEFINED = 0;
        public static final int CP_ASCII = 1;
        public static final int CP_8859_1 = 2;
        public static final int CP_8859_2 = 3;
        public static final int CP_8859_3 = 4;
        public static final int CP_8859_4 = 5;
        public static final int CP_8859_5 = 6;
        public static final int CP_8859_6 = 7;
        public static final int CP_8859_7 = 8;
        public static final int CP_8859_8 = 9;
        public static final int CP_8859_9 = 10;
        public static final int CP_DOS437 = 11;
        public static final int CP_DOS850 = 12;
        public static final int CP_DOS852 = 13;
        public static final int CP_DOS855 = 14;
        public static final int CP_DOS857 = 15;
        public static final int CP_DOS860 = 16;
        public static final int CP_DOS861 = 17;
        public static final int CP_DOS863 = 18;
        public static final int CP_DOS864 = 19;
        public static final int CP_DOS865 = 20;
        public static final int CP_DOS869 = 21;
        public static final int CP_DOS932 = 22;
        public static final int CP_MACINTOSH = 23;
        public static final int CP_BIG5 = 24;
        public static final int CP_KSC5601 = 25;
        public static final int CP_JOHAB = 26;
        public static final int CP_DOS866 = 27;
        public static final int CP_ANSI_1250 = 28;
        public static final int CP_ANSI_1251 = 29;
        public static final int CP_ANSI_1252 = 30;
        public static final int CP_GB2312 = 31;
        public static final int CP_ANSI_1253 = 32;
        public static final int CP_ANSI_1254 = 33;
        public static final int CP_ANSI_1255 = 34;
        public static final int CP_ANSI_1256 = 35;
        public static final int CP_ANSI_1257 = 36;
        public static final int CP_ANSI_874 = 37;
        public static final int CP_ANSI_932 = 38;
        public static final int CP_ANSI_936 = 39;
        public static final int CP_ANSI_949 = 40;
        public static final int CP_ANSI_950 = 41;
        public static final int CP_ANSI_1361 = 42;
        public static final int CP_ANSI_1200 = 43;
        public static final int CP_ANSI_1258 = 44;
        public static final int CP_UTF_8 = 45;
        public static final int CP_CNT = 46;
    }

    /**
     * OsnapMode 对象捕捉模式。
     */
    public interface OsnapMode {
        /**
         * Values are not contiguous: 6 is unassigned, kOsModeIns is 7 and kOsModeInt is 11.
         * Compare results such as getLastOsnapMode() against the constants rather than using them
         * as array positions.
         */
        public final static int kOsModekValid = 0;

        /** 端点捕捉 */
        public final static int kOsModeEnd = 1;

        /** 中点捕捉 */
        public final static int kOsModeMid = 2;

        /** 中心点捕捉 */
        public final static int kOsModeCen = 3;

        /** 节点捕捉 */
        public final static int kOsModeNode = 4;

        /** 象限点捕捉 */
        public final static int kOsModeQuad = 5;

        /** 交点捕捉 */
        public final static int kOsModeInt = 11;

        /** 插入点捕捉 */
        public final static int kOsModeIns = 7;

        /** 垂足捕捉 */
        public final static int kOsModePerp = 8;

        /** 切点捕捉 */
        public final static int kOsModeTan = 9;

        /** 最近点捕捉 */
        public final static int kOsModeNear = 10;
    }

    /**
     * Returns the raw native handle that getCurrentDatabase wraps.
     */
    private static native long ngetCurrentDatabase();

    /**
     * Maps the native type name to its wrapper class. If bGet is false, or the name is not listed,
     * the result is null.
     */
    private static McDbObject objectIdToObjectHelp(long aObjId,boolean bGet,boolean bNative) {
        if (bGet) {
            // A switch on a String calls hashCode on it, so a null type name throws
            // NullPointerException instead of returning null.
            String name = getTypeName(aObjId);
            switch (name) {
                case "McDbLine":
                    return new McDbLine(aObjId);
                case "McDbArc":
                    return new McDbArc(aObjId);
                case "McDbAttribute":
                    return new McDbAttribute(aObjId);
                case "McDbBlockReference":
                    return new McDbBlockReference(aObjId);
                case "McDbBlockTable":
                    return new McDbBlockTable(aObjId);
                case "McDbBlockTableRecord":
                    return new McDbBlockTableRecord(aObjId);
                case "McDbCircle":
                    return new McDbCircle(aObjId);
                case "McDbDictionary":
                    return new McDbDictionary(aObjId);
                case "McDbEllipse":
                    return new McDbEllipse(aObjId);
                case "McDbHatch":
                    return new McDbHatch(aObjId);
                case "McDbLayerTable":
                    return new McDbLayerTable(aObjId);
                case "McDbLayerTableRecord":
                    return new McDbLayerTableRecord(aObjId);
                case "McDbMText":
                    return new McDbMText(aObjId);
                case "McDbPoint":
                    return new McDbPoint(aObjId);
                case "McDbPolyline":
                    return new McDbPolyline(aObjId);
                case "McDbSpline":
                    return new McDbSpline(aObjId);
                case "McDbText":
                    return new McDbText(aObjId);
                case "McDbTextStyleTable":
                    return new McDbTextStyleTable(aObjId);
                case "McDbTextStyleTableRecord":
                    return new McDbTextStyleTableRecord(aObjId);
                case "McDbXrecord":
                    return new McDbXrecord(aObjId);
                case "McDbMxImageMark":
                    return new McDbMxImageMark(aObjId);
                // Names are matched exactly and case-sensitively: the native name "McDb3dPolyline"
                // maps to class McDb3DPolyline.
                case "McDb3dPolyline":
                    return new McDb3DPolyline(aObjId);
            }
        }
        return null;
    }

    /**
     * Every member is static, so an instance carries no state.
     */
    public MxFunction(){}

    public static void loadNativeLibraries() {
        // A missing or unloadable library raises UnsatisfiedLinkError. That is an Error, not an
        // Exception, so it passes this catch and reaches the caller; only Exception subclasses are
        // printed.
        try {
            System.loadLibrary("mxdrawobj");
        }catch (Exception e){
            e.printStackTrace();;
        }
    }


    public static void callImageSave(String filePath){
        // Forwards the saved image path unchanged to MxImagePicker.
        MxImagePicker.onImageSaved(filePath);
    }

}
