// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it): the open drawing
// the engine keeps in native memory, here a plain Java model that the Robolectric shadows of the com.LandaRex natives
// (ShadowMxFunction, ShadowMxLibDraw, ShadowMcDb*, ShadowMrxDbg*, ShadowLandaRexHandle) read and change.
//  - openFile(path): a .dxf is read with the project's own DXF reader (com.garrobex.dxf.pojo.Reader): POINT, LINE, ARC,
//    CIRCLE, LWPOLYLINE/POLYLINE (both as McDbPolyline) on their layers; the layer table from the DXF's LAYER entries
//    plus layer "0". Other entity kinds and .dwg files are not read (a .dwg opens as an empty drawing, openComplete(false)).
//  - entities drawn by the program (MxLibDraw.drawLine/drawCircle, MxFunction.drawImageMarkEx) go on the current layer;
//  - pick: the nearest entity within the pick aperture (1% of the drawing's larger extent) on layers that are
//    neither off nor frozen;
//  - the user's input on the drawing, which the real engine takes from the touch screen, is given with tap(x, y)
//    (a touch at drawing point x, y: it selects the entity there and calls the activity's touchesEvent) and
//    queuePick(x, y) (the answer to the next "pick a point" prompt, MrxDbgUiPrPoint.go()).
// No licence: initLandaRex is not answered (the placeholder key is neither checked nor used) and nothing depends on it.
package standin.cad;

