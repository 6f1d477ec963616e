/*
 * Keeps one project's survey settings as typed key/value pairs, read and written through the
 * putX/getX helpers inherited from AbstractPreferenceConfig. The settings cover solution and RMS
 * limits, auto-collection and smoothing counts, tones, stakeout tolerances, map display options
 * and grid-ground values. Most getters pair with a KEY_ constant and fall back to a DEFAULT_ field
 * or a literal when the key is absent, and every setter returns the helper's boolean result. A
 * single shared instance sits in a static field: creatInist builds it lazily, while OpenPrjConfig
 * always replaces it and handles a one-shot flag file. createDefaultFile seeds an XML file with a
 * subset of the keys, and ResetSuveyConfig writes defaults back through the setters.
 */
package com.garrobex.config;

import android.graphics.Color;

import com.garrobex.constants.CollectType;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.utils.TBDUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The constructor is protected, so code outside this package and its subclasses gets instances
 * from the static factories below. Both factories pass the name ProjectConfig reports as the
 * current project, together with SHARED_PREFS_NAME, to the superclass.
 */
public class SurveyConfig extends AbstractPreferenceConfig {
    public static final String SHARED_PREFS_NAME = "SurveyConfig";
    protected SurveyConfig(String prjName){
        super(prjName, SHARED_PREFS_NAME);
    }

    /**
     * Each KEY_ string names one stored setting, and createDefaultFile also uses it as an XML
     * element name. Renaming a key leaves values saved under the old name unreachable.
     */
    public final static  String KEY_SOLUTION_LIMIT                  = "solution_limit";
    /**
     * DEFAULT_ fields are static but not final. Assigning one at runtime changes, for every
     * instance, the fallback its getter uses and, where they reference it, what ResetSuveyConfig
     * writes and what createDefaultFile seeds.
     */
    public static SolutionStatus DEFAULT_SOLUTION_LIMIT             = SolutionStatus.FIX;
    public final static  String KEY_HRMS_LIMIT                      = "hrms_limit";
    public static  float DEFAULT_HRMS_LIMIT                         = 0.03F;
    public final static String KEY_VRMS_LIMIT                       = "vrms_limit";
    public static float DEFAULT_VRMS_LIMIT                          = 0.05F;
    public final static  String KEY_HRMS_LIMITSINGLE                = "hrms_limitsingle";
    public static  float DEFAULT_HRMS_LIMITSINGLE                   = 3.0F;
    public final static  String KEY_VRMS_LIMITSINGLE                = "vrms_limitsingle";
    public static float DEFAULT_VRMS_LIMITSINGLE                    = 5.0F;
    public final static  String KEY_HRMS_LIMITSBAS                  = "hrms_limitsbas";
    public static  float DEFAULT_HRMS_LIMITSBAS                     = 1.00F;
    public final static  String KEY_VRMS_LIMITSBAS                  = "vrms_limitsbas";
    public static float DEFAULT_VRMS_LIMITSBAS                      = 1.50F;
    public final static  String KEY_HRMS_LIMITDGPS                  = "hrms_limitdgps";
    public static  float DEFAULT_HRMS_LIMITDGPS                     = 1.00F;
    public final static  String KEY_VRMS_LIMITDGPS                  = "vrms_limitdgps";
    public static float DEFAULT_VRMS_LIMITDGPS                      = 1.50F;
    public final static  String KEY_HRMS_LIMITFLOAT                 = "hrms_limitfloat";
    public static  float DEFAULT_HRMS_LIMITFLOAT                    = 0.08F;
    public final static  String KEY_VRMS_LIMITFLOAT                 = "vrms_limitfloat";
    public static float DEFAULT_VRMS_LIMITFLOAT                     = 0.10F;

    public final static  String KEY_BASEPOS_MOVE                    = "base_pos_move";
    public static float DEFAULT_BASEPOS_MOVE                        = 0.05F;
    public final static  String KEY_DIFFAGE_LIMIT                   = "diffage_limit";
    /**
     * The diff-age limit is seeded by createDefaultFile, but ResetSuveyConfig does not restore it.
     */
    public static int DEFAULT_DIFFAGE_LIMIT                         = 5;
    public final static  String KEY_AUTO_COLLECOTOR_TYPE            = "auto_collector_type";
    public static CollectType DEFAULT_AUTO_COLLECT                  = CollectType.TIME;
    public final static  String KEY_AUTO_COLLECTOR_INTERVAL_DISTANCE   = "auto_collector_interval_dis";
    public static float DEFAULT_AUTO_COLLECTOR_DIS_INTERVAL         = 1.0F;
    public final static  String KEY_AUTO_COLLECTOR_INTERVAL_TIME    = "auto_collector_interval_time";
    public static int DEFAULT_AUTO_COLLECTOR_TIME_INTERVAL          = 1;
    public final static  String KEY_SMOOTH_SURVEY                   = "smooth_survey_avg";
    public static int  DEFAULT_SMOOTH_SURVEY                        = 5;
    public final static  String KEY_NAME_PREFIX                     = "name_prefix";
    /**
     * OpenPrjConfig writes this prefix back whenever it finds the flag file, and ResetSuveyConfig
     * writes it as well.
     */
    public static String DEFAULT_NAME_PREFIX                        = "PT0";

    public final static  String KEY_SURVEY_TONE                     = "survey_tone";
    public final static  String KEY_LOFT_TONE                       = "loft_tone";
    public final static  String KEY_LOFT_PROMPT_TYPE                = "loft_prompt_type";
    public static LoftPromptType DEFAULT_LOFT_PROMPT_TYPE           = LoftPromptType.LPT_ESWN;

    public final static  String KEY_STAKEOUT_DIS_LIMIT              = "stakeout_dis_limit";
    public static float DEFAULT_STAKEOUT_DIS_LIMIT                  = 0.5F;
    public final static  String KEY_STAKEOUT_DIS_LIMIT2             = "stakeout_dis_limit2";
    public static float DEFAULT_STAKEOUT_DIS_LIMIT2                 = 0.05F;


