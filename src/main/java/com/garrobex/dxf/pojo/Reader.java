/*
 * Parses an ASCII DXF drawing, read as alternating group-code and value lines, into lists of layer
 * and entity beans that callers fetch through the getters after Read() has run. Read scans for the
 * HEADER, TABLES and ENTITIES sections. The header pass picks up the drawing extents and the code
 * page; when it finds a code page it reopens the file in that charset and rescans from the first
 * line. The TABLES pass records layers and marks those with a negative colour number in pairMap,
 * and the entity readers skip any entity on a marked layer. All readers share one cursor, the pair
 * field: each pulls pairs through ReadPair and stops on a group 0 pair, leaving it in pair so
 * ReadEntities can dispatch on it without reading again.
 */
package com.garrobex.dxf.pojo;

import com.garrobex.dxf.bean.Arc;
import com.garrobex.dxf.bean.Circle;
import com.garrobex.dxf.bean.Face3D;
import com.garrobex.dxf.bean.Layer;
import com.garrobex.dxf.bean.Line;
import com.garrobex.dxf.bean.LwPolyLine;
import com.garrobex.dxf.bean.Point;
import com.garrobex.dxf.bean.PolyLine;
import com.garrobex.dxf.bean.Text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

 /**
 * 读取DXF文件 以及DXF文件的BEAN类对应
 */
public class Reader {

    /**
     * Running total of lines consumed through ReadPair, raised by 2 per pair; lines Read pulls
     * directly with readLine are not counted.
     */
    private int count;

    /**
     * Current source of lines. ReadHeader closes and replaces it when the header names a code
     * page, so every read goes through this field and never through a saved local copy.
     */
    private BufferedReader br;

    /**
     * leftx and lefty come from the two pairs after $EXTMIN, and rightx and righty likewise from
     * $EXTMAX; all stay 0 if the header lacks them.
     */
    private double leftx;

    private double lefty;

    /**
     * Raw list filled only by ReadPoint with Point beans; the other entity lists below likewise
     * hold only the bean type their own reader adds.
     */
    private ArrayList PointList = new ArrayList();

    private ArrayList CircleList = new ArrayList();

    private ArrayList LayerList = new ArrayList();

    private ArrayList LineList = new ArrayList();

    private ArrayList ArcList = new ArrayList();

    private ArrayList LwpolylineList = new ArrayList();

    private ArrayList TextList = new ArrayList();

    private ArrayList Face3DList = new ArrayList();

    /**
     * Shared cursor holding the last pair read: the code is in [0] (trimmed) and the value in [1]
     * (untrimmed). Each reader leaves it on the pair that stopped it, and the caller decides its
     * next step from that pair.
     */
    private String[] pair = new String[2];

    private ArrayList polylineList = new ArrayList();

    /**
     * Maps layer names whose group 62 colour number is negative, which DXF uses for a layer that
     * is switched off. Entities on a layer mapped to true are not added to any list.
     */
    private HashMap<String,Boolean> pairMap = new HashMap<String,Boolean>();

    private double rightx;

    private double righty;

    /**
     * Kept so ReadHeader can reopen the same file in the charset from $DWGCODEPAGE.
     */
    private File file;

    /**
     * Code page value from the header, null until it is found. While it is non-null, Read skips
     * HEADER sections, which keeps the rescan after reopening from parsing the header again. Read
     * resets it to null when it finishes.
     */
    private String sEncode = null;

    /**
     * Prefix for generated point names, derived in the constructor.
     */
    private String sShortName = "";

    /**
     * 构造函数
     * @param file
     * @throws FileNotFoundException
     */
    public Reader(File file) throws FileNotFoundException {
        // The first reader uses the platform default charset; it is replaced if the header names a
        // code page.
        this.br = new BufferedReader(new FileReader(file));
        this.file = file;
        sShortName = file.getName();
        //去掉扩展名后的文件名作为点名前缀,超过5个字符时缩写为"前2位~后2位"
        int nShortPos = sShortName.lastIndexOf(".");
        // Requiring nShortPos>0 leaves a name whose only dot is its first character untouched,
        // e.g. ".dxf" stays ".dxf".
        if(nShortPos>0)
            sShortName = sShortName.substring(0,nShortPos);
        // Example: "boundary.dxf" gives "boundary", which has eight characters, so it becomes
        // "bo~ry".
        if(sShortName.length()>5)
            sShortName = sShortName.substring(0,2)+"~"+sShortName.substring(sShortName.length()-2,sShortName.length());
    }

