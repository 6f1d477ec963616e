/*
 * Keeps a typed list of values in a native object reached through the handle m_ptr. The add
 * methods append a value, the at methods read one by index, and dataType gives the type code at an
 * index. print compares that code with the RT constants to choose the reader. The handle is freed
 * in finalize, so each wrapper owns the object it points to.
 */
package com.LandaRex;

import android.util.Log;

public class MxResbuf {

    /**
     * Type codes that print compares with dataType results; RTREAL and RTANG are read the same
     * way, as are RTLONG and RTSHORT, RTPOINT and RT3DPOINT, and RTSTR and RTDXF0.
     */
    public static int RTDXF0 = 5020;
    public static int RTLONG = 5010;
    public static int RTSTR  = 5005;
    public static int RTANG  = 5004;
    public static int RTSHORT= 5003;
    public static int RTREAL = 5001;
    public static int RTPOINT= 5002;
    public static int RT3DPOINT= 5009;

    public static int RTId = -8000;

    public long m_ptr = 0;

    public MxResbuf()
    {
        m_ptr = nativecreatObject();
    }

    /**
     * A zero handle makes a fresh native object; any other value is taken as is, and finalize
     * later deletes it, so the caller hands ownership of that native object to this wrapper.
     */
    public MxResbuf(long ptr)
    {
        if(ptr == 0)
            m_ptr = nativecreatObject();
        else
            m_ptr = ptr;
    }

    public void addDouble(double value)
    {
        nativeaddDouble(m_ptr,value);
    }

    public void addLong(long value)
    {
        nativeaddLong(m_ptr,value);
    }

    public void addObjectId(long value)
    {
        nativeaddObjectId(m_ptr,value);
    }

    /**
     * The native side takes the coordinates as a three-element double array in x, y, z order.
     */
    public void addPoint(McGePoint3d value)
    {
        double[] d = new double[3];
        d[0] = value.x;
        d[1] = value.y;
        d[2] = value.z;
        nativeaddPoint(m_ptr,d);
    }

    /**
     * Without a type argument, the native call gets the type code -10.
     */
    public void addString(String value)
    {
        nativeaddString(m_ptr,value,-10);
    }

    public void addString(String value,int type)
    {
        nativeaddString(m_ptr,value,type);
    }

    public double atDouble(int index)
    {
        return nativeatDouble(m_ptr,index);
    }

    public long atLong(int index)
    {
        return nativeatLong(m_ptr,index);
    }

    public long atObjectId(int index)
    {
        return nativeatObjectId(m_ptr,index);
    }

    /**
     * If the native array holds fewer than three values, no coordinates are copied and the point
     * comes back as newly constructed.
     */
    public McGePoint3d atPoint(int index)
    {
        double[] src = nativeatPoint(m_ptr,index);
        McGePoint3d val = new McGePoint3d();
        if(src.length >= 3)
        {
            val.x = src[0];
            val.y = src[1];
            val.z = src[2];
        }
        return val;
    }

    public String atString(int index)
    {
        return nativeatString(m_ptr,index);
    }

    public void clear()
    {
        nativeclear(m_ptr);
    }

    public int dataType(int index)
    {
        return nativedataType(m_ptr,index);
    }

    protected void finalize() throws Throwable {
        super.finalize();
        nativecreatDelete(m_ptr);
    }

    public long getCount()
    {
        return nativegetCount(m_ptr);
    }

    public boolean isEmpty()
    {
        return nativeisEmpty(m_ptr);
    }

    /**
     * Logs each element at error level, read by its type: RTSTR and RTDXF0 as text, RTREAL and
     * RTANG with %f, RTLONG and RTSHORT through atLong with %d, and RTPOINT and RT3DPOINT as three
     * %f values. Elements of any other type are skipped with no output.
     */
    public void print()
    {
        long count = getCount();
        for(int i=0;i<count;i++)
        {
            if(dataType(i) == RTSTR
               || dataType(i)== RTDXF0)
            {
                String str = atString(i);
                Log.e("RTSTR", str);
            }
            else if(dataType(i) == RTREAL
                    || dataType(i)==RTANG)
            {
                Log.e("RTREAL",String.format("%f",atDouble(i)));
            }
            else if(dataType(i) == RTLONG
                    || dataType(i)==RTSHORT)
            {
                Log.e("RTLONG",String.format("%d",atLong(i)));
            }
            else if(dataType(i) == RTPOINT
                    || dataType(i)==RT3DPOINT)
            {
                McGePoint3d point = atPoint(i);
                Log.e("RTPOINT",String.format("%f,%f,%f",point.x,point.y,point.z));
            }
        }
    }

    public void remove(long index)
    {
        nativeremove(m_ptr,index);
    }

    private static native void nativeaddDouble(long this_ptr,double value);
    private static native void nativeaddLong(long this_ptr,long value);
    private static native void nativeaddObjectId(long this_ptr,long value);
    private static native void nativeaddPoint(long this_ptr,double[] value);
    private static native void nativeaddString(long this_ptr,String value,int type);
    private static native double nativeatDouble(long this_ptr,int index);
    private static native long nativeatLong(long this_ptr,int index);
    private static native long nativeatObjectId(long this_ptr,int index);
    private static native double[] nativeatPoint(long this_ptr,int index);
    private static native String nativeatString(long this_ptr,int index);
    private static native void nativeclear(long this_ptr);
    private static native long nativecreatObject();
    private static native void nativecreatDelete(long this_ptr);
    private static native int nativedataType(long this_ptr,int index);
    private static native long nativegetCount(long this_ptr);
    private static native boolean nativeisEmpty(long this_ptr);
    private static native void nativeremove(long this_ptr,long index);
}