    public final static  String KEY_DISPLAY_PTTYPE                  = "display_pt_type";
    public final static  String KEY_DISPLAY_PTNAME                  = "display_pt_name";
    public final static  String KEY_DISPLAY_LayoutPt                = "display_all_layout_pt";
    public final static  String KEY_DISPLAY_PTFILTER                = "display_pt_Filter";
    public final static  String KEY_DISPLAY_PTFILER_START           = "display_pt_start";
    public final static  String KEY_DISPLAY_PTFILER_END             = "display_pt_end";
    public final static  String KEY_DISPLAY_BUBBLE                  = "display_bubble";
    public final static  String KEY_DISPLAY_ROTATE                  = "display_rotate";
    public final static  String KEY_DISPLAY_POINT_NUM               = "display_point_num";
    public final static  String KEY_DISPLAY_POINT_COLOR             = "display_point_color";
    /**
     * When this switch is true at a project open that finds the flag file, OpenPrjConfig creates a
     * report file and saves its name under KEY_SMOOTH_REPORT_NAME.
     */
    public final static  String KEY_SMOOTH_REPORT                   = "report";
    public final static  String KEY_SMOOTH_REPORT_NAME              = "report_name";

    public static boolean DEFAULT_SMOOTH_REPORT                     = false;
    public static boolean DEFAULT_DISPLAY_ROTATE                    = false;
    /**
     * Index list 0 to 3, which getDisplayPtTypeArray maps to point types 0 to 3. Index 4 is
     * absent, so getDisplayFYCJDLayoutPt starts out false.
     */
    public static String DEFAULT_DISPLAY_TYPEDETAIL                 = "0;1;2;3";
    public static int  DEFAULT_DISPLAY_POINT_NUM                    = 0;
    /**
     * Opaque magenta as a packed ARGB int. It is only a getter fallback: createDefaultFile does
     * not seed it and ResetSuveyConfig does not restore it.
     */
    public static int  DEFAULT_DISPLAY_POINT_COLOR                  = Color.parseColor("#ff00ff");
    public static boolean DEFAULT_DISPLAY_BUBBLE                    = true;

    public final static  String KEY_ROAD_STAKEOUT_BEGIN             = "road_stakeout_begin";
    public static double DEFAULT_ROAD_STAKEOUT_BEGINMILES           = 0;
    public final static  String KEY_ROAD_STAKEOUT_STEP              = "road_stakeout_step";
    public static double DEFAULT_ROAD_STAKEOUT_STEP                 = 1;
    public final static  String KEY_ROAD_STAKEOUT_TYPE              = "road_stakeout_type";
    public final static  String KEY_ROAD_STAKEOUT_LOFTTYPE          = "road_stakeout_lofttype";
    public static int  DEFAULT_ROAD_STAKEOUT_LOFTTYPE               = 1;

    public final static  String KEY_ROAD_STAKEOUT_LOFTNODENEAR      = "road_stakeout_loft_nodenear";
    public final static  String KEY_ROAD_STAKEOUT_FAKE              = "road_stakeout_fake";

    public final static  String KEY_DISPLAY_PTTYPE_DETAIL           = "display_pttype_detail";
    /**
     * Base key only. setLineStakeoutBeginIndex and getLineStakeoutBeginIndex append an underscore
     * and a caller-given suffix to it.
     */
    public final static  String KEY_LINE_STAKEOUT_BEGIN             = "line_stakeout_begin";

    public final static  String KEY_STORE_WITH_CONFIRM              = "store_with_confirm";
    public static boolean  DEFAULT_STORE_WITH_CONFIRM               = true;

    public final static  String KEY_HOTKEY_SURVEY                   = "hotkey_survey_avg";
    public static int  DEFAULT_HOTKEY_SURVEY                        = 0;

    /**
     * This key and KEY_SMOOTH_REPEATE_SURVEY are distinct keys, both defaulting to 2. This one
     * takes its default as a literal in getSmoothRepeateTimes, and only the other is restored by
     * ResetSuveyConfig.
     */
    public final static  String KEY_SMOOTH_REPEATE_TIMES            = "smooth_survey_control_times";
    public final static  String KEY_SMOOTH_LIMIT_PLANE              = "smooth_survey_control_plane_limit";
    public final static  String KEY_SMOOTH_LIMIT_HEIGHT             = "smooth_survey_control_hgt_limit";
    public final static  String KEY_SMOOTH_CONTROL_SURVEY           = "smooth_survey_control_avg";
    public static int     DEFAULT_SMOOTH_CONTROL_SURVEY             = 10;
    public final static  String KEY_SMOOTH_REPEATE_SURVEY           = "smooth_survey_control_repeat";
    public static int     DEFAULT_SMOOTH_CONTROL_REPEATE            = 2;


    /**
     * None of the grid-ground keys is seeded or reset. Their getters return "" or 0 until a setter
     * has run.
     */
    public final static  String KEY_GG_NAME                         = "gridground_pt";
    public final static  String KEY_GG_NORTH                        = "gridground_north";
    public final static  String KEY_GG_EAST                         = "gridground_east";
    public final static  String KEY_GG_HEIGHT                       = "gridground_height";
    public final static  String KEY_GG_ELHEIGHT                     = "gridground_elheight";
    public final static  String KEY_GG_SF                           = "gridground_sf";
    public final static  String KEY_GG_EF                           = "gridground_EF";
    public final static  String KEY_GG_CF                           = "gridground_CF";
    public final static  String KEY_GG_LAT                          = "gridground_lat";

    public final static  String KEY_PPK_SURVEY                      = "ppksurvey";

