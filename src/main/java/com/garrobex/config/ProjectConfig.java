/*
 * Stores project-level map and CAD settings in a preference-backed XML file: base map type,
 * offline map name, current project name, CAD file name and CAD type. createDefaultFile seeds the
 * file with the base map, offline map, current project and CAD type keys, while the getters and
 * setters read and write single keys through inherited get and put methods. The CAD type is tied
 * to a project: setCadType records the current project when the type is 1, and getCadType honours
 * the stored type only while that same project is current. creatInist hands out one lazily built
 * shared instance.
 */
package com.garrobex.config;

import com.garrobex.constants.BaseMapType;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectConfig extends AbstractPreferenceConfig {

    private static final String SHARED_PREFS_NAME = "ProjectConfig";

    public static final String KEY_BASE_MAP         = "base_map_type";
    public static final String KEY_BASE_MAP_OFFLINE = "base_map_offline";

    public static final String KEY_CURRENT_PROJECT  = "current_project";

    public static final String KEY_CAD_TYPE     = "base_cad_type";  // 0: none; 1: project
    public static final String KEY_CAD_NAME     = "base_cad_name";
    /**
     * Holds the project name recorded when the CAD type was last set to 1; getCadType compares it
     * with the current project.
     */
    public static final String KEY_CAD_PROJECT  = "base_cad_project";

    public static final BaseMapType DEFAULT_BASE_MAP = BaseMapType.BM_NONE;

    public  static final int DEFAULT_CAD_TYPE = 0;

    private static ProjectConfig mInist = null;

    public ProjectConfig() {
        super(SHARED_PREFS_NAME);
    }

    public static ProjectConfig creatInist(){

        if(mInist == null){
            mInist = new ProjectConfig();
        }

        return  mInist;
    }

    @Override
    protected boolean createDefaultFile() {
        try {
            // With no target file set, failure is reported before any document is built.
            if(mXmlFile == null)   return  false;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setIgnoringElementContentWhitespace(false);
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document doc = builder.newDocument();
            // Only four keys get default elements here; CAD name and CAD project stay absent until
            // set, so their readers fall back to an empty string.
            Element rootEle = doc.createElement("Config");
            doc.appendChild(rootEle);

            Element MapTypeElement = doc.createElement(KEY_BASE_MAP);
            MapTypeElement.setTextContent(DEFAULT_BASE_MAP.toString());
            rootEle.appendChild(MapTypeElement);

            Element MapOfflineElement = doc.createElement(KEY_BASE_MAP_OFFLINE);
            MapOfflineElement.setTextContent("");
            rootEle.appendChild(MapOfflineElement);

            Element CurrentPrjElement = doc.createElement(KEY_CURRENT_PROJECT);
            CurrentPrjElement.setTextContent("");
            rootEle.appendChild(CurrentPrjElement);

            Element CadFileElement = doc.createElement(KEY_CAD_TYPE);
            CadFileElement.setTextContent(DEFAULT_CAD_TYPE+"");
            rootEle.appendChild(CadFileElement);

            // 下面的就是把构造的xml文档输出到指定文件
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The try-with-resources block closes the writer even when transform throws; the outer
            // catch then turns that failure into false.
            try (PrintWriter pw = new PrintWriter(
                    new FileOutputStream(mXmlFile))) {
                StreamResult result = new StreamResult(pw);
                transformer.transform(source, result);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public BaseMapType getBaseMap() {
        String type = getString(KEY_BASE_MAP, DEFAULT_BASE_MAP.toString());
        // valueOf throws IllegalArgumentException when the stored text names no BaseMapType
        // constant, and nothing here catches it.
        return BaseMapType.valueOf(type);
    }

    public String getBaseMapOffline() {
        String offlineName = getString(KEY_BASE_MAP_OFFLINE, "");
        return offlineName;
    }

    public String getCadName(){
        return getString(KEY_CAD_NAME, "");
    }

    //返回CAD 类型，0：无CAD，1：项目
    public int getCadType(){

        // For example, after setCadType(1) while project A is current, this returns 1; once the
        // current project becomes B it returns 0 until setCadType is called again.
        String modTime = getString(KEY_CAD_PROJECT, "");
        String currProject = getCurrentProjectName();
        if(currProject.equals(modTime)){
            return getInt(KEY_CAD_TYPE,DEFAULT_CAD_TYPE);
        }
        return DEFAULT_CAD_TYPE;
    }

    public String getCurrentProjectName(){
        String ProjectName = getString(KEY_CURRENT_PROJECT, "");
        return ProjectName;
    }

    public String getCurrentProjectNameWithExtension(){
        String CurrentPrjName = getString(KEY_CURRENT_PROJECT, "");
        // The .tw suffix is added only to a non-empty name, so with no current project the result
        // stays empty rather than ".tw".
        if(!CurrentPrjName.isEmpty()) {
            CurrentPrjName += ".tw";
        }
        return CurrentPrjName;
    }

    public String getShortCadName(){
        String DefaultcadName = getString(KEY_CAD_NAME, "");
        // Requiring lastIndex > 0 leaves a name whose only dot is at position 0, such as ".dxf",
        // unchanged.
        int lastIndex = DefaultcadName.lastIndexOf(".");
        if(lastIndex > 0){
            DefaultcadName = DefaultcadName.substring(0, lastIndex);
        }
        // Names longer than five characters shrink to their first two characters, a tilde and
        // their last two: "Survey_plan.dxf" gives "Survey_plan" and then "Su~an", while "site.dxf"
        // gives "site".
        if (DefaultcadName.length() > 5) {
            String cadName = DefaultcadName.substring(0, 2) + "~"
                    + DefaultcadName.substring(DefaultcadName.length() - 2, DefaultcadName.length());
            return cadName;
        }

        return DefaultcadName;
    }

    /**
     * Applies the same shortening as the no-argument version to the given name instead of the
     * stored one; a null name throws NullPointerException.
     */
    public String getShortCadName(String cadName){
        int lastIndex = cadName.lastIndexOf(".");
        if(lastIndex > 0){
            cadName = cadName.substring(0, lastIndex);
        }
        if (cadName.length() > 5) {
            String shortCadName = cadName.substring(0, 2) + "~"
                    + cadName.substring(cadName.length() - 2, cadName.length());
            return shortCadName;
        }

        return cadName;
    }

    public boolean setBaseMap(BaseMapType type){
        return putString(KEY_BASE_MAP, type.toString());
    }

    public boolean setBaseMapOffline(String offlineName){
        return putString(KEY_BASE_MAP_OFFLINE, offlineName);
    }

    public boolean setCadName(String shortFileName){
        return putString(KEY_CAD_NAME, shortFileName);
    }

    /**
     * For type 1 the current project is recorded first, so getCadType can tie the type to it; the
     * return value reflects only the type write, not the project write.
     */
    public boolean setCadType(int type){
        if(1 == type)   putString(KEY_CAD_PROJECT,getCurrentProjectName()); //保存关联项目

        return putInt(KEY_CAD_TYPE,type);
    }

    public boolean setCurrentProjectName(String currentProject){
        return putString(KEY_CURRENT_PROJECT, currentProject);
    }
}
