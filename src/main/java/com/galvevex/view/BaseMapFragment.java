/*
 * Shows a survey project on an osmdroid MapView and turns taps on drawn items into stakeout or
 * selection results. LayerLoadTask reads the named layers in the background into per-layer
 * DefaultOverlayManager groups kept in layerManagers. OnEventLayerAllRefresh then joins those
 * groups, in a fixed order, into the list the map draws, with the scale bar and location overlay
 * last. Event-bus handlers add or remove single survey points and switch base maps, rebuilding
 * layers when the coordinate shift changes. Taps on CAD entities store a line or loft point and
 * pass its name to a stakeout screen, and the zoom and centering helpers convert positions the
 * same way the layers do.
 */
package com.galvevex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.survey.PointLoftActivity;
import com.galvevex.survey.PolylineLoftActivity;
import com.galvevex.survey.fragment.AreaLoftMapFragment;
import com.galvevex.survey.fragment.DrawingSurveyFragment;
import com.galvevex.survey.fragment.LineLoftMapFragment;
import com.galvevex.survey.fragment.PointLoftMapFragment;
import com.galvevex.survey.fragment.RoadLoftMapFragment;
import com.galvevex.tbd.R;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.constants.BaseMapType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.SymbolBitmap;
import com.garrobex.dxf.bean.Arc;
import com.garrobex.dxf.bean.Circle;
import com.garrobex.dxf.bean.Face3D;
import com.garrobex.dxf.bean.Line;
import com.garrobex.dxf.bean.LwPolyLine;
import com.garrobex.dxf.bean.PolyLine;
import com.garrobex.dxf.bean.Text;
import com.garrobex.eventbus.EventBaseMap;
import com.garrobex.eventbus.EventLayerRefresh;
import com.garrobex.eventbus.EventOverlayAdd;
import com.garrobex.eventbus.EventOverlayRemove;
import com.garrobex.eventbus.EventStakeOutChange;
import com.garrobex.label.Label;
import com.garrobex.label.TextInfoWindow;
import com.garrobex.symbol.LineSymbol;
import com.garrobex.symbol.PointSymbol;
import com.garrobex.symbol.SymbolFactory;
import com.garrobex.tilesource.BaseMapSourceFactory;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.DxfUtils;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.ImageUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.Utilities;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.PolyOverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Several paths cast this to PointLoftMapFragment, LineLoftMapFragment or RoadLoftMapFragment and
 * call their methods, so those listeners and dialogs throw ClassCastException in any other
 * subclass. initView must run before any layer is built, because it creates layerManagers and the
 * base overlays.
 */
public abstract class BaseMapFragment extends BaseCollectFragment {
    /**
     * Point drawing mode, read from SurveyConfig in onResume and doInBackground. 1 gives one
     * Marker per point in its layer's group; 0 collects points into surveyGeoPoints for one shared
     * SimpleFastPointOverlay. createPointLayer adds nothing for any other value, and select mode
     * forces 0.
     */
    public int pointStyle;
    /**
     * When false, createLoftPointLayer clears the PT_FYD group and returns without adding points;
     * select mode forces it true.
     */
    public boolean displayAllLayoutPt;
    /**
     * When true, a LineLayer or RoadLayer load also queries PT_FYCJD survey points and adds them
     * to the map; select mode forces it true.
     */
    public boolean displayFycjdLayoutPt;
    /**
     * Injected by xUtils from the layout. onDetach calls its onDetach and sets it to null, so the
     * button handlers and lifecycle methods test it before use.
     */
    @ViewInject(R.id.idMapViewDrawingSurery)
    protected MapView mapView;
    protected ScaleBarOverlay scaleBar;
    protected LocationOverlay locationOverlay;
    protected BaseMapType baseMapType;
    /**
     * True while the base map is one of the two types tested in initView and onEventBaseMapLoad.
     * Every layer builder then passes lat84/lon84 values through getGCJ02 or ToMarsGeoPoint before
     * placing items, so a change of this flag needs all layers rebuilt.
     */
    protected boolean marsCoordinates = false;
    /**
     * Holds the scale bar and location overlay built in initMapView, plus the current tiles
     * overlay. OnEventLayerAllRefresh appends these after every layer, so they are the last two
     * entries of the drawn list, which is why single-point inserts go at size() - 2.
     */
    protected DefaultOverlayManager baseOverlayManager = null;

    public boolean overlayEnabled = false;

    /**
     * When true, the next LayerLoadTask.onPostExecute clears it, replays the activity's intent
     * through onActivityResult with request code 200, and centres on pendingLoftPoint or
     * pendingLine.
     */
    public boolean pendingRestore = false;
    /**
     * Name of the point to highlight. When createPointLayer adds a fast point with this name, it
     * records that point's position in surveyGeoPoints into selectedPointIndex.
     */
    public String selectedPointName = "";
    /**
     * Index into surveyGeoPoints, or -1. createPointOverlay marks it only when it is inside the
     * list, and centerOnSelectedPoint falls back to the current centre when it is not.
     */
    public int selectedPointIndex = -1;
    /**
     * Class name of a point database fragment. A SelectLayer load compares it with the survey,
     * control and loft fragment names to pick which table to list.
     */
    public String pointDbType = "";

    /**
     * Per-layer overlay groups keyed by name: LineLayer, RoadLayer, SurveyLineLayer, CADLayer,
     * SelectLayer and the PointType names. Created in initView; doInBackground clears it on each
     * load, keeping CADLayer only for KEEPCAD, and a change of coordinate shift also clears it.
     */
    public HashMap<String, DefaultOverlayManager> layerManagers = null;
    /**
     * Fast-style points from every point layer share this one list, so a single overlay draws them
     * all and selectedPointIndex is a position across layers. It is cleared on each load except an
     * EXCLUDE load, and on a coordinate-shift change.
     */
    public List<IGeoPoint> surveyGeoPoints = new ArrayList<>();
    /**
     * Converted CAD point entities, each a GeoPointNEH, filled by loadCadPointsAndTexts and drawn
     * by the overlay from createCadPointOverlay.
     */
    public List<IGeoPoint> cadGeoPoints = new ArrayList<>();

    /**
     * Position of a CAD text with its string, rotation and size, taken from the DXF Text entity in
     * loadCadPointsAndTexts and drawn by GeoTextOverlay.
     */
    public class GeoText extends GeoPoint {
        public String text;
        public float textSize = 1f;
        public double rotation;

        public GeoText(IGeoPoint other, double rotation, float textSize) {
            super(other);
            this.rotation = rotation;
            this.textSize = textSize;
        }
    }

    /**
     * Map position that also carries the CAD file's own northing, easting and height, so
     * addPointClickListener can save the point in project coordinates without converting back from
     * a possibly shifted map position.
     */
    public class GeoPointNEH extends GeoPoint {
        public double northing;
        public double easting;
        public double height;

        public GeoPointNEH(IGeoPoint other) {
            super(other);
        }
    }

    /**
     * createPointLayer uses this type for every fast-style point so loftPointClickListener can
     * read the flag; createLoftPointLayer uses the plain LabelledGeoPoint instead, which the
     * listener never skips.
     */
    public class LabelledGeoPointEx extends LabelledGeoPoint {
        public int layoutType; // 1: the point is not offered for point stakeout

        public LabelledGeoPointEx(GeoPoint geoPoint) {
            super(geoPoint);
        }
    }

    /**
     * Converted CAD texts. createTextOverlay hands this same list object to the overlay, so texts
     * loaded into it later are drawn without building a new overlay.
     */
    public List<GeoText> geoTexts = new ArrayList<>();

    static {
        new GeoPoint(31.123, 121.123);
    }

    public class GeoLinePoint extends GeoPoint {
        protected GeoLinePoint() {
            super(0, 0);
        }
    }

    /**
     * Pixel margin used when zooming to a bounding box, and one fifth of the stakeout dialog
     * width. initView replaces the default with the screen width divided by 5, for example 216 on
     * a 1080-pixel-wide display.
     */
    private int boundaryPadding = 300;
    /**
     * False until the first onEventBaseMapLoad finishes. The first load keeps the shift that
     * initView chose; only later loads compare the map type and rebuild layers.
     */
    private boolean baseMapLoaded = false;

    public List<File> mapFileList = new ArrayList<>();
    public List<File> cadFileList = new ArrayList<>();
    /**
     * Guards the DXF parse in doInBackground so repeated CADLayer loads reuse the parsed entity
     * lists; onEventBaseMapLoad clears it to force a re-read of the file.
     */
    protected boolean cadLoaded = false;
    protected ArrayList<com.garrobex.dxf.bean.Point> cadPointData = new ArrayList<com.garrobex.dxf.bean.Point>();
    protected ArrayList<Line> cadLines = new ArrayList<Line>();
    protected ArrayList<PolyLine> cadPolylines = new ArrayList<PolyLine>();
    protected ArrayList<LwPolyLine> cadLwPolylines = new ArrayList<LwPolyLine>();
    protected ArrayList<Arc> cadArcs = new ArrayList<Arc>();
    protected ArrayList<Text> cadTexts = new ArrayList<Text>();
    protected ArrayList<Circle> cadCircles = new ArrayList<Circle>();
    protected ArrayList<Face3D> cadFaces = new ArrayList<Face3D>();
    /**
     * Road design data filled as untyped lists by TrdUtils.getTRDFromFile in doInBackground and
     * passed back to TrdUtils when placing stakeout points; all are cleared before each road load.
     */
    protected ArrayList roadStations = new ArrayList<>();
    protected ArrayList roadAzimuths = new ArrayList<>();
    protected ArrayList roadMileages = new ArrayList<>();
    protected ArrayList roadOffsetsLeft = new ArrayList<>();
    /**
     * Road points, each a TrdUtils.TRDTZ, read from the road's .meta file or generated when that
     * file yields none; createRoadLayer draws them.
     */
    protected ArrayList roadPoints = new ArrayList<>();
    protected ArrayList roadCurveStarts = new ArrayList<>();
    protected ArrayList roadCurveEnds = new ArrayList<>();
    protected ArrayList roadCurveTypes = new ArrayList<>();
    protected ArrayList roadCurveParams = new ArrayList<>();
    /**
     * One-element array so TrdUtils.getTRDFromFile can hand back the mileage reference, which
     * getDisplayMilesFromReal later receives as roadMileageRef[0].
     */
    protected double[] roadMileageRef = new double[1];
    /**
     * Stakeout step parsed from the road, polyline or arc dialog when OK accepts it.
     */
    protected double stakeoutInterval = 1;
    /**
     * Mileage along the current line or road as computed by LineStraightLine or TrdUtils, measured
     * from the line's own start.
     */
    protected double currentMiles = 0;
    /**
     * Mileage shown to the user: for polylines and arcs it is currentMiles plus the start-point
     * mileage, for roads it comes from getDisplayMilesFromReal. Example: start mileage 100 and
     * currentMiles 25 give 125.
     */
    protected double displayMiles = 0;
    /**
     * True when road mileage text carries a leading 0, set from the second value of
     * getDisplayMilesFromReal or from a typed value beginning with 0; the polyline and arc dialogs
     * always clear it.
     */
    protected boolean zeroPrefixed = false;
    protected boolean roadMilesChanged = false;
    protected String pointFilter = "";
    /**
     * Read only while pendingRestore is handled in onPostExecute, to choose the target the view
     * centres on.
     */
    protected PointLoftPoint pendingLoftPoint = null;
    protected LineStraightLine pendingLine = null;
    protected int[] pendingIndexes = new int[10];
    /**
     * Selection mode: fast point taps return the tapped name to the calling activity, CAD items
     * get no click listeners, and every survey point is labelled and drawn in fast style.
     */
    public boolean selectMode = false;

    /**
     * Line from the last LineLayer load. For type 1 currentPolyLinePara is set, for any type other
     * than 0 and 1 currentArcPara is set, and both stay null for type 0; onPostExecute picks its
     * dialog by which one is non-null.
     */
    protected LineStraightLine currentLine = null;
    protected LineStraightLine.PolyLinePara currentPolyLinePara = null;
    protected LineStraightLine.ArcPara currentArcPara = null;

    public BaseMapFragment() {
        new DefaultOverlayManager(null);
    }