    /**
     * Shared instance returned by both factories. OpenPrjConfig overwrites it every time, while
     * creatInist assigns it only when it is null.
     */
    private static SurveyConfig mInist = null;
    /**
     * Rebinds the shared instance to the project ProjectConfig names as current. prjName is used
     * only to find the flag file and the report directory, so the flag and the report match the
     * instance only when prjName equals the current project name.
     */
    public static SurveyConfig OpenPrjConfig(String prjName){
        mInist = null;
        String currentName = ProjectConfig.creatInist().getCurrentProjectName();
        mInist = new SurveyConfig(currentName);
        String path = TBDUtils.getProjectRootDirectory(prjName) + "/";
        String fileName = "SurveyConfig.flag";
        path += fileName;
        try{
            File xml = new File(path);
            // The flag is one-shot because it is deleted before any other work. The prefix reset
            // and report creation therefore run at most once per flag file, even when a later step
            // fails silently.
            if(xml.exists()){
                xml.delete();
                if(mInist != null){
                    // Replaces any prefix saved earlier for this project with DEFAULT_NAME_PREFIX.
                    mInist.setPrefixName(DEFAULT_NAME_PREFIX);
                    // Reports are created only when the stored switch is on. Otherwise
                    // KEY_SMOOTH_REPORT_NAME keeps whatever value it had before.
                    if(mInist.getSmoothReport()){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The time zone comes from SystemConfig's zone string rather than the
                        // device default, so the stamp in the file name follows that configured
                        // zone.
                        sdf.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
                        String im = sdf.format(new Date());
                        // The name is "Report_" plus a 14-digit year-to-second stamp plus ".txt".
                        // Two opens within the same second produce the same name and share one
                        // file.
                        im = "Report_"+im+".txt";
                        // The report goes under TBDUtils.getProjectDirectory() joined with
                        // prjName. That path is built apart from the root directory used for the
                        // flag path.
                        File file1 = new File(TBDUtils.getProjectDirectory()+"/"+prjName, im);
                        try {
                            // A creation failure is ignored. File.length returns 0 for a missing
                            // file, so the header write below is still attempted, and any error
                            // there is swallowed too.
                            file1.createNewFile();
                        } catch (Exception e) {
                        }
                        // The header goes only into an empty file, so the non-appending writer
                        // below never truncates a report that already holds rows.
                        if (file1.length()==0) {
                            BufferedWriter bfw = null;
                            try {
                                bfw = new BufferedWriter(new FileWriter(file1, false));
                                String strTemp = "name,code,NEh,BLH,time" + "\r\n";
                                bfw.write(strTemp);
                            } catch (Exception e){
                            }finally {
                                // Closing inside finally releases the writer even when write
                                // throws. A failure while closing is ignored as well.
                                try {
                                    if(bfw!=null) {
                                        bfw.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // The name is saved even if creating or writing the file failed, because
                        // every error above is swallowed.
                        mInist.setSmoothReportName(im);
                    }
                }
            }
        }catch (Exception e){

        }
        // Returns the instance built above. Exceptions during flag and report handling are caught,
        // so they never prevent this return.
        return mInist;
    }

    /**
     * Builds the shared instance for the current project only on first use. After that it returns
     * the same object, even if the current project changes, until OpenPrjConfig replaces it.
     */
    public static SurveyConfig creatInist(){
        if((mInist == null) ) {
            String currentName = ProjectConfig.creatInist().getCurrentProjectName();
            mInist = new SurveyConfig(currentName);

        }
        return mInist;
    }

    /**
     * Writes defaults back one setter at a time and ignores each boolean result, so a failed write
     * goes unreported. It leaves untouched the diff-age limit, bubble display, point style and
     * colour, PPK flag, hotkey, road stakeout type and loft settings, control smoothing
     * tolerances, report name and grid-ground values.
     */
    public void ResetSuveyConfig(){
        setSolutionLimit(SolutionStatus.FIX);
        setHrmsLimit(DEFAULT_HRMS_LIMIT);
        setVrmsLimit(DEFAULT_VRMS_LIMIT);
        setHrmsLimitSingle(DEFAULT_HRMS_LIMITSINGLE);
        setVrmsLimitSingle(DEFAULT_VRMS_LIMITSINGLE);
        setHrmsLimitSBAS(DEFAULT_HRMS_LIMITSBAS);
        setVrmsLimitSBAS(DEFAULT_VRMS_LIMITSBAS);
        setHrmsLimitFloat(DEFAULT_HRMS_LIMITFLOAT);
        setVrmsLimitFloat(DEFAULT_VRMS_LIMITFLOAT);
        setHrmsLimitDGPS(DEFAULT_HRMS_LIMITDGPS);
        setVrmsLimitDGPS(DEFAULT_VRMS_LIMITDGPS);

        setTimeInterval(DEFAULT_AUTO_COLLECTOR_TIME_INTERVAL);
        setDistanceInterval(DEFAULT_AUTO_COLLECTOR_DIS_INTERVAL);
        setSmoothLimit(DEFAULT_SMOOTH_SURVEY);

        setAutoCollectType(DEFAULT_AUTO_COLLECT);
        setSmoothLimit(DEFAULT_SMOOTH_SURVEY);

        // The tones are set to true, which matches both their getter fallbacks and the seeds in
        // createDefaultFile.
        setSurveyTone(true);
        setLoftTone(true);
        setLoftPromptType(DEFAULT_LOFT_PROMPT_TYPE);
        setPrefixName(DEFAULT_NAME_PREFIX);

        setBasePosScale(DEFAULT_BASEPOS_MOVE);
        // Point-name and all-layout display are set to true here, although their getters fall back
        // to false when the key is missing.
        setDisplayPtType(true);
        setDisplayPtName(true);
        setDisplayAllLayouPt(true);
        setDisplayPtFilter(false);
        setDisplayPtTypeDetail(DEFAULT_DISPLAY_TYPEDETAIL);
        // The filter bounds are cleared to empty strings, the same values their getters return
        // when unset.
        setDisplayPtFilter_Start("");
        setDisplayPtFilter_End("");

        setStakeOutDisLimit(DEFAULT_STAKEOUT_DIS_LIMIT);
        setStakeOutDisLimit2(DEFAULT_STAKEOUT_DIS_LIMIT2);
        setSmoothReport(DEFAULT_SMOOTH_REPORT);
        setRotateDisplay(DEFAULT_DISPLAY_ROTATE);
        setRoadStakeoutBegin(DEFAULT_ROAD_STAKEOUT_BEGINMILES);
        setRoadStakeoutStep(DEFAULT_ROAD_STAKEOUT_STEP);
        setStoreWithConfirm(DEFAULT_STORE_WITH_CONFIRM);
        setSmoothRepeateLimit(DEFAULT_SMOOTH_CONTROL_REPEATE);
        setSmoothControlLimit(DEFAULT_SMOOTH_CONTROL_SURVEY);
    }

    /**
     * Writes a new XML document to mXmlFile: a root element "Config" with one child per seeded
     * key, named by the key and holding its default as text. Returns false when there is no target
     * file or when any parser, transformer or I/O exception occurs, and true after a completed
     * write.
     */
    @Override
    protected boolean createDefaultFile() {
        try {
            // With no target file nothing can be written, so the call reports failure without
            // touching disk.
            if (mXmlFile == null)
                return false;

            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            // This setting only affects parsing, and the builder here is only used to create an
            // empty document.
            dbf.setIgnoringElementContentWhitespace(false);
            DocumentBuilder db;

            db = dbf.newDocumentBuilder();

            Document document = db.newDocument();
            Element configEle = document.createElement("Config");
            document.appendChild(configEle);

            Element subEle = document.createElement(KEY_SOLUTION_LIMIT);
            // The seed is the SolutionStatus toString text, the same form setSolutionLimit stores
            // and getSolutionLimit parses back with valueOf.
            subEle.setTextContent(DEFAULT_SOLUTION_LIMIT.toString());
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_HRMS_LIMIT);
            // Floats become text by string concatenation: 0.03F is written as "0.03" and 3.0F as
            // "3.0".
            subEle.setTextContent(DEFAULT_HRMS_LIMIT + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_VRMS_LIMIT);
            subEle.setTextContent(DEFAULT_VRMS_LIMIT + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_HRMS_LIMITSINGLE);
            subEle.setTextContent(DEFAULT_HRMS_LIMITSINGLE + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_VRMS_LIMITSINGLE);
            subEle.setTextContent(DEFAULT_VRMS_LIMITSINGLE + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_HRMS_LIMITSBAS);
            subEle.setTextContent(DEFAULT_HRMS_LIMITSBAS + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_VRMS_LIMITSBAS);
            subEle.setTextContent(DEFAULT_VRMS_LIMITSBAS + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_HRMS_LIMITDGPS);
            subEle.setTextContent(DEFAULT_HRMS_LIMITDGPS + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_VRMS_LIMITDGPS);
            subEle.setTextContent(DEFAULT_VRMS_LIMITDGPS + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_HRMS_LIMITFLOAT);
            subEle.setTextContent(DEFAULT_HRMS_LIMITFLOAT + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_VRMS_LIMITFLOAT);
            subEle.setTextContent(DEFAULT_VRMS_LIMITFLOAT + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_BASEPOS_MOVE);
            subEle.setTextContent(DEFAULT_BASEPOS_MOVE + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_DIFFAGE_LIMIT);
            subEle.setTextContent(DEFAULT_DIFFAGE_LIMIT + "");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_AUTO_COLLECOTOR_TYPE);
            subEle.setTextContent(DEFAULT_AUTO_COLLECT.toString());
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_AUTO_COLLECTOR_INTERVAL_TIME);
            subEle.setTextContent(DEFAULT_AUTO_COLLECTOR_TIME_INTERVAL + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_AUTO_COLLECTOR_INTERVAL_DISTANCE);
            subEle.setTextContent(DEFAULT_AUTO_COLLECTOR_DIS_INTERVAL + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_SMOOTH_SURVEY);
            subEle.setTextContent(DEFAULT_SMOOTH_SURVEY + "");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_NAME_PREFIX);
            subEle.setTextContent(DEFAULT_NAME_PREFIX + "");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_SURVEY_TONE);
            // Several boolean seeds are literal text: the tones, the display flags, the report
            // switch and store-with-confirm. Reassigning DEFAULT_DISPLAY_BUBBLE,
            // DEFAULT_SMOOTH_REPORT or DEFAULT_STORE_WITH_CONFIRM leaves these seeds unchanged;
            // only the rotate seed reads its DEFAULT_ field.
            subEle.setTextContent("true");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_LOFT_TONE);
            subEle.setTextContent("true");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_LOFT_PROMPT_TYPE);
            // Seeded as the numeric index id, not a name, to match the putInt in setLoftPromptType
            // and the getInt read in getLoftPromptType.
            subEle.setTextContent(DEFAULT_LOFT_PROMPT_TYPE.getIndexId()+"");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_STAKEOUT_DIS_LIMIT);
            subEle.setTextContent(DEFAULT_STAKEOUT_DIS_LIMIT+"");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_STAKEOUT_DIS_LIMIT2);
            subEle.setTextContent(DEFAULT_STAKEOUT_DIS_LIMIT2+"");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_DISPLAY_PTTYPE);
            subEle.setTextContent("true");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_DISPLAY_PTTYPE_DETAIL);
            subEle.setTextContent(DEFAULT_DISPLAY_TYPEDETAIL+"");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_DISPLAY_PTNAME);
            subEle.setTextContent("true");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_DISPLAY_LayoutPt);
            subEle.setTextContent("true");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_DISPLAY_PTFILTER);
            subEle.setTextContent("false");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_DISPLAY_PTFILER_START);
            // The filter start, filter end and report name are seeded as empty text, the same as
            // their getter fallbacks.
            subEle.setTextContent("");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_DISPLAY_PTFILER_END);
            subEle.setTextContent("");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_DISPLAY_BUBBLE);
            subEle.setTextContent("true");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_SMOOTH_REPORT);
            subEle.setTextContent("false");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_SMOOTH_REPORT_NAME);
            subEle.setTextContent("");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_DISPLAY_ROTATE);
            subEle.setTextContent(DEFAULT_DISPLAY_ROTATE+"");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_STORE_WITH_CONFIRM);
            subEle.setTextContent("true");
            configEle.appendChild(subEle);

            subEle = document.createElement(KEY_ROAD_STAKEOUT_BEGIN);
            // Doubles concatenate the same way, so the begin and step defaults of 0 and 1 are
            // written as "0.0" and "1.0".
            subEle.setTextContent(DEFAULT_ROAD_STAKEOUT_BEGINMILES+"");
            configEle.appendChild(subEle);
            subEle = document.createElement(KEY_ROAD_STAKEOUT_STEP);
            subEle.setTextContent(DEFAULT_ROAD_STAKEOUT_STEP+"");
            configEle.appendChild(subEle);

            // Only the keys written above are seeded. Road stakeout type and loft keys, PPK,
            // hotkey, point style and colour, control smoothing and grid-ground keys are absent
            // from the file, so their getters return fallbacks until set.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();

            DOMSource source = new DOMSource(document);
            // The encoding property declares UTF-8 in the output, and INDENT asks the transformer
            // to add line breaks and indentation between elements.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");

            PrintWriter pw;
            // FileOutputStream on an existing file truncates it, so the seed document replaces
            // whatever mXmlFile held before.
            pw = new PrintWriter(new FileOutputStream(mXmlFile));

            StreamResult result = new StreamResult(pw);
            // The finally block closes the writer even when transform throws. The exception then
            // reaches the outer catch, and the method returns false.
            try {
                t.transform(source, result);
            } finally {
                pw.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stores the toString text. A null argument throws NullPointerException at toString before
     * anything is written.
     */
    public boolean setSolutionLimit(SolutionStatus sol) {
        return putString(KEY_SOLUTION_LIMIT, sol.toString());
    }

    /**
     * The stored text must be a name SolutionStatus.valueOf accepts. The fallback only covers a
     * missing key, not an unparsable value.
     */
    public SolutionStatus getSolutionLimit() {
        return SolutionStatus.valueOf(getString(KEY_SOLUTION_LIMIT,
                DEFAULT_SOLUTION_LIMIT.toString()));
    }

    /**
     * Each float limit pairs one setter and one getter on the same key. Neither range nor sign is
     * checked, so zero or a negative value is stored as given.
     */
    public boolean setHrmsLimit(float sol) {
        return putFloat(KEY_HRMS_LIMIT, sol);
    }

    public float getHrmsLimit() {
        return getFloat(KEY_HRMS_LIMIT, DEFAULT_HRMS_LIMIT);
    }

    public boolean setVrmsLimit(float sol) {
        return putFloat(KEY_VRMS_LIMIT, sol);
    }

    public float getVrmsLimit() {
        return getFloat(KEY_VRMS_LIMIT, DEFAULT_VRMS_LIMIT);
    }

    public boolean setHrmsLimitSingle(float sol) {
        return putFloat(KEY_HRMS_LIMITSINGLE, sol);
    }

    public float getHrmsLimitSingle() {
        return getFloat(KEY_HRMS_LIMITSINGLE, DEFAULT_HRMS_LIMITSINGLE);
    }

    public boolean setVrmsLimitSingle(float sol) {
        return putFloat(KEY_VRMS_LIMITSINGLE, sol);
    }

    public float getVrmsLimitSingle() {
        return getFloat(KEY_VRMS_LIMITSINGLE, DEFAULT_VRMS_LIMITSINGLE);
    }

    public boolean setHrmsLimitSBAS(float sol) {
        return putFloat(KEY_HRMS_LIMITSBAS, sol);
    }

    public float getHrmsLimitSBAS() {
        return getFloat(KEY_HRMS_LIMITSBAS, DEFAULT_HRMS_LIMITSBAS);
    }

    public boolean setVrmsLimitSBAS(float sol) {
        return putFloat(KEY_VRMS_LIMITSBAS, sol);
    }

    public float getVrmsLimitSBAS() {
        return getFloat(KEY_VRMS_LIMITSBAS, DEFAULT_VRMS_LIMITSBAS);
    }

    public boolean setHrmsLimitDGPS(float sol) {
        return putFloat(KEY_HRMS_LIMITDGPS, sol);
    }

    public float getHrmsLimitDGPS() {
        return getFloat(KEY_HRMS_LIMITDGPS, DEFAULT_HRMS_LIMITDGPS);
    }

    public boolean setVrmsLimitDGPS(float sol) {
        return putFloat(KEY_VRMS_LIMITDGPS, sol);
    }

    public float getVrmsLimitDGPS() {
        return getFloat(KEY_VRMS_LIMITDGPS, DEFAULT_VRMS_LIMITDGPS);
    }

    public boolean setHrmsLimitFloat(float sol) {
        return putFloat(KEY_HRMS_LIMITFLOAT, sol);
    }

    public float getHrmsLimitFloat() {
        return getFloat(KEY_HRMS_LIMITFLOAT, DEFAULT_HRMS_LIMITFLOAT);
    }

    public boolean setVrmsLimitFloat(float sol) {
        return putFloat(KEY_VRMS_LIMITFLOAT, sol);
    }

    public float getVrmsLimitFloat() {
        return getFloat(KEY_VRMS_LIMITFLOAT, DEFAULT_VRMS_LIMITFLOAT);
    }

    /**
     * The setter and getter names differ (Scale and MoveScale), but both use KEY_BASEPOS_MOVE.
     */
    public boolean setBasePosScale(float sol) {
        return putFloat(KEY_BASEPOS_MOVE, sol);
    }

    public float getBasePosMoveScale() {
        return getFloat(KEY_BASEPOS_MOVE, DEFAULT_BASEPOS_MOVE);
    }

    /**
     * Stored as an int with a fallback of 5. Nothing here checks the range.
     */
    public boolean setDiffAgeLimit(int sol) {
        return putInt(KEY_DIFFAGE_LIMIT, sol);
    }

    public int getDiffAgeLimit() {
        return getInt(KEY_DIFFAGE_LIMIT, DEFAULT_DIFFAGE_LIMIT);
    }

    /**
     * Same toString and valueOf round trip as the solution limit, under KEY_AUTO_COLLECOTOR_TYPE.
     */
    public boolean setAutoCollectType(CollectType sol) {
        return putString(KEY_AUTO_COLLECOTOR_TYPE, sol.toString());
    }

    public CollectType getAutoCollectType() {
        return CollectType.valueOf(getString(KEY_AUTO_COLLECOTOR_TYPE,
                DEFAULT_AUTO_COLLECT.toString()));
    }

    /**
     * The distance and time intervals are stored separately and independently of the collect type.
     * Neither setter requires a positive value.
     */
    public boolean setDistanceInterval(float sol) {
        return putFloat(KEY_AUTO_COLLECTOR_INTERVAL_DISTANCE, sol);
    }

    public float getDistanceInterval() {
        return getFloat(KEY_AUTO_COLLECTOR_INTERVAL_DISTANCE,
                DEFAULT_AUTO_COLLECTOR_DIS_INTERVAL);
    }

    public boolean setTimeInterval(int sol) {
        return putInt(KEY_AUTO_COLLECTOR_INTERVAL_TIME, sol);
    }

    public int getTimeInterval() {
        return getInt(KEY_AUTO_COLLECTOR_INTERVAL_TIME,
                DEFAULT_AUTO_COLLECTOR_TIME_INTERVAL);
    }

    /**
     * KEY_SMOOTH_SURVEY holds the plain smoothing count (default 5), separate from the control
     * count under KEY_SMOOTH_CONTROL_SURVEY (default 10).
     */
    public boolean setSmoothLimit(int sol) {
        return putInt(KEY_SMOOTH_SURVEY, sol);
    }

    public int getSmoothLimit() {
        return getInt(KEY_SMOOTH_SURVEY, DEFAULT_SMOOTH_SURVEY);
    }

    /**
     * The PPK flag falls back to false and is neither seeded nor reset.
     */
    public boolean setPPKSurvey(boolean sol) {
        return putBoolean(KEY_PPK_SURVEY, sol);
    }
    public  boolean getPPKSurvey() {
        return getBoolean(KEY_PPK_SURVEY, false);
    }

    public boolean setSmoothControlLimit(int sol) {
        return putInt(KEY_SMOOTH_CONTROL_SURVEY, sol);
    }
    public int getSmoothControlLimit(){
        return getInt(KEY_SMOOTH_CONTROL_SURVEY, DEFAULT_SMOOTH_CONTROL_SURVEY);
    }
    public boolean setSmoothRepeateLimit(int sol) {
        return putInt(KEY_SMOOTH_REPEATE_SURVEY, sol);
    }
    public int getSmoothRepeateLimit(){
        return getInt(KEY_SMOOTH_REPEATE_SURVEY, DEFAULT_SMOOTH_CONTROL_REPEATE);
    }
    /**
     * The plane and height tolerances fall back to the literals 0.02 and 0.03 inside their getters
     * and have no DEFAULT_ fields. ResetSuveyConfig and createDefaultFile never write them.
     */
    public boolean setSmoothPlaneLimit(float avg) {
        return putFloat(KEY_SMOOTH_LIMIT_PLANE, avg);
    }
    public float getSmoothPlaneLimit(){
        return getFloat(KEY_SMOOTH_LIMIT_PLANE, 0.02F);
    }
    public boolean setSmoothHgtLimit(float avg) {
        return putFloat(KEY_SMOOTH_LIMIT_HEIGHT, avg);
    }
    public float getSmoothHgtLimit(){
        return getFloat(KEY_SMOOTH_LIMIT_HEIGHT, 0.03F);
    }
    /**
     * The repeat count falls back to the literal 2 and is stored under KEY_SMOOTH_REPEATE_TIMES,
     * not KEY_SMOOTH_REPEATE_SURVEY.
     */
    public boolean setSmoothRepeateTimes(int avg) {
        return putInt(KEY_SMOOTH_REPEATE_TIMES, avg);
    }
    public int getSmoothRepeateTimes(){
        return getInt(KEY_SMOOTH_REPEATE_TIMES, 2);
    }

    public boolean setPrefixName(String name) {
        return putString(KEY_NAME_PREFIX, name);
    }

    public String getPrefixName() {
        return getString(KEY_NAME_PREFIX, DEFAULT_NAME_PREFIX);
    }

    /**
     * Takes and returns a boxed Boolean. The fallback of true matches both the seed and the reset
     * value.
     */
    public boolean setSurveyTone(Boolean isOn) {
        return putBoolean(KEY_SURVEY_TONE, isOn);
    }

    public Boolean getSurveyTone() {
        return getBoolean(KEY_SURVEY_TONE, true);
    }

    public boolean setLoftTone(Boolean isOn) {
        return putBoolean(KEY_LOFT_TONE, isOn);
    }

    public Boolean getLoftTone() {
        return getBoolean(KEY_LOFT_TONE, true);
    }

    /**
     * Persists the index id rather than the name, and getLoftPromptType converts it back with
     * LoftPromptType.valueOf(int). Ids must stay stable for saved values to keep their meaning.
     */
    public boolean setLoftPromptType(LoftPromptType lpt) {
        return putInt(KEY_LOFT_PROMPT_TYPE,lpt.getIndexId());
    }
    public LoftPromptType getLoftPromptType(){
        return LoftPromptType.valueOf(getInt(KEY_LOFT_PROMPT_TYPE,DEFAULT_LOFT_PROMPT_TYPE.getIndexId()
        ));
    }

    public boolean setStakeOutDisLimit(float limit) {
        // Clamps from above only: 1500 is stored as 1000, while 0.2 or a negative value is stored
        // unchanged.
        limit = limit > 1000 ? 1000 : limit;
        return putFloat(KEY_STAKEOUT_DIS_LIMIT, limit);
    }
    public float getStakeOutDisLimit(){
        return getFloat(KEY_STAKEOUT_DIS_LIMIT, DEFAULT_STAKEOUT_DIS_LIMIT);
    }
    public boolean setStakeOutDisLimit2(float limit) {
        // Same upper clamp of 1000 as the first stakeout limit, with no lower bound.
        limit = limit > 1000 ? 1000 : limit;
        return putFloat(KEY_STAKEOUT_DIS_LIMIT2, limit);
    }
    public float getStakeOutDisLimit2(){
        return getFloat(KEY_STAKEOUT_DIS_LIMIT2, DEFAULT_STAKEOUT_DIS_LIMIT2);
    }
    public boolean setSmoothReport(Boolean showType) {
        return putBoolean(KEY_SMOOTH_REPORT, showType);
    }

    public Boolean getSmoothReport() {
        return getBoolean(KEY_SMOOTH_REPORT, false);
    }
    /**
     * OpenPrjConfig writes this name after creating a report. It stays "" until then.
     */
    public boolean setSmoothReportName(String  name) {
        return putString(KEY_SMOOTH_REPORT_NAME, name);
    }

    public String getSmoothReportName() {
        return getString(KEY_SMOOTH_REPORT_NAME, "");
    }

    // ';'-separated indices into the point types {0,1,2,3,7}
    public boolean setDisplayPtTypeDetail(String typeStr){
        return putString(KEY_DISPLAY_PTTYPE_DETAIL,typeStr);
    }
    /**
     * Returns "0;1;2;3" when the key is missing.
     */
    public String getDisplayPtTypeDetail(){
        return getString(KEY_DISPLAY_PTTYPE_DETAIL, DEFAULT_DISPLAY_TYPEDETAIL);
    }
    /**
     * Maps each stored index through pt and skips indices of 5 or more and mapped types not below
     * PointType.PointTypeSize(). For example, "0;2;4" gives types 0, 2 and 7, with 7 kept only
     * when PointTypeSize() exceeds 7. An empty string yields an empty list. An empty entry such as
     * the middle one in "0;;1" makes parseInt throw NumberFormatException, and a negative index
     * throws ArrayIndexOutOfBoundsException.
     */
    public List<PointType> getDisplayPtTypeArray(){
        List<PointType> out = new ArrayList<>();
        int[] pt = new int[]{0, 1, 2, 3, 7};
        String idStr = getDisplayPtTypeDetail();
        if(!idStr.isEmpty()){
            String[] array = idStr.split(";");
            for(String str : array){
                int ixd = Integer.parseInt(str);
                if(ixd < pt.length && pt[ixd]>=0 && pt[ixd]<PointType.PointTypeSize()){
                    out.add(PointType.valueOf(pt[ixd]));
                }
            }
        }
        return out;
    }
    /**
     * Returns true when index 4 appears in the list; getDisplayPtTypeArray maps that same index to
     * type 7. Malformed entries throw here just as they do there.
     */
    public boolean getDisplayFYCJDLayoutPt(){
        String idStr = getDisplayPtTypeDetail();
        if(!idStr.isEmpty()){
            String[] array = idStr.split(";");
            for(String str : array){
                int ixd = Integer.parseInt(str);
                if(ixd == 4)
                    return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the list without any entry that parses to 4, keeping the other entries in order,
     * then appends "4" when show is true, so index 4 ends up at most once and last. For example,
     * "0;4;2" with true gives "0;2;4" and with false gives "0;2"; an empty list with true gives
     * "4".
     */
    public boolean setDisplayFYCJDLayouPt(boolean show) {
        List<String> out = new ArrayList<>();
        String idStr = getDisplayPtTypeDetail();
        String outStr = "";
        if(!idStr.isEmpty()){
            String[] array = idStr.split(";");
            for(String str : array){
                int ixd = Integer.parseInt(str);
                if(ixd != 4) {
                    if(outStr.isEmpty())
                        outStr = str;
                    else
                        outStr += (";"+str);
                }
            }
        }
        if(show){
            if(outStr.isEmpty())
                outStr = "4";
            else
                outStr += ";4";
        }
        // Overwrites the whole detail string, so other index entries survive only because they
        // were copied in the loop above.
        return putString(KEY_DISPLAY_PTTYPE_DETAIL,outStr);
    }


    /**
     * Falls back to true, which matches the seed and the reset value.
     */
    public boolean setDisplayPtType(boolean showType) {
        return putBoolean(KEY_DISPLAY_PTTYPE, showType);
    }
    public boolean getDisplayPtType(){
        return getBoolean(KEY_DISPLAY_PTTYPE, true);
    }

    public boolean setDisplayPtName(boolean showType) {
        return putBoolean(KEY_DISPLAY_PTNAME, showType);
    }
    /**
     * Falls back to false, although createDefaultFile seeds true and ResetSuveyConfig writes true,
     * so false is seen only while the key is missing.
     */
    public boolean getDisplayPtName(){
        return getBoolean(KEY_DISPLAY_PTNAME, false);
    }
    public boolean setDisplayAllLayouPt(boolean showType) {
        return putBoolean(KEY_DISPLAY_LayoutPt, showType);
    }
    /**
     * Same as point names: the fallback is false, while the seed and the reset value are true.
     */
    public boolean getDisplayAllLayoutPt(){
        return getBoolean(KEY_DISPLAY_LayoutPt, false);
    }

    public boolean setDisplayPtFilter(boolean showType) {
        return putBoolean(KEY_DISPLAY_PTFILTER, showType);
    }
    public boolean getDisplayPtFilter(){
        return getBoolean(KEY_DISPLAY_PTFILTER, false);
    }

    /**
     * The filter bounds are stored as raw strings with no validation. The empty default is what
     * ResetSuveyConfig writes back.
     */
    public boolean setDisplayPtFilter_Start(String startStr) {
        return putString(KEY_DISPLAY_PTFILER_START, startStr);
    }
    public String getDisplayPtFilter_Start(){
        return getString(KEY_DISPLAY_PTFILER_START, "");
    }
    public boolean setDisplayPtFilter_End(String endStr) {
        return putString(KEY_DISPLAY_PTFILER_END, endStr);
    }
    public String getDisplayPtFilter_End(){
        return getString(KEY_DISPLAY_PTFILER_END, "");
    }

    public boolean setDisplayBubble(boolean showType) {
        return putBoolean(KEY_DISPLAY_BUBBLE, showType);
    }
    public boolean getDisplayBubble(){
        return getBoolean(KEY_DISPLAY_BUBBLE, DEFAULT_DISPLAY_BUBBLE);
    }

    public boolean setRotateDisplay(boolean showType) {
        return putBoolean(KEY_DISPLAY_ROTATE, showType);
    }
    public boolean getRotateDisplay(){
        return getBoolean(KEY_DISPLAY_ROTATE, DEFAULT_DISPLAY_ROTATE);
    }

    /**
     * The point style is stored under KEY_DISPLAY_POINT_NUM and is not range-checked.
     */
    public boolean setDisplayPointstyle(int showType) {
        return putInt(KEY_DISPLAY_POINT_NUM, showType);
    }

    public int getDisplayPointstyle() {
        return getInt(KEY_DISPLAY_POINT_NUM, DEFAULT_DISPLAY_POINT_NUM);
    }
    /**
     * Stores a packed ARGB int, such as the value Color.parseColor returns. The getter falls back
     * to DEFAULT_DISPLAY_POINT_COLOR.
     */
    public boolean setDisplayPointColor(int showType) {
        return putInt(KEY_DISPLAY_POINT_COLOR, showType);
    }

    public int getDisplayPointColor() {
        return getInt(KEY_DISPLAY_POINT_COLOR, DEFAULT_DISPLAY_POINT_COLOR);
    }

    /**
     * The begin and step values go through the double helpers. The step is stored as given,
     * including zero or a negative value.
     */
    public boolean setRoadStakeoutBegin(double startPos) {
        return putDouble(KEY_ROAD_STAKEOUT_BEGIN, startPos);
    }
    public double getRoadStakeoutBegin(){
        return getDouble(KEY_ROAD_STAKEOUT_BEGIN, DEFAULT_ROAD_STAKEOUT_BEGINMILES);
    }

    public boolean setRoadStakeoutStep(double startPos) {
        return putDouble(KEY_ROAD_STAKEOUT_STEP, startPos);
    }
    public double getRoadStakeoutStep(){
        return getDouble(KEY_ROAD_STAKEOUT_STEP, DEFAULT_ROAD_STAKEOUT_STEP);
    }
    /**
     * Falls back to the literal 0. There is no DEFAULT_ field, and the value is neither seeded nor
     * reset.
     */
    public boolean setRoadStakeoutType(int type) {
        return putInt(KEY_ROAD_STAKEOUT_TYPE, type);
    }
    public int getRoadStakeoutType(){
        return getInt(KEY_ROAD_STAKEOUT_TYPE, 0);
    }
    public boolean setRoadStakeoutLoftType(int type) {
        return putInt(KEY_ROAD_STAKEOUT_LOFTTYPE, type);
    }
    public int getRoadStakeoutLofttype(){
        return getInt(KEY_ROAD_STAKEOUT_LOFTTYPE, DEFAULT_ROAD_STAKEOUT_LOFTTYPE);
    }

    /**
     * The setter and getter names differ (LoftNodeNear and NodeNear), but both use
     * KEY_ROAD_STAKEOUT_LOFTNODENEAR, with a fallback of 0.
     */
    public boolean setRoadStakeoutLoftNodeNear(int type) {
        return putInt(KEY_ROAD_STAKEOUT_LOFTNODENEAR, type);
    }
    public int getRoadStakeoutNodeNear(){
        return getInt(KEY_ROAD_STAKEOUT_LOFTNODENEAR, 0);
    }
    /**
     * Falls back to false and is neither seeded nor reset.
     */
    public boolean setRoadStakeoutFake(boolean sol) {
        return putBoolean(KEY_ROAD_STAKEOUT_FAKE, sol);
    }

    public boolean getRoadStakeoutFake() {
        return getBoolean(KEY_ROAD_STAKEOUT_FAKE, false);
    }


    // begin index stored per line, keyed by the given suffix
    public boolean setLineStakeoutBeginIndex(String dis, int index){
        // With dis "L1" the key becomes "line_stakeout_begin_L1". Each distinct suffix keeps its
        // own index, and a suffix never set reads 0.
        return putInt(KEY_LINE_STAKEOUT_BEGIN+"_"+dis, index);
    }
    public int getLineStakeoutBeginIndex(String dis){
        return getInt(KEY_LINE_STAKEOUT_BEGIN+"_"+dis, 0);
    }

    /**
     * Falls back to DEFAULT_STORE_WITH_CONFIRM, which is true, matching the literal seed and the
     * reset value.
     */
    public boolean setStoreWithConfirm(boolean showType) {
        return putBoolean(KEY_STORE_WITH_CONFIRM, showType);
    }
    public boolean getStoreWithConfirm(){
        return getBoolean(KEY_STORE_WITH_CONFIRM, DEFAULT_STORE_WITH_CONFIRM);
    }

    /**
     * Falls back to 0 and is neither seeded by createDefaultFile nor restored by ResetSuveyConfig.
     */
    public boolean setSurveyHotKey(int type) {
        return putInt(KEY_HOTKEY_SURVEY, type);
    }
    public int getSurveyHotkey(){
        return getInt(KEY_HOTKEY_SURVEY, DEFAULT_HOTKEY_SURVEY);
    }

    /**
     * Each grid-ground value is its own key and is set independently, so updating one leaves the
     * others as they were.
     */
    public boolean setGridGroundName(String name) {
        return putString(KEY_GG_NAME, name);
    }
    public boolean setGridGroundN(double northing) {
        return putDouble(KEY_GG_NORTH,northing);
    }
    public boolean setGridGroundE(double east) {
        return putDouble(KEY_GG_EAST,east);
    }
    public boolean setGridGroundH(double hight) {
        return putDouble(KEY_GG_HEIGHT,hight);
    }
    public boolean setGridGroundELH(double hight) {
        return putDouble(KEY_GG_ELHEIGHT,hight);
    }
    public boolean setGridGroundSF(double sf) {
        return putDouble(KEY_GG_SF,sf);
    }
    public boolean setGridGroundEF(double ef) {
        return putDouble(KEY_GG_EF,ef);
    }
    public boolean setGridGroundCF(double cf) {
        return putDouble(KEY_GG_CF,cf);
    }
    public boolean setGridGroundLat(double lat) {
        return putDouble(KEY_GG_LAT,lat);
    }
    public String getGridGroundName(){
        return getString(KEY_GG_NAME, "");
    }
    /**
     * Unset grid-ground numbers, including SF, EF and CF, read as 0, so a stored 0 cannot be told
     * apart from a value that was never set.
     */
    public double getGridGroundN(){
        return getDouble(KEY_GG_NORTH,  0);
    }
    public double getGridGroundE(){
        return getDouble(KEY_GG_EAST,  0);
    }
    public double getGridGroundH(){
        return getDouble(KEY_GG_HEIGHT,  0);
    }
    public double getGridGroundELH(){
        return getDouble(KEY_GG_ELHEIGHT,  0);
    }
    public double getGridGroundSF(){
        return getDouble(KEY_GG_SF,  0);
    }
    public double getGridGroundEF(){
        return getDouble(KEY_GG_EF,  0);
    }
    public double getGridGroundCF(){
        return getDouble(KEY_GG_CF,  0);
    }
    public double getGridGroundLat(){
        return getDouble(KEY_GG_LAT,  0);
    }

}