    /**
     * 读取到圆
     */
    private void ReadCircle() {
        // Entered with pair on the CIRCLE start. Centre and radius are stored as the raw,
        // untrimmed value strings.
        Circle circle = new Circle();
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                circle.LName = pair[1];
            } else if (pair[0].equals("10")) {
                circle.CenterX = "" + pair[1];
            } else if (pair[0].equals("20")) {
                circle.CenterY = "" + pair[1];
            } else if (pair[0].equals("30")) {
                circle.CenterZ = "" + pair[1];
            } else if (pair[0].equals("40")) {
                circle.Radius = "" + pair[1];
            } else if (pair[0].equals("370")) {
                circle.lwidth = pair[1];
            } else if (pair[0].equals("0")) {
                // The circle is kept unless its layer is marked off in pairMap: an empty layer
                // name, a name absent from the map, or a false entry all keep it. The closing
                // group 0 pair stays in pair for ReadEntities.
                if(circle.LName.isEmpty() ||pairMap.get(circle.LName)==null ||!pairMap.get(circle.LName).booleanValue()) {
                    CircleList.add(circle);
                }
                break;
            }
        }
    }

    /**
     *  读取到3d面
     */
    private void ReadFACE3D()
    {
        // Only the groups 10 to 32 (three corners) are stored; any other group falls through
        // unrecorded. Double.valueOf tolerates spaces around the untrimmed value. A non-numeric
        // value throws out to the catch in ReadEntities, which ends entity reading.
        Face3D face3D = new Face3D();
        while(!pair[1].equals("ENDSEC"))
        {
            pair = ReadPair();
            if(pair[0].equals("8"))
            {
                face3D.LName = pair[1];
            }
            else if(pair[0].equals("10"))
            {
                face3D.x1 = Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("20"))
            {
                face3D.y1 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("30"))
            {
                face3D.z1 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("11"))
            {
                face3D.x2 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("21"))
            {
                face3D.y2 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("31"))
            {
                face3D.z2 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("12"))
            {
                face3D.x3 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("22"))
            {
                face3D.y3 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("32"))
            {
                face3D.z3 =  Double.valueOf(pair[1]);
            }
            else if(pair[0].equals("0"))
            {
                // Same layer filter as the other entity readers.
                if(face3D.LName.isEmpty() ||pairMap.get(face3D.LName)==null ||!pairMap.get(face3D.LName).booleanValue()) {
                    Face3DList.add(face3D);
                }
                break;
            }
        }
    }

    /**
     * 读取Header的内容
     * @throws FileNotFoundException
     */
    private void ReadHeader() throws FileNotFoundException {
        // Variable names are matched by value alone, whatever their group code.
        while (!pair[1].equals("ENDSEC")) {
            pair = ReadPair();
            if (pair[1].equals("$EXTMIN")) {
                pair = ReadPair();
                // Assumes the next two pairs are the x and y values in that order; the z pair that
                // may follow is simply skipped by the loop.
                this.leftx = Double.valueOf(pair[1]);
                pair = ReadPair();
                this.lefty = Double.valueOf(pair[1]);
            } else if (pair[1].equals("$EXTMAX")) {
                pair = ReadPair();
                this.rightx = Double.valueOf(pair[1]);
                pair = ReadPair();
                this.righty = Double.valueOf(pair[1]);
            }
            else if (pair[1].equals("$DWGCODEPAGE")){//$DWGCODEPAGE dxf文件的编码
                // The value pair after the name, e.g. "ANSI_1252", becomes the charset name
                // "windows-1252" below; a value without the ANSI_ prefix is passed through
                // unchanged.
                pair = ReadPair();
                sEncode = pair[1];
                try {
                    // The old reader is closed before reopening; a failure to close is ignored.
                    br.close();
                }
                catch (Exception e)
                {

                }
                try
                {
                    // Reopens from the start of the file, so Read's next readLine returns the
                    // file's first line and the whole file is rescanned in the declared charset.
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                            sEncode.replace("ANSI_", "windows-")));
                }
                catch (UnsupportedEncodingException e1)
                {
                    // An unknown charset name falls back to the platform default, as on the first
                    // pass. sEncode stays set either way, so the header is still skipped on the
                    // rescan.
                    br = new BufferedReader(new FileReader(file));
                }
                // Leaves at once, because pair no longer matches the new reader's position; Read
                // restarts its pairing from the first line.
                break;
            }
        }


    }

    /**
     * 读到lwpolyline图层
     */
    private void ReadLwpolyline() {
        // This local count shadows the field and is the index of the vertex being filled. It
        // starts at -1 so the first group 10 moves it to 0.
        LwPolyLine lwPolyLine = new LwPolyLine();
        int count = -1;
        while (!pair[1].equals("ENDSEC")) {
            pair = ReadPair();
            if (pair[0].equals("8")) {
                lwPolyLine.LName = pair[1];
            }
            if (pair[0].equals("370")) {
                lwPolyLine.lwidth = pair[1];
            } else if (pair[0].equals("62")) {
                lwPolyLine.colornum = pair[1];
            } else if (pair[0].equals("90")) {
                // Group 90 sizes all four arrays, so it must arrive before any group 10, 20, 30 or
                // 42. The trim is needed because Integer.parseInt rejects the spaces an untrimmed
                // value line may carry.
                lwPolyLine.PointCount = Integer.parseInt(pair[1].trim());
                lwPolyLine.pointx = new double[lwPolyLine.PointCount];
                lwPolyLine.pointy = new double[lwPolyLine.PointCount];
                lwPolyLine.pointz = new double[lwPolyLine.PointCount];
                lwPolyLine.bulges = new double[lwPolyLine.PointCount];
            } else if (pair[0].equals("70")) {
                lwPolyLine.Flag = Integer.parseInt(pair[1].trim());
            } else if (pair[0].equals("10")) {
                // A group 10 opens a new vertex only while the arrays have room. With PointCount 3
                // the index runs 0, 1, 2, and a fourth group 10 is dropped.
                if(count+1<lwPolyLine.PointCount) {
                    count++;
                    lwPolyLine.pointx[count] = Double.valueOf(pair[1]);
                }
            } else if (pair[0].equals("20")) {
                // Groups 20, 30 and 42 write into the vertex opened by the latest group 10, so a
                // bulge belongs to the vertex it follows.
                lwPolyLine.pointy[count] = Double.valueOf(pair[1]);
            } else if (pair[0].equals("30")) {
                lwPolyLine.pointz[count] = Double.valueOf(pair[1]);
            } else if (pair[0].equals("42")) {
                lwPolyLine.bulges[count] = Double.valueOf(pair[1]);
            } else if (pair[0].equals("0")) {
                if(lwPolyLine.LName.isEmpty() ||pairMap.get(lwPolyLine.LName)==null ||!pairMap.get(lwPolyLine.LName).booleanValue()) {
                    LwpolylineList.add(lwPolyLine);
                }
                break;
            }
        }
    }

    /**
     * 读取文字
     */
    private void ReadMText() {
        // x and y collect the direction vector from groups 11 and 21. bOther turns on at the group
        // 101 "Embedded Object" marker; after that, only the layer and the closing group 0 are
        // still handled.
        Text text = new Text();
        double x=0;
        double y=0;
        boolean bOther = false;
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                text.LName = pair[1];
            } else if (pair[0].equals("101")) {
                if ( pair[1].equalsIgnoreCase( "Embedded Object" )) {
                    bOther = true;
                }
            }
            else if (pair[0].equals("10")) {
                if( bOther == false ) {
                    // Only the first nonzero x is kept; once it is set, later group 10 values are
                    // ignored. y below works the same way.
                    if(text.PointX==0.0)
                        text.PointX = Double.valueOf(pair[1]);
                }
            }
            else if (pair[0].equals("20")) {
                if( bOther == false ) {
                    if(text.PointY==0.0)
                        text.PointY = Double.valueOf(pair[1]);
                }
            }
            else if (pair[0].equals("40")) {
                if( bOther == false ) {
                    text.Height = Double.valueOf(pair[1]);
                }
            }
            else if (pair[0].equals("1")) {
                if( bOther == false ) {
                    text.Value = pair[1];
                    // Outer braces are stripped only when the value is longer than 2 characters,
                    // e.g. "{abc}" becomes "abc" while "{}" stays as it is.
                    if(text.Value.length()>2&&text.Value.startsWith( "{" ) && text.Value.endsWith( "}" )){
                        text.Value = text.Value.substring( 1,text.Value.length()-1);
                    }
                    String[] sVals = text.Value.split( ";" );	//中文转为ｕｎｉｃｏｄｅ
                    // Runs only when the split yields two or more pieces, which are rejoined
                    // without their ';' separators. A value with no ';' keeps its escape codes
                    // unchanged.
                    if(sVals.length>1) {						//多行时重组
                        StringBuffer sb = new StringBuffer();
                        for(int i =0;i<sVals.length;i++){
                            String sVal = sVals[i];
                            for(int j=0;j<sVal.length();j++){
                                char ch = sVal.charAt( j );
                                // Each backslash consumes itself and the character after it: the
                                // branches below append a replacement, and the j++ at their end
                                // skips the code letter. A backslash at the very end of a piece is
                                // dropped.
                                if(ch=='\\'){
                                    // 转义序列: 反斜杠后的字符一并跳过
                                    if(j+1<sVal.length()){
                                        // A doubled backslash yields one backslash,
                                        // backslash-brace gives a literal brace, and backslash-P
                                        // becomes a newline.
                                        if(sVal.charAt( j+1 )=='\\'){
                                            sb.append( ch );
                                        }
                                        else if(sVal.charAt( j+1 )=='{'){
                                            sb.append( '{' );
                                        }
                                        else if(sVal.charAt( j+1 )=='P'){
                                            sb.append( "\n" );
                                        }
                                        else if(sVal.charAt( j+1 )=='U'){//\U+65E2\U+5B58\U+7269\U+6807\U+6CE8
                                            try{
                                                // With j on the backslash, the four hex digits sit
                                                // at j+3 to j+6. j+=5, the trailing j++ and the loop
                                                // step move the next read to j+7, just past the
                                                // escape. If parsing fails, the exception is
                                                // swallowed and only the backslash and U are
                                                // skipped, so the remaining characters are appended
                                                // as text.
                                                if(sVal.charAt( j+2 )=='+'){
                                                    int nPag = Integer.parseInt( sVal.substring(j+3,j+7), 16 );
                                                    sb.append((char)nPag);
                                                    j+=5;
                                                }
                                            }catch (Exception e){

                                            }
                                        }
                                        else if(sVal.charAt( j+1 )=='M'){//\M+1I\X0085{\Ftxt.shx|c128;\X0002申报土地南权属}
                                            //\M+1I\X0073{\Ftxt.shx|c128;\X0002申请补测\P\X0002地籍图}
                                            //\M+1I\X0081{\Ftxt.shx|c128;\X0510\X0257}
                                            try{
                                                // The digit at j+3 selects the charset for the two
                                                // hex bytes at j+4 to j+7, and an unlisted digit
                                                // appends "?". j+=6 plus the two later increments
                                                // resume at j+8, the first character after the
                                                // escape.
                                                if(sVal.charAt( j+2 )=='+'){
                                                    byte[] pByte = new byte[2];
                                                    String sVal1 = "?";
                                                    pByte[0] = (byte)Integer.parseInt( sVal.substring( j+4,j+6 ), 16);
                                                    pByte[1] = (byte)Integer.parseInt( sVal.substring( j+6,j+8 ), 16);
                                                    if(sVal.charAt( j+3 )=='1'){
                                                        sVal1 = new String(pByte, "windows-31j" );
                                                    }
                                                    else if(sVal.charAt( j+3 )=='2'){
                                                        sVal1 = new String(pByte, "Big5" );	//950
                                                    }
                                                    else if(sVal.charAt( j+3 )=='3'){
                                                        sVal1 = new String(pByte, "x-windows-949" );
                                                    }
                                                    else if(sVal.charAt( j+3 )=='4'){
                                                        sVal1 = new String(pByte, "x-Johab" );	//1361 johab
                                                    }
                                                    else if(sVal.charAt( j+3 )=='5'){
                                                        sVal1 = new String(pByte, "GBK" );	//936 gbk
                                                    }
                                                    sb.append((sVal1));
                                                    j+=6;
                                                }
                                            }catch (Exception e){

                                            }
                                        }
                                        else if(sVal.charAt( j+1 )=='T'||sVal.charAt( j+1 )=='C'
                                                ||sVal.charAt( j+1 )=='F'||sVal.charAt( j+1 )=='W'
                                                ||sVal.charAt( j+1 )=='H'||sVal.charAt( j+1 )=='A'
                                                ||sVal.charAt( j+1 )=='Q'||sVal.charAt( j+1 )=='p'
                                                ||sVal.charAt( j+1 )=='f'||sVal.charAt( j+1 )=='c')
                                            break;
                                        // Skips the code letter. The formatting letters T, C, F,
                                        // W, H, A, Q, p, f and c instead break out and drop the
                                        // rest of this piece, which is their parameter up to the
                                        // ';' the split removed. Any other unlisted code loses
                                        // just its backslash and letter.
                                        j++;
                                    }
                                }
                                else if(ch=='{'||ch=='}')
                                    continue;
                                else
                                {
                                    // Unescaped braces are dropped as grouping marks; every other
                                    // character is copied.
                                    sb.append( ch );
                                }
                            }
                        }
                        text.Value=sb.toString();

                    }

                }
            }
            else if (pair[0].equals("50")) {
                if( bOther == false ) {
                    // For MTEXT, group 50 is already in radians in DXF, so no conversion is
                    // applied. Whichever comes last of group 50 or the 11/21 direction decides the
                    // rotation.
                    text.rotate = Double.valueOf(pair[1]);
                }
            }
            else if (pair[0].equals("11")) {
                if( bOther == false ) {
                    x = Double.valueOf(pair[1]);
                }
            }
            else if (pair[0].equals("21")) {
                if( bOther == false ) {
                    y = Double.valueOf(pair[1]);
                    // The rotation is derived from the x-axis direction: x=1, y=1 gives
                    // atan(1)=π/4. When x is 0, the rotation keeps its earlier value.
                    if(x!=0)
                        text.rotate = Math.atan(y/x);
                }
            }
            // Any group 0 pair, ENDSEC included, ends the text and is left in pair.
            if (pair[0].equals("0")) {
                if(text.LName.isEmpty() ||pairMap.get(text.LName)==null ||!pairMap.get(text.LName).booleanValue()) {
                    TextList.add(text);
                }
                break;
            }
        }
    }

    /**
     * 读点
     */
    private void ReadPoint() {
        // The layer name from group 8 goes into point.code, which is also the key checked against
        // pairMap.
        Point point = new Point();
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                point.code = pair[1];
            } else if (pair[0].equals("10")) {
                point.PointX = Double.valueOf(pair[1]);
            } else if (pair[0].equals("20")) {
                point.PointY = Double.valueOf(pair[1]);
            } else if (pair[0].equals("30")) {
                point.PointZ = Double.valueOf(pair[1]);
            }else if (pair[0].equals("62")) {
                point.colornum = pair[1];
            }else if (pair[0].equals("370")) {
                point.lwidth = pair[1];
            }
            else if (pair[0].equals("0")) {
                // The name is taken from the list size before adding, e.g. prefix "bo~ry" gives
                // "bo~ry_0", then "bo~ry_1". A point skipped for its layer still gets a name but
                // does not advance the numbering.
                point.name = sShortName+"_"+this.PointList.size();
                if(point.code.isEmpty() ||pairMap.get(point.code)==null ||!pairMap.get(point.code).booleanValue()) {
                    PointList.add(point);
                }
                break;

            }
        }
    }

    /**
     * 读取多线
     */
    private void ReadPolyline() {
        // Entered on the POLYLINE start pair. Header groups set the layer, width, colour and flag;
        // the vertices follow as their own entities and end with SEQEND.
        PolyLine polyline = new PolyLine();
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                polyline.LName = pair[1];
            }
            if (pair[0].equals("370")) {
                polyline.lwidth = pair[1];
            } else if (pair[0].equals("62")) {
                polyline.colornum = pair[1];
            } else if (pair[0].equals("70")) {
                polyline.Flag = Integer.parseInt(pair[1].trim());
            } else if (pair[1].equals("VERTEX")) {
                Point point = new Point();
                while (!pair[1].equals("ENDSEC")) {
                    pair = this.ReadPair();
                    if (pair[0].equals("10")) {
                        point.PointX = Double.valueOf(pair[1]);
                    } else if (pair[0].equals("20")) {
                        point.PointY = Double.valueOf(pair[1]);
                    } else if (pair[0].equals("30")) {
                        point.PointZ = Double.valueOf(pair[1]);
                    }else if (pair[0].equals("42")) {
                        point.bulge = Double.valueOf(pair[1]);
                    }
                    else if(pair[0].equals("0")){
                        // Every group 0 closes the current vertex and adds it. A following VERTEX
                        // opens a fresh point; SEQEND finishes the polyline and returns with pair
                        // on SEQEND; any other type leaves the inner loop without adding the
                        // polyline.
                        polyline.pointList.add(point);
                        if (pair[1].equals("VERTEX")) {
                            point = new Point();
                        }
                        else if (pair[1].equals("SEQEND")) {
                            if(polyline.LName.isEmpty() ||pairMap.get(polyline.LName)==null ||!pairMap.get(polyline.LName).booleanValue()) {
                                polylineList.add(polyline);
                            }
                            return;
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            } else if (pair[1].equals("SEQEND")) {
                // Reached for a polyline whose SEQEND comes without any vertices.
                if(polyline.LName.isEmpty() ||pairMap.get(polyline.LName)==null ||!pairMap.get(polyline.LName).booleanValue()) {
                    polylineList.add(polyline);
                }
                break;
            }
        }
    }

    /**
     * 读取文本
     */
    private void ReadText() {
        // The string from group 1 is stored without the escape processing that ReadMText applies.
        Text text = new Text();
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                text.LName = pair[1];
            }
            else if (pair[0].equals("10")) {
                text.PointX = Double.valueOf(pair[1]);
            } else if (pair[0].equals("20")) {
                text.PointY = Double.valueOf(pair[1]);
            } else if (pair[0].equals("1")) {
                text.Value = pair[1];
            } else if (pair[0].equals("40")) {
                text.Height = Double.valueOf(pair[1]);
            }
            else if (pair[0].equals("50")) {
                // TEXT gives the angle in degrees, converted here to radians, e.g. 90 becomes π/2
                // ≈ 1.5708, so both text readers store radians.
                text.rotate = Double.valueOf(pair[1])*Math.PI/180;
            }
            else if (pair[0].equals("0")) {
                if(text.LName.isEmpty() ||pairMap.get(text.LName)==null ||!pairMap.get(text.LName).booleanValue()) {
                    TextList.add(text);
                }
                break;
            }
        }
    }


    /**
     * 读取BufferedReader的所有数据
     */
    public void Read() {
        // Reads a group code line, then its value line, and checks the pair against the three
        // section names before reading the next code line. Any exception ends the scan after
        // printing.
        try {
            String s = this.br.readLine();
            while (s != null) {
                String str = this.br.readLine();
                if (str == null) {
                    break;
                }
                pair = new String[]{s, str};
                // The sEncode==null test skips HEADER on the rescan that ReadHeader triggers when
                // it reopens the file.
                if (sEncode==null&&pair[1].equals("HEADER")==true) {
                    this.ReadHeader();
                }
                // After a section reader returns, pair holds its ENDSEC pair, and the next
                // readLine gives the group 0 line before the following SECTION, which keeps codes
                // and values aligned.
                if (pair[1].equals("TABLES") ==true) {
                    this.ReadTable();
                }
                if (pair[1].equals("ENTITIES") ==true) {
                    this.ReadEntities();
                }
                s = this.br.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Runs whether or not parsing failed; errors on close are ignored.
                sEncode=null;
                br.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 读取弧线
     */
    public void ReadArc() {
        // Angles from groups 50 and 51 are kept as raw value strings, as are the centre and
        // radius.
        Arc arc = new Arc();
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                arc.LName = pair[1];
            }
            else if (pair[0].equals("10")) {
                arc.CenterX = "" + pair[1];
            } else if (pair[0].equals("20")) {
                arc.CenterY = "" + pair[1];
            } else if (pair[0].equals("30")) {
                arc.CenterZ = "" + pair[1];
            } else if (pair[0].equals("40")) {
                arc.Radius = "" + pair[1];
            } else if (pair[0].equals("50")) {
                arc.SAngle = "" + pair[1];
            } else if (pair[0].equals("51")) {
                arc.EAngle = "" + pair[1];
            } else if (pair[0].equals("370")) {
                arc.lwidth = pair[1];
            } else if (pair[0].equals("0")) {
                if(arc.LName.isEmpty() ||pairMap.get(arc.LName)==null ||!pairMap.get(arc.LName).booleanValue()) {
                    ArcList.add(arc);
                }
                break;
            }
        }
    }

    /**
     * 读取实体
     */
    public void ReadEntities() {
        // Dispatches on the current pair's value, whatever its group code. Each entity reader
        // returns with pair on the next entity's group 0 pair, so no extra read is done after
        // them. ELLIPSE and unknown values advance one pair at a time until a known type or ENDSEC
        // appears.
        try {
            while (!pair[1].equals("ENDSEC")) {
                if (pair[1].equals("LINE")) {
                    this.ReadLine();
                }
                else if (pair[1].equals("ARC")) {
                    this.ReadArc();
                }
                else if (pair[1].equals("CIRCLE")) {
                    this.ReadCircle();
                }
                else if (pair[1].equals("POINT")) {
                    this.ReadPoint();
                }
                else if (pair[1].equals("POLYLINE")) {
                    this.ReadPolyline();
                }
                else if (pair[1].equals("ELLIPSE")) {
                    pair = this.ReadPair();
                }
                else if (pair[1].equals("LWPOLYLINE")) {
                    this.ReadLwpolyline();
                }
                else if (pair[1].equals("TEXT")) {
                    this.ReadText();
                }
                else if (pair[1].equals("MTEXT")) {
                    this.ReadMText();
                }
                else if (pair[1].equals("3DFACE")) {
                    this.ReadFACE3D();
                }

                else {
                    pair = this.ReadPair();
                }
            }
        } catch (Exception ee) {
            // An exception from any reader, such as a bad number, ends entity reading for this
            // section.
            ee.printStackTrace();
        }
    }

    /**
     * 读取图层
     */
    public void ReadLAYER() {
        try {
            // Entered on the group 2 LAYER pair. The first Layer gathers the table-header groups
            // and is dropped, because bRecord is still false at the first group 0 LAYER pair. Each
            // later LAYER pair stores the finished entry and starts a new one.
            Layer layer = new Layer();
            boolean bRecord = false;
            while (!pair[1].equals("ENDTAB")) {
                pair = this.ReadPair();
                if (pair[0].equals("2")) {
                    layer.name = pair[1];
                }
                else if (pair[0].equals("62")) {
                    layer.colornum =  pair[1].trim();
                    // A colour number starting with '-' marks the layer. The key is layer.name, so
                    // group 2 must come before group 62 within an entry.
                    if(!layer.colornum.isEmpty()&&layer.colornum.startsWith("-"))
                    {
                        pairMap.put(layer.name,new Boolean(true));
                    }
                }
                else if (pair[0].equals("6")) {
                    layer.lstyle =  pair[1];
                }
                else if (pair[0].equals("370")) {
                    layer.lwidth =  pair[1];
                }

                else if (pair[0].equals("0")) {
                    if (pair[1].equals("LAYER")) {
                        if (bRecord)
                            LayerList.add(layer);
                        layer = new Layer();
                        bRecord = true;
                    }
                }
            }
            // Adds the entry still open when ENDTAB arrives. ReadLAYER returns with pair on
            // ENDTAB, which ends the LAYER loop in ReadTable.
            LayerList.add(layer);

        } catch (Exception ee) {
            System.out.println("help3");
            ee.printStackTrace();
        }
    }

    /**
     * 读取线
     */
    public void ReadLine() {
        // The start and end coordinates are kept as untrimmed strings, along with the group 62
        // colour and group 370 width.
        Line line = new Line();
        while (!pair[1].equals("ENDSEC")) {
            pair = this.ReadPair();
            if (pair[0].equals("8")) {
                line.LName = pair[1];
            }
            else if (pair[0].equals("10")) {
                line.StartX = "" + pair[1];
            } else if (pair[0].equals("20")) {
                line.StartY = "" + pair[1];
            } else if (pair[0].equals("30")) {
                line.StartZ = "" + pair[1];
            } else if (pair[0].equals("11")) {
                line.EndX = "" + pair[1];
            } else if (pair[0].equals("21")) {
                line.EndY = "" + pair[1];
            } else if (pair[0].equals("31")) {
                line.EndZ = "" + pair[1];
            } else if (pair[0].equals("62")) {
                line.colornum = pair[1];
            }
            else if (pair[0].equals("370")) {
                line.lwidth = pair[1];
            }
            else if (pair[0].equals("0")) {
                // Same layer filter as the other entity readers.
                if(line.LName.isEmpty() ||pairMap.get(line.LName)==null ||!pairMap.get(line.LName).booleanValue()) {
                    LineList.add(line);
                }
                break;
            }
        }
    }

    /**
     * 读取，每两行的读取
     */
    public  String[] ReadPair() {
        try {
            // The code line is trimmed so comparisons such as equals("0") work with padded codes.
            // The value line is not trimmed, so value tests such as ENDSEC need an exact line.
            String key = this.br.readLine().trim();
            String value = this.br.readLine();
            this.count = this.count + 2;

            String[] pair = { key, value };
            return pair;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure, including readLine returning null at end of input, is printed, and null
            // is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取表
     */
    public void ReadTable() {
        // Entered on the TABLES section pair. It skips to a group 2 LAYER pair, hands that to
        // ReadLAYER, then skips everything up to ENDSEC, so tables other than LAYER are not
        // parsed.
        while (!pair[1].equals("ENDSEC")) {
            while (!pair[1].equals("ENDSEC") && (!pair[0].equals("2") || !pair[1].equals("LAYER"))) {
                pair = this.ReadPair();
            }
            // ReadLAYER leaves pair on ENDTAB, so this loop runs once per LAYER table.
            while (pair[0].equals("2") && pair[1].equals("LAYER")) {
                    this.ReadLAYER();
            }
            while (!pair[1].equals("ENDSEC")) {
                pair = this.ReadPair();
            }
        }
    }

    /**
     * @return the arcList
     */
    public ArrayList getArcList() {
        // Returns the list field itself, not a copy. It holds Arc beans and is empty until Read
        // has run.
        return ArcList;
    }

    /**
     * @return the circleList
     */
    public ArrayList getCircleList() {
        // Returns the live list of Circle beans.
        return CircleList;
    }

    /**
     * @return the face3DList
     */
    public ArrayList getFace3DList() {
        // Returns the live list of Face3D beans.
        return Face3DList;
    }


    /**
     * @return the layerList
     */
    public ArrayList getLayerList() {
        // Holds every Layer entry, including those marked in pairMap; only entities on marked
        // layers are filtered out.
        return LayerList;
    }

    /**
     * @return the lineList
     */
    public ArrayList getLineList() {
        // Returns the live list of Line beans.
        return LineList;
    }

    /**
     * @return the lwpolylineList
     */
    public ArrayList getLwpolylineList() {
        // Returns the live list of LwPolyLine beans.
        return LwpolylineList;
    }

    /**
     * @return the pointList
     */
    public ArrayList getPointList() {
        // Returns the live list of Point beans, named in reading order.
        return PointList;
    }

    /**
     * @return the polylineList
     */
    public ArrayList getPolylineList() {
        // Returns the live list of PolyLine beans, each with its vertex Points.
        return polylineList;
    }

    /**
     * @return the textList
     */
    public ArrayList getTextList() {
        // Holds Text beans from both TEXT and MTEXT entities, in file order.
        return TextList;
    }
}
