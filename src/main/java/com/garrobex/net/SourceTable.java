/*
 * Parses a ';'-separated source table, one record per line, into a list of STSourceTable entries.
 * One shared instance comes from GetSTInstance, and ParseFromString clears the list and refills
 * it. getArrST returns that live list, while ResetArrST empties it but keeps the same list object,
 * so references that callers already hold stay current. STSourceTable exposes only the format,
 * format details, mount point, navigation system and NMEA flag.
 */
package com.garrobex.net;

import java.util.ArrayList;

public class SourceTable {
    private static SourceTable mST = null;

    public final String SourceTableTag = "Sourcetable";
    private ArrayList<STSourceTable> mstArrST;

    public SourceTable() {
        mstArrST = new ArrayList<STSourceTable>();
    }

    public static SourceTable GetSTInstance(){
        if(mST==null){
            mST = new SourceTable();
        }
        return mST;
    }

    /**
     * Records with 3 to 13 fields keep only their first two values, as type and mount point. For
     * example, CAS;host;2101 gives type CAS and mount point host. Records with fewer than three
     * fields are dropped.
     */
    public void ParseFromString(String strSTItem){
        String[] strSTArr = strSTItem.split("\\r?\\n");
        mstArrST.clear();
        for(int i=0;i<strSTArr.length;i++){
            // split drops trailing empty strings, so empty fields at the end of a record lower its
            // field count and can push it under 14 or 3.
            String[] strItem = strSTArr[i].split(";");
            STSourceTable st=new STSourceTable();
            int iStrcount = strItem.length;
            if(iStrcount<14){
                if(iStrcount>=3){
                    st.strType = strItem[0];
                    st.strMountPoint = strItem[1];
                    mstArrST.add(st);
                }

                continue;
            }
            // Each guard needs one field more than the index it reads, so column 13 is read only
            // from records of 15 or more fields, and column 14 only from 16 or more. Empty fields
            // leave the default value: null for strings and zero for numbers.
            if(iStrcount>1 && !strItem[0].isEmpty()){
                st.strType=strItem[0];
            }
            if(iStrcount>2 && !strItem[1].isEmpty()){
               st.strMountPoint=strItem[1];
            }
            if(iStrcount>3 && !strItem[2].isEmpty()){
               st.strIdentifier=strItem[2];
            }
            if(iStrcount>4 && !strItem[3].isEmpty()){
               st.strFormat=strItem[3];
            }
            if(iStrcount>5 && !strItem[4].isEmpty()){
                st.strFormatDetails=strItem[4];
            }
            if(iStrcount>6 && !strItem[5].isEmpty()){
                // A value that is not a whole number is logged and replaced by 0.
                try {
                    st.iCarrier = Integer.valueOf(strItem[5]);
                }
                catch(NumberFormatException ex){
                    ex.printStackTrace();
                    st.iCarrier = 0;
                }
            }
            if(iStrcount>7 && !strItem[6].isEmpty()){
                st.strNavSystem=strItem[6];
            }
            if(iStrcount>8 && !strItem[7].isEmpty()){
                st.strNetwork=strItem[7];
            }
            if(iStrcount>9 && !strItem[8].isEmpty()){
                st.strCountry=strItem[8];
            }
            // Latitude and longitude are parsed as float, and unparsable text becomes 0.0.
            if(iStrcount>10 && !strItem[9].isEmpty()){
                try{
                    st.dLat = Float.valueOf(strItem[9]);
                }
                catch(NumberFormatException ex){
                    ex.printStackTrace();
                    st.dLat = 0.0f;
                }
            }
            if(iStrcount>11 && !strItem[10].isEmpty()){
                try{
                    st.dLon = Float.valueOf(strItem[10]);
                }
                catch (NumberFormatException ex){
                    ex.printStackTrace();
                    st.dLon = 0.0f;
                }
            }
            if(iStrcount>12 && !strItem[11].isEmpty()){
                try{
                    st.IsNMEA = Integer.valueOf(strItem[11]);
                }
                catch (NumberFormatException ex){
                    ex.printStackTrace();
                    st.IsNMEA = 0;
                }
            }
            // A bad solution value falls back to 1, whereas the other numbers fall back to 0.
            if(iStrcount>13 && !strItem[12].isEmpty()){
                try{
                    st.iSolution = Integer.valueOf(strItem[12]);
                }
                catch (NumberFormatException ex){
                    ex.printStackTrace();
                    st.iSolution = 1;
                }
            }
            if(iStrcount>14 && !strItem[13].isEmpty()){
                st.strGenerator = strItem[13];
            }
            if(iStrcount>15 && !strItem[14].isEmpty()){
                st.strCompression = strItem[14];
            }
            mstArrST.add(st);
        }
    }

    /**
     * Clearing the list instead of replacing it keeps lists already handed out by getArrST in step
     * with this object.
     */
    public void ResetArrST(){
        if(mstArrST==null){
            mstArrST = new ArrayList<STSourceTable>();
        }
        else {
            mstArrST.clear();
        }
    }

    public ArrayList<STSourceTable> getArrST(){
        if(mstArrST==null){
            mstArrST = new ArrayList<STSourceTable>();
        }
        return mstArrST;
    }

    // One ';'-separated record of the source table
    public class STSourceTable{
        private String strType;
        private String strMountPoint;
        private String strIdentifier;
        private String strFormat;
        private String strFormatDetails;
        private int iCarrier;
        private String strNavSystem;
        private String strNetwork;
        private String strCountry;
        private float dLat;
        private float dLon;
        private int IsNMEA;
        private int iSolution;
        private String strGenerator;
        private String strCompression;

        public String getFormat(){return strFormat;}
        public String getFormatDetail(){return strFormatDetails;}
        public String getMountPoint(){return strMountPoint;}
        public String getNavSystem(){return strNavSystem;}
        /**
         * Returns the raw integer from the record, or 0 when the value is absent or unparsable.
         */
        public int getIsNeedNMEA(){return IsNMEA;}

    }
}
