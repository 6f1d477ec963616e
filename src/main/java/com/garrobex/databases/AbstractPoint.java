/*
 * Base persisted point for the xUtils ORM: each subclass row carries a name key, a code, a time, a
 * coordinate-type index and two coordinate triples, Lat84/Lon84/Height and N/E/H. Setters, setPos
 * and the positional constructor pass every incoming coordinate through Utilities.DoublePrecis
 * before storing it, with argument 10 for Lat84/Lon84, 5 for N/E and 4 for H/Height, so stored
 * values are that call's result rather than the raw input. getPos and setPos choose the triple by
 * CoordType: CT_BLH selects Lat84/Lon84/Height and any other value selects N/E/H. Lat2String and
 * Lon2String render the angle pair as text, in decimal degrees or through Deg2Dm/Deg2Dms.
 */
package com.garrobex.databases;

import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Deg2Dm;
import com.garrobex.constants.Deg2Dms;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.utils.Utilities;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.sql.Date;
import java.util.Locale;

import org.xutils.db.annotation.Column;

abstract public class AbstractPoint implements Serializable{

    private static final long serialVersionUID = 5645645646445L;
    /**
     * The no-argument constructor leaves Time, PointName, Code and CoordinateType null until they
     * are assigned; only the six coordinate fields and rowid get starting values.
     */
    @Column(name = "Time")
    Date Time;
    @Column(name = "N")
    Double N;
    @Column(name = "E")
    Double E;
    @Column(name = "H")
    Double H;
    @Column(name = "Lat84")
    Double Lat84;
    @Column(name = "Lon84")
    Double Lon84;
    @Column(name = "Height")
    Double Height;
    public Integer rowid;
    /**
     * PointName is the id column, so saveOrUpdate, findById and deleteById in AbstractPointDao all
     * key on it, and two points with the same name share one row.
     */
    @Column(name = "PointName", isId = true, property = "NOT NULL UNIQUE")
    String PointName; //点名
    @Column(name = "Code")
    String  Code;
    /**
     * Holds the CoordType as its integer index from getIndexId; getCoordType turns it back through
     * CoordType.valueOf.
     */
    @Column(name = "CoordinateType")
    Integer CoordinateType;
    /**
     * Zeroes the six coordinates so a new point yields numbers rather than null, which the range
     * comparisons in Lat2String/Lon2String could not unbox.
     */
    public AbstractPoint() {
        this.N =0.0;
        this.E =0.0;
        this.H =0.0;
        this.Lat84 =0.0;
        this.Lon84 =0.0;
        this.Height =0.0;
        this.rowid =0;
    }
    /**
     * Rejects latitudes outside [-90, 90] with InvalidParameterException, then prints the absolute
     * value with nine decimals and a hemisphere letter, zero counting as north. Example: -33.5
     * gives "33.500000000S". Locale.ENGLISH keeps the decimal separator a dot whatever the device
     * locale.
     */
    public String Lat2String(){
        if (Lat84>90 ||Lat84<-90)
            throw  new InvalidParameterException();
        if (Lat84>=0) {
            return String.format(Locale.ENGLISH,"%.9fN", Math.abs(Lat84));
        }else {
            return  String.format(Locale.ENGLISH,"%.9fS", Math.abs(Lat84));
        }
    }
    /**
     * Same scheme for longitude over [-180, 180]: 120.25 gives "120.250000000E" and -0.5 gives
     * "0.500000000W".
     */
    public String Lon2String(){
        if (Lon84>180 || Lon84<-180)
            throw new InvalidParameterException();
        if (Lon84>=0) {
            return String.format(Locale.ENGLISH,"%.9fE", Math.abs(Lon84));
        }else {
            return String.format(Locale.ENGLISH,"%.9fW", Math.abs(Lon84));
        }
    }

    public abstract PointType getPointEnumType();

    public abstract Integer getPointType();

    public String getCode() {
        return this.Code;
    }

    public CoordType getCoordType() {
        return CoordType.valueOf(CoordinateType);
    }

    public Integer getCoordinateType() {
        return this.CoordinateType;
    }

    public Double getE() {
        return this.E;
    }

    public Double getH() {
        return this.H;
    }

    public Double getHeight() {
        return this.Height;
    }

    public Double getLat84() {
        return this.Lat84;
    }

    public Double getLon84() {
        return this.Lon84;
    }

    public Double getN() {
        return this.N;
    }

    public String getPointName() {
        return this.PointName;
    }

    /**
     * CT_BLH returns (Lat84, Lon84, Height); every other type returns (N, E, H), so callers need
     * to pass the type the point's values were stored under.
     */
    public Position3d getPos(CoordType CoordType) {
        Position3d datPos;
        datPos = new Position3d();
        if (CoordType == CoordType.CT_BLH)
            datPos = new Position3d(this.Lat84, this.Lon84, this.Height);
        else
            datPos = new Position3d(this.N, this.E, this.H);

        return datPos;
    }

