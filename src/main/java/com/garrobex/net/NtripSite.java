/*
 * Stores a list of NTRIP site connection settings parsed from text. ParseNtripSite replaces the
 * whole list from a block of lines, one site per line. getNtripSite returns that same list, so
 * callers see later parses and can edit it in place. getInstance hands out one shared object,
 * though the public constructor can also build separate ones.
 */
package com.garrobex.net;

import java.io.Serializable;
import java.util.ArrayList;

public class NtripSite {
    private static NtripSite mNtripSite = null;
    private ArrayList<STNtripSite> mArrNtripSite = null;

    public NtripSite() {
        mArrNtripSite = new ArrayList<STNtripSite>();
    }

    public static NtripSite getInstance(){
        if(mNtripSite == null)
            mNtripSite = new NtripSite();
        return mNtripSite;
    }

    /**
     * Each line must read name;host;port;user;password;GGA interval. Lines with fewer than six
     * fields are skipped, and extra fields are ignored. Because split drops trailing empty
     * strings, a line such as A;h;2101;u;p; with an empty interval yields five fields and is
     * skipped. A non-numeric port or interval makes Integer.valueOf throw, which leaves only the
     * lines before it in the list.
     */
    public void ParseNtripSite(String strNtripSite){
        String[] strNtripArr = strNtripSite.split("\\r?\\n");
        mArrNtripSite.clear();
        for(int i=0;i<strNtripArr.length;i++){
            String[] strSiteItem = strNtripArr[i].split(";");
            STNtripSite st=new STNtripSite();
            if(strSiteItem.length>=6) {
                st.setSiteName(strSiteItem[0]);
                st.setSiteHost(strSiteItem[1]);
                st.setSitePort(Integer.valueOf(strSiteItem[2]));
                st.setSiteUser(strSiteItem[3]);
                st.setSitePassword(strSiteItem[4]);
                st.setGGAInterval(Integer.valueOf(strSiteItem[5]));
                mArrNtripSite.add(st);
            }

        }
    }

    public ArrayList<STNtripSite> getNtripSite(){
        if(mArrNtripSite==null){
            mArrNtripSite = new ArrayList<STNtripSite>();
        }
        return mArrNtripSite;
    }

    public static class STNtripSite implements Serializable, Cloneable {

		private static final long serialVersionUID = 1890440181597577015L;
		private String strSiteName;
		private String strSiteHost;
		private String strSiteUser;
		private String strSitePSW;
		private int SitePort;
		private int SiteGGAInterval;

		/**
		 * Defaults are empty strings, port 2101 and a GGA interval of 15.
		 */
		public STNtripSite() {
			this.strSiteName = "";
			this.strSiteHost = "";
			this.strSiteUser = "";
			this.strSitePSW = "";
			this.SitePort = 2101;
			this.SiteGGAInterval = 15;
		}

		public STNtripSite(String siteName, String siteHost, String siteUser,
                           String sitePassword, int sitePort, int ggaInterval) {

			this.strSiteName = siteName;
			this.strSiteHost = siteHost;
			this.strSiteUser = siteUser;
			this.strSitePSW = sitePassword;
			this.SitePort = sitePort;
			this.SiteGGAInterval = ggaInterval;
		}

		/**
		 * Object.clone copies all six fields. The strings are immutable, so setters on the copy
		 * never affect the original.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public int getGGAInterval() {
			return SiteGGAInterval;
		}

		public String getSiteHost() {
			return strSiteHost;
		}

		public String getSiteName() {
			return strSiteName;
		}

		public String getSitePassword() {
			return strSitePSW;
		}

		public int getSitePort() {
			return SitePort;
		}

		public String getSiteUser() {
			return strSiteUser;
		}

		public void setGGAInterval(int gGAInterval) {
			SiteGGAInterval = gGAInterval;
		}

		/**
		 * Copies every setting from in and returns this, so the call can be chained.
		 */
		public STNtripSite setNtripSite(STNtripSite in) {
			this.strSiteName = in.getSiteName();
			this.strSiteHost = in.getSiteHost();
			this.strSiteUser = in.getSiteUser();
			this.strSitePSW = in.getSitePassword();
			this.SitePort = in.getSitePort();
			this.SiteGGAInterval = in.getGGAInterval();
			return this;
		}

		public void setSiteHost(String siteHost) {
			this.strSiteHost = siteHost;
		}

		public void setSiteName(String siteName) {
			this.strSiteName = siteName;
		}

		public void setSitePassword(String sitePassword) {
			this.strSitePSW = sitePassword;
		}

		public void setSitePort(int sitePort) {
			SitePort = sitePort;
		}

		public void setSiteUser(String siteUser) {
			this.strSiteUser = siteUser;
		}

	}


}