    /**
     * Tap on a CAD Line: after the user confirms, the line is saved as a two-point polyline record
     * of type 1 and line stakeout opens on it.
     */
    private Polyline.OnClickListener lineClickListener = new Polyline.OnClickListener() {
        @Override
        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.public_tips)).setCancelable(false)
                    .setMessage(getString(R.string.project_manage_tips_switch_loft))
                    .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(getString(R.string.public_tips_Dialog_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // createCadLayer attaches the DXF Line as the related object
                                    // of each overlay it gives this listener, so the cast holds
                                    // for those overlays.
                                    Line line = (Line) polyline.getRelatedObject();
                                    LineStraightLine.PolyLinePara polyLinePara;
                                    double start_x, start_y, start_h, end_x, end_y, end_h;
                                    // Each coordinate falls back to 0 on its own when its string
                                    // is null or not a number, so one bad field still yields a
                                    // record, with only that value set to 0.
                                    try {
                                        start_x = Double.parseDouble(line.StartX);
                                    } catch (Exception e) {
                                        start_x = 0;
                                    }
                                    try {
                                        start_y = Double.parseDouble(line.StartY);
                                    } catch (Exception e) {
                                        start_y = 0;
                                    }
                                    try {
                                        start_h = Double.parseDouble(line.StartZ);
                                    } catch (Exception e) {
                                        start_h = 0;
                                    }
                                    try {
                                        end_x = Double.parseDouble(line.EndX);
                                    } catch (Exception e) {
                                        end_x = 0;
                                    }
                                    try {
                                        end_y = Double.parseDouble(line.EndY);
                                    } catch (Exception e) {
                                        end_y = 0;
                                    }
                                    try {
                                        end_h = Double.parseDouble(line.EndZ);
                                    } catch (Exception e) {
                                        end_h = 0;
                                    }

                                    double length;
                                    polyLinePara = new LineStraightLine.PolyLinePara();
                                    polyLinePara.arrayPoint = new ArrayList<>();
                                    LineStraightLine.PolyLinePara.Point startPoint = new LineStraightLine.PolyLinePara.Point();
                                    // CAD X is written to pointY and CAD Y to pointX: a line
                                    // starting at X=500, Y=3000 gets a start point with pointX
                                    // 3000 and pointY 500, the order app.toBlh receives below.
                                    startPoint.pointY = start_x;
                                    startPoint.pointX = start_y;
                                    startPoint.pointH = start_h;
                                    // Latitude, longitude and height are computed from the
                                    // projected values, so each vertex of the record holds both
                                    // coordinate forms.
                                    Position3d startPos = app.toBlh(new Position3d(startPoint.pointX, startPoint.pointY, startPoint.pointH));
                                    startPoint.pointLat = startPos.getLat();
                                    startPoint.pointLon = startPos.getLon();
                                    startPoint.pointHeight = startPos.getHeight();
                                    // Vertices are named by position, 0 and 1, the same scheme the
                                    // polyline listeners use for their vertex names.
                                    startPoint.sName = "0";
                                    polyLinePara.arrayPoint.add(startPoint);
                                    LineStraightLine.PolyLinePara.Point endPoint = new LineStraightLine.PolyLinePara.Point();
                                    endPoint.pointY = end_x;
                                    endPoint.pointX = end_y;
                                    endPoint.pointH = end_h;
                                    Position3d endPos = app.toBlh(new Position3d(endPoint.pointX, endPoint.pointY, endPoint.pointH));
                                    endPoint.pointLat = endPos.getLat();
                                    endPoint.pointLon = endPos.getLon();
                                    endPoint.pointHeight = endPos.getHeight();
                                    endPoint.sName = "1";
                                    polyLinePara.arrayPoint.add(endPoint);
                                    // Length is Utilities.Length between the two projected
                                    // positions, heights included, as stored on the record.
                                    length = Utilities.Length(new Position3d(startPoint.pointX, startPoint.pointY, startPoint.pointH), new Position3d(endPoint.pointX, endPoint.pointY, endPoint.pointH));
                                    polyLinePara.setStakeoutInterval(1);
                                    LineStraightLine straightLine = new LineStraightLine();
                                    // The name joins the CAD file's short name, (L) and the index
                                    // createCadLayer gave this line, so tapping the same line
                                    // again yields the same name while the CAD file and its load
                                    // order stay the same.
                                    straightLine.setLineName(ProjectConfig.creatInist().getShortCadName() + "(L)" + line.iIndex);
                                    straightLine.setType(1);
                                    straightLine.setWay(0);
                                    straightLine.setDescribe("");
                                    straightLine.setParameter(polyLinePara.toGson());
                                    straightLine.setLength(length);

                                    straightLineDb.addOrUpdateStraightLien(straightLine);
                                    // A LineLoftMapFragment receives the name through its own
                                    // onActivityResult with request code 2, as if a picker had
                                    // returned; any other subclass starts PolylineLoftActivity
                                    // with the name and finishes its activity.
                                    if (BaseMapFragment.this instanceof LineLoftMapFragment) {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        ((LineLoftMapFragment) BaseMapFragment.this).onActivityResult(2, Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create().show();
            return true;
        }
    };

    /**
     * Tap on a CAD Arc: after confirmation, its centre, radius and angles become an ArcPara of
     * kind 1, saved as a line of type 2, and line stakeout opens on it.
     */
    private Polyline.OnClickListener arcClickListener = new Polyline.OnClickListener() {
        @Override
        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.public_tips)).setCancelable(false)
                    .setMessage(getString(R.string.project_manage_tips_switch_loft))
                    .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(getString(R.string.public_tips_Dialog_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Arc arc = (Arc) polyline.getRelatedObject();
                                    LineStraightLine.ArcPara arcPara = new LineStraightLine.ArcPara();
                                    arcPara.setiArcKind(1);
                                    double s_angle, e_angle, radius, center_y, center_x, center_z;
                                    // These parses have no fallback, so a missing or non-numeric
                                    // arc field throws NumberFormatException or
                                    // NullPointerException before anything is saved.
                                    s_angle = Double.parseDouble(arc.SAngle);
                                    e_angle = Double.parseDouble(arc.EAngle);
                                    radius = Double.parseDouble(arc.Radius);
                                    center_y = Double.parseDouble(arc.CenterY);
                                    center_x = Double.parseDouble(arc.CenterX);
                                    center_z = Double.parseDouble(arc.CenterZ);

                                    double start_x, start_y, end_x, end_y;

                                    // Start and end lie on the circle at the DXF angles in degrees
                                    // from the X axis: centre X=100, Y=200, radius 10 and start
                                    // angle 90 give start_x 100 and start_y 210.
                                    double s_angle_r = s_angle * Math.PI / 180;
                                    start_y = center_y + Math.sin(s_angle_r) * radius;
                                    start_x = center_x + Math.cos(s_angle_r) * radius;

                                    double e_angle_r = e_angle * Math.PI / 180;
                                    end_y = center_y + Math.sin(e_angle_r) * radius;
                                    end_x = center_x + Math.cos(e_angle_r) * radius;

                                    // Slot 0 holds the start and slot 2 the end, again with the
                                    // CAD Y value as X; slot 1 is not filled here.
                                    arcPara.setPointX(start_y, 0);
                                    arcPara.setPointY(start_x, 0);
                                    arcPara.setPointH(center_z, 0);
                                    Position3d startPos = app.toBlh(new Position3d(start_y, start_x, center_z));
                                    arcPara.setPointLat(startPos.getLat(), 0);
                                    arcPara.setPointLon(startPos.getLon(), 0);
                                    arcPara.setPointHeight(startPos.getHeight(), 0);

                                    arcPara.setPointX(end_y, 2);
                                    arcPara.setPointY(end_x, 2);
                                    arcPara.setPointH(center_z, 2);
                                    Position3d endPos = app.toBlh(new Position3d(end_y, end_x, center_z));
                                    arcPara.setPointLat(endPos.getLat(), 2);
                                    arcPara.setPointLon(endPos.getLon(), 2);
                                    arcPara.setPointHeight(endPos.getHeight(), 2);

                                    arcPara.setStartPointName("Start");
                                    arcPara.setEndPointName("End");
                                    arcPara.setStartPointMileage(0);
                                    arcPara.setStakeoutInterval(1);
                                    arcPara.setStakeType(0);
                                    arcPara.setiDirection(1);
                                    // The sweep from start to end, taken modulo 360, picks the
                                    // shape flag: start 350 and end 30 give (30 - 350 + 360) % 360
                                    // = 40, so 0; start 30 and end 300 give 270, so 1. A sweep of
                                    // exactly 180 also gives 0.
                                    if ((e_angle - s_angle + 360) % 360 <= 180) {
                                        arcPara.setiShape(0);
                                    } else {
                                        arcPara.setiShape(1);
                                    }
                                    arcPara.setfRadius(radius);
                                    // recalCenter derives the projected centre from the points and
                                    // radius already set, so it must follow setfRadius; its result
                                    // is then converted to latitude and longitude and stored as
                                    // the BLH centre.
                                    arcPara.recalCenter();
                                    Position3d centerPos = app.toBlh(new Position3d(arcPara.getCenterPos(CoordType.CT_NEH).getX(), arcPara.getCenterPos(CoordType.CT_NEH).getY(), arcPara.getCenterPos(CoordType.CT_NEH).getZ()));
                                    arcPara.setCenterPos(CoordType.CT_BLH, centerPos);

                                    LineStraightLine straightLine = new LineStraightLine();
                                    // Name is the short CAD name, (A) and the arc's index from
                                    // createCadLayer; arcs are counted separately from lines, so a
                                    // line and an arc can both carry index 0, told apart by the
                                    // (L) and (A) tags.
                                    straightLine.setLineName(ProjectConfig.creatInist().getShortCadName() + "(A)" + arc.iIndex);
                                    straightLine.setType(2);
                                    straightLine.setWay(0);
                                    // The stored length is the arc length the ArcPara reports
                                    // after recalCenter, not the chord between start and end.
                                    straightLine.setLength(arcPara.getfArcLength());
                                    straightLine.setDescribe("");
                                    straightLine.setParameter(arcPara.toGson());

                                    straightLineDb.addOrUpdateStraightLien(straightLine);
                                    if (BaseMapFragment.this instanceof LineLoftMapFragment) {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        ((LineLoftMapFragment) BaseMapFragment.this).onActivityResult(2, Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create().show();
            return true;
        }
    };

    /**
     * Tap on a CAD Circle: after confirmation, the circle becomes an ArcPara of kind 110 saved as
     * line type 3, and line stakeout opens on it.
     */
    private Polyline.OnClickListener circleClickListener = new Polyline.OnClickListener() {
        @Override
        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.public_tips)).setCancelable(false)
                    .setMessage(getString(R.string.project_manage_tips_switch_loft))
                    .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(getString(R.string.public_tips_Dialog_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Circle circle = (Circle) polyline.getRelatedObject();
                                    LineStraightLine.ArcPara arcPara = new LineStraightLine.ArcPara();
                                    // createArcLayer draws any kind of 100 or more as a full
                                    // 360-degree ring around the centre, so this record shows as a
                                    // whole circle.
                                    arcPara.setiArcKind(110);
                                    double radius, center_y, center_x, center_z;
                                    // Radius and centre values fall back to 0 one by one when
                                    // unparsable, so a bad radius gives a zero-size circle rather
                                    // than an exception.
                                    try {
                                        radius = Double.parseDouble(circle.Radius);
                                    } catch (Exception e) {
                                        radius = 0;
                                    }
                                    try {
                                        center_y = Double.parseDouble(circle.CenterY);
                                    } catch (Exception e) {
                                        center_y = 0;
                                    }
                                    try {
                                        center_x = Double.parseDouble(circle.CenterX);
                                    } catch (Exception e) {
                                        center_x = 0;
                                    }
                                    try {
                                        center_z = Double.parseDouble(circle.CenterZ);
                                    } catch (Exception e) {
                                        center_z = 0;
                                    }

                                    // The centre goes into slot 3, with CAD Y as X and CAD X as Y,
                                    // as for lines and arcs.
                                    arcPara.setPointX(center_y, 3);
                                    arcPara.setPointY(center_x, 3);
                                    arcPara.setPointH(center_z, 3);
                                    Position3d centerPos = app.toBlh(new Position3d(center_y, center_x, center_z));
                                    arcPara.setPointLat(centerPos.getLat(), 3);
                                    arcPara.setPointLon(centerPos.getLon(), 3);
                                    arcPara.setPointHeight(centerPos.getHeight(), 3);

                                    // The circle's index from createCadLayer names its single
                                    // point.
                                    arcPara.setCirclePointName("" + circle.iIndex);
                                    arcPara.setStartPointMileage(0);
                                    arcPara.setStakeoutInterval(1);
                                    arcPara.setStakeType(0);
                                    arcPara.setiDirection(1);
                                    arcPara.setfRadius(radius);
                                    arcPara.recalCenter();
                                    Position3d centerBLPos = app.toBlh(new Position3d(arcPara.getCenterPos(CoordType.CT_NEH).getX(), arcPara.getCenterPos(CoordType.CT_NEH).getY(), arcPara.getCenterPos(CoordType.CT_NEH).getZ()));
                                    arcPara.setCenterPos(CoordType.CT_BLH, centerBLPos);

                                    LineStraightLine straightLine = new LineStraightLine();
                                    straightLine.setLineName(ProjectConfig.creatInist().getShortCadName() + "(C)" + circle.iIndex);
                                    straightLine.setType(3);
                                    // Circles are saved with way 1, while the line, arc and
                                    // polyline records here use 0.
                                    straightLine.setWay(1);
                                    straightLine.setLength(arcPara.getfArcLength());
                                    straightLine.setDescribe("");
                                    straightLine.setParameter(arcPara.toGson());

                                    straightLineDb.addOrUpdateStraightLien(straightLine);
                                    if (BaseMapFragment.this instanceof LineLoftMapFragment) {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        ((LineLoftMapFragment) BaseMapFragment.this).onActivityResult(2, Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create().show();
            return true;
        }
    };

    /**
     * Tap on a CAD LwPolyline: after confirmation, every vertex is copied with its bulge into a
     * polyline record of type 1, and line stakeout opens on it.
     */
    private Polyline.OnClickListener lwPolyLineClickListener = new Polyline.OnClickListener() {
        @Override
        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.public_tips)).setCancelable(false)
                    .setMessage(getString(R.string.project_manage_tips_switch_loft))
                    .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(getString(R.string.public_tips_Dialog_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    LwPolyLine lwLine = (LwPolyLine) polyline.getRelatedObject();
                                    LineStraightLine.PolyLinePara polyLinePara;
                                    polyLinePara = new LineStraightLine.PolyLinePara();
                                    polyLinePara.arrayPoint = new ArrayList<>();
                                    Position3d lastPos = new Position3d();
                                    double length = 0;
                                    // Reads PointCount entries from the parallel pointx, pointy,
                                    // pointz and bulges arrays, so each must hold at least that
                                    // many values.
                                    for (int index = 0; index < lwLine.PointCount; index++) {
                                        LineStraightLine.PolyLinePara.Point lwPoint = new LineStraightLine.PolyLinePara.Point();
                                        lwPoint.pointY = lwLine.pointx[index];
                                        lwPoint.pointX = lwLine.pointy[index];
                                        lwPoint.pointH = lwLine.pointz[index];
                                        Position3d startPos = app.toBlh(new Position3d(lwPoint.pointX, lwPoint.pointY, lwPoint.pointH));
                                        lwPoint.pointLat = startPos.getLat();
                                        lwPoint.pointLon = startPos.getLon();
                                        lwPoint.pointHeight = startPos.getHeight();
                                        lwPoint.bulge = lwLine.bulges[index];
                                        lwPoint.sName = "" + index;
                                        polyLinePara.arrayPoint.add(lwPoint);

                                        // Length adds the distance from each vertex to the
                                        // previous one; the first vertex only seeds lastPos, so
                                        // four vertices add three segments. Bulges are stored on
                                        // the points but not used in this sum, so curved segments
                                        // count as straight chords.
                                        if (index > 0) {
                                            length = length + Utilities.Length(lastPos, new Position3d(lwPoint.pointX, lwPoint.pointY, lwPoint.pointH));
                                        }
                                        lastPos.setValues(lwPoint.pointX, lwPoint.pointY, lwPoint.pointH);
                                    }
                                    polyLinePara.setStakeoutInterval(1);
                                    polyLinePara.setStakeType(0);
                                    LineStraightLine straightLine = new LineStraightLine();
                                    // The (LWP) tag separates these names from the (LP) names of
                                    // PolyLine entities that may share an index.
                                    straightLine.setLineName(ProjectConfig.creatInist().getShortCadName() + "(LWP)" + lwLine.iIndex);
                                    straightLine.setType(1);
                                    straightLine.setWay(0);
                                    straightLine.setDescribe("");
                                    straightLine.setParameter(polyLinePara.toGson());
                                    straightLine.setLength(length);

                                    straightLineDb.addOrUpdateStraightLien(straightLine);
                                    if (BaseMapFragment.this instanceof LineLoftMapFragment) {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        ((LineLoftMapFragment) BaseMapFragment.this).onActivityResult(2, Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create().show();
            return true;
        }
    };

    /**
     * Tap on a CAD PolyLine: the same flow as the LwPolyline listener, but X, Y, Z and bulge come
     * from each entry of pointList, and the name uses the (LP) tag.
     */
    private Polyline.OnClickListener polyLineClickListener = new Polyline.OnClickListener() {
        @Override
        public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.public_tips)).setCancelable(false)
                    .setMessage(getString(R.string.project_manage_tips_switch_loft))
                    .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(getString(R.string.public_tips_Dialog_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    PolyLine line = (PolyLine) polyline.getRelatedObject();
                                    LineStraightLine.PolyLinePara polyLinePara;
                                    polyLinePara = new LineStraightLine.PolyLinePara();
                                    polyLinePara.arrayPoint = new ArrayList<>();
                                    Position3d lastPos = new Position3d();
                                    double length = 0;
                                    for (int index = 0; index < line.pointList.size(); index++) {
                                        LineStraightLine.PolyLinePara.Point lwPoint = new LineStraightLine.PolyLinePara.Point();
                                        lwPoint.pointY = line.pointList.get(index).PointX;
                                        lwPoint.pointX = line.pointList.get(index).PointY;
                                        lwPoint.pointH = line.pointList.get(index).PointZ;
                                        Position3d startPos = app.toBlh(new Position3d(lwPoint.pointX, lwPoint.pointY, lwPoint.pointH));
                                        lwPoint.pointLat = startPos.getLat();
                                        lwPoint.pointLon = startPos.getLon();
                                        lwPoint.pointHeight = startPos.getHeight();
                                        lwPoint.bulge = line.pointList.get(index).bulge;
                                        lwPoint.sName = "" + index;
                                        polyLinePara.arrayPoint.add(lwPoint);

                                        if (index > 0) {
                                            length = length + Utilities.Length(lastPos, new Position3d(lwPoint.pointX, lwPoint.pointY, lwPoint.pointH));
                                        }
                                        lastPos.setValues(lwPoint.pointX, lwPoint.pointY, lwPoint.pointH);
                                    }
                                    polyLinePara.setStakeoutInterval(1);
                                    polyLinePara.setStakeType(0);
                                    LineStraightLine straightLine = new LineStraightLine();
                                    straightLine.setLineName(ProjectConfig.creatInist().getShortCadName() + "(LP)" + line.iIndex);
                                    straightLine.setType(1);
                                    straightLine.setWay(0);
                                    straightLine.setDescribe("");
                                    straightLine.setParameter(polyLinePara.toGson());
                                    straightLine.setLength(length);

                                    straightLineDb.addOrUpdateStraightLien(straightLine);
                                    if (BaseMapFragment.this instanceof LineLoftMapFragment) {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        ((LineLoftMapFragment) BaseMapFragment.this).onActivityResult(2, Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PolylineLoftActivity.class);
                                        intent.putExtra("SELECT_LINE", straightLine.getLineName());
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create().show();
            return true;
        }
    };

    /**
     * Tap on a loft-point marker: its title goes to PointLoftMapFragment.onActivityResult with
     * request code 1. createLoftPointLayer attaches this only inside a PointLoftMapFragment, so
     * the cast holds there.
     */
    private Marker.OnMarkerClickListener pointMarkerClickListener = new Marker.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker, MapView mapView) {
            String pointName = marker.getTitle();

            Intent intent = new Intent(getActivity(), PointLoftActivity.class);
            intent.putExtra("SELECT_POINT", pointName);
            ((PointLoftMapFragment) BaseMapFragment.this).onActivityResult(1, Activity.RESULT_OK, intent);
            return true;
        }
    };

    /**
     * Select-mode tap on a fast point: returns its label as selectname and the survey-point
     * fragment's class name as POINT_DB_TYPE, whatever pointDbType was, then closes the activity.
     */
    private SimpleFastPointOverlay.OnClickListener selectPointClickListener = new SimpleFastPointOverlay.OnClickListener() {
        @Override
        public void onClick(SimpleFastPointOverlay.PointAdapter pa, Integer selected) {
            Intent intent = new Intent();
            intent.putExtra("POINT_DB_TYPE", SurveyPointDatatbaseFragment.class.getName());
            intent.putExtra("selectname", ((LabelledGeoPoint) (pa.get(selected))).getLabel());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    /**
     * Tap on a fast point inside a PointLoftMapFragment: points flagged with layoutType 1 are
     * ignored, others pass their label to onActivityResult with request code 1. createPointOverlay
     * sets this listener only for that subclass.
     */
    private SimpleFastPointOverlay.OnClickListener loftPointClickListener = new SimpleFastPointOverlay.OnClickListener() {
        @Override
        public void onClick(SimpleFastPointOverlay.PointAdapter pa, Integer selected) {
            if (pa.get(selected) instanceof LabelledGeoPointEx) {
                if (((LabelledGeoPointEx) (pa.get(selected))).layoutType == 1) {
                    return;
                }
            }
            String pointName = ((LabelledGeoPoint) (pa.get(selected))).getLabel();

            Intent intent = new Intent(getActivity(), PointLoftActivity.class);
            intent.putExtra("SELECT_POINT", pointName);
            ((PointLoftMapFragment) BaseMapFragment.this).onActivityResult(1, Activity.RESULT_OK, intent);
        }
    };

    /**
     * Builds the overlay that draws geoTexts in black, left-aligned, anti-aliased text. The base
     * size from Utilities.getTextSize is multiplied by the display density when that is at least
     * 1, and the int truncates: 14 at density 2.5 gives 35, while density 0.75 leaves 14.
     */
    private GeoTextOverlay createTextOverlay() {
        int textSize = Utilities.getTextSize(new Label());
        final float scaleFactor = getResources().getDisplayMetrics().density;
        if (scaleFactor >= 1) {
            textSize *= scaleFactor;
        }
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        GeoTextOverlay geoTextOverlay = new GeoTextOverlay();
        geoTextOverlay.textPaint = textPaint;
        geoTextOverlay.texts = geoTexts;
        geoTextOverlay.setEnabled(true);
        return geoTextOverlay;
    }

    /**
     * Tap on a CAD point: after confirmation, the point is saved as a loft point and point
     * stakeout opens on it. createCadPointOverlay attaches this outside select mode over
     * cadGeoPoints, whose items are all GeoPointNEH, which the casts below depend on.
     */
    private SimpleFastPointOverlay.OnClickListener addPointClickListener = new SimpleFastPointOverlay.OnClickListener() {
        @Override
        public void onClick(SimpleFastPointOverlay.PointAdapter pa, Integer selected) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.public_tips))
                    .setCancelable(false)
                    .setMessage(getString(R.string.project_manage_tips_addpoint))
                    .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setPositiveButton(getString(R.string.public_tips_Dialog_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Slots 0 to 2 hold the map position and slots 3 to 5 the raw
                                    // CAD northing, easting and height; only the last three feed
                                    // the saved point.
                                    double[] newPoint = {
                                            ((GeoPoint) (pa.get(selected))).getLatitude(),
                                            ((GeoPoint) (pa.get(selected))).getLongitude(),
                                            ((GeoPoint) (pa.get(selected))).getAltitude(),
                                            ((GeoPointNEH) (pa.get(selected))).northing,
                                            ((GeoPointNEH) (pa.get(selected))).easting,
                                            ((GeoPointNEH) (pa.get(selected))).height
                                    };
                                    String shortCadName = ProjectConfig.creatInist().getShortCadName();
                                    // Names use (P) and the tapped index in cadGeoPoints, so index
                                    // 12 gives the short name followed by (P)12, and the name
                                    // follows the point's order in the DXF file.
                                    String pointName = shortCadName + "(P)" + String.valueOf(selected);
                                    Position3d pos = new Position3d(newPoint[3], newPoint[4], newPoint[5]);
                                    PointLoftPoint pointLoftPoint = new PointLoftPoint(pointName, "", pos, CoordType.CT_NEH);
                                    // The point is created in NEH from the CAD values, and its
                                    // lat84, lon84 and height are then computed from those NEH
                                    // values rather than taken from the map position, which may be
                                    // shifted.
                                    pos = app.toBlh(new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                                    pointLoftPoint.setLat84(pos.getLat());
                                    pointLoftPoint.setLon84(pos.getLon());
                                    pointLoftPoint.setHeight(pos.getHeight());
                                    loftPointDb.addUpdateLoftPoint(pointLoftPoint);

                                    // A PointLoftMapFragment gets the name directly through
                                    // onActivityResult with request code 1; other subclasses start
                                    // PointLoftActivity and finish their activity.
                                    if (BaseMapFragment.this instanceof PointLoftMapFragment) {
                                        Intent intent = new Intent(getActivity(), PointLoftActivity.class);
                                        intent.putExtra("SELECT_POINT", pointName);
                                        ((PointLoftMapFragment) BaseMapFragment.this).onActivityResult(1, Activity.RESULT_OK, intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PointLoftActivity.class);
                                        intent.putExtra("SELECT_POINT", pointName);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                    .create().show();
        }
    };

    /**
     * Rebuilds the RoadLayer group from roadPoints: one polyline through every point, plus a
     * circle marker with an empty label at each point whose iType is 1.
     */
    private void createRoadLayer() {
        DefaultOverlayManager roadManager = layerManagers.get("RoadLayer");
        if (null == roadManager) {
            roadManager = new DefaultOverlayManager(null);
            layerManagers.put("RoadLayer", roadManager);
        }
        // Clearing first makes a repeated road load replace the old overlays rather than add to
        // them.
        roadManager.clear();
        List<GeoPoint> lineGeoPoints = new ArrayList<>();
        for (int index = 0; index < roadPoints.size(); index++) {
            TrdUtils.TRDTZ trdtz = (TrdUtils.TRDTZ) roadPoints.get(index);
            if (marsCoordinates) {
                lineGeoPoints.add(trdtz.ToMarsGeoPoint());
            } else {
                lineGeoPoints.add(trdtz.ToGeoPoint());
            }
            // Only type 1 points get a marker, but every point, whatever its type, is a vertex of
            // the road line.
            if (trdtz.iType == 1) {
                Label label = new Label();
                Marker label1_marker;
                if (marsCoordinates) {
                    label1_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle),
                            trdtz.ToMarsGeoPoint(), 0.5f, 0.5f);
                } else {
                    label1_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle),
                            trdtz.ToGeoPoint(), 0.5f, 0.5f);
                }
                label1_marker.setEnabled(true);
                TextInfoWindow label1_window = new TextInfoWindow(mapView, label);
                label1_marker.setInfoWindow(label1_window);
                roadManager.add(label1_marker);
            }
        }
        Label label = new Label();
        List<LineSymbol> lineSymbols = SymbolFactory.CreateStakeOutLineSymbol();
        LineSymbol lineSymbol = lineSymbols.get(0);
        PolyOverlayWithIW line = Utilities.CreatePolyline(mapView, lineSymbol.getLineColor(),
                (int) lineSymbol.getLineWidth(), lineGeoPoints);
        line.setVisible(true);
        roadManager.add(0, line); // first in the list, so it is drawn below the markers
    }

    /**
     * Sets up gestures and zoom 19 without map repetition, then builds baseOverlayManager around
     * the current tiles overlay with the scale bar and location overlay, and installs it as the
     * map's list until the first layer refresh replaces it.
     */
    private void initMapView() {
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);
        mapView.getController().zoomTo(19d);
        mapView.setVerticalMapRepetitionEnabled(false);
        mapView.setHorizontalMapRepetitionEnabled(false);
        baseOverlayManager = new DefaultOverlayManager(mapView.getOverlayManager().getTilesOverlay());

        scaleBar = new ScaleBarOverlay(mapView);
        scaleBar.setAlignRight(true);
        scaleBar.setLineWidth(getResources().getDisplayMetrics().density * 2);
        scaleBar.setMaxLength(1);
        baseOverlayManager.add(scaleBar);

        locationOverlay = new LocationOverlay(getActivity(), mapView);
        // The location overlay runs in loft mode in the point, line and road stakeout fragments;
        // in every fragment it starts following the position with the compass shown.
        if (BaseMapFragment.this instanceof PointLoftMapFragment ||
                BaseMapFragment.this instanceof LineLoftMapFragment ||
                BaseMapFragment.this instanceof RoadLoftMapFragment) {
            locationOverlay.loftMode = true;
        }
        locationOverlay.following = true;
        locationOverlay.showCompass = true;
        baseOverlayManager.add(locationOverlay);

        mapView.setOverlayManager(baseOverlayManager);
    }

    /**
     * Centres on the latest GNSS position, shifted through getGCJ02 when marsCoordinates is set so
     * it lines up with the shifted layers; the zoom is left as it is.
     */
    private void centerOnGnss() {
        Position3d pos = app.getGnssService().getGNSS().getPos();
        if (marsCoordinates) {
            double gnssLat = pos.getLat();
            double gnssLon = pos.getLon();
            Double[] gcj = new Double[2];
            AndroidUtil.getGCJ02(gcj, gnssLat, gnssLon);
            mapView.setExpectedCenter(new GeoPoint(gcj[0], gcj[1], pos.getHeight()));
        } else {
            mapView.setExpectedCenter(pos.ToGeoPoint());
        }
    }

    /**
     * Centres on the selected point only in select mode with an index inside surveyGeoPoints;
     * otherwise it re-applies the current centre, leaving the view in place. The chosen point's
     * altitude is kept.
     */
    private void centerOnSelectedPoint() {
        GeoPoint geoPoint;
        if (selectMode && selectedPointIndex >= 0) {
            if (surveyGeoPoints != null && surveyGeoPoints.size() > selectedPointIndex) {
                geoPoint = (GeoPoint) surveyGeoPoints.get(selectedPointIndex);
            } else {
                geoPoint = mapView.getProjection().getCurrentCenter();
            }
        } else {
            geoPoint = mapView.getProjection().getCurrentCenter();
        }
        double gnssLat = geoPoint.getLatitude();
        double gnssLon = geoPoint.getLongitude();
        mapView.setExpectedCenter(new GeoPoint(gnssLat, gnssLon, geoPoint.getAltitude()));
    }

    /**
     * Zooms to cover everything drawn: marker positions, polyline and polygon points and, with a
     * fix, the location are gathered as points, while fast point overlays give their own bounding
     * boxes, and the two are joined. With nothing to cover the view stays unchanged.
     */
    @Event(value = {R.id.idBtnMapFullMap})
    private void onClickMapFullMap(View v) {
        if (mapView != null) {
            List<Overlay> overlays = mapView.getOverlays();

            List<IGeoPoint> points = new ArrayList<>();
            BoundingBox bb = null;
            if (overlays != null && overlays.size() > 0) {
                for (Overlay overlay : overlays) {
                    if (overlay instanceof Marker) {
                        points.add(((Marker) overlay).getPosition());
                    } else if (overlay instanceof Polyline) {
                        points.addAll(((Polyline) overlay).getPoints());
                    } else if (overlay instanceof LocationOverlay) {
                        if (((LocationOverlay) overlay).fixState != 0) {
                            points.add(((LocationOverlay) overlay).getLocation());
                        }
                    } else if (overlay instanceof SimpleFastPointOverlay) {
                        // The first fast overlay's box is taken as it is; later boxes are joined
                        // with concat only when they are non-null.
                        if (bb == null) {
                            bb = ((SimpleFastPointOverlay) overlay).getBoundingBox();
                        } else {
                            if (((SimpleFastPointOverlay) overlay).getBoundingBox() != null) {
                                bb = bb.concat(((SimpleFastPointOverlay) overlay).getBoundingBox());
                            }
                        }
                    } else if (overlay instanceof Polygon) {
                        points.addAll(((Polygon) overlay).getActualPoints());
                    }
                }
            }

            // The points' box is widened by the fast overlays' box when both exist, and
            // boundaryPadding keeps items away from the screen edge.
            if (points.size() > 0) {
                BoundingBox bb2 = BoundingBox.fromGeoPoints(points);
                if (bb != null) {
                    bb2 = bb2.concat(bb);
                }
                mapView.zoomToBoundingBox(bb2, true, boundaryPadding);
            } else {
                if (bb != null) {
                    mapView.zoomToBoundingBox(bb, true, boundaryPadding);
                }
            }
        }
    }

    /**
     * Re-centres on the receiver only once isGnssReady reports a usable position.
     */
    @Event(value = {R.id.idBtnMapLocalPosition})
    private void onClickMapLocalPosition(View v) {
        if (!isGnssReady()) {
            return;
        }
        if (mapView != null) {
            centerOnGnss();
        }
    }

    @Event(value = {R.id.idBtnMapZoomIn})
    private void onClickMapZoomIn(View v) {
        if (mapView != null) {
            mapView.getController().zoomIn();
        }
    }

    @Event(value = {R.id.idBtnMapZoomOut})
    private void onClickMapZoomOut(View v) {
        if (mapView != null) {
            mapView.getController().zoomOut();
        }
    }

    /**
     * Rebuilds what the map draws from layerManagers. A true flag, posted after an EXCLUDE CAD
     * reload, only appends the CADLayer group to the current list. A false flag builds a new list
     * in draw order: line, road, survey line, point types 0 to 7, CAD, selection, and the base
     * overlays last, so later groups draw on top. Exceptions are printed, and the earlier list
     * stays installed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventLayerAllRefresh(EventLayerRefresh eventRefresh) {
        try {
            if (eventRefresh.getFlag()) {
                DefaultOverlayManager overlayManager = layerManagers.get("CADLayer");
                mapView.getOverlayManager().addAll(overlayManager);
                mapView.invalidate();
            } else {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                // All info windows close before the rebuild, and only line labels and, when
                // enabled, point names reopen below; the new manager takes its tiles overlay from
                // baseOverlayManager.
                DefaultOverlayManager mapOverlayManager = new DefaultOverlayManager(baseOverlayManager.getTilesOverlay());
                if (app.isProjectOpened()) {
                    DefaultOverlayManager overlayManager = layerManagers.get("LineLayer");
                    if (overlayManager != null) {
                        for (int i = 0; i < overlayManager.size(); i++) {
                            Overlay overlay = overlayManager.get(i);
                            // Line-layer labels always show: markers open their window, and
                            // anything else is treated as a Polyline whose window sits on its
                            // first point, so this group must hold only those two kinds.
                            if (overlay instanceof Marker) {
                                ((Marker) overlay).showInfoWindow();
                            } else { //Polyline
                                ((Polyline) overlay).setInfoWindowLocation(((Polyline) overlay).getPoints().get(0));
                                ((Polyline) overlay).showInfoWindow();
                            }
                        }
                        if (overlayManager.size() > 0) {
                            mapOverlayManager.overlays().addAll(overlayManager);
                        }
                    }
                    overlayManager = layerManagers.get("RoadLayer");
                    if (overlayManager != null && overlayManager.size() > 0)
                        mapOverlayManager.overlays().addAll(overlayManager);
                    overlayManager = layerManagers.get("SurveyLineLayer");
                    if (overlayManager != null) {
                        for (int i = 0; i < overlayManager.size(); i++) {
                            Overlay overlay = overlayManager.get(i);
                            if (overlay instanceof Marker) {
                                ((Marker) overlay).showInfoWindow();
                            } else { //Polyline
                                ((Polyline) overlay).setInfoWindowLocation(((Polyline) overlay).getPoints().get(0));
                                ((Polyline) overlay).showInfoWindow();
                            }
                        }
                        if (overlayManager.size() > 0) {
                            mapOverlayManager.overlays().addAll(overlayManager);
                        }
                    }
                    Log.d("OnEventLayerAllRefresh", "mPointStyle " + pointStyle);
                    // Marker style adds the groups for PointType 0 to 7 and opens each marker's
                    // name window only when point names are enabled; fast style adds the same
                    // groups, which then hold the shared fast overlay instead of markers.
                    if (pointStyle == 1) {
                        boolean bDisplayPtName = SurveyConfig.creatInist().getDisplayPtName();
                        for (int i = 0; i <= 7; i++) {
                            overlayManager = layerManagers.get(PointType.valueOf(i).toString());
                            if (overlayManager != null) {
                                for (int j = 0; j < overlayManager.size(); j++) {
                                    Marker marker = (Marker) overlayManager.get(j);
                                    if (bDisplayPtName) {
                                        marker.showInfoWindow();
                                    }
                                }
                                if (overlayManager.size() > 0) {
                                    mapOverlayManager.overlays().addAll(overlayManager);
                                }
                            }
                        }
                    } else if (pointStyle == 0) {
                        for (int i = 0; i <= 7; i++) {
                            overlayManager = layerManagers.get(PointType.valueOf(i).toString());
                            if (overlayManager != null && overlayManager.size() > 0)
                                mapOverlayManager.overlays().addAll(overlayManager);
                        }
                    }
                    overlayManager = layerManagers.get("CADLayer");
                    if (overlayManager != null && overlayManager.size() > 0) {
                        mapOverlayManager.overlays().addAll(overlayManager);
                    }
                    // show selected point layer
                    overlayManager = layerManagers.get("SelectLayer");
                    // When a selection group exists, half a second after the new list is installed
                    // below, the map centres on the selected point or, with none selected, zooms
                    // to fit everything.
                    if (overlayManager != null && overlayManager.size() > 0) {
                        mapOverlayManager.overlays().addAll(overlayManager);
                        mapView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedPointIndex >= 0) {
                                    centerOnSelectedPoint();
                                } else {
                                    onClickMapFullMap(mapView);
                                }
                            }
                        }, 500);
                    }
                }
                // Base overlays go last, so the scale bar and location mark draw above all layers
                // and stay the final two entries that OnEventOverlayAdd inserts before.
                mapOverlayManager.overlays().addAll(baseOverlayManager);
                mapView.setOverlayManager(mapOverlayManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one saved survey point to the visible map without a full reload. The layer name must be
     * a PointType name; line and road layers are ignored. The point is looked up by its name,
     * placed, and inserted just below the base overlays, and a fast-style add rebuilds the one
     * shared point overlay. Nothing happens without an open project or a matching point.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventOverlayAdd(EventOverlayAdd eventAdd) {
        try {
            if (app.isProjectOpened() && database != null) {
                String layerName = eventAdd.getLayerName();
                if (!layerName.equals("LineLayer") && !layerName.equals("SurveyLineLayer")
                        && !layerName.equals("RoadLayer")) {
                    String labelName = eventAdd.getLabelName();
                    if (surveyPointDb != null) {
                        AbstractPoint point = surveyPointDb.querySurveyPointByPointName(labelName);
                        if (point != null) {
                            // PointType.valueOf throws IllegalArgumentException for a name that is
                            // not a PointType constant, which the outer catch prints.
                            PointType pointType = PointType.valueOf(layerName);
                            Double lat84 = point.getLat84();
                            Double lon84 = point.getLon84();
                            Double height = point.getHeight();
                            if (marsCoordinates) {
                                Double[] gcj = new Double[2];
                                AndroidUtil.getGCJ02(gcj, lat84, lon84);
                                lat84 = gcj[0];
                                lon84 = gcj[1];
                            }
                            GeoPoint geoPoint = new Position3d(lat84, lon84, height).ToGeoPoint();
                            String pointName = point.getPointName();
                            OverlayManager overlayManager = mapView.getOverlayManager();
                            // Marker style opens the new marker's name window at once, whatever
                            // the display-name setting.
                            if (pointStyle == 1) {
                                Label label = new Label();
                                SymbolBitmap symbolBitmap = SymbolFactory.CreatePointSymbol(pointType).getSymbolBitmap();
                                Drawable drawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), symbolBitmap);
                                Marker marker = Utilities.createMarker(mapView, drawable, geoPoint,
                                        symbolBitmap.getHotpoint_x(), symbolBitmap.getHotpoint_y());
                                marker.setEnabled(true);
                                TextInfoWindow markerWindow = new TextInfoWindow(mapView, label);
                                marker.setTitle(pointName);
                                marker.setInfoWindow(markerWindow);
                                marker.showInfoWindow();
                                // insert below the last two overlays
                                if (overlayManager.size() >= 2) {
                                    // With fewer than two overlays on the map the new marker is
                                    // not inserted.
                                    overlayManager.add(overlayManager.size() - 2, marker);
                                }
                            } else if (pointStyle == 0) {
                                // Fast style appends to the shared list and rebuilds one overlay
                                // over all of it, since SimpleFastPointOverlay is built from a
                                // fixed point list.
                                LabelledGeoPoint fastPoint = new LabelledGeoPoint(geoPoint);
                                if (SurveyConfig.creatInist().getDisplayPtName()) {
                                    fastPoint.setLabel(pointName);
                                }
                                surveyGeoPoints.add(fastPoint);
                                SimpleFastPointOverlay pointOverlay = createPointOverlay(surveyGeoPoints);
                                DefaultOverlayManager cadLayerManager = layerManagers.get("CADLayer");
                                // Walks backwards so removing an entry does not shift indexes
                                // still to visit; fast overlays that belong to the CADLayer group
                                // are kept, so only the survey point overlay is replaced.
                                for (int i = overlayManager.size() - 1; i >= 0; i--) {
                                    if (overlayManager.get(i) instanceof SimpleFastPointOverlay
                                            && (cadLayerManager == null || !cadLayerManager.contains(overlayManager.get(i)))) {
                                        overlayManager.remove(i);
                                    }
                                }
                                if (overlayManager.size() >= 2) {
                                    overlayManager.add(overlayManager.size() - 2, pointOverlay);
                                }
                            }
                            // When asked, the survey line group is taken off the map, rebuilt from
                            // the database, and appended at the end of the list, after the base
                            // overlays.
                            if (eventAdd.bRefreshSureyLine) {
                                List<LineSurveyLine> list = surveyLineDb.queryAllSurveyLine();
                                if (list != null) {
                                    DefaultOverlayManager lineManager = layerManagers.get("SurveyLineLayer");
                                    mapView.getOverlayManager().removeAll(lineManager);
                                    createSurveyLineLayer(list);
                                    DefaultOverlayManager newLineManager = layerManagers.get("SurveyLineLayer");
                                    if (newLineManager != null) {
                                        overlayManager.overlays().addAll(newLineManager);
                                    }
                                }
                            }
                            mapView.invalidate();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes deleted survey points from the map: markers whose title matches a removed name close
     * their window and are removed, and in fast style the matching labelled points leave
     * surveyGeoPoints and the shared overlay is rebuilt as in OnEventOverlayAdd.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventOverlayRemove(EventOverlayRemove eventRemove) {
        try {
            if (app.isProjectOpened() && database != null) {
                String layerName = eventRemove.getLayerName();
                if (!layerName.equals("LineLayer") && !layerName.equals("SurveyLineLayer")
                        && !layerName.equals("RoadLayer")) {
                    List<IGeoPoint> removedPoints = new ArrayList<>();
                    Iterator<PointSurveyPoint> iterator = eventRemove.getRemovePointList().iterator();
                    while (iterator.hasNext()) {
                        AbstractPoint point = iterator.next();
                        // For each removed point the scan stops at the first matching marker, so
                        // overlays after it are not searched for that point.
                        for (Overlay overlay : mapView.getOverlays()) {
                            if (overlay instanceof Marker) {
                                Marker marker = (Marker) overlay;
                                if (point.getPointName().equals(marker.getTitle())) {
                                    marker.getInfoWindow().close();
                                    marker.remove(mapView);
                                    break;
                                }
                            } else if (overlay instanceof SimpleFastPointOverlay) {
                                // Fast-style matching uses the label, which createPointLayer sets
                                // only when names are displayed or in select mode, so unlabelled
                                // points keep their place. A point can be collected once per fast
                                // overlay scanned, and removeAll drops it either way.
                                for (IGeoPoint geoPoint : surveyGeoPoints) {
                                    LabelledGeoPoint labelledPoint = (LabelledGeoPoint) geoPoint;
                                    if (point.getPointName().equals(labelledPoint.getLabel())) {
                                        removedPoints.add(labelledPoint);
                                    }
                                }
                            }
                        }
                    }
                    if (pointStyle == 0) {
                        surveyGeoPoints.removeAll(removedPoints);
                        SimpleFastPointOverlay pointOverlay = createPointOverlay(surveyGeoPoints);
                        OverlayManager overlayManager = mapView.getOverlayManager();
                        DefaultOverlayManager cadLayerManager = layerManagers.get("CADLayer");
                        for (int i = overlayManager.size() - 1; i >= 0; i--) {
                            if (overlayManager.get(i) instanceof SimpleFastPointOverlay
                                    && (cadLayerManager == null || !cadLayerManager.contains(overlayManager.get(i)))) {
                                overlayManager.remove(i);
                            }
                        }
                        if (overlayManager.size() >= 2) {
                            overlayManager.add(overlayManager.size() - 2, pointOverlay);
                        }
                    }
                    mapView.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Releases the map view after the fragment detaches and drops the reference; the methods here
     * that test mapView for null then do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mapView != null) {
            mapView.onDetach();
            mapView = null;
        }
    }

    /**
     * Applies a base map change. CAD changes touch only the CADLayer group and return early.
     * BM_NONE hides the tiles. Any other type installs offline or online tiles; after the first
     * load, a switch between shifted and unshifted map types clears all layers and survey points,
     * re-centres, and lets the subclass rebuild what it draws.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventBaseMapLoad(EventBaseMap eventBaseMap) {
        BaseMapType mapType = eventBaseMap.getBaseMapType();
        boolean coordinatesChanged = false;
        if (mapType == BaseMapType.BM_CAD) {
            // With CAD type 0 the CAD overlays are taken off the map and emptied; any other type
            // reloads them from the file.
            if (ProjectConfig.creatInist().getCadType() == 0) {
                DefaultOverlayManager cadManager = layerManagers.get("CADLayer");
                mapView.getOverlayManager().removeAll(cadManager);
                cadManager.clear();
            } else {
                DefaultOverlayManager cadManager = layerManagers.get("CADLayer");
                if (cadManager != null) {
                    mapView.getOverlayManager().removeAll(cadManager);
                }
                // Clearing cadLoaded makes doInBackground parse the DXF file again. EXCLUDE keeps
                // surveyGeoPoints, and refreshAfterLoad makes onPostExecute post a true refresh
                // that only re-adds the CAD group.
                cadLoaded = false;
                LayerLoadTask loadTask = new LayerLoadTask();
                loadTask.refreshAfterLoad = true;
                loadTask.execute(new String[]{"CADLayer", "EXCLUDE"});
            }
            mapView.invalidate();
            return;
        }
        // BM_NONE disables the tiles overlay and leaves the layers and the shift flag as they are.
        if (mapType == BaseMapType.BM_NONE) {
            TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
            if (tilesOverlay != null) {
                tilesOverlay.setLoadingBackgroundColor(android.R.color.transparent);
                tilesOverlay.setEnabled(false);
            }
        } else {
            // Example: going from an unshifted map to one of the two shifted types sets
            // marsCoordinates, clears layerManagers and surveyGeoPoints and marks
            // coordinatesChanged; going between two unshifted types changes nothing here.
            if (baseMapLoaded) {
                // the GCJ-02 based maps need shifted coordinates, so layers are rebuilt on a switch
                if (BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE != mapType && BaseMapType.BM_GAODE != mapType) {
                    if (marsCoordinates) {
                        layerManagers.clear();
                        surveyGeoPoints.clear();
                        coordinatesChanged = true;
                    } else {
                        coordinatesChanged = false;
                    }
                    marsCoordinates = false;
                    if (locationOverlay != null) {
                        locationOverlay.useMars = false;
                    }
                } else {
                    if (!marsCoordinates) {
                        layerManagers.clear();
                        surveyGeoPoints.clear();
                        coordinatesChanged = true;
                    }
                    marsCoordinates = true;
                    if (locationOverlay != null) {
                        locationOverlay.useMars = true;
                    }
                }
            }
            // The offline file name comes from the project config and is looked up in the maps
            // directory; a missing file leaves the current tiles in place, but a shift change
            // still re-centres.
            if (mapType == BaseMapType.BM_OFFLINE) {
                String offlineMapName = ProjectConfig.creatInist().getBaseMapOffline();
                File mapFile = new File(TBDUtils.getMapsDirectory(), offlineMapName);
                if (mapFile.exists()) {
                    loadOfflineBaseMap(mapFile);
                }
                if (coordinatesChanged) {
                    centerOnSelectedPoint();
                }
            } else {
                // Online tiles: a new provider for the chosen source with network use on; the
                // resulting tiles overlay is handed to baseOverlayManager so later refreshes keep
                // it.
                ITileSource tileSource = BaseMapSourceFactory.getTileSource(mapType);
                mapView.setUseDataConnection(true);
                mapView.setTileProvider(new MapTileProviderBasic(getActivity(), tileSource));
                if (coordinatesChanged) {
                    centerOnSelectedPoint();
                }
                mapView.setTileSource(tileSource);
                TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
                if (tilesOverlay != null) {
                    baseOverlayManager.setTilesOverlay(tilesOverlay);
                    tilesOverlay.setLoadingBackgroundColor(android.R.color.transparent);
                    tilesOverlay.setEnabled(true);
                }
            }
            // After a shift change the subclass rebuilds what it draws: the drawing, point and
            // line stakeout subclasses call their createTextOverlay, and the road subclass reloads
            // its layers.
            if (coordinatesChanged) {
                if (this instanceof DrawingSurveyFragment) {
                    ((DrawingSurveyFragment) this).createTextOverlay();
                } else if (this instanceof PointLoftMapFragment) {
                    ((PointLoftMapFragment) this).createTextOverlay();
                } else if (this instanceof LineLoftMapFragment) {
                    ((LineLoftMapFragment) this).createTextOverlay();
                } else if (this instanceof RoadLoftMapFragment) {
                    ((RoadLoftMapFragment) this).reloadLayers();
                }
            }
        }
        // Reached for every type except BM_CAD, which returned above.
        baseMapLoaded = true;
        mapView.invalidate();
    }

    /**
     * Stops map rendering and location updates while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            if (locationOverlay != null) {
                locationOverlay.disableMyLocation();
            }
        }
    }

    /**
     * Display settings are read before super.onResume runs; select mode forces fast style with all
     * layout points shown.
     */
    @Override
    public void onResume() {
        pointStyle = SurveyConfig.creatInist().getDisplayPointstyle();
        displayAllLayoutPt = SurveyConfig.creatInist().getDisplayAllLayoutPt();
        displayFycjdLayoutPt = SurveyConfig.creatInist().getDisplayFYCJDLayoutPt();
        if (selectMode) {
            pointStyle = 0;
            displayAllLayoutPt = true;
            displayFycjdLayoutPt = true;
        }
        Log.d("onResume", "mPointStyle " + pointStyle);
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // Location updates start one second after resume, once the map view itself has
            // resumed.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationOverlay != null) {
                        locationOverlay.startLocating(true);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Loads layers off the main thread. Arguments are layer names such as a PointType name,
     * LineLayer;name, RoadLayer;name, SurveyLineLayer, CADLayer or SelectLayer; a last argument of
     * KEEPCAD keeps the CAD group and EXCLUDE keeps surveyGeoPoints. onPostExecute posts a layer
     * refresh and, for roads, polylines and arcs, opens the stakeout settings dialog.
     */
    public class LayerLoadTask extends AsyncTask<String, Integer, Void> {
        private LoadingDialog progressDialog = null;
        public boolean refreshAfterLoad = false;

        /**
         * The progress dialog exists only when the task is made while attached to an activity;
         * every use tests it for null.
         */
        public LayerLoadTask() {
            if (getActivity() != null) {
                progressDialog = new LoadingDialog(getActivity(), R.style.style_transparent_no_title);
            }
        }

        /**
         * Runs on the main thread: hides the progress dialog, warns when the CAD file is too large
         * to draw, posts the refresh, opens the road, polyline or arc dialog for whichever data
         * was loaded, and then handles pendingRestore.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The same 5000 limit doInBackground uses to skip CAD geometry; CAD points and texts
            // are not part of the count.
            if ((cadLines.size() + cadPolylines.size() + cadLwPolylines.size() +
                    cadCircles.size() + cadArcs.size() + cadFaces.size()) > 5000) {
                AndroidUtil.SoundToast(getActivity(), R.string.public_tips_old_road);
            }
            // The refresh is posted only while attached: true only re-adds the CAD group, false
            // rebuilds every layer.
            if (getActivity() != null) {
                if (refreshAfterLoad) {
                    EventBus.getDefault().post(new EventLayerRefresh(true));
                } else {
                    EventBus.getDefault().post(new EventLayerRefresh(false));
                }
            }
            // Road loaded: the stakeout point for currentMiles is prepared and posted before the
            // dialog opens, so the map has a target at once.
            if (roadPoints.size() > 0) {
                PointLoftPoint loftPoint = new PointLoftPoint();
                loftPoint.setIsStakeOut(1);
                Double[] dMiles = new Double[2];
                // getDisplayMilesFromReal returns the shown mileage in slot 0 and, in slot 1, a
                // value whose non-zero state sets zeroPrefixed.
                TrdUtils.getDisplayMilesFromReal(currentMiles, roadMileages, roadMileageRef[0], dMiles);
                displayMiles = dMiles[0];
                if (dMiles[1].doubleValue() == 0) {
                    zeroPrefixed = false;
                } else {
                    zeroPrefixed = true;
                }
                // Station text is K, kilometres, plus, metres: 12345.6 gives K12+345.6000; 12000
                // gives metres 0.0000, trimmed to K12+0; with zeroPrefixed the metres get a
                // leading 0, as in K12+0345.6000.
                int currentKilo = (int) (displayMiles / 1000);
                float stakeoutMeters = (float) (displayMiles - currentKilo * 1000);
                String informStr = String.format(Locale.ENGLISH, "%.4f", stakeoutMeters);
                if (informStr.endsWith(".0000")) {
                    informStr = informStr.substring(0, informStr.length() - 5);
                }
                loftPoint.setPointName("K" + currentKilo + "+" + (zeroPrefixed ? "0" + informStr : informStr));
                // The target is offset along the road using the saved left, middle or right
                // choice; its height is forced to 0 before EventStakeOutChange is posted with the
                // direction angle.
                loftCoordinate = TrdUtils.pointAlongOffset(currentMiles, SurveyConfig.creatInist().getRoadStakeoutLofttype(), roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
                loftCoordinate.z = 0;
                loftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);
                EventBus.getDefault().post(new EventStakeOutChange(loftPoint, loftCoordinate.angle));
                // posMin and posMax are both the first road point, so the zoom covers the current
                // position and the road start.
                TrdUtils.TRDTZ firstRoadPoint = (TrdUtils.TRDTZ) roadPoints.get(0);
                Position3d posMin = new Position3d(firstRoadPoint.Lat, firstRoadPoint.Lon, firstRoadPoint.height);
                Position3d posMax = new Position3d(firstRoadPoint.Lat, firstRoadPoint.Lon, firstRoadPoint.height);
                zoomToPositions(currentPosition(), posMin, posMax);

                // Road dialog with starting mileage, step, road side, node or nearest mode, and a
                // stakeout type spinner. It cannot be cancelled; only OK closes it, and only when
                // its values are accepted.
                final RelativeLayout layoutMiles = (RelativeLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_dialog_road_loft, null);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setCancelable(false);
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(layoutMiles);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lpLoftParams = window.getAttributes();
                window.getAttributes();
                // Replaces the window flags with only FLAG_DIM_BEHIND; the width is
                // boundaryPadding times 5, about the full screen width after initView.
                lpLoftParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(window.getAttributes());
                window.setLayout(boundaryPadding * 5, WindowManager.LayoutParams.WRAP_CONTENT);

                EditText idEtTextBeginMiles = (EditText) layoutMiles.findViewById(R.id.idEtTextBeginMiles);
                EditText idEtTextStakeoutInterval = (EditText) layoutMiles.findViewById(R.id.idEtTextStakeoutInterval);
                RadioButton idRbHDMLoftLeft = (RadioButton) layoutMiles.findViewById(R.id.idRbHDMLoftLeft);
                RadioButton idRbHDMLoftMiddle = (RadioButton) layoutMiles.findViewById(R.id.idRbHDMLoftMiddle);
                RadioButton idRbHDMLoftRight = (RadioButton) layoutMiles.findViewById(R.id.idRbHDMLoftRight);
                RadioButton idRbHDMLoftTypeNode = (RadioButton) layoutMiles.findViewById(R.id.idRbHDMLoftTypeNode);
                RadioButton idRbHDMLoftTypeNear = (RadioButton) layoutMiles.findViewById(R.id.idRbHDMLoftTypeNear);
                SpinnerView spinnerView = (SpinnerView) layoutMiles.findViewById(R.id.idSpinnerViewRoadLoftType);
                RadioGroup layoutTypearray = (RadioGroup) layoutMiles.findViewById(R.id.layout_type);
                RadioGroup layoutRadio = (RadioGroup) layoutMiles.findViewById(R.id.layout_radio);

                String[] local_array = getResources().getStringArray(R.array.road_loft_type);
                spinnerView.setDatas(local_array);

                // Spinner position 0 shows the side and node/near groups and reapplies the saved
                // node/near choice; any other position hides them and enables both text fields.
                spinnerView.setSelection(SurveyConfig.creatInist().getRoadStakeoutType());
                spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            layoutTypearray.setVisibility(View.VISIBLE);
                            layoutRadio.setVisibility(View.VISIBLE);
                            if (SurveyConfig.creatInist().getRoadStakeoutNodeNear() == 0) {
                                idRbHDMLoftTypeNode.setChecked(true);
                                idRbHDMLoftTypeNear.setChecked(false);
                                idEtTextBeginMiles.setEnabled(true);
                                idEtTextStakeoutInterval.setEnabled(true);
                            } else {
                                idRbHDMLoftTypeNear.setChecked(true);
                                idEtTextBeginMiles.setEnabled(false);
                                idEtTextStakeoutInterval.setEnabled(false);
                            }
                        } else {
                            layoutTypearray.setVisibility(View.GONE);
                            layoutRadio.setVisibility(View.GONE);
                            idEtTextBeginMiles.setEnabled(true);
                            idEtTextStakeoutInterval.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // A saved node/near value of 0 selects node with both fields editable; any other
                // value selects near and locks them, since the near path of OK does not read these
                // fields.
                if (SurveyConfig.creatInist().getRoadStakeoutNodeNear() == 0) {
                    idRbHDMLoftTypeNode.setChecked(true);
                    idRbHDMLoftTypeNear.setChecked(false);
                    idEtTextBeginMiles.setEnabled(true);
                    idEtTextStakeoutInterval.setEnabled(true);
                } else {
                    idRbHDMLoftTypeNear.setChecked(true);
                    idEtTextBeginMiles.setEnabled(false);
                    idEtTextStakeoutInterval.setEnabled(false);
                }
                idRbHDMLoftTypeNear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        idEtTextBeginMiles.setEnabled(false);
                        idEtTextStakeoutInterval.setEnabled(false);
                    }
                });
                idRbHDMLoftTypeNode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        idEtTextBeginMiles.setEnabled(true);
                        idEtTextStakeoutInterval.setEnabled(true);
                    }
                });

                ImageView ivRecentMan = (ImageView) layoutMiles.findViewById(R.id.idIvRecentMiles);
                ivRecentMan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fills the starting mileage with the nearest road mileage to the current
                        // position; a road whose first point has version 0 only gets a warning.
                        if (!isGnssReady()) {
                            return;
                        }
                        if (roadPoints.size() > 0) {
                            if (((TrdUtils.TRDTZ) roadPoints.get(0)).version == 0) {
                                AndroidUtil.SoundToast(view.getContext(), R.string.public_tips_old_road);
                                return;
                            }
                            // The position is converted to projected X and Y before finding the
                            // nearest mileage; a non-zero second value from
                            // getDisplayMilesFromReal writes the text with a leading 0, which OK
                            // later reads back as zeroPrefixed.
                            Position3d navigatedPos = app.toXyh(currentPosition(), false);
                            currentMiles = TrdUtils.getNearbyRoadMiles(navigatedPos.getX(), navigatedPos.getY(), roadPoints);
                            Double[] dMiles = new Double[2];
                            TrdUtils.getDisplayMilesFromReal(currentMiles, roadMileages, roadMileageRef[0], dMiles);
                            displayMiles = dMiles[0];
                            if (dMiles[1].doubleValue() == 0) {
                                idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "%.4f", displayMiles));
                            } else {
                                idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "0%.4f", displayMiles));
                            }
                        }
                    }
                });

                Button btnOk = (Button) layoutMiles.findViewById(R.id.idBtnOk);
                // Initial values come from SurveyConfig; the step text gets a leading 0 when the
                // fake flag is set.
                idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "%.4f", SurveyConfig.creatInist().getRoadStakeoutBegin()));
                if (SurveyConfig.creatInist().getRoadStakeoutFake())
                    idEtTextStakeoutInterval.setText("0" + SurveyConfig.creatInist().getRoadStakeoutStep());
                else
                    idEtTextStakeoutInterval.setText("" + SurveyConfig.creatInist().getRoadStakeoutStep());
                // Saved side 0, 1 and 2 select left, middle and right; any other value leaves all
                // three unchecked.
                if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 0) {
                    idRbHDMLoftLeft.setChecked(true);
                    idRbHDMLoftMiddle.setChecked(false);
                    idRbHDMLoftRight.setChecked(false);
                } else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 1) {
                    idRbHDMLoftMiddle.setChecked(true);
                    idRbHDMLoftLeft.setChecked(false);
                    idRbHDMLoftRight.setChecked(false);
                } else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 2) {
                    idRbHDMLoftRight.setChecked(true);
                    idRbHDMLoftLeft.setChecked(false);
                    idRbHDMLoftMiddle.setChecked(false);
                }
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SurveyConfig.creatInist().setRoadStakeoutType(spinnerView.getSelectedItemPosition());
                        // Near mode with spinner position 0 saves the side, closes the dialog and
                        // asks RoadLoftMapFragment to update with pendingMileUpdate set; the text
                        // fields are not read. Otherwise node mode is saved, and both fields must
                        // be non-empty before they are parsed and the dialog closes.
                        if (idRbHDMLoftTypeNear.isChecked() && spinnerView.getSelectedItemPosition() == 0) {
                            ((RoadLoftMapFragment) BaseMapFragment.this).pendingMileUpdate = true;
                            if (idRbHDMLoftLeft.isChecked()) {
                                SurveyConfig.creatInist().setRoadStakeoutLoftType(0);
                            } else if (idRbHDMLoftMiddle.isChecked()) {
                                SurveyConfig.creatInist().setRoadStakeoutLoftType(1);
                            } else if (idRbHDMLoftRight.isChecked()) {
                                SurveyConfig.creatInist().setRoadStakeoutLoftType(2);
                            }
                            alertDialog.dismiss();
                            ((RoadLoftMapFragment) BaseMapFragment.this).updateStakeoutPoint();
                            SurveyConfig.creatInist().setRoadStakeoutLoftNodeNear(1);
                        } else {
                            SurveyConfig.creatInist().setRoadStakeoutLoftNodeNear(0);
                            ((RoadLoftMapFragment) BaseMapFragment.this).pendingMileUpdate = false;
                            if (!idEtTextBeginMiles.getText().toString().isEmpty() &&
                                    !idEtTextStakeoutInterval.getText().toString().isEmpty()) {
                                displayMiles = Double.parseDouble(idEtTextBeginMiles.getText().toString());
                                stakeoutInterval = Double.parseDouble(idEtTextStakeoutInterval.getText().toString());
                                // A typed mileage starting with 0 sets zeroPrefixed, matching the
                                // leading 0 the nearest-mileage button writes.
                                if (idEtTextBeginMiles.getText().toString().startsWith("0")) {
                                    zeroPrefixed = true;
                                } else {
                                    zeroPrefixed = false;
                                }
                                //手动关闭键盘
                                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                }
                                if (idRbHDMLoftLeft.isChecked()) {
                                    SurveyConfig.creatInist().setRoadStakeoutLoftType(0);
                                } else if (idRbHDMLoftMiddle.isChecked()) {
                                    SurveyConfig.creatInist().setRoadStakeoutLoftType(1);
                                } else if (idRbHDMLoftRight.isChecked()) {
                                    SurveyConfig.creatInist().setRoadStakeoutLoftType(2);
                                }

                                alertDialog.dismiss();
                                ((RoadLoftMapFragment) BaseMapFragment.this).updateStakeoutPoint();
                            }
                        }
                    }
                });
            } else if (currentPolyLinePara != null && currentPolyLinePara.arrayPoint.size() > 0) {
                // Polyline dialog for a loaded type 1 line: mileages are shown as absolute values,
                // the polyline's start-point mileage added to its relative current mileage.
                final RelativeLayout layoutMiles = (RelativeLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_dialog_polyline_loft, null);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setCancelable(false);
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(layoutMiles);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lpLoftParams = window.getAttributes();
                window.getAttributes();
                lpLoftParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(window.getAttributes());
                window.setLayout(boundaryPadding * 5, WindowManager.LayoutParams.WRAP_CONTENT);

                EditTextWithDel idEtTextBeginMiles = (EditTextWithDel) layoutMiles.findViewById(R.id.idEtTextBeginMiles);
                EditTextWithDel idEtTextStakeoutInterval = (EditTextWithDel) layoutMiles.findViewById(R.id.idEtTextStakeoutInterval);
                RadioButton idRbLoftInterval = (RadioButton) layoutMiles.findViewById(R.id.idRbLoftInterval);
                RadioButton idRbLoftNode = (RadioButton) layoutMiles.findViewById(R.id.idRbLoftNode);
                RadioGroup layoutLoftGroup = (RadioGroup) layoutMiles.findViewById(R.id.layout_radio);

                idEtTextBeginMiles.setCoordinateType(5);
                idEtTextBeginMiles.setFormatMode(3);
                idEtTextStakeoutInterval.setCoordinateType(6);
                idEtTextStakeoutInterval.setFormatMode(3);

                // Stake type 0 enables the step field and 1 disables it; the radio group listener
                // below writes each change straight into currentPolyLinePara as soon as it is
                // picked.
                if (currentPolyLinePara.getStakeType() == 0) {
                    idRbLoftInterval.setChecked(true);
                    idRbLoftNode.setChecked(false);
                    idEtTextStakeoutInterval.setEnabled(true);
                } else if (currentPolyLinePara.getStakeType() == 1) {
                    idRbLoftInterval.setChecked(false);
                    idRbLoftNode.setChecked(true);
                    idEtTextStakeoutInterval.setEnabled(false);
                }

                ImageView ivRecentMan = (ImageView) layoutMiles.findViewById(R.id.idIvRecentMiles);
                ivRecentMan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isGnssReady()) {
                            return;
                        }
                        // Nearest mileage is found in projected coordinates along the polyline,
                        // then shifted by the start mileage: start 100 and a nearest relative
                        // mileage of 37.5 show 137.5000.
                        Position3d navigatedPos = app.toXyh(currentPosition(), false);
                        currentMiles = LineStraightLine.getNearByMiles(currentPolyLinePara.getStakeType(), currentPolyLinePara.arrayPoint,
                                navigatedPos.getX(), navigatedPos.getY());
                        displayMiles = currentMiles + currentPolyLinePara.getStartPointMileage();
                        idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "%.4f", displayMiles));
                    }
                });

                Button btnOk = (Button) layoutMiles.findViewById(R.id.idBtnOk);
                idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "%.4f",
                        currentPolyLinePara.getCurrentStakeoutMiles() + currentPolyLinePara.getStartPointMileage()));
                idEtTextStakeoutInterval.setText("" + currentPolyLinePara.getStakeoutInterval());
                layoutLoftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i) {
                            case R.id.idRbLoftInterval:
                                idRbLoftInterval.setChecked(true);
                                idRbLoftNode.setChecked(false);
                                idEtTextStakeoutInterval.setEnabled(true);
                                currentPolyLinePara.setStakeType(0);
                                break;
                            case R.id.idRbLoftNode:
                                idRbLoftInterval.setChecked(false);
                                idRbLoftNode.setChecked(true);
                                idEtTextStakeoutInterval.setEnabled(false);
                                currentPolyLinePara.setStakeType(1);
                                break;
                            default:
                                break;
                        }
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both fields must be filled, or the dialog stays open.
                        if (!idEtTextBeginMiles.getText().toString().isEmpty() &&
                                !idEtTextStakeoutInterval.getText().toString().isEmpty()) {
                            displayMiles = Double.parseDouble(idEtTextBeginMiles.getText().toString());
                            stakeoutInterval = Double.parseDouble(idEtTextStakeoutInterval.getText().toString());
                            zeroPrefixed = false;
                            //手动关闭键盘
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                            }
                            double stakeInterval = 0.0;
                            try {
                                stakeInterval = Double.parseDouble(idEtTextStakeoutInterval.getText().toString());
                            } catch (Exception e) {

                            }
                            currentPolyLinePara.setStakeoutInterval(stakeInterval);
                            // getNextMiles works on relative mileage, so the start mileage is
                            // removed before and added back after: 150 entered with start 100
                            // passes 50, and a result of 50 shows as 150. LineLoftMapFragment's
                            // createRoadLayer then redraws.
                            currentMiles = LineStraightLine.getNextMiles(currentPolyLinePara.getStakeType(), displayMiles - currentPolyLinePara.getStartPointMileage(), 0, 0, currentPolyLinePara.arrayPoint);
                            displayMiles = currentMiles + currentPolyLinePara.getStartPointMileage();

                            alertDialog.dismiss();
                            ((LineLoftMapFragment) BaseMapFragment.this).createRoadLayer();
                        }
                    }
                });
            } else if (currentArcPara != null) {
                // Arc dialog for a loaded arc or circle, laid out like the polyline dialog but
                // using the arc mileage helpers.
                final RelativeLayout layoutMiles = (RelativeLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_dialog_arcline_loft, null);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setCancelable(false);
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(layoutMiles);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lpLoftParams = window.getAttributes();
                window.getAttributes();
                lpLoftParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(window.getAttributes());
                window.setLayout(boundaryPadding * 5, WindowManager.LayoutParams.WRAP_CONTENT);

                EditTextWithDel idEtTextBeginMiles = (EditTextWithDel) layoutMiles.findViewById(R.id.idEtTextBeginMiles);
                EditTextWithDel idEtTextStakeoutInterval = (EditTextWithDel) layoutMiles.findViewById(R.id.idEtTextStakeoutInterval);
                RadioButton idRbLoftInterval = (RadioButton) layoutMiles.findViewById(R.id.idRbLoftInterval);
                RadioButton idRbLoftNode = (RadioButton) layoutMiles.findViewById(R.id.idRbLoftNode);
                RadioGroup layoutLoftGroup = (RadioGroup) layoutMiles.findViewById(R.id.layout_radio);

                idEtTextBeginMiles.setCoordinateType(5);
                idEtTextBeginMiles.setFormatMode(3);
                idEtTextStakeoutInterval.setCoordinateType(6);
                idEtTextStakeoutInterval.setFormatMode(3);

                if (currentArcPara.getStakeType() == 0) {
                    idRbLoftInterval.setChecked(true);
                    idRbLoftNode.setChecked(false);
                    idEtTextStakeoutInterval.setEnabled(true);
                } else if (currentArcPara.getStakeType() == 1) {
                    idRbLoftInterval.setChecked(false);
                    idRbLoftNode.setChecked(true);
                    idEtTextStakeoutInterval.setEnabled(false);
                }
                ImageView ivRecentMan = (ImageView) layoutMiles.findViewById(R.id.idIvRecentMiles);
                ivRecentMan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isGnssReady()) {
                            return;
                        }
                        Position3d navigatedPos = app.toXyh(currentPosition(), false);
                        // Nearest arc mileage from the projected position, shown with the start
                        // mileage added.
                        currentMiles = LineStraightLine.getNearByMilesArc(currentArcPara, navigatedPos.getX(), navigatedPos.getY());
                        displayMiles = currentMiles + currentArcPara.getStartPointMileage();
                        idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "%.4f", displayMiles));
                    }
                });

                Button btnOk = (Button) layoutMiles.findViewById(R.id.idBtnOk);
                idEtTextBeginMiles.setText(String.format(Locale.ENGLISH, "%.4f",
                        currentArcPara.getCurrentStakeoutMile() + currentArcPara.getStartPointMileage()));
                idEtTextStakeoutInterval.setText("" + currentArcPara.getStakeoutInterval());
                layoutLoftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i) {
                            case R.id.idRbLoftInterval:
                                idRbLoftInterval.setChecked(true);
                                idRbLoftNode.setChecked(false);
                                idEtTextStakeoutInterval.setEnabled(true);
                                currentArcPara.setStakeType(0);
                                break;
                            case R.id.idRbLoftNode:
                                idRbLoftInterval.setChecked(false);
                                idRbLoftNode.setChecked(true);
                                idEtTextStakeoutInterval.setEnabled(false);
                                currentArcPara.setStakeType(1);
                                break;
                            default:
                                break;
                        }
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the polyline dialog, OK always goes on: with a field empty the
                        // mileage falls back to the arc's start mileage, that is relative 0, and
                        // the step parse below falls back to 0.
                        if (!idEtTextBeginMiles.getText().toString().isEmpty() &&
                                !idEtTextStakeoutInterval.getText().toString().isEmpty()) {
                            displayMiles = Double.parseDouble(idEtTextBeginMiles.getText().toString());
                            stakeoutInterval = Double.parseDouble(idEtTextStakeoutInterval.getText().toString());
                        } else {
                            layoutLoftGroup.getCheckedRadioButtonId();
                            displayMiles = currentArcPara.getStartPointMileage();
                        }
                        zeroPrefixed = false;
                        //手动关闭键盘
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        double stakeInterval = 0.0;
                        try {
                            stakeInterval = Double.parseDouble(idEtTextStakeoutInterval.getText().toString());
                        } catch (Exception e) {

                        }
                        // Step and mileage are applied to currentArcPara, the next mileage is
                        // found relative to the start, and LineLoftMapFragment's initMapView then
                        // runs.
                        currentArcPara.setStakeoutInterval(stakeInterval);
                        currentMiles = LineStraightLine.getNextMilesArc(displayMiles - currentArcPara.getStartPointMileage(), 0, 0, currentArcPara);
                        displayMiles = currentMiles + currentArcPara.getStartPointMileage();

                        alertDialog.dismiss();
                        ((LineLoftMapFragment) BaseMapFragment.this).initMapView();
                    }
                });
            }
            // Runs after whichever dialog was opened: the activity's own intent is replayed as
            // result 200, then the view centres on the current position and the pending target.
            if (pendingRestore) {
                pendingRestore = false;

                Intent intent = getActivity().getIntent();
                onActivityResult(200, Activity.RESULT_OK, intent);
                if (pendingLoftPoint != null) {
                    // Area stakeout passes only the current position, and centerOnPositionList
                    // moves the view only with two or more positions.
                    if ((BaseMapFragment.this instanceof AreaLoftMapFragment)) {
                        centerOnPositions(currentPosition(), null, null);
                    } else {
                        Position3d loftPos = app.toLocalCoords(new Position3d(pendingLoftPoint.getLat84(), pendingLoftPoint.getLon84(), pendingLoftPoint.getHeight()));
                        centerOnPositions(currentPosition(), loftPos, null);
                    }
                } else if (pendingLine != null &&
                        (pendingLine.getType() == 1 || pendingLine.getType() == 2 || pendingLine.getType() == 3)) {
                    // Type 1 centres on the polyline start with its stop inside the box; types 2
                    // and 3 pass the arc centre twice, so the view centres on it.
                    if (pendingLine.getType() == 1) {
                        LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(pendingLine.getParameter());
                        centerOnPositions(currentPosition(), para.getStartPos(CoordType.CT_BLH), para.getStopPos(CoordType.CT_BLH));
                    } else {
                        LineStraightLine.ArcPara para = LineStraightLine.ArcPara.fromGson(pendingLine.getParameter());
                        centerOnPositions(currentPosition(), para.getCenterPos(CoordType.CT_BLH), para.getCenterPos(CoordType.CT_BLH));
                    }
                }
            }
        }

        /**
         * Shows a non-cancellable loading dialog while the layers load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.setMessage(R.string.public_tips_layers_loading);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }


        /**
         * Shows the first progress value followed by Meters in the loading dialog.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null && progress.length > 0) {
                progressDialog.setMessage(progress[0] + "Meters");
            }
        }

        /**
         * Clears and refills layerManagers for the named layers: reads configuration and
         * databases, converts every item to map positions and builds overlays, without touching
         * the map's drawn list; onPostExecute posts the refresh that shows them. Returns at once
         * with no open project and does nothing more while detached.
         */
        @Override
        protected Void doInBackground(String... strings) {
            boolean hasCad = false;
            if (!app.isProjectOpened()) {
                return null;
            }
            pointStyle = SurveyConfig.creatInist().getDisplayPointstyle();
            displayAllLayoutPt = SurveyConfig.creatInist().getDisplayAllLayoutPt();
            displayFycjdLayoutPt = SurveyConfig.creatInist().getDisplayFYCJDLayoutPt();
            if (selectMode) {
                pointStyle = 0;
                displayAllLayoutPt = true;
                displayFycjdLayoutPt = true;
            }
            Log.d("doInBackground", "mPointStyle " + pointStyle);
            if (getActivity() != null) {
                // KEEPCAD as last argument saves the CAD group across the clear, so its overlays
                // are not rebuilt.
                if (database != null && strings.length > 0 && (strings[strings.length - 1].compareToIgnoreCase("KEEPCAD") == 0)) {
                    DefaultOverlayManager manager = layerManagers.get("CADLayer");
                    layerManagers.clear();
                    if (manager != null) {
                        layerManagers.put("CADLayer", manager);
                    }
                } else {
                    layerManagers.clear();
                }
                boolean bExclude = false;
                // EXCLUDE as last argument keeps surveyGeoPoints and also skips the fast overlay
                // creation after the loop.
                if (database != null && strings.length > 0 && (strings[strings.length - 1].compareToIgnoreCase("EXCLUDE") == 0)) {
                    bExclude = true;
                } else {
                    surveyGeoPoints.clear();
                }
                // With the point filter on, its start and end values go to every filtered survey
                // point query as partCode and partNumber; otherwise both are empty.
                String partCode = "";
                boolean bDisplayPtFilter = SurveyConfig.creatInist().getDisplayPtFilter();
                if (bDisplayPtFilter) {
                    partCode = SurveyConfig.creatInist().getDisplayPtFilter_Start();
                }
                String partNumber = "";
                if (bDisplayPtFilter) {
                    partNumber = SurveyConfig.creatInist().getDisplayPtFilter_End();
                }

                if (database != null && strings.length > 0) {
                    for (String layerName : strings) {
                        if (layerName.compareToIgnoreCase("KEEPCAD") == 0) continue;
                        if (layerName.compareToIgnoreCase("EXCLUDE") == 0) continue;
                        // LineLayer;name: the part after the first semicolon is the line name.
                        // Type 0 is drawn as a straight line, type 1 as a polyline from its JSON
                        // parameter, and any other type as an arc; the two para fields then tell
                        // onPostExecute which dialog to open.
                        if (layerName.startsWith("LineLayer")) {
                            currentPolyLinePara = null;
                            currentArcPara = null;
                            String ways[] = layerName.split(";");
                            currentLine = straightLineDb.queryStraightLineByLineName(ways[1]);
                            if (currentLine != null) {
                                if (currentLine.getType() == 0) {
                                    createLineLayer(currentLine);
                                } else if (currentLine.getType() == 1) {
                                    currentPolyLinePara = LineStraightLine.PolyLinePara.fromGson(currentLine.getParameter());
                                    createLinePointLayer(currentPolyLinePara.arrayPoint);
                                } else { //arc
                                    currentArcPara = LineStraightLine.ArcPara.fromGson(currentLine.getParameter());
                                    createArcLayer(currentArcPara);
                                }
                            }
                            if (displayFycjdLayoutPt) {
                                List<? extends AbstractPoint> list = surveyPointDb.queryByTerm(PointType.PT_FYCJD.getIndexId(), partCode, partNumber);
                                createPointLayer(PointType.PT_FYCJD.toString(), list);
                            }

                        } else if (layerName.startsWith("RoadLayer")) {
                            // RoadLayer;name: the design comes from name.trd in external storage
                            // and the drawn points from name.meta in the project's road folder.
                            // When that file yields no points they are generated from the stations
                            // and saved, so the next load reads them.
                            String roadName;
                            String ways[] = layerName.split(";");
                            roadName = ways[1];
                            roadStations.clear();
                            roadAzimuths.clear();
                            roadMileages.clear();
                            roadOffsetsLeft.clear();
                            roadPoints.clear();
                            roadCurveStarts.clear();
                            roadCurveEnds.clear();
                            roadCurveTypes.clear();
                            roadCurveParams.clear();
                            String trdPath = TBDUtils.getExternalStorageDirectory(null) + TrdUtils.dl + roadName + ".trd";
                            TrdUtils.getTRDFromFile(trdPath, roadStations, roadAzimuths, roadMileages, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams, roadMileageRef);
                            String trdtzPath = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() +
                                    "/" + "road" + "/" + roadName + ".meta";
                            TrdUtils.getTRDTZFromFile(trdtzPath, roadPoints);
                            if (roadPoints.size() == 0) {
                                TrdUtils.createTZDPoint(app.getCurrentProject(), roadStations, roadPoints, 0.5f, this);
                                TrdUtils.saveExtraPT(TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/road/", roadName + ".meta", roadPoints);
                            }
                            roadPoints.size();
                            if (roadPoints.size() != 0) {
                                createRoadLayer();
                            }

                            if (displayFycjdLayoutPt) {
                                List<? extends AbstractPoint> list = surveyPointDb.queryByTerm(PointType.PT_FYCJD.getIndexId(), partCode, partNumber);
                                createPointLayer(PointType.PT_FYCJD.toString(), list);
                            }
                        } else if (layerName.startsWith("SurveyLineLayer")) {
                            List<LineSurveyLine> list = surveyLineDb.queryAllSurveyLine();
                            if (list != null)
                                createSurveyLineLayer(list);
                        } else if (layerName.startsWith("CADLayer")) {
                            // The DXF file is parsed only until cadLoaded is set; hasCad defers
                            // the conversion to after the loop.
                            if (!cadLoaded) {
                                String cadName = TBDUtils.getMapsDirectory() + "/" + ProjectConfig.creatInist().getCadName();
                                DxfUtils.getPointLineFromFile(cadName, cadPointData, cadLines, cadArcs, cadTexts, cadPolylines, cadLwPolylines, cadCircles, cadFaces);
                                cadLoaded = true;
                            }
                            hasCad = true;
                        } else if (layerName.startsWith("SelectLayer")) {
                            List<? extends AbstractPoint> list = null;
                            if (pointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                                list = surveyPointDb.queryAllSurveyPoint();
                            } else if (pointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                                list = controlPointDb.queryAllData();
                            } else if (pointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                                list = loftPointDb.queryAllData();
                            }
                            createPointLayer(layerName, list);
                        } else { //点位图层
                            // Any other argument must be a PointType name. The five survey types
                            // query with the filter, PT_FYD lists all loft points, and other types
                            // add nothing.
                            PointType pointType = PointType.valueOf(layerName);
                            List<? extends AbstractPoint> pointList = null;
                            switch (pointType) {
                                case PT_SBD:
                                case PT_JRD:
                                case PT_LXD:
                                case PT_JSD:
                                case PT_FYCJD:
                                    pointList = surveyPointDb.queryByTerm(pointType.getIndexId(), partCode, partNumber);
                                    createPointLayer(layerName, pointList);
                                    break;
                                case PT_FYD:
                                    pointList = loftPointDb.queryAllData();
                                    createLoftPointLayer(pointList);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Fast style: when the first argument is a point or selection layer, one
                    // overlay over all of surveyGeoPoints is stored under that first name, so a
                    // multi-layer load shows every point through one group. Example: PT_SBD then
                    // PT_JRD puts both types' points in the PT_SBD group.
                    if (!bExclude && pointStyle == 0 && surveyGeoPoints.size() > 0) {
                        String layerName = strings[0];
                        if (!layerName.startsWith("LineLayer") && !layerName.startsWith("SurveyLineLayer") &&
                                !layerName.startsWith("CADLayer") && !layerName.startsWith("RoadLayer")) {
                            SimpleFastPointOverlay pointOverlay = createPointOverlay(surveyGeoPoints);
                            DefaultOverlayManager manager = layerManagers.get(layerName);
                            if (null == manager) {
                                manager = new DefaultOverlayManager(null);
                                layerManagers.put(layerName, manager);
                            }
                            manager.add(pointOverlay);
                        }
                    }
                    // For line and road loads, the PT_FYCJD points gathered above get their
                    // overlay under the PT_FYCJD group.
                    if (!bExclude && pointStyle == 0 && displayFycjdLayoutPt && surveyGeoPoints.size() > 0) {
                        String layerName = strings[0];
                        if (layerName.startsWith("LineLayer") || layerName.startsWith("RoadLayer")) {
                            SimpleFastPointOverlay pointOverlay = createPointOverlay(surveyGeoPoints);
                            DefaultOverlayManager manager = layerManagers.get(PointType.PT_FYCJD.toString());
                            if (null == manager) {
                                manager = new DefaultOverlayManager(null);
                                layerManagers.put(PointType.PT_FYCJD.toString(), manager);
                            }
                            manager.add(pointOverlay);
                        }
                    }
                    if (hasCad) {
                        // CAD coordinates are converted with the static transformation
                        CoordTransf.bUseStaticTransf = true;
                        // staticCR is reset before the conversion, and the flag is switched back
                        // off once the CAD group is built.
                        CoordTransf.staticCR = null;

                        // Points and texts are converted first, which empties the CAD group, so
                        // the text overlay and geometry must be added after this call.
                        loadCadPointsAndTexts("CADLayer", cadPointData, cadTexts);
                        DefaultOverlayManager cadManager = layerManagers.get("CADLayer");
                        if (null == cadManager) {
                            cadManager = new DefaultOverlayManager(null);
                            layerManagers.put("CADLayer", cadManager);
                        }
                        cadManager.add(createTextOverlay());
                        // Geometry is built only when lines, polylines, circles, arcs and faces
                        // total 5000 or fewer; above that only the texts show, and onPostExecute
                        // warns.
                        if ((cadLines.size() + cadPolylines.size() + cadLwPolylines.size() + cadCircles.size() + cadArcs.size() + cadFaces.size()) <= 5000) {
                            createCadLayer(cadLines, cadPolylines, cadLwPolylines, cadCircles, cadArcs, cadFaces);
                            if (cadGeoPoints.size() > 0) {
                                cadManager.add(createCadPointOverlay());
                            }
                        }
                        CoordTransf.bUseStaticTransf = false;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Overlay for the converted CAD points, in black with density-scaled text as in
     * createTextOverlay; outside select mode a tap offers to save the point as a loft point.
     */
    private SimpleFastPointOverlay createCadPointOverlay() {
        int textSize = Utilities.getTextSize(new Label());
        final float scaleFactor = getResources().getDisplayMetrics().density;
        if (scaleFactor >= 1) {
            textSize *= scaleFactor;
        }
        SimpleFastPointOverlay pointOverlay = Utilities.createCadFastPointOverlay(cadGeoPoints, Color.BLACK,
                textSize, Color.BLACK);
        pointOverlay.setEnabled(true);
        if (!selectMode) {
            pointOverlay.setOnClickListener(addPointClickListener);
        }
        return pointOverlay;
    }

    /**
     * One SimpleFastPointOverlay over the given list, coloured from the display settings. In
     * select mode taps return the point and the selected index is highlighted when in range; in
     * point stakeout taps pick the target; elsewhere no listener is set.
     */
    private SimpleFastPointOverlay createPointOverlay(List<IGeoPoint> geoPoints) {
        int textSize = Utilities.getTextSize(new Label());
        final float scaleFactor = getResources().getDisplayMetrics().density;
        if (scaleFactor >= 1) {
            textSize *= scaleFactor;
        }
        int pointColor = SurveyConfig.creatInist().getDisplayPointColor();
        SimpleFastPointOverlay pointOverlay = Utilities.createSimpleFastPointOverlay(geoPoints, Color.BLACK,
                textSize, pointColor);
        pointOverlay.setEnabled(true);
        if (selectMode) {
            pointOverlay.getStyle().setIsClickable(true);
            pointOverlay.setOnClickListener(selectPointClickListener);
            if (selectedPointIndex >= 0 && selectedPointIndex < geoPoints.size()) {
                pointOverlay.setSelectedPoint(selectedPointIndex);
            }
        } else if (BaseMapFragment.this instanceof PointLoftMapFragment) {
            pointOverlay.getStyle().setIsClickable(true);
            pointOverlay.setOnClickListener(loftPointClickListener);
        }
        return pointOverlay;
    }

    /**
     * Builds the map and the layer registry before any load; the shift flag is set from the
     * project's base map so the first layers are placed right, and the padding is fitted to the
     * screen width.
     */
    @Override
    protected void initView() {
        super.initView();
        this.initMapView();
        layerManagers = new HashMap<>();
        baseMapType = ProjectConfig.creatInist().getBaseMap();
        if (baseMapType == BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE || baseMapType == BaseMapType.BM_GAODE) {
            marsCoordinates = true;
            locationOverlay.useMars = true;
        }
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point displayPort = new Point();
        currentDisplay.getSize(displayPort);
        boundaryPadding = displayPort.x / 5;
    }

    /**
     * Zooms to fit whichever of the three positions are non-null, in the order given.
     */
    public void zoomToPositions(Position3d firstPos, Position3d secondPos, Position3d thirdPos) {
        List<Position3d> positions = new ArrayList<>();
        if (firstPos != null) {
            positions.add(firstPos);
        }
        if (secondPos != null) {
            positions.add(secondPos);
        }
        if (thirdPos != null) {
            positions.add(thirdPos);
        }
        zoomToPositionList(positions);
    }

    public void animateToBoundingBox(GeoPoint center, BoundingBox boundingBox, boolean animated, int borderSize) {
        locationOverlay.following = false;
        TileSystem tileSystem = MapView.getTileSystem();
        double width = mapView.getWidth();
        double height = mapView.getHeight();
        // The zoom fits the box into a viewport 4.2 times smaller than the map, for example 257 by
        // 476 pixels on a 1080 by 2000 map, so the box fills only part of the screen; a MIN_VALUE
        // result or one above the maximum uses the maximum zoom, and the result is clamped to the
        // map's range.
        double boundingBoxZoom = tileSystem.getBoundingBoxZoom(boundingBox, (int) (width / 4.2), (int) (height / 4.2));
        double targetZoom = boundingBoxZoom == Double.MIN_VALUE || boundingBoxZoom > mapView.getMaxZoomLevel()
                ? mapView.getMaxZoomLevel() : boundingBoxZoom;
        double zoom = Math.min(mapView.getMaxZoomLevel(), Math.max(targetZoom, mapView.getMinZoomLevel()));
        mapView.getController().animateTo(center, zoom, null);
    }

    /**
     * Collects the non-null positions like zoomToPositions, but animates to the second one instead
     * of the box centre.
     */
    public void centerOnPositions(Position3d firstPos, Position3d secondPos, Position3d thirdPos) {
        List<Position3d> positions = new ArrayList<>();
        if (firstPos != null) {
            positions.add(firstPos);
        }
        if (secondPos != null) {
            positions.add(secondPos);
        }
        if (thirdPos != null) {
            positions.add(thirdPos);
        }
        centerOnPositionList(positions);
    }

    /**
     * Converts each position as the layers do, then with at least two positions centres on the
     * second and animates to a zoom fitting all; callers pass the current position first and the
     * target second. With fewer than two positions nothing moves.
     */
    public void centerOnPositionList(List<Position3d> positions) {
        if (mapView != null) {
            List<GeoPoint> geoPoints = new ArrayList<>();
            if (positions != null && positions.size() > 0) {
                for (Position3d pos : positions) {
                    if (marsCoordinates) {
                        double gnssLat = pos.getLat();
                        double gnssLon = pos.getLon();
                        Double[] gcj = new Double[2];
                        AndroidUtil.getGCJ02(gcj, gnssLat, gnssLon);
                        geoPoints.add(new GeoPoint(gcj[0], gcj[1], pos.getHeight()));
                    } else {
                        geoPoints.add(new GeoPoint(pos.getLat(), pos.getLon(), pos.getHeight()));
                    }
                }
                BoundingBox boundingBox = BoundingBox.fromGeoPoints(geoPoints);
                if (geoPoints.size() > 1) {
                    mapView.setExpectedCenter(geoPoints.get(1));
                    animateToBoundingBox(geoPoints.get(1), boundingBox, true, boundaryPadding);
                }
            }
        }
    }

    /**
     * Converts positions as the layers do, centres on the middle of their box and zooms to fit it
     * with boundaryPadding; exceptions from the zoom are ignored.
     */
    public void zoomToPositionList(List<Position3d> positions) {
        if (mapView != null) {
            List<GeoPoint> geoPoints = new ArrayList<>();
            if (positions != null && positions.size() > 0) {
                for (Position3d pos : positions) {
                    if (marsCoordinates) {
                        double gnssLat = pos.getLat();
                        double gnssLon = pos.getLon();
                        Double[] gcj = new Double[2];
                        AndroidUtil.getGCJ02(gcj, gnssLat, gnssLon);
                        geoPoints.add(new GeoPoint(gcj[0], gcj[1], pos.getHeight()));
                    } else {
                        geoPoints.add(new GeoPoint(pos.getLat(), pos.getLon(), pos.getHeight()));
                    }
                }
                BoundingBox boundingBox = BoundingBox.fromGeoPoints(geoPoints);
                mapView.setExpectedCenter(boundingBox.getCenterWithDateLine());
                try {
                    mapView.zoomToBoundingBox(boundingBox, true, boundaryPadding);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Uses a local tile archive only if its extension is one osmdroid's ArchiveFileFactory knows;
     * other files are ignored. The source is the first name listed by the first archive, or the
     * default source when there is none, and the tiles overlay is handed to baseOverlayManager so
     * refreshes keep it.
     */
    private void loadOfflineBaseMap(File mapfile) {
        mapView.setUseDataConnection(false); //keeps the map from trying to use the network
        // Any dot is removed from the extension, so a value such as .zip becomes zip before the
        // registry check.
        String ext = FileUtilities.FileExtension(mapfile).replace(".", "");
        if (ArchiveFileFactory.isFileExtensionRegistered(ext)) {

            try {
                final OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(getActivity()), new File[]{mapfile});
                mapView.setTileProvider(tileProvider);
                final IArchiveFile[] archives = tileProvider.getArchives();
                if (archives.length > 0) {
                    Log.d("test", "Load OffLine Basemap archives ");
                    //the tile source is taken from the first archive only
                    final Set<String> tileSources = archives[0].getTileSources();
                    if (!tileSources.isEmpty()) {
                        final String tileSourceName = tileSources.iterator().next();
                        mapView.setTileSource(FileBasedTileSource.getSource(tileSourceName));
                    } else {
                        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    }
                } else {
                    mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                }
                Log.d("test", "Load OffLine Basemap !");
                TilesOverlay offlineTilesOverlays = mapView.getOverlayManager().getTilesOverlay();
                if (offlineTilesOverlays != null) {
                    baseOverlayManager.setTilesOverlay(offlineTilesOverlays);
                    offlineTilesOverlays.setLoadingBackgroundColor(android.R.color.transparent);
                    offlineTilesOverlays.setEnabled(true);
                }
                mapView.setDrawingCacheEnabled(true);
                mapView.setMultiTouchControls(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the PT_FYD group from loft points: marker style picks a symbol by the stake-out
     * flag, while fast style adds plain labelled points to surveyGeoPoints.
     */
    private void createLoftPointLayer(List<? extends AbstractPoint> pointList) {
        DefaultOverlayManager lineManager = layerManagers.get(PointType.PT_FYD.toString());
        if (null == lineManager) {
            lineManager = new DefaultOverlayManager(null);
            layerManagers.put(PointType.PT_FYD.toString(), lineManager);
        }
        lineManager.clear();
        // Hidden loft points still leave an empty PT_FYD group, so a refresh finds the group and
        // adds nothing.
        if (!displayAllLayoutPt)
            return;
        Label label = new Label();
        List<PointSymbol> pointSymbols = SymbolFactory.CreateStakeOutPointSymbol();
        // Symbol 0 marks points whose stake-out flag is 0 and symbol 2 every other point.
        SymbolBitmap noOutBitmap = pointSymbols.get(0).getSymbolBitmap();
        SymbolBitmap inStakeBitmap = pointSymbols.get(1).getSymbolBitmap();
        SymbolBitmap alreadyStakeBitmap = pointSymbols.get(2).getSymbolBitmap();
        Drawable noOutDrawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), noOutBitmap);
        Drawable inStakeDrawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), inStakeBitmap);
        Drawable alreadyStakeDrawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), alreadyStakeBitmap);
        for (AbstractPoint item : pointList) {
            PointLoftPoint point = (PointLoftPoint) item;
            Double Lat = point.getLat84();
            Double Lon = point.getLon84();
            Double Height = point.getHeight();
            if (marsCoordinates) {
                Double[] gcj = new Double[2];
                AndroidUtil.getGCJ02(gcj, Lat, Lon);
                Lat = gcj[0];
                Lon = gcj[1];
            }
            GeoPoint geoPoint = new Position3d(Lat, Lon, Height).ToGeoPoint();
            String pointName = item.getPointName();
            if (pointStyle == 1) { //Marker
                Marker fygxPointItem;
                if (point.getIsStakeOut().equals(0)) //未放样
                {
                    fygxPointItem = Utilities.createMarker(mapView, noOutDrawable,
                            geoPoint, noOutBitmap.getHotpoint_x(), noOutBitmap.getHotpoint_y());
                    fygxPointItem.setEnabled(true);
                    TextInfoWindow FygxPointItemWindow = new TextInfoWindow(mapView, label);
                    fygxPointItem.setTitle(pointName);
                    fygxPointItem.setInfoWindow(FygxPointItemWindow);
                    // Only points of type PT_FYD inside a PointLoftMapFragment react to taps.
                    if ((BaseMapFragment.this instanceof PointLoftMapFragment &&
                            point.getPointType() == PointType.PT_FYD.getIndexId())) {
                        fygxPointItem.setOnMarkerClickListener(pointMarkerClickListener);
                    }
                } else {
                    fygxPointItem = Utilities.createMarker(mapView, alreadyStakeDrawable,
                            geoPoint, alreadyStakeBitmap.getHotpoint_x(), alreadyStakeBitmap.getHotpoint_y());
                    fygxPointItem.setEnabled(true);
                    TextInfoWindow FygxPointItemWindow = new TextInfoWindow(mapView, label);
                    fygxPointItem.setTitle(pointName);
                    fygxPointItem.setInfoWindow(FygxPointItemWindow);
                    if ((BaseMapFragment.this instanceof PointLoftMapFragment &&
                            point.getPointType() == PointType.PT_FYD.getIndexId())) {
                        fygxPointItem.setOnMarkerClickListener(pointMarkerClickListener);
                    }
                }
                lineManager.add(fygxPointItem);
            } else if (pointStyle == 0) { //点聚合
                // A plain LabelledGeoPoint, so loftPointClickListener never skips these points.
                LabelledGeoPoint fastPoint = new LabelledGeoPoint(geoPoint);
                if (SurveyConfig.creatInist().getDisplayPtName()) {
                    fastPoint.setLabel(pointName);
                }
                surveyGeoPoints.add(fastPoint);
            }
        }
    }

    /**
     * Draws a polyline record: the line through all vertices, curved where bulges are present,
     * plus a circle marker titled with each vertex name.
     */
    private void createLinePointLayer(ArrayList<LineStraightLine.PolyLinePara.Point> pointArray) {
        DefaultOverlayManager lineManager = layerManagers.get("LineLayer");
        if (null == lineManager) {
            lineManager = new DefaultOverlayManager(null);
            layerManagers.put("LineLayer", lineManager);
        }
        lineManager.clear();
        Label label = new Label();
        List<LineSymbol> lineSymbols = SymbolFactory.CreateStakeOutLineSymbol();
        LineSymbol lineSymbol = lineSymbols.get(0);
        List<GeoPoint> geoPoints = new ArrayList<>();
        List<Double> bulges = new ArrayList<>();
        List<GeoPoint> points = new ArrayList<>();
        // An empty vertex list leaves the group cleared and draws nothing.
        if (pointArray.size() == 0)
            return;
        boolean hasBulge = false;
        for (int index = 0; index < pointArray.size(); index++) {
            if (marsCoordinates) {
                geoPoints.add(new Position3d(pointArray.get(index).pointLat, pointArray.get(index).pointLon, pointArray.get(index).pointHeight).ToMarsGeoPoint());
            } else {
                geoPoints.add(new Position3d(pointArray.get(index).pointLat, pointArray.get(index).pointLon, pointArray.get(index).pointHeight).ToGeoPoint());
            }
            bulges.add(pointArray.get(index).bulge);
            // points carries the projected X, Y and H in a GeoPoint container for the bulge
            // drawing, alongside the map positions in geoPoints.
            points.add(new GeoPoint(pointArray.get(index).pointX, pointArray.get(index).pointY, pointArray.get(index).pointH));
            // A bulge beyond plus or minus 1e-6 counts as curved; if no vertex passes, the
            // straight path is used.
            if (pointArray.get(index).bulge > 1e-6 || pointArray.get(index).bulge < -1e-6)
                hasBulge = true;
        }
        Utilities.CreatePolylineBulge(app.getCurrentProject(), marsCoordinates, mapView, lineManager, lineSymbol.getLineColor(), (int) lineSymbol.getLineWidth(), geoPoints, bulges, points, hasBulge, null, null);

        int index = 0;
        for (GeoPoint pointItem : geoPoints) {
            Label label2 = new Label();
            Marker label2_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle), pointItem, 0.5f, 0.5f);
            label2_marker.setEnabled(true);
            TextInfoWindow label2_window = new TextInfoWindow(mapView, label2);
            label2_marker.setTitle(pointArray.get(index).sName);
            label2_marker.setInfoWindow(label2_window);
            lineManager.add(label2_marker);
            index++;
        }
    }

    /**
     * Draws a type 0 line: a straight segment between the stored start and stop positions, titled
     * with the line name, plus a circle marker titled with each end's name.
     */
    private void createLineLayer(LineStraightLine currentLine) {
        DefaultOverlayManager lineManager = layerManagers.get("LineLayer");
        if (null == lineManager) {
            lineManager = new DefaultOverlayManager(null);
            layerManagers.put("LineLayer", lineManager);
        }
        lineManager.clear();
        Label label = new Label();
        List<LineSymbol> lineSymbols = SymbolFactory.CreateStakeOutLineSymbol();
        LineSymbol lineSymbol = lineSymbols.get(0);
        LineStraightLine.Para para = LineStraightLine.Para.fromGson(currentLine.getParameter());
        Position3d startPos = para.getStartPos(CoordType.CT_BLH);
        Position3d stopPos = para.getStopPos(CoordType.CT_BLH);
        List<GeoPoint> geoPoints = new ArrayList<>();
        if (marsCoordinates) {
            geoPoints.add(startPos.ToMarsGeoPoint());
        } else {
            geoPoints.add(startPos.ToGeoPoint());
        }
        if (marsCoordinates) {
            geoPoints.add(stopPos.ToMarsGeoPoint());
        } else {
            geoPoints.add(stopPos.ToGeoPoint());
        }
        Polyline line = Utilities.CreatePolyline(mapView, lineSymbol.getLineColor(),
                (int) lineSymbol.getLineWidth(), geoPoints);
        line.setVisible(true);

        line.setTitle(currentLine.getLineName());
        if (marsCoordinates) {
            line.setInfoWindowLocation(startPos.ToMarsGeoPoint());
        } else {
            line.setInfoWindowLocation(startPos.ToGeoPoint());
        }
        line.setInfoWindow(new TextInfoWindow(mapView, label));
        lineManager.add(line);

        Label label1 = new Label();
        Marker label1_marker;
        if (marsCoordinates) {
            label1_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle),
                    startPos.ToMarsGeoPoint(), 0.5f, 0.5f);
        } else {
            label1_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle),
                    startPos.ToGeoPoint(), 0.5f, 0.5f);
        }
        label1_marker.setEnabled(true);
        TextInfoWindow label1_window = new TextInfoWindow(mapView, label1);
        label1_marker.setTitle(para.getStartPointName());
        label1_marker.setInfoWindow(label1_window);
        lineManager.add(label1_marker);

        Label label2 = new Label();
        Marker label2_marker;
        if (marsCoordinates) {
            label2_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle),
                    stopPos.ToMarsGeoPoint(), 0.5f, 0.5f);
        } else {
            label2_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle),
                    stopPos.ToGeoPoint(), 0.5f, 0.5f);
        }
        label2_marker.setEnabled(true);
        TextInfoWindow label2_window = new TextInfoWindow(mapView, label2);
        label2_marker.setTitle(para.getStopPointName());
        label2_marker.setInfoWindow(label2_window);
        lineManager.add(label2_marker);
    }

    /**
     * Draws a type 2 or 3 record by sampling every degree in projected coordinates and converting
     * each sample to a map position. Kinds of 100 or more give a full ring; otherwise the start
     * point in slot 0 is rotated through the sweep, one way for a positive direction and the other
     * way for the rest. Markers are added for kinds 0 and 100 only.
     */
    private void createArcLayer(LineStraightLine.ArcPara arcPara) {
        DefaultOverlayManager lineManager = layerManagers.get("LineLayer");
        if (null == lineManager) {
            lineManager = new DefaultOverlayManager(null);
            layerManagers.put("LineLayer", lineManager);
        }
        lineManager.clear();
        List<LineSymbol> lineSymbols = SymbolFactory.CreateStakeOutLineSymbol();
        int index = 0;
        LineSymbol lineSymbol = lineSymbols.get(0);
        Polyline line = new Polyline(mapView);
        ArrayList<GeoPoint> points = new ArrayList<>();
        if (arcPara.getiArcKind() >= 100) { //圆
            double centerPos_z;
            double sAngle, eAngle;
            double start_x, start_y;
            // The ring starts one radius along X from the centre and is rotated through 0 to 360
            // degrees, so its 361 samples close on themselves.
            start_x = arcPara.getCenterPos(CoordType.CT_NEH).getX() + arcPara.getfRadius();
            start_y = arcPara.getCenterPos(CoordType.CT_NEH).getY();
            centerPos_z = arcPara.getCenterPos(CoordType.CT_NEH).getZ();
            sAngle = 90;
            eAngle = 450;
            // Step rule shared by all three sweeps: add 1 degree and clamp to the end, so the last
            // sample lands exactly on the end angle; start 10.5 and end 12 give samples 10.5, 11.5
            // and 12.
            for (double angle = sAngle; angle <= eAngle; ) {
                double rotationAngle = (angle - 90);
                double radian = rotationAngle * Math.PI / 180;

                double transformed_y = (start_y - arcPara.getCenterPos(CoordType.CT_NEH).getY()) * Math.cos(radian) - (start_x - arcPara.getCenterPos(CoordType.CT_NEH).getX()) * Math.sin(radian) + arcPara.getCenterPos(CoordType.CT_NEH).getY();
                double transformed_x = (start_x - arcPara.getCenterPos(CoordType.CT_NEH).getX()) * Math.cos(radian) + (start_y - arcPara.getCenterPos(CoordType.CT_NEH).getY()) * Math.sin(radian) + arcPara.getCenterPos(CoordType.CT_NEH).getX();
                Position3d arcPos = app.toBlh(new Position3d(transformed_x, transformed_y, 0));
                if (marsCoordinates) {
                    points.add(new Position3d(arcPos.getLat(), arcPos.getLon(), 0).ToMarsGeoPoint());
                } else {
                    points.add(new Position3d(arcPos.getLat(), arcPos.getLon(), 0).ToGeoPoint());
                }
                if (angle >= eAngle) {
                    break;
                }
                angle += 1;
                if (angle > eAngle) {
                    angle = eAngle;
                }
            }
        } else if (arcPara.getiDirection() > 0) {
            // Stored angles, in radians, are shifted by a quarter turn, brought into 0 to 2 pi and
            // turned into degrees; an end below the start gets 360 added so the sweep runs
            // forward: shifted start 350 and end 20 become 350 to 380, 31 samples.
            double lineStartAngle = arcPara.getfStartAngel();
            double lineStopAngle = arcPara.getfStopAngel();
            lineStartAngle = lineStartAngle - Math.PI / 2;
            lineStopAngle = lineStopAngle - Math.PI / 2;
            if (lineStartAngle < 0) {
                lineStartAngle += 2 * Math.PI;
            }
            if (lineStopAngle < 0) {
                lineStopAngle += 2 * Math.PI;
            }
            if (lineStartAngle > 2 * Math.PI) {
                lineStartAngle -= 2 * Math.PI;
            }
            if (lineStopAngle > 2 * Math.PI) {
                lineStopAngle -= 2 * Math.PI;
            }
            double sAngle = lineStartAngle * 180 / Math.PI;
            double eAngle = lineStopAngle * 180 / Math.PI;
            if (sAngle > eAngle) {
                eAngle += 360;
            }
            // Each sample rotates the slot 0 point about the centre by the distance from the start
            // angle, so only the sweep length matters, not the absolute angles.
            for (double angle = sAngle; angle <= eAngle; ) {
                double rotationAngle = angle - sAngle;
                double radian = rotationAngle * Math.PI / 180;

                double transformed_y = (arcPara.getPointY(0) - arcPara.getCenterPos(CoordType.CT_NEH).getY()) * Math.cos(radian) - (arcPara.getPointX(0) - arcPara.getCenterPos(CoordType.CT_NEH).getX()) * Math.sin(radian) + arcPara.getCenterPos(CoordType.CT_NEH).getY();
                double transformed_x = (arcPara.getPointX(0) - arcPara.getCenterPos(CoordType.CT_NEH).getX()) * Math.cos(radian) + (arcPara.getPointY(0) - arcPara.getCenterPos(CoordType.CT_NEH).getY()) * Math.sin(radian) + arcPara.getCenterPos(CoordType.CT_NEH).getX();
                Position3d arcPos = app.toBlh(new Position3d(transformed_x, transformed_y, 0));
                if (marsCoordinates) {
                    points.add(new Position3d(arcPos.getLat(), arcPos.getLon(), 0).ToMarsGeoPoint());
                } else {
                    points.add(new Position3d(arcPos.getLat(), arcPos.getLon(), 0).ToGeoPoint());
                }
                if (angle >= eAngle) {
                    break;
                }
                angle += 1;
                if (angle > eAngle) {
                    angle = eAngle;
                }
            }

        } else {
            // Shifted by three quarters of a turn instead; a start below the end gets 360 added,
            // so the loop runs up from the end angle to the start angle.
            double lineStartAngle = arcPara.getfStartAngel();
            double lineStopAngle = arcPara.getfStopAngel();
            lineStartAngle = lineStartAngle - Math.PI * 1.5;
            lineStopAngle = lineStopAngle - Math.PI * 1.5;
            if (lineStartAngle < 0) {
                lineStartAngle += 2 * Math.PI;
            }
            if (lineStopAngle < 0) {
                lineStopAngle += 2 * Math.PI;
            }

            if (lineStartAngle > 2 * Math.PI) {
                lineStartAngle -= 2 * Math.PI;
            }
            if (lineStopAngle > 2 * Math.PI) {
                lineStopAngle -= 2 * Math.PI;
            }
            double sAngle = lineStartAngle * 180 / Math.PI;
            double eAngle = lineStopAngle * 180 / Math.PI;
            if (sAngle < eAngle) {
                sAngle += 360;
            }
            // clockwise: walk from the stop angle to the start angle
            for (double angle = eAngle; angle <= sAngle; ) {
                double rotationAngle = angle - eAngle;
                // The rotation is 2 pi minus the swept amount, turning the slot 0 point the
                // opposite way to the branch above.
                double radian = Math.PI * 2 - rotationAngle * Math.PI / 180;
                double transformed_y = (arcPara.getPointY(0) - arcPara.getCenterPos(CoordType.CT_NEH).getY()) * Math.cos(radian) - (arcPara.getPointX(0) - arcPara.getCenterPos(CoordType.CT_NEH).getX()) * Math.sin(radian) + arcPara.getCenterPos(CoordType.CT_NEH).getY();
                double transformed_x = (arcPara.getPointX(0) - arcPara.getCenterPos(CoordType.CT_NEH).getX()) * Math.cos(radian) + (arcPara.getPointY(0) - arcPara.getCenterPos(CoordType.CT_NEH).getY()) * Math.sin(radian) + arcPara.getCenterPos(CoordType.CT_NEH).getX();
                Position3d arcPos = app.toBlh(new Position3d(transformed_x, transformed_y, 0));
                if (marsCoordinates) {
                    points.add(new Position3d(arcPos.getLat(), arcPos.getLon(), 0).ToMarsGeoPoint());
                } else {
                    points.add(new Position3d(arcPos.getLat(), arcPos.getLon(), 0).ToGeoPoint());
                }
                if (angle >= sAngle) {
                    break;
                }
                angle += 1;
                if (angle > sAngle) {
                    angle = sAngle;
                }
            }
        }
        // Colour and width come from the first stake-out line symbol, and all samples are set at
        // once.
        line.setColor(lineSymbol.getLineColor());
        line.setWidth((int) lineSymbol.getLineWidth());
        line.setPoints(points);

        Label label = new Label();
        line.setVisible(true);
        line.setInfoWindow(new TextInfoWindow(mapView, label));
        lineManager.add(line);

        List<GeoPoint> geoPoints = new ArrayList<>();
        // Kinds 0 and 100 collect slots 0, 1 and 2; kind 1 collects slots 0 and 2, but the marker
        // loop below only runs for kinds 0 and 100, and other kinds collect nothing.
        if (marsCoordinates) {
            if (arcPara.getiArcKind() != 0 && arcPara.getiArcKind() != 100) {
                if (arcPara.getiArcKind() == 1) {
                    geoPoints.add(new Position3d(arcPara.getPointLat(0), arcPara.getPointLon(0), arcPara.getPointHeight(0)).ToMarsGeoPoint());
                    geoPoints.add(new Position3d(arcPara.getPointLat(2), arcPara.getPointLon(2), arcPara.getPointHeight(2)).ToMarsGeoPoint());
                }
            } else {
                geoPoints.add(new Position3d(arcPara.getPointLat(0), arcPara.getPointLon(0), arcPara.getPointHeight(0)).ToMarsGeoPoint());
                geoPoints.add(new Position3d(arcPara.getPointLat(1), arcPara.getPointLon(1), arcPara.getPointHeight(1)).ToMarsGeoPoint());
                geoPoints.add(new Position3d(arcPara.getPointLat(2), arcPara.getPointLon(2), arcPara.getPointHeight(2)).ToMarsGeoPoint());
            }
        } else {
            if (arcPara.getiArcKind() != 0 && arcPara.getiArcKind() != 100) {
                if (arcPara.getiArcKind() == 1) {
                    geoPoints.add(new Position3d(arcPara.getPointLat(0), arcPara.getPointLon(0), arcPara.getPointHeight(0)).ToGeoPoint());
                    geoPoints.add(new Position3d(arcPara.getPointLat(2), arcPara.getPointLon(2), arcPara.getPointHeight(2)).ToGeoPoint());
                }
            } else {
                geoPoints.add(new Position3d(arcPara.getPointLat(0), arcPara.getPointLon(0), arcPara.getPointHeight(0)).ToGeoPoint());
                geoPoints.add(new Position3d(arcPara.getPointLat(1), arcPara.getPointLon(1), arcPara.getPointHeight(1)).ToGeoPoint());
                geoPoints.add(new Position3d(arcPara.getPointLat(2), arcPara.getPointLon(2), arcPara.getPointHeight(2)).ToGeoPoint());
            }
        }

        if (arcPara.getiArcKind() == 0 || arcPara.getiArcKind() == 100) {
            for (GeoPoint pointItem : geoPoints) {
                Label label2 = new Label();
                Marker label2_marker = Utilities.createMarker(mapView, getResources().getDrawable(R.drawable.cirle), pointItem, 0.5f, 0.5f);
                label2_marker.setEnabled(true);
                TextInfoWindow label2_window = new TextInfoWindow(mapView, label2);
                // Titles follow slot order: start name, then mid name, then end name.
                if (index == 0) {
                    label2_marker.setTitle(arcPara.getStartPointName());
                } else if (index == 1) {
                    if (arcPara.getiArcKind() == 1) {
                        label2_marker.setTitle(arcPara.getEndPointName());
                    } else {
                        label2_marker.setTitle(arcPara.getMidPointName());
                    }
                } else {
                    label2_marker.setTitle(arcPara.getEndPointName());
                }
                label2_marker.setInfoWindow(label2_window);

                lineManager.add(label2_marker);
                index++;
            }
        }
    }

    /**
     * One polyline per survey line, titled with its name, with the info window at its first point;
     * lines without points are skipped, which keeps geoPoints.get(0) valid.
     */
    private void createSurveyLineLayer(List<LineSurveyLine> lineSurveyLines) {
        DefaultOverlayManager lineManager = layerManagers.get("SurveyLineLayer");
        if (null == lineManager) {
            lineManager = new DefaultOverlayManager(null);
            layerManagers.put("SurveyLineLayer", lineManager);
        }
        lineManager.clear();
        Label label = new Label();
        List<LineSymbol> lineSymbols = SymbolFactory.CreateStakeOutLineSymbol();
        LineSymbol lineSymbol = lineSymbols.get(0);
        for (LineSurveyLine item : lineSurveyLines) {
            LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(item.getParameter());
            List<GeoPoint> geoPoints = new ArrayList<>();
            if (para.arrayPoint.size() == 0)
                continue;
            for (int i = 0; i < para.arrayPoint.size(); i++) {
                if (marsCoordinates) {
                    geoPoints.add(new Position3d(para.arrayPoint.get(i).pointLat,
                            para.arrayPoint.get(i).pointLon, para.arrayPoint.get(i).pointHeight).ToMarsGeoPoint());
                } else {
                    geoPoints.add(new Position3d(para.arrayPoint.get(i).pointLat,
                            para.arrayPoint.get(i).pointLon, para.arrayPoint.get(i).pointHeight).ToGeoPoint());
                }
            }
            Polyline line = Utilities.CreatePolyline(mapView, lineSymbol.getLineColor(),
                    (int) lineSymbol.getLineWidth(), geoPoints);
            line.setVisible(true);
            line.setTitle(item.getLineName());
            line.setInfoWindowLocation(geoPoints.get(0));
            line.setInfoWindow(new TextInfoWindow(mapView, label));
            lineManager.add(line);
        }
    }

    /**
     * Adds CAD geometry to the CAD group without clearing it, since loadCadPointsAndTexts has just
     * emptied it. Each entity's X and Y are passed as easting and northing, converted with the
     * project's datum and shifted when needed; lines, circles and arcs are numbered in separate
     * counters for the names the tap listeners build.
     */
    private void createCadLayer(List<Line> lines, List<PolyLine> polylines, List<LwPolyLine> lwpolylines,
                                List<Circle> circles, List<Arc> arcs, List<Face3D> faces) {
        DefaultOverlayManager cadManager = layerManagers.get("CADLayer");
        if (null == cadManager) {
            cadManager = new DefaultOverlayManager(null);
            layerManagers.put("CADLayer", cadManager);
        }
        // Each 3D face becomes a filled triangle from its first three corners, with no info window
        // and no tap handling.
        for (Face3D item : faces) {
            List<GeoPoint> geoPoints = new ArrayList<>();
            Position3d cadPos = new Position3d(item.y1, item.x1, item.z1);
            Position3d pos84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPos, CoordType.CT_NEH);
            if (marsCoordinates) {
                geoPoints.add(pos84.ToMarsGeoPoint());
            } else {
                geoPoints.add(pos84.ToGeoPoint());
            }
            cadPos = new Position3d(item.y2, item.x2, item.z2);
            pos84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPos, CoordType.CT_NEH);
            if (marsCoordinates) {
                geoPoints.add(pos84.ToMarsGeoPoint());
            } else {
                geoPoints.add(pos84.ToGeoPoint());
            }
            cadPos = new Position3d(item.y3, item.x3, item.z3);
            pos84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPos, CoordType.CT_NEH);
            if (marsCoordinates) {
                geoPoints.add(pos84.ToMarsGeoPoint());
            } else {
                geoPoints.add(pos84.ToGeoPoint());
            }
            {
                PolyOverlayWithIW poly = Utilities.CreatePolygon(mapView, Color.parseColor("#200000ff"), 0XFFFF0000,
                        1f, geoPoints);
                poly.setInfoWindow(null);
                cadManager.add(poly);
            }
        }
        int iIndex = 0;
        for (Line item : lines) {
            List<GeoPoint> geoPoints = new ArrayList<>();
            // Lines with any empty coordinate string are skipped and use up no index; Z is
            // dropped.
            if (item.StartX.isEmpty() || item.StartY.isEmpty() ||
                    item.EndX.isEmpty() || item.EndY.isEmpty())
                continue;
            double start_x = Double.parseDouble(item.StartX);
            double start_y = Double.parseDouble(item.StartY);
            double end_x = Double.parseDouble(item.EndX);
            double end_y = Double.parseDouble(item.EndY);
            Position3d cadPos = new Position3d(start_y, start_x, 0);
            Position3d pos84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPos, CoordType.CT_NEH);
            cadPos = new Position3d(end_y, end_x, 0);
            Position3d pos84_end = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPos, CoordType.CT_NEH);
            double latitude = pos84.getLat();
            double longitude = pos84.getLon();
            double latitude2 = pos84_end.getLat();
            double longitude2 = pos84_end.getLon();
            if (marsCoordinates) {
                geoPoints.add(new Position3d(latitude, longitude, 0).ToMarsGeoPoint());
                geoPoints.add(new Position3d(latitude2, longitude2, 0).ToMarsGeoPoint());
            } else {
                geoPoints.add(new Position3d(latitude, longitude, 0).ToGeoPoint());
                geoPoints.add(new Position3d(latitude2, longitude2, 0).ToGeoPoint());
            }
            Polyline line = Utilities.CreatePolyline(mapView, Color.BLACK,
                    (float) 1, geoPoints);
            // The index and the entity are stored on the overlay so lineClickListener can name and
            // rebuild the record.
            item.iIndex = iIndex++;
            line.setRelatedObject(item);
            // A multiplier of 20 widens the tolerance osmdroid uses when testing taps against
            // these 1-pixel lines.
            line.setDensityMultiplier(20f);
            if (!selectMode) {
                line.setOnClickListener(lineClickListener);
            }
            line.setVisible(true);
            cadManager.add(line);
        }
        // Polylines go through CreatePolylineBulge with the projected vertices beside the map
        // positions, and get the click listener only outside select mode.
        for (PolyLine item : polylines) {
            List<GeoPoint> geoPoints = new ArrayList<>();
            List<Double> bulges = new ArrayList<>();
            List<GeoPoint> points = new ArrayList<>();
            boolean hasBulge = false;
            for (com.garrobex.dxf.bean.Point pointItem : item.pointList) {
                Position3d cadPolyPos = new Position3d(pointItem.PointY, pointItem.PointX, pointItem.PointZ);
                Position3d posPolyLine84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPolyPos, CoordType.CT_NEH);
                Double lat84 = posPolyLine84.getLat();
                Double lon84 = posPolyLine84.getLon();
                double latitude = lat84;
                double longitude = lon84;
                if (marsCoordinates) {
                    geoPoints.add(new Position3d(latitude, longitude, 0).ToMarsGeoPoint());
                } else {
                    geoPoints.add(new Position3d(latitude, longitude, 0).ToGeoPoint());
                }
                bulges.add(pointItem.bulge);
                points.add(new GeoPoint(cadPolyPos.getX(), cadPolyPos.getY(), cadPolyPos.getZ()));
                if (pointItem.bulge > 1e-6 || pointItem.bulge < -1e-6)
                    hasBulge = true;
            }
            // closed polyline: repeat the first vertex
            if ((item.Flag & 1) != 0) {
                geoPoints.add(geoPoints.get(0));
                bulges.add(bulges.get(0));
                points.add(points.get(0));
            }
            if (!selectMode) {
                Utilities.CreatePolylineBulge(app.getCurrentProject(), marsCoordinates, mapView, cadManager, Color.BLACK, 1f, geoPoints, bulges, points, hasBulge, item, polyLineClickListener);
            } else {
                Utilities.CreatePolylineBulge(app.getCurrentProject(), marsCoordinates, mapView, cadManager, Color.BLACK, 1f, geoPoints, bulges, points, hasBulge, item, null);
            }
        }
        for (LwPolyLine item : lwpolylines) {
            List<GeoPoint> geoPoints = new ArrayList<>();
            List<Double> bulges = new ArrayList<>();
            List<GeoPoint> points = new ArrayList<>();
            boolean hasBulge = false;
            for (int index = 0; index < item.PointCount; index++) {
                // LwPolyline vertices have no Z, so height 0 is used for both the map position and
                // the projected copy.
                Position3d cadPolyPos = new Position3d(item.pointy[index], item.pointx[index], 0);
                Position3d posPolyLine84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPolyPos, CoordType.CT_NEH);
                Double lat84 = posPolyLine84.getLat();
                Double lon84 = posPolyLine84.getLon();
                double latitude = lat84;
                double longitude = lon84;
                if (marsCoordinates) {
                    geoPoints.add(new Position3d(latitude, longitude, 0).ToMarsGeoPoint());
                } else {
                    geoPoints.add(new Position3d(latitude, longitude, 0).ToGeoPoint());
                }
                bulges.add(item.bulges[index]);
                points.add(new GeoPoint(cadPolyPos.getX(), cadPolyPos.getY(), cadPolyPos.getZ()));
                if (item.bulges[index] > 1e-6 || item.bulges[index] < -1e-6)
                    hasBulge = true;
            }
            if ((item.Flag & 1) != 0) {
                geoPoints.add(geoPoints.get(0));
                bulges.add(bulges.get(0));
                points.add(points.get(0));
            }
            if (!selectMode) {
                Utilities.CreatePolylineBulge(app.getCurrentProject(), marsCoordinates, mapView, cadManager,
                        Color.BLACK, 1f, geoPoints, bulges, points, hasBulge, item, lwPolyLineClickListener);
            } else {
                Utilities.CreatePolylineBulge(app.getCurrentProject(), marsCoordinates, mapView, cadManager, Color.BLACK, 1f, geoPoints, bulges, points, hasBulge, item, null);
            }
        }
        iIndex = 0;
        // Circle radius and arc angles are parsed as float, so they are rounded to float precision
        // before drawing; centres are parsed as double, again with CAD Y first.
        for (Circle item : circles) {
            double centerPos_x, centerPos_y;
            double radius;
            centerPos_x = Double.parseDouble(item.CenterY);
            centerPos_y = Double.parseDouble(item.CenterX);
            radius = Float.parseFloat(item.Radius);
            Position3d cadArcCenterPos = new Position3d(centerPos_x, centerPos_y, 0);
            Polyline circleLine = Utilities.CreateCircleNEH(mapView, Color.BLACK, 1f, (float) radius, cadArcCenterPos, app.getCurrentProject(), marsCoordinates);
            circleLine.setVisible(true);
            item.iIndex = iIndex++;
            circleLine.setRelatedObject(item);
            circleLine.setDensityMultiplier(20f);
            if (!selectMode) {
                circleLine.setOnClickListener(circleClickListener);
            }
            cadManager.add(circleLine);
        }
        iIndex = 0;
        // Arcs pass their DXF start and end angles in degrees to CreateArc2, with the centre in
        // the same northing-first order.
        for (Arc item : arcs) {
            double centerPos_x, centerPos_y;
            double sAngle, eAngle, radius;
            centerPos_x = Double.parseDouble(item.CenterY);
            centerPos_y = Double.parseDouble(item.CenterX);
            sAngle = Float.parseFloat(item.SAngle);
            eAngle = Float.parseFloat(item.EAngle);
            radius = Float.parseFloat(item.Radius);

            Position3d cadArcCenterPos = new Position3d(centerPos_x, centerPos_y, 0);
            Polyline circleLine = Utilities.CreateArc2(mapView, Color.BLACK, 1f, (float) radius,
                    (float) sAngle, (float) eAngle, cadArcCenterPos, app.getCurrentProject(), marsCoordinates, 0.0);

            circleLine.setVisible(true);
            item.iIndex = iIndex++;
            circleLine.setRelatedObject(item);
            circleLine.setDensityMultiplier(20f);
            if (!selectMode) {
                circleLine.setOnClickListener(arcClickListener);
            }
            cadManager.add(circleLine);
        }
    }

    /**
     * Converts CAD points and texts into cadGeoPoints and geoTexts, replacing their earlier
     * contents and emptying the named group.
     */
    private void loadCadPointsAndTexts(String layerName, List<com.garrobex.dxf.bean.Point> cadPoints, List<Text> texts) {
        DefaultOverlayManager manager = layerManagers.get(layerName);
        if (null == manager) {
            manager = new DefaultOverlayManager(null);
            layerManagers.put(layerName, manager);
        }
        manager.clear();
        cadGeoPoints.clear();
        geoTexts.clear();
        for (com.garrobex.dxf.bean.Point pointItem : cadPoints) {
            // DXF X and Y are swapped into the northing-first order the datum conversion takes;
            // the raw values are also kept on the GeoPointNEH.
            Position3d cadPointPos = new Position3d(pointItem.PointY, pointItem.PointX, pointItem.PointZ);
            Position3d cadPointPos84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadPointPos, CoordType.CT_NEH);
            Double lat84 = cadPointPos84.getLat();
            Double lon84 = cadPointPos84.getLon();
            Double height = cadPointPos84.getHeight();
            if (marsCoordinates) {
                Double[] gcj = new Double[2];
                AndroidUtil.getGCJ02(gcj, lat84, lon84);
                lat84 = gcj[0];
                lon84 = gcj[1];
            }
            GeoPoint geoPoint = new Position3d(lat84, lon84, height).ToGeoPoint();

            String pointName = pointItem.name;
            GeoPointNEH fastPoint = new GeoPointNEH(geoPoint);
            fastPoint.northing = pointItem.PointY;
            fastPoint.easting = pointItem.PointX;
            fastPoint.height = pointItem.PointZ;
            // The altitude is the converted height, while the height field keeps the raw DXF Z.
            fastPoint.setAltitude(height);
            cadGeoPoints.add(fastPoint);
        }
        for (Text item : texts) {
            Position3d cadTextPos = new Position3d(item.PointY, item.PointX, 0);
            Position3d posText84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), cadTextPos, CoordType.CT_NEH);
            Double latText84 = posText84.getLat();
            Double lonText84 = posText84.getLon();
            Double height = posText84.getHeight();
            if (marsCoordinates) {
                Double[] gcj = new Double[2];
                AndroidUtil.getGCJ02(gcj, latText84, lonText84);
                latText84 = gcj[0];
                lonText84 = gcj[1];
            }
            GeoPoint textPoint = new Position3d(latText84, lonText84, height).ToGeoPoint();

            // The DXF text height becomes the text size and its rotate value the rotation.
            GeoText geoText = new GeoText(textPoint, item.rotate, (float) item.Height);
            geoText.text = item.Value;
            geoTexts.add(geoText);
        }
    }

    /**
     * Fills one point group: marker style adds a symbol marker per point to the group, while fast
     * style adds a LabelledGeoPointEx per point to surveyGeoPoints and leaves the group empty for
     * the overlay doInBackground makes later.
     */
    private void createPointLayer(String layerName, List<? extends AbstractPoint> pointList) {
        DefaultOverlayManager pointManager = layerManagers.get(layerName);
        SymbolBitmap symbolBitmap = null;
        if (null == pointManager) {
            pointManager = new DefaultOverlayManager(null);
            layerManagers.put(layerName, pointManager);
        }
        pointManager.clear();
        Label label = new Label();
        Drawable drawable;
        // The symbol is looked up with PointType.valueOf(layerName), so marker style needs a layer
        // name that is a PointType constant.
        if (pointStyle != 0) {
            symbolBitmap = SymbolFactory.CreatePointSymbol(PointType.valueOf(layerName)).getSymbolBitmap();
            drawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), symbolBitmap);
        } else {
            drawable = null;
        }
        for (AbstractPoint point : pointList) {
            Double lat84 = point.getLat84();
            Double lon84 = point.getLon84();
            Double height = point.getHeight();
            if (marsCoordinates) {
                Double[] gcj = new Double[2];
                AndroidUtil.getGCJ02(gcj, lat84, lon84);
                lat84 = gcj[0];
                lon84 = gcj[1];
            }
            GeoPoint geoPoint = new Position3d(lat84, lon84, height).ToGeoPoint();
            String pointName = point.getPointName();
            Log.d("CreateSurveyPointLayer", "mPointStyle " + pointStyle);
            if (pointStyle == 1) { //Marker
                Marker pointMarker = Utilities.createMarker(mapView, drawable, geoPoint,
                        symbolBitmap.getHotpoint_x(), symbolBitmap.getHotpoint_y());
                pointMarker.setEnabled(true);
                TextInfoWindow pointWindow = new TextInfoWindow(mapView, label);
                pointMarker.setTitle(pointName);
                pointMarker.setInfoWindow(pointWindow);
                pointManager.add(pointMarker);
                continue;
            }
            if (pointStyle == 0) {
                LabelledGeoPointEx fastPoint = new LabelledGeoPointEx(geoPoint);
                if (SurveyConfig.creatInist().getDisplayPtName() || selectMode) {
                    fastPoint.setLabel(pointName);
                }
                // PT_FYCJD points are flagged so point stakeout ignores taps on them.
                if (layerName.equals(PointType.PT_FYCJD.toString())) {
                    fastPoint.layoutType = 1;
                }
                // The selected index is the list size before adding, for example 3 when three
                // points from earlier layers are already in the list, so it stays right across
                // layers.
                if (pointName.equals(selectedPointName)) {
                    selectedPointIndex = surveyGeoPoints.size();
                }
                surveyGeoPoints.add(fastPoint);
            }
        }
    }
}