    public Date getTime() {
        return this.Time;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    /**
     * Writes the enum's getIndexId(), the same encoding the positional constructor uses.
     */
    public void setCoordType(CoordType CoordType) {
        this.CoordinateType = CoordType.getIndexId();
    }

    public void setCoordinateType(Integer CoordinateType) {
        this.CoordinateType = CoordinateType;
    }

    /**
     * Each coordinate setter stores the value returned by Utilities.DoublePrecis, not the argument
     * itself; the second argument is 5 for N and E, 4 for H and Height and 10 for Lat84 and Lon84,
     * matching setPos and the positional constructor.
     */
    public void setE(Double E) {
        this.E = Utilities.DoublePrecis(E, 5);
    }

    public void setH(Double H) {
        this.H = Utilities.DoublePrecis(H,4);
    }

    public void setHeight(Double Height) {
        this.Height = Utilities.DoublePrecis(Height,4);
    }

    public void setLat84(Double Lat84) {
        this.Lat84 = Utilities.DoublePrecis(Lat84,10);
    }

    public void setLon84(Double Lon84) {
        this.Lon84 = Utilities.DoublePrecis(Lon84,10);
    }

    public void setN(Double N) {
        this.N = Utilities.DoublePrecis(N,5);
    }

    public void setPointName(String PointName) {
        this.PointName = PointName;
    }

    /**
     * Writes only the triple picked by CoordType and leaves the other triple and CoordinateType
     * unchanged, so changing a point's type also takes setCoordType.
     */
    public void setPos(Position3d Pos, CoordType CoordType) {
        if (CoordType == CoordType.CT_BLH) {
            this.Lat84 = Utilities.DoublePrecis(Pos.getLat(),10);
            this.Lon84 = Utilities.DoublePrecis(Pos.getLon(),10);
            this.Height = Utilities.DoublePrecis(Pos.getHeight(),4);
        } else {
            this.N = Utilities.DoublePrecis(Pos.getX(),5);
            this.E = Utilities.DoublePrecis(Pos.getY(),5);
            this.H = Utilities.DoublePrecis(Pos.getZ(),4);
        }
    }

    public void setTime(Date Time) {
        this.Time = Time;
    }


    /**
     * CF_DM and CF_DMS delegate to Deg2Dm/Deg2Dms with true as the second toString argument, where
     * the longitude version passes false; any other format falls back to Lat2String() and its ±90
     * check.
     */
    public String Lat2String(CoordFormat coordFormat){
        switch (coordFormat){
            case CF_DM:{
                Deg2Dm deg2DM = new Deg2Dm(Lat84);
                return deg2DM.toString(Lat84,true);
            }
            case CF_DMS:{
                Deg2Dms deg2DMS = new Deg2Dms(Lat84);
                return deg2DMS.toString(Lat84,true);
            }
            default:
                return Lat2String();
        }
    }
    /**
     * Checks the ±180 range before any format is chosen, then mirrors Lat2String(CoordFormat) with
     * false as the toString flag.
     */
    public String Lon2String(CoordFormat coordFormat){
        if (Lon84>180 || Lon84<-180)
            throw new InvalidParameterException();
        switch (coordFormat){
            case CF_DM:{
                Deg2Dm deg2DM = new Deg2Dm(Lon84);
                return deg2DM.toString(Lon84,false);
            }
            case CF_DMS:{
                Deg2Dms deg2DMS = new Deg2Dms(Lon84);
                return deg2DMS.toString(Lon84,false);
            }
            default:
                return Lon2String();
        }
    }
    /**
     * Fills the triple selected by CoordinateType with the same precision arguments as setPos and
     * leaves the other at zero; the enum is stored as its index, so a null CoordinateType fails at
     * getIndexId().
     */
    public AbstractPoint(String PointName,String Code, Position3d pos,CoordType CoordinateType) {
        this.N =0.0;
        this.E =0.0;
        this.H =0.0;
        this.Lat84 =0.0;
        this.Lon84 =0.0;
        this.Height =0.0;
        this.rowid =0;
        this.PointName = PointName;
        this.Code = Code;
        if(CoordinateType == CoordType.CT_BLH){
            this.Lat84 = Utilities.DoublePrecis(pos.getLat(),10);
            this.Lon84 = Utilities.DoublePrecis(pos.getLon(),10);
            this.Height = Utilities.DoublePrecis(pos.getHeight(),4);
        }else {
            this.N = Utilities.DoublePrecis(pos.getX(),5);
            this.E = Utilities.DoublePrecis(pos.getY(),5);
            this.H = Utilities.DoublePrecis(pos.getZ(),4);
        }
        this.CoordinateType = CoordinateType.getIndexId();
    }
}