import com.LandaRex.LandaRexActivity;
import com.garrobex.dxf.bean.Arc;
import com.garrobex.dxf.bean.Circle;
import com.garrobex.dxf.bean.Layer;
import com.garrobex.dxf.bean.Line;
import com.garrobex.dxf.bean.LwPolyLine;
import com.garrobex.dxf.bean.Point;
import com.garrobex.dxf.bean.PolyLine;
import com.garrobex.dxf.pojo.Reader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CadDrawing {

    /** A drawing entity: type name as the engine reports it, its layer and geometry. */
    public static final class Ent {
        public final long id;
        public final String type;
        public String layer;
        public double[] xyz = new double[0];      // points / vertices, 3 values each (drawing x = east, y = north)
        public double[] bulges = new double[0];   // polyline
        public boolean closed;
        public double radius, startAngle, endAngle;   // arc / circle, angles in radians
        public int[] color;
        public String imageFile;                  // image mark
        public double imageAngle;

        Ent(long id, String type, String layer) {
            this.id = id;
            this.type = type;
            this.layer = layer;
        }

        public double x(int i) {
            return xyz[3 * i];
        }

        public double y(int i) {
            return xyz[3 * i + 1];
        }

        public int count() {
            return xyz.length / 3;
        }
    }

    /** A layer table record. */
    public static final class Lay {
        public final long id;
        public final String name;
        public boolean off, frozen, locked;
        public int[] color;

        Lay(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final Map<Long, Ent> entities = new LinkedHashMap<>();
    static final Map<Long, Lay> layers = new LinkedHashMap<>();
    static final Map<Integer, Long> slots = new LinkedHashMap<>();
    static final List<Long> selection = new ArrayList<>();
    static final Deque<double[]> picks = new ArrayDeque<>();
    static final List<String> executed = new ArrayList<>();
    static String fileName = null;
    static String currentLayer = "0";
    static int[] viewColor = {0, 0, 0};
    static long nextId = 1;

    private CadDrawing() {
    }

    static void reset() {
        entities.clear();
        layers.clear();
        slots.clear();
        selection.clear();
        picks.clear();
        executed.clear();
        fileName = null;
        currentLayer = "0";
        viewColor = new int[]{0, 0, 0};
        nextId = 1;
        layer("0");
    }

    /** The layer of this name, made if missing. */
    static Lay layer(String name) {
        Lay l = layerByName(name);
        if (l == null) {
            l = new Lay(nextId++, name);
            layers.put(l.id, l);
        }
        return l;
    }

    static Lay layerByName(String name) {
        for (Lay l : layers.values())
            if (l.name.equals(name))
                return l;
        return null;
    }

    static Ent add(String type, String layerName, double... xyz) {
        layer(layerName);
        Ent e = new Ent(nextId++, type, layerName);
        e.xyz = xyz;
        entities.put(e.id, e);
        return e;
    }

    static Ent addOnCurrentLayer(String type, double... xyz) {
        return add(type, currentLayer, xyz);
    }

    /** Opens a drawing; true when it could be read. */
    static boolean open(String path) {
        reset();
        fileName = path;
        if (path == null || !path.toLowerCase().endsWith(".dxf"))
            return false;
        Reader reader;
        try {
            reader = new Reader(new File(path));
        } catch (IOException e) {
            return false;
        }
        reader.Read();
        for (Object o : reader.getLayerList()) {
            Layer l = (Layer) o;
            if (!l.name.isEmpty())
                layer(l.name).off = l.colornum.startsWith("-");
        }
        for (Object o : reader.getPointList()) {
            Point p = (Point) o;
            add("McDbPoint", name(p.code), p.PointX, p.PointY, p.PointZ);
        }
        for (Object o : reader.getLineList()) {
            Line l = (Line) o;
            add("McDbLine", name(l.LName), d(l.StartX), d(l.StartY), d(l.StartZ), d(l.EndX), d(l.EndY), d(l.EndZ));
        }
        for (Object o : reader.getArcList()) {
            Arc a = (Arc) o;
            Ent e = add("McDbArc", name(a.LName), d(a.CenterX), d(a.CenterY), d(a.CenterZ));
            e.radius = d(a.Radius);
            e.startAngle = Math.toRadians(d(a.SAngle));
            e.endAngle = Math.toRadians(d(a.EAngle));
        }
        for (Object o : reader.getCircleList()) {
            Circle c = (Circle) o;
            Ent e = add("McDbCircle", name(c.LName), d(c.CenterX), d(c.CenterY), d(c.CenterZ));
            e.radius = d(c.Radius);
            e.endAngle = 2 * Math.PI;
        }
        for (Object o : reader.getLwpolylineList()) {
            LwPolyLine pl = (LwPolyLine) o;
            double[] xyz = new double[3 * pl.PointCount];
            for (int i = 0; i < pl.PointCount; i++) {
                xyz[3 * i] = pl.pointx[i];
                xyz[3 * i + 1] = pl.pointy[i];
                xyz[3 * i + 2] = pl.pointz[i];
            }
            Ent e = add("McDbPolyline", name(pl.LName), xyz);
            e.bulges = pl.bulges.clone();
            e.closed = (pl.Flag & 1) != 0;
        }
        for (Object o : reader.getPolylineList()) {
            PolyLine pl = (PolyLine) o;
            int n = pl.pointList.size();
            double[] xyz = new double[3 * n];
            double[] bulges = new double[n];
            for (int i = 0; i < n; i++) {
                Point p = pl.pointList.get(i);
                xyz[3 * i] = p.PointX;
                xyz[3 * i + 1] = p.PointY;
                xyz[3 * i + 2] = p.PointZ;
                bulges[i] = p.bulge;
            }
            Ent e = add("McDbPolyline", name(pl.LName), xyz);
            e.bulges = bulges;
            e.closed = (pl.Flag & 1) != 0;
        }
        return true;
    }

    private static String name(String layer) {
        return layer == null || layer.isEmpty() ? "0" : layer;
    }

    private static double d(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    /** The entity nearest to x, y within the pick aperture, on the named layer (all layers when empty); 0 if none. */
    static long find(double x, double y, String layerName) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Ent e : entities.values())
            for (int i = 0; i < e.count(); i++) {
                minX = Math.min(minX, e.x(i) - e.radius);
                maxX = Math.max(maxX, e.x(i) + e.radius);
                minY = Math.min(minY, e.y(i) - e.radius);
                maxY = Math.max(maxY, e.y(i) + e.radius);
            }
        double aperture = Math.max(0.01 * Math.max(maxX - minX, maxY - minY), 1e-3);
        long best = 0;
        double bestDist = aperture;
        for (Ent e : entities.values()) {
            Lay l = layerByName(e.layer);
            if (l != null && (l.off || l.frozen))
                continue;
            if (layerName != null && !layerName.isEmpty() && !layerName.equals(e.layer))
                continue;
            double dist = distance(e, x, y);
            if (dist <= bestDist) {
                bestDist = dist;
                best = e.id;
            }
        }
        return best;
    }

    static double distance(Ent e, double x, double y) {
        switch (e.type) {
            case "McDbLine":
                return segment(x, y, e.x(0), e.y(0), e.x(1), e.y(1));
            case "McDbArc":
            case "McDbCircle":
                return arc(x, y, e.x(0), e.y(0), e.radius, e.startAngle, e.endAngle);
            case "McDbPolyline": {
                double best = Double.MAX_VALUE;
                int n = e.count();
                int segments = e.closed ? n : n - 1;
                for (int i = 0; i < segments; i++) {
                    int j = (i + 1) % n;
                    double b = i < e.bulges.length ? e.bulges[i] : 0;
                    double dist;
                    if (b == 0) {
                        dist = segment(x, y, e.x(i), e.y(i), e.x(j), e.y(j));
                    } else {
                        double[] a = bulgeArc(e.x(i), e.y(i), e.x(j), e.y(j), b);
                        dist = arc(x, y, a[0], a[1], a[2], a[3], a[4]);
                    }
                    best = Math.min(best, dist);
                }
                return n == 1 ? Math.hypot(x - e.x(0), y - e.y(0)) : best;
            }
            default:
                return e.count() > 0 ? Math.hypot(x - e.x(0), y - e.y(0)) : Double.MAX_VALUE;
        }
    }

    private static double segment(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
        return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }

    /** Distance to a counter-clockwise arc from start to end angle (radians). */
    private static double arc(double px, double py, double cx, double cy, double r, double start, double end) {
        double a = Math.atan2(py - cy, px - cx);
        double sweep = norm(end - start);
        if (sweep == 0 || norm(a - start) <= sweep)
            return Math.abs(Math.hypot(px - cx, py - cy) - r);
        return Math.min(Math.hypot(px - cx - r * Math.cos(start), py - cy - r * Math.sin(start)),
                Math.hypot(px - cx - r * Math.cos(end), py - cy - r * Math.sin(end)));
    }

    private static double norm(double a) {
        a %= 2 * Math.PI;
        return a < 0 ? a + 2 * Math.PI : a;
    }

    /** The arc of a polyline segment with a bulge: cx, cy, r, start and end angle (counter-clockwise). */
    static double[] bulgeArc(double x1, double y1, double x2, double y2, double bulge) {
        double chord = Math.hypot(x2 - x1, y2 - y1);
        double theta = 4 * Math.atan(bulge);
        double r = chord / (2 * Math.sin(Math.abs(theta) / 2));
        double mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
        double h = Math.sqrt(Math.max(0, r * r - chord * chord / 4));
        // centre to the left of the chord for a counter-clockwise bulge under half a circle
        double ux = -(y2 - y1) / chord, uy = (x2 - x1) / chord;
        double side = (bulge > 0) == (Math.abs(bulge) < 1) ? 1 : -1;
        double cx = mx + side * h * ux, cy = my + side * h * uy;
        double a1 = Math.atan2(y1 - cy, x1 - cx), a2 = Math.atan2(y2 - cy, x2 - cx);
        return bulge > 0 ? new double[]{cx, cy, r, a1, a2} : new double[]{cx, cy, r, a2, a1};
    }

    /** Explodes a polyline into lines and arcs on its layer; the ids of the new entities. */
    static long[] explode(long id) {
        Ent e = entities.get(id);
        if (e == null || !e.type.equals("McDbPolyline"))
            return new long[0];
        List<Long> made = new ArrayList<>();
        int n = e.count();
        int segments = e.closed ? n : n - 1;
        for (int i = 0; i < segments; i++) {
            int j = (i + 1) % n;
            double b = i < e.bulges.length ? e.bulges[i] : 0;
            if (b == 0) {
                made.add(add("McDbLine", e.layer, e.x(i), e.y(i), e.xyz[3 * i + 2], e.x(j), e.y(j), e.xyz[3 * j + 2]).id);
            } else {
                double[] a = bulgeArc(e.x(i), e.y(i), e.x(j), e.y(j), b);
                Ent arc = add("McDbArc", e.layer, a[0], a[1], e.xyz[3 * i + 2]);
                arc.radius = a[2];
                arc.startAngle = a[3];
                arc.endAngle = a[4];
                made.add(arc.id);
            }
        }
        long[] ids = new long[made.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = made.get(i);
        return ids;
    }

    // ---- what the user does on the drawing, and what the drawing holds (for the host's tests) ----

    /** A touch on the drawing at drawing point x, y: selects the entity there and reports the touch to the activity. */
    public static void tap(double x, double y) {
        long id = find(x, y, "");
        if (id != 0 && !selection.contains(id))
            selection.add(id);
        LandaRexActivity.instance.touchesEvent(0, x, y);
    }

    /** The point the user will pick at the next "pick a point" prompt. */
    public static void queuePick(double x, double y) {
        picks.add(new double[]{x, y, 0});
    }

    public static List<Ent> onLayer(String layerName) {
        List<Ent> list = new ArrayList<>();
        for (Ent e : entities.values())
            if (e.layer.equals(layerName))
                list.add(e);
        return list;
    }

    public static Ent entity(long id) {
        return entities.get(id);
    }

    public static Lay layerNamed(String name) {
        return layerByName(name);
    }

    public static int[] viewColor() {
        return viewColor;
    }

    public static String openedFile() {
        return fileName;
    }

    public static List<String> executed() {
        return executed;
    }
}
