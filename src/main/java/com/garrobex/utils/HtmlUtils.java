/*
 * Builds two HTML survey reports as one in-memory string and writes each to a file path, returning
 * true when the file was written and false when a file step throws. exportControlHTML compares one
 * base point with a list of repeated survey results and reports task data, coordinate system
 * settings, the reference base, the base result, a deviation per result and the largest deviation
 * per axis. exportHTML reports the same project settings and then every point of a list in its own
 * table, base-type points first. Both methods read every coordinate system setting through the
 * Project's getCoordinateSystemDatum(), share the page header, table layout and write-out
 * sequence, and keep no state between calls, so they can be called in any order.
 */
package com.garrobex.utils;

import android.content.Context;

import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.Deg2Dms;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.LocalParam;
import com.garrobex.coordinate.MolodenskyParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.Project;
import com.garrobex.garrobex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Holder for the two static report builders; it declares no fields, so each call works only on its
 * own local StringBuffer and on the arguments it is given, and one report's output never leaks
 * into another.
 */
public class HtmlUtils {

    /**
     * Writes the control report to path and returns whether the file was written. Labels come from
     * context.getString, so the page follows the device language, while numbers go through
     * Locale.ENGLISH formatting. When mListSurveyResult is non-empty, basePoint must be a
     * PointSurveyPoint, because it is cast for the antenna rows and the result table and another
     * subtype throws ClassCastException before anything is written. With an empty list basePoint
     * is not dereferenced anywhere in the method, the antenna rows and the base and result tables
     * are left out, the detail table has only its header row and the analysis shows 0.000 for all
     * three maxima.
     */
    public static boolean exportControlHTML(Context context, String path,
                                            AbstractPoint basePoint,
                                            List<PointSurveyPoint> mListSurveyResult,
                                            Project mProject) {
        // The whole page is assembled in memory and written in one call at the end, so an
        // exception thrown while building, such as a null getter result being dereferenced, leaves
        // any existing file at path untouched; such exceptions are not caught here and reach the
        // caller instead of becoming false.
        StringBuffer sb = new StringBuffer();
        // Head section: a transitional HTML 4 doctype, a UTF-8 content type and a second META with
        // an empty NAME. The markup lines end in \r\n, while the style block below uses bare \n
        // inside its concatenated string.
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\r\n");
        sb.append("<HTML>\r\n<HEAD>\r\n");
        sb.append(" <META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html; charset=UTF-8\">\r\n");
        sb.append(" <META NAME=\"\" CONTENT=\"text/html; charset=utf-8\">");
        sb.append("</HEAD>\r\n<BODY>\r\n");
        // The style block is appended inside BODY after HEAD is closed. Its rules colour every
        // paragraph inside a TH, drop the TD borders and give each TABLE a top and left border;
        // all later tables rely on these rules and carry no styling of their own. The <!-- and -->
        // markers around the rules hide them from browsers that do not read style blocks.
        sb.append(" \t<STYLE TYPE=\"text/css\">\n" +
                "\t<!--\n" +
                "\t\tTH P { background: #2fb4f8; color: #ffffff }\n" +
                "\t\tTD {border:solid #add9c0; border-width:0px 0px 0px 0px; padding:2px 0px;}\n" +
                "\t\tTABLE {border:solid #add9c0; border-width:1px 0px 0px 1px;}\n" +
                "\t-->\n" +
                "\t</STYLE>");
        // The page title is the localized report_control_title string, centred with the HTML 4
        // ALIGN attribute rather than CSS.
        sb.append("<H1 ALIGN=CENTER>");
        sb.append(context.getString(R.string.report_control_title));
        sb.append("</H1>\r\n");
        //task info
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">");
        // Each section begins with a paragraph ruled above and below by the inline STYLE just
        // appended; the heading text is placed between that opening tag and the closing </P>, and
        // the section's table, if any, follows it.
        sb.append(context.getString(R.string.report_control_taskinfo));
        sb.append("</P>\r\n");
        // Task table: every row is a TH label cell followed by a TD value cell, and both wrap
        // their text in a P, so the TH P rule colours the labels and leaves the values plain.
        sb.append("<TABLE>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_taskname));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // Project values are appended as returned; StringBuffer.append writes a null reference as
        // the four letters null, so a missing name or creator shows as that word instead of
        // failing.
        sb.append(mProject.getProjectName());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_taskauthor));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCreater());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_distanceunit));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The distance unit cell is the fixed report_control_metres string and is not read from
        // the project; all distances and deviations below are printed without unit conversion.
        sb.append(context.getString(R.string.report_control_metres));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        // The size() > 0 test gates the antenna rows here, and the same test guards the base table
        // and the result table further down, so the three blocks appear or vanish together
        // depending only on whether there is at least one result.
        if (mListSurveyResult.size() > 0) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_anttype));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            // This cast is where the PointSurveyPoint requirement on basePoint comes from; it runs
            // only inside this branch, so an empty list never reaches it.
            PointSurveyPoint point = (PointSurveyPoint) basePoint;
            // The antenna type label is picked from the survey method with a case-insensitive
            // match: Pole or pole gives str_aht_g, Slant gives str_aht_s, and any other text gives
            // str_aht_h. getSurveyMethod() must not return null here, because equalsIgnoreCase is
            // called on its result.
            if (point.getSurveyMethod().equalsIgnoreCase("Pole")) {
                sb.append("         <P>");
                sb.append(context.getString(R.string.str_aht_g));
                sb.append("</P>\r\n");
            } else if (point.getSurveyMethod().equalsIgnoreCase("Slant")) {
                sb.append("         <P>");
                sb.append(context.getString(R.string.str_aht_s));
                sb.append("</P>\r\n");
            } else {
                sb.append("         <P>");
                sb.append(context.getString(R.string.str_aht_h));
                sb.append("</P>\r\n");
            }
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_antheight));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // The antenna height row shows getAntHGTNoCor(); the deviation loop below corrects
            // heights with getAntHeight(), so the figure shown here is not necessarily the one the
            // height deltas were adjusted with.
            sb.append(point.getAntHGTNoCor());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_datetime));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The report time is the moment of export, taken from System.currentTimeMillis() and
        // formatted by TimeUtilities.long2StringTimeZone; it says nothing about when the points
        // were measured.
        sb.append(TimeUtilities.long2StringTimeZone(System.currentTimeMillis()));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append("</TABLE>\r\n");

        //Coordinate System information
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">");
        // Coordinate system table: every value from here to its closing </TABLE> comes from
        // mProject.getCoordinateSystemDatum(), which is fetched again for each row instead of
        // being held in a local, so mProject and its datum must stay unchanged while the report is
        // built.
        sb.append(context.getString(R.string.report_control_coordsystem));
        sb.append("</P>\r\n");
        sb.append("<TABLE>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_crsname));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // Datum name, ellipsoid name, semi-major axis and flattening go through
        // StringBuffer.append's own conversion, so unlike the projection rows below they are not
        // rounded to a fixed number of decimals.
        sb.append(mProject.getCoordinateSystemDatum().getmDautmName());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_ellipsoidname));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCoordinateSystemDatum().getmEllipsoid().getEllipsoidName());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_semiaxis));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCoordinateSystemDatum().getmEllipsoid().getMajor_semiaxis());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_flantennng));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The flattening is printed in whatever form the getter returns; a double value is written
        // by Double.toString, which switches to E notation for magnitudes below 0.001.
        sb.append(mProject.getCoordinateSystemDatum().getmEllipsoid().getFlattening());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        //projection
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_projection));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The projection name is looked up from the ProjectionType's getNameResId(), so every
        // constant the datum can hold must carry a valid string resource, or getString throws
        // Resources.NotFoundException and the report is not written.
        sb.append(context.getString(mProject.getCoordinateSystemDatum().getmProjetion().getPrjType().getNameResId()));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");

        // The switch picks the parameter rows that follow the projection name. eUTM shows only the
        // zone; the six constants eLCC1SP through eSterea show false northing, false easting,
        // origin latitude, central meridian, scale factor and axis directions; eBonne, ePolyconic
        // and eCass show the same rows without the scale factor; eEC, eACER and eLCC2SP add two
        // standard parallels and also leave out the scale factor.
        ProjectionType prjtye = mProject.getCoordinateSystemDatum().getmProjetion().getPrjType();
        switch (prjtye) {
            case eUTM:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_zone));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // The zone from getiDividingBelt() is the only UTM parameter printed; no false
                // origin, meridian or scale rows are written for this case.
                sb.append(mProject.getCoordinateSystemDatum().getmProjetion().getiDividingBelt());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                // The break ends the UTM group; without it execution would fall into the next
                // group and add its false origin rows as well.
                break;
            case eLCC1SP:
            case eMercator:
            case eTcea:
            case eTM:
            case eTM3:
            case eSterea:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fn));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // Linear offsets use five decimals with Locale.ENGLISH so the decimal separator is
                // always a dot: a false northing of 500000 prints as 500000.00000, where a comma
                // locale would otherwise give 500000,00000.
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fe));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_ol));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // Angles are written as decimal numbers with ten decimals, not converted to
                // degrees, minutes and seconds as exportHTML does; an origin latitude of 0 prints
                // as 0.0000000000.
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_cm));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // The printed central meridian is the stored meridian plus getdPM(), added before
                // formatting so rounding applies once to the sum: a meridian of 3.0 with a
                // getdPM() of 2.5 prints as 5.5000000000.
                double mCM = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                sb.append(String.format(Locale.ENGLISH, "%.10f", mCM));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_sf));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // The scale factor keeps ten decimals, so a factor of 0.9996 prints as
                // 0.9996000000.
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdScale()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                // Axis directions are two localized words joined by a slash: getYEast() false
                // switches the first word from the East string to the West string, then
                // getXNorth() appends the North or South string. With getYEast() false and
                // getXNorth() true the cell reads the West string, a slash and the North string.
                String pd = context.getString(R.string.report_control_East);
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast()) {
                    pd = context.getString(R.string.report_control_West);
                }
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth()) {
                    pd = pd + "/" + context.getString(R.string.report_control_North);
                } else {
                    pd = pd + "/" + context.getString(R.string.report_control_South);
                }
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_pd));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                // Without this break the group would fall into the eBonne rows and repeat false
                // northing, false easting, origin latitude, meridian and directions.
                break;
            // This group repeats the previous rows except the scale factor. Its locals are named
            // mCM1 and pd1 because all case labels of a switch share one scope in Java, where
            // declaring mCM or pd a second time would not compile.
            case eBonne:
            case ePolyconic:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fn));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fe));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_ol));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_cm));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // mCM1 is the same meridian plus getdPM() sum as above, recomputed from the
                // projection rather than reused, since mCM is declared in another case group.
                double mCM1 = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM1 += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                sb.append(String.format(Locale.ENGLISH, "%.10f", mCM1));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                String pd1 = context.getString(R.string.report_control_East);
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast()) {
                    pd1 = context.getString(R.string.report_control_West);
                }
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth()) {
                    pd1 = pd1 + "/" + context.getString(R.string.report_control_North);
                } else {
                    pd1 = pd1 + "/" + context.getString(R.string.report_control_South);
                }
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_pd));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd1);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // Two-parallel group: the first and second standard parallels come before origin
            // latitude and central meridian, each with ten decimals, and no scale factor row is
            // written.
            case eEC:
            case eACER:
            case eLCC2SP:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fn));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fe));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_sp1));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // getdStandardParallel1() and getdStandardParallel2() are printed as stored, in
                // that order, with no check between them.
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdStandardParallel1()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_sp2));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdStandardParallel2()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_ol));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_cm));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // mCM2 carries the meridian plus getdPM() sum for this group under its own name,
                // for the same shared-scope reason.
                double mCM2 = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM2 += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                sb.append(String.format(Locale.ENGLISH, "%.10f", mCM2));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                String pd2 = context.getString(R.string.report_control_East);
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast()) {
                    pd2 = context.getString(R.string.report_control_West);
                }
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth()) {
                    pd2 = pd2 + "/" + context.getString(R.string.report_control_North);
                } else {
                    pd2 = pd2 + "/" + context.getString(R.string.report_control_South);
                }
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_pd));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd2);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // eCass writes the same rows in the same order as the eBonne and ePolyconic group, but
            // its code is separate, so a row changed in one group is not changed in the other.
            case eCass:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fn));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_fe));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_ol));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_cm));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                double mCM3 = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM3 += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                sb.append(String.format(Locale.ENGLISH, "%.10f", mCM3));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                // pd3 repeats the East or West then North or South composition for the eCass case;
                // the shared switch scope again forces a new name.
                String pd3 = context.getString(R.string.report_control_East);
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast()) {
                    pd3 = context.getString(R.string.report_control_West);
                }
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth()) {
                    pd3 = pd3 + "/" + context.getString(R.string.report_control_North);
                } else {
                    pd3 = pd3 + "/" + context.getString(R.string.report_control_South);
                }
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_pd));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd3);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // Constants not listed above, such as the NONE value tested in the base section, land
            // here and add no parameter rows, while the projection name row above is still written
            // for them.
            default:
                break;
        }


        // Datum transformation rows: the seven-parameter flag is tested first, so when both the
        // seven- and ten-parameter flags are true only the seven-parameter values are shown. Every
        // branch begins with a report_control_dt row, and exactly one of the three branches runs.
        if (mProject.getCoordinateSystemDatum().isIsSevenParamUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dt));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // getmSevenParam() is read only inside this branch, so it may be null while the
            // seven-parameter flag is off without affecting the report.
            BursaParam param = mProject.getCoordinateSystemDatum().getmSevenParam();

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dx));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Shifts use four decimals and rotations six, both with Locale.ENGLISH: a dx of 12.3
            // prints as 12.3000 and an rx of 0.5 as 0.500000.
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dy));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dz));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_rx));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_ry));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_rz));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_sppm));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // The scale under the report_control_sppm label is printed with ten decimals exactly
            // as getScale() returns it; no unit conversion is applied before formatting.
            sb.append(String.format(Locale.ENGLISH, "%.10f", param.getScale()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

        } else if (mProject.getCoordinateSystemDatum().isIsTenParamUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dt));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_used));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // The ten-parameter branch prints the same six shift and rotation values as the Bursa
            // branch, read from MolodenskyParam, then getX0(), getY0() and getZ0() at four
            // decimals, and the scale last.
            MolodenskyParam param = mProject.getCoordinateSystemDatum().getmTenParam();
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dx));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dy));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dz));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_rx));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_ry));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_rz));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_xm));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // The three values from getX0(), getY0() and getZ0() share the four-decimal format of
            // the shifts, so 4000000 prints as 4000000.0000.
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getX0()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_ym));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getY0()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_zm));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getZ0()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_sppm));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.10f", param.getScale()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            // With neither parameter flag set, a single report_control_dt row with
            // report_control_none is written and no transformation object is read, so both may be
            // null.
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_dt));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_none));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // The plane adjustment flag is tested on its own, independent of the datum branch above,
        // so a project can show a datum transformation and four plane parameters together.
        // getmFourParm() is dereferenced only when the flag is on.
        if (mProject.getCoordinateSystemDatum().isIsFourParamUse()) {
            LocalParam param = mProject.getCoordinateSystemDatum().getmFourParm();
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_pam));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_used));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_DX));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // DX and DY use four decimals while rotation angle and scale below use eight, so a
            // scale of 1.00001 prints as 1.00001000.
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDX()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_DY));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDY()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_ra));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // The rotation angle is printed as stored with eight decimals; it is not converted to
            // degrees, minutes and seconds.
            sb.append(String.format(Locale.ENGLISH, "%.8f", param.getRotation_angle()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_sl));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.8f", param.getScale()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_pam));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_none));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // Plane grid north and grid east are tested separately; each writes either a used row
        // followed by a report_control_name row holding the grid's name, or a single
        // report_control_none row.
        if (mProject.getCoordinateSystemDatum().isPlaneNUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_pgn));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_used));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_name));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Only the name of the north grid is printed; nothing else about the grid is read.
            sb.append(mProject.getCoordinateSystemDatum().getPlaneNName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_pgn));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_none));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        if (mProject.getCoordinateSystemDatum().isPlaneEUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_pge));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_used));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_name));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // The east grid's row pair reuses the report_control_name label, so the two name rows
            // are told apart only by the used row above each.
            sb.append(mProject.getCoordinateSystemDatum().getPlaneEName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_pge));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_none));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // The height fitting object is fetched before its flag is tested but is dereferenced only
        // in the used branch, so a null value does not matter while the flag is off.
        HeightFittingParam param = mProject.getCoordinateSystemDatum().getmHeightFittingParam();
        if (mProject.getCoordinateSystemDatum().isIsHeightFittingParamUse()) {
            //HAM
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_ham));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_used));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_a0));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Coefficients A0 to A5 are appended without String.format, so they appear in the
            // default text form of the getter's return type; a double 0.00001 would show as 1.0E-5
            // rather than with a fixed number of decimals.
            sb.append(param.getdA0());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_a1));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA1());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_a2));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA2());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_a3));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA3());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_a4));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA4());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_a5));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA5());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_ham));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_none));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // Geoid row: when used, a report_control_name row with getGeoidName() follows; otherwise a
        // single none row. The </TABLE> after it closes the coordinate system table that every row
        // since the CRS name belongs to.
        if (mProject.getCoordinateSystemDatum().isGeoidUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_geoid));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_used));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_name));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(mProject.getCoordinateSystemDatum().getGeoidName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_geoid));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_none));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }
        sb.append("</TABLE>\r\n");

        //Base point information
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">");
        // The base section heading is written even for an empty result list; only the table under
        // it depends on the list.
        sb.append(context.getString(R.string.report_control_base_info));
        sb.append("</P>\r\n");

        // The base table is built from the first survey result only: getRefBaseName() and
        // getRefBasePos() of element 0 stand for the whole list, and the reference bases of the
        // other entries are not read.
        if (mListSurveyResult.size() > 0) {
            sb.append("<TABLE>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_base_name));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(mListSurveyResult.get(0).getRefBaseName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // position3d is the reference base position of the first result; latitude and
            // longitude are formatted by Lat2String and Lon2String with CoordFormat.CF_DMS, and
            // height is appended through getHeight().
            Position3d position3d = mListSurveyResult.get(0).getRefBasePos();
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_base_lat));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(position3d.Lat2String(CoordFormat.CF_DMS));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_base_lng));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(position3d.Lon2String(CoordFormat.CF_DMS));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_base_ht));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(position3d.getHeight());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_base_n));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // getX() of the reference position is appended under report_control_base_n, the same
            // label the projected north row below uses, so with a projection configured that label
            // appears twice in this table.
            sb.append(position3d.getX());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // Projected base coordinates are added only when a projection type other than
            // ProjectionType.NONE is configured; with NONE the table ends after the geodetic rows.
            if ((mProject != null) && (mProject.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE)) {
                // CoordTransf.BLH84_XYh converts the base position with the project's datum, and
                // the returned Position3d's X, Y and Z are printed as north, east and height.
                Position3d position3dxyh = CoordTransf.BLH84_XYh(position3d, mProject.getCoordinateSystemDatum());
                // When IsNeedBaseShift() is true and GetBaseShift() returns a point, its Nshift,
                // EShift and HShift are added to X, Y and Z before printing: an X of 3000000.0
                // with an Nshift of 0.25 prints as 3000000.25. A null shift point leaves the
                // converted values as they are.
                if (mProject.IsNeedBaseShift()) {
                    PointSurveyPoint BaseShiftPoint = mProject.GetBaseShift();
                    if (BaseShiftPoint != null) {
                        double n = position3dxyh.getX() + BaseShiftPoint.getNshift();
                        double e = position3dxyh.getY() + BaseShiftPoint.getEShift();
                        double h = position3dxyh.getZ() + BaseShiftPoint.getHShift();
                        // setValues stores the shifted values back into position3dxyh, so all
                        // three rows below show the shifted numbers.
                        position3dxyh.setValues(n, e, h);
                    }
                }
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_base_n));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(position3dxyh.getX());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_base_e));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(position3dxyh.getY());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>");
                sb.append(context.getString(R.string.report_control_base_h));
                sb.append("</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(position3dxyh.getZ());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
            }
            // The table is closed inside the size() check that opened it, so with an empty list
            // only the section heading is written.
            sb.append("</TABLE>\r\n");
        }

        //Result information
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">");
        sb.append(context.getString(R.string.report_control_result_info));
        sb.append("</P>\r\n");

        // The result table alternates header and value rows: N, E and H labels, then basePoint's
        // N, E and H, then latitude, longitude and height labels, then basePoint's getLat84(),
        // getLon84() and getHeight(). All six values come from basePoint; none come from the
        // survey list.
        if (mListSurveyResult.size() > 0) {
            sb.append("<TABLE>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_res_n));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_res_e));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_res_h));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // These reads go through the PointSurveyPoint cast, which is what requires basePoint
            // to be that type here; the same getters are also reachable on AbstractPoint, as the
            // loop below shows.
            sb.append(((PointSurveyPoint) basePoint).getN());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(((PointSurveyPoint) basePoint).getE());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(((PointSurveyPoint) basePoint).getH());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_res_lat));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_res_lng));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(R.string.report_control_res_ht));
            sb.append("</P>");
            sb.append("     </TH>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Latitude, longitude and height are appended raw with no DMS formatting, unlike the
            // base table above, which formats through Lat2String and Lon2String.
            sb.append(basePoint.getLat84());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(basePoint.getLon84());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(basePoint.getHeight());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append("</TABLE>\r\n");
        }


        //detail information
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">");
        sb.append(context.getString(R.string.report_control_detail_info));
        sb.append("</P>\r\n");
        // The detail table always has its header row, with fixed pixel widths for the running
        // number and the N, E and H difference columns; with an empty list it has no other rows.
        sb.append("<TABLE>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH width='50px'>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_detail_No));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TH width='80px'>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_detail_deltan));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TH width='80px'>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_detail_deltae));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TH width='80px'>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_detail_deltah));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append(" </TR>\r\n");

        // The running maxima start at zero and hold the signed difference with the largest
        // magnitude seen so far; with no results they stay zero and the analysis prints 0.000.
        double maxDeltaN = 0, maxDeltaE = 0, maxDeltaH = 0;
        int no = 0;
        // Each result is compared with basePoint in list order; the row number is the result's
        // position in the list, starting at 1.
        for (AbstractPoint pt : mListSurveyResult) {

            // Differences are result minus base: a getN() of 100.012 against a base of 100.000
            // gives dN = 0.012, and a result below the base gives a negative value.
            double dN = pt.getN() - basePoint.getN();
            double dE = pt.getE() - basePoint.getE();
            double dH = pt.getH() - basePoint.getH();
            // When both points are survey points, dH is adjusted by the difference in
            // getAntHeight(): heights 10.500 and 10.480 with antenna heights 1.800 and 1.820 give
            // dH = 0.020 + (1.800 − 1.820) = 0.000. For any other pairing the raw H difference is
            // kept.
            if (pt instanceof PointSurveyPoint && basePoint instanceof PointSurveyPoint)
                dH += (((PointSurveyPoint) pt).getAntHeight() -
                        ((PointSurveyPoint) basePoint).getAntHeight());

            // The strict comparison keeps the sign and keeps the first value on a tie in
            // magnitude: dN values 0.012, −0.030 and 0.030 leave maxDeltaN at −0.030.
            if (Math.abs(maxDeltaN) < Math.abs(dN))
                maxDeltaN = dN;

            if (Math.abs(maxDeltaE) < Math.abs(dE))
                maxDeltaE = dE;

            // maxDeltaH tracks the antenna-adjusted dH, so the analysis matches the height column
            // of the detail rows.
            if (Math.abs(maxDeltaH) < Math.abs(dH))
                maxDeltaH = dH;
            sb.append(" <TR>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Pre-increment makes the first row 1; no is used only for this column.
            sb.append(++no);
            sb.append("</P>");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Each difference prints with three decimals, so a dN of 0.0124 shows as 0.012 while
            // the unrounded value still drives the maxima above.
            sb.append(String.format(Locale.ENGLISH, "%.3f", dN));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.3f", dE));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.3f", dH));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }
        sb.append("</TABLE>\r\n");

        //Analysis information
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">");
        // The analysis table prints the three signed maxima with three decimals; it is built after
        // the loop, so it reflects every result row written above.
        sb.append(context.getString(R.string.report_control_analysys_info));
        sb.append("</P>\r\n");
        sb.append("<TABLE>\r\n");

        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_analysys_maxdeltan));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(String.format(Locale.ENGLISH, "%.3f", maxDeltaN));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");

        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_analysys_maxdeltae));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(String.format(Locale.ENGLISH, "%.3f", maxDeltaE));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");

        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>");
        sb.append(context.getString(R.string.report_control_analysys_maxdeltah));
        sb.append("</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(String.format(Locale.ENGLISH, "%.3f", maxDeltaH));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append("</TABLE>\r\n");
        // The document is closed here; nothing after this point changes the markup.
        sb.append("</BODY></HTML>\r\n");

        // File output: an existing file at path is deleted and recreated, then the whole page is
        // written in one call. An exception from any of these steps is printed and turned into
        // false, so the caller learns only success or failure.
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fop = new FileOutputStream(file);
            // getBytes() uses the platform default charset, which on Android is UTF-8 and so
            // matches the charset the META tags declare.
            fop.write(sb.toString().getBytes());
            fop.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // true is returned only after the write and close have both completed.
        return true;
    }


    /**
     * Writes a general point report for pointList to path and returns whether the file was
     * written. Labels are fixed English text except the projection name and the point type names,
     * which come from context.getString. After task and coordinate system tables like those of the
     * control report, with angles formatted through Deg2Dms instead of decimals, every point gets
     * its own table: first all points whose type is PT_JZD, under a one-time notice, then every
     * other point in list order. An empty list yields only the task and coordinate system tables.
     */
    public static boolean exportHTML(Context context, String path,
                                     List<AbstractPoint> pointList,
                                     Project mProject) {
        // As in the control report, the page is built fully in memory first, so a failure while
        // building leaves any existing file at path as it was and reaches the caller as an
        // exception.
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\r\n");
        sb.append("<HTML>\r\n<HEAD>\r\n");
        sb.append(" <META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html; charset=UTF-8\">\r\n");
        sb.append(" <META NAME=\"\" CONTENT=\"text/html; charset=utf-8\">");
        sb.append("</HEAD>\r\n<BODY>\r\n");
        sb.append(" \t<STYLE TYPE=\"text/css\">\n" +
                "\t<!--\n" +
                "\t\tTH P { background: #2fb4f8; color: #ffffff }\n" +
                "\t\tTD {border:solid #add9c0; border-width:0px 0px 0px 0px; padding:2px 0px;}\n" +
                "\t\tTABLE {border:solid #add9c0; border-width:1px 0px 0px 1px;}\n" +
                "\t-->\n" +
                "\t</STYLE>");
        // Title and section headings are literal English here, so unlike exportControlHTML this
        // page does not change with the device language.
        sb.append("<H1 ALIGN=CENTER>Report</H1>\r\n");
        //task info
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">Task info</P>\r\n");
        sb.append("<TABLE>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Task name</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The task table has no antenna rows, since this report has no single base point; it holds
        // name, author, unit and export time only.
        sb.append(mProject.getProjectName());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Author</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCreater());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Distance Unit</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        // The distance unit is the fixed text Meters(m); all coordinates below are printed without
        // unit conversion.
        sb.append("         <P>Meters(m)</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Data time</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The report time is the export moment, as in the control report, not the time of any
        // point.
        sb.append(TimeUtilities.long2StringTimeZone(System.currentTimeMillis()));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append("</TABLE>\r\n");

        //Coordinate System information
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">Coordinate reference system</P>\r\n");
        sb.append("<TABLE>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>CRS name</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCoordinateSystemDatum().getmDautmName());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Ellipsoid name</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCoordinateSystemDatum().getmEllipsoid().getEllipsoidName());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Semi-major axis</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCoordinateSystemDatum().getmEllipsoid().getMajor_semiaxis());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Flantenning</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        sb.append(mProject.getCoordinateSystemDatum().getmEllipsoid().getFlattening());
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");
        //projection
        sb.append(" <TR>\r\n");
        sb.append("     <TH>\r\n");
        sb.append("         <P>Projection</P>");
        sb.append("     </TH>\r\n");
        sb.append("     <TD>\r\n");
        sb.append("         <P>");
        // The projection name is the one localized cell in this table, resolved through the
        // ProjectionType's getNameResId().
        sb.append(context.getString(mProject.getCoordinateSystemDatum().getmProjetion().getPrjType().getNameResId()));
        sb.append("</P>\r\n");
        sb.append("     </TD>\r\n");
        sb.append(" </TR>\r\n");

        // The same case groups and the same rows per group as in exportControlHTML, but latitudes
        // and meridians are passed through Deg2Dms and written as its toString output instead of
        // ten-decimal numbers.
        ProjectionType prjtye = mProject.getCoordinateSystemDatum().getmProjetion().getPrjType();
        switch (prjtye) {
            case eUTM:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Zone</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(mProject.getCoordinateSystemDatum().getmProjetion().getiDividingBelt());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            case eLCC1SP:
            case eMercator:
            case eTcea:
            case eTM:
            case eTM3:
            case eSterea:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                // False northing and easting keep the five-decimal Locale.ENGLISH form used in
                // both reports.
                sb.append("         <P>False northing(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False easting(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Origin latitude(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                double latOL = mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat();
                Deg2Dms mdeg;
                // A Deg2Dms is built from the value and its toString is called with that same
                // value; the origin latitude passes true as the second argument, while the central
                // meridian and standard parallels pass false.
                mdeg = new Deg2Dms(latOL);
                String strLatOL = mdeg.toString(latOL, true);
                sb.append("         <P>");
                sb.append(strLatOL);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                // The meridian is computed while the TH cell is open but appended only after the
                // label, so the page still shows label then value; getdPM() is added before
                // conversion, so the DMS text shows the sum.
                double mCM = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                Deg2Dms mdegCM = new Deg2Dms(mCM);
                String strMCM = mdegCM.toString(mCM, false);
                sb.append("         <P>Central meridian(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(strMCM);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Scale Factor</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.10f", mProject.getCoordinateSystemDatum().getmProjetion().getdScale()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                // Axis directions use fixed English words: getYEast() false gives West, then
                // getXNorth() appends /North or /South, so false and true give West/North.
                String pd = "East";
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast())
                    pd = "West";
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth())
                    pd += "/North";
                else
                    pd += "/South";
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Positive Direction</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // Bonne and polyconic rows: the same sequence as above without the scale factor, with
            // numbered locals because of the shared switch scope.
            case eBonne:
            case ePolyconic:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False northing(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False easting(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Origin latitude(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                double latOL1 = mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat();
                Deg2Dms mdeg1;
                mdeg1 = new Deg2Dms(latOL1);
                String strLatOL1 = mdeg1.toString(latOL1, true);
                sb.append("         <P>");
                sb.append(strLatOL1);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                double mCM1 = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM1 += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                Deg2Dms mdegCM1 = new Deg2Dms(mCM1);
                String strMCM1 = mdegCM1.toString(mCM1, false);
                sb.append("         <P>Central meridian(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(strMCM1);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                String pd1 = "East";
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast())
                    pd1 = "West";
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth())
                    pd1 += "/North";
                else
                    pd1 += "/South";
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Positive Direction</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd1);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // Two-parallel group: both standard parallels are converted through Deg2Dms before the
            // origin latitude and the central meridian, and no scale factor row is written.
            case eEC:
            case eACER:
            case eLCC2SP:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False northing(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False easting(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Standard Parallel 1(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                double sp1 = mProject.getCoordinateSystemDatum().getmProjetion().getdStandardParallel1();
                Deg2Dms mdegSP1 = new Deg2Dms(sp1);
                String strSP1 = mdegSP1.toString(sp1, false);
                sb.append("         <P>");
                sb.append(strSP1);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Standard Parallel 2(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                double sp2 = mProject.getCoordinateSystemDatum().getmProjetion().getdStandardParallel2();
                Deg2Dms mdegSP2 = new Deg2Dms(sp2);
                String strSP2 = mdegSP2.toString(sp2, false);
                sb.append("         <P>");
                sb.append(strSP2);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Origin latitude(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                double latOL2 = mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat();
                Deg2Dms mdeg2;
                mdeg2 = new Deg2Dms(latOL2);
                String strLatOL2 = mdeg2.toString(latOL2, true);
                sb.append("         <P>");
                sb.append(strLatOL2);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                double mCM2 = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM2 += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                Deg2Dms mdegCM2 = new Deg2Dms(mCM2);
                String strMCM2 = mdegCM2.toString(mCM2, false);
                sb.append("         <P>Central meridian(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(strMCM2);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                String pd2 = "East";
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast())
                    pd2 = "West";
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth())
                    pd2 += "/North";
                else
                    pd2 += "/South";
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Positive Direction</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd2);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // eCass repeats the Bonne group's rows in its own case, so changes to one group do not
            // carry over to the other.
            case eCass:
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False northing(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseNorth()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>False easting(M)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.5f", mProject.getCoordinateSystemDatum().getmProjetion().getdFalseEast()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Origin latitude(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                double latOL3 = mProject.getCoordinateSystemDatum().getmProjetion().getdOriginLat();
                Deg2Dms mdeg3;
                mdeg3 = new Deg2Dms(latOL3);
                String strLatOL3 = mdeg3.toString(latOL3, true);
                sb.append("         <P>");
                sb.append(strLatOL3);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                double mCM3 = mProject.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian();
                mCM3 += mProject.getCoordinateSystemDatum().getmProjetion().getdPM();
                Deg2Dms mdegCM3 = new Deg2Dms(mCM3);
                String strMCM3 = mdegCM3.toString(mCM3, false);
                sb.append("         <P>Central meridian(DMS)</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(strMCM3);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                String pd3 = "East";
                if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast())
                    pd3 = "West";
                if (mProject.getCoordinateSystemDatum().getmProjetion().getXNorth())
                    pd3 += "/North";
                else
                    pd3 += "/South";
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Positive Direction</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pd3);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                break;
            // Unlisted constants, NONE included, add no rows here either, while the projection
            // name row above is still written.
            default:
                break;
        }

        // Datum transformation: seven parameters win over ten when both flags are set, as in the
        // control report; shifts keep four decimals, rotations six and scale ten.
        if (mProject.getCoordinateSystemDatum().isIsSevenParamUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Datum trans</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            BursaParam param = mProject.getCoordinateSystemDatum().getmSevenParam();

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Dx(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Dy(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Dz(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Rx(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Ry(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Rz(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Scale(ppm)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.10f", param.getScale()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else if (mProject.getCoordinateSystemDatum().isIsTenParamUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Datum trans</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // The ten-parameter rows label rotations with (s) and add Xm, Ym and Zm from getX0(),
            // getY0() and getZ0() before the scale.
            MolodenskyParam param = mProject.getCoordinateSystemDatum().getmTenParam();
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Dx(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Dy(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Dz(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Rx(s)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRx()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Ry(s)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRy()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Rz(s)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.6f", param.getRz()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Xm(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getX0()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Ym(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getY0()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Zm(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getZ0()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Scale(ppm)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.10f", param.getScale()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Datum trans</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>None</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // Plane adjustment, grid, height fitting and geoid blocks follow the same used or none
        // pattern and number formats as the control report, with English labels.
        if (mProject.getCoordinateSystemDatum().isIsFourParamUse()) {
            LocalParam param = mProject.getCoordinateSystemDatum().getmFourParm();
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Plane adjust method</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>DX(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDX()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>DY(m)</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.4f", param.getDY()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Rotation Angel</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.8f", param.getRotation_angle()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Scale</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(String.format(Locale.ENGLISH, "%.8f", param.getScale()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Plane adjust method</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>None</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        if (mProject.getCoordinateSystemDatum().isPlaneNUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>PlanGridNorth</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Name</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(mProject.getCoordinateSystemDatum().getPlaneNName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>PlanGridNorth</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>None</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        if (mProject.getCoordinateSystemDatum().isPlaneEUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>PlanGridEast</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Name</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(mProject.getCoordinateSystemDatum().getPlaneEName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>PlanGridEast</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>None</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // As in the control report, the fitting parameter object is dereferenced only when its
        // flag is on.
        HeightFittingParam param = mProject.getCoordinateSystemDatum().getmHeightFittingParam();
        if (mProject.getCoordinateSystemDatum().isIsHeightFittingParamUse()) {
            //HAM
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Height adjust method</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>A0</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            // Coefficients are appended unformatted here too, so their text form depends on the
            // getter's return type.
            sb.append(param.getdA0());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>A1</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA1());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>A2</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA2());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>A3</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA3());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>A4</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA4());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>A5</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(param.getdA5());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Height adjust method</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>None</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        if (mProject.getCoordinateSystemDatum().isGeoidUse()) {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Geoid</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>Used</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Name</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(mProject.getCoordinateSystemDatum().getGeoidName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        } else {
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Geoid</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>None</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");
        }

        // This </TABLE> closes the coordinate system table; the point tables that follow are
        // separate tables, one per point.
        sb.append("</TABLE>\r\n");

        //detail info
        sb.append("<P STYLE=\"margin-bottom: 0in; border-top: 1.00pt solid #0f94d8; border-bottom: 1.00pt solid #1fa4e8; border-left: none; border-right: none; padding: 0.02in 0in\">Survey Points</P>\r\n");

        //print base point
        boolean hasBase = false;
        // First pass writes base-type points only. A point counts as base when getPointType()
        // equals PointType.PT_JZD.getIndexId(), the same test the second pass uses to skip points,
        // so each point of the list is printed exactly once across the two passes.
        for (AbstractPoint pt : pointList) {
            if (pt.getPointType() == PointType.PT_JZD.getIndexId()) {
                // p84 wraps the point's getLat84(), getLon84() and getHeight() so that the B and L
                // rows can use Position3d's DMS formatting.
                Position3d p84 = new Position3d(pt.getLat84(), pt.getLon84(), pt.getHeight());
                // hasBase makes the Has Base Points notice appear once, before the first base
                // table, and not at all when the list holds no base-type point.
                if (!hasBase) {
                    sb.append("<P STYLE=\"margin-bottom: 0in\">Has Base Points</P>");
                    hasBase = true;
                }
                sb.append("<TABLE>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>PointID</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // Base-type points always get the S prefix with their rowid, whatever their class,
                // while the second pass chooses the prefix by class.
                sb.append("S" + pt.rowid);
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Name</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pt.getPointName());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>PointType</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // The type name is found by mapping the int from getPointType() back through
                // PointType.valueOf and reading that constant's string resource.
                sb.append(context.getString(PointType.valueOf(pt.getPointType()).getNameResId()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Code</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pt.getCode());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                // For survey points the N, E and H rows come from getRefBasePos() X, Y and Z, not
                // from the point's own getN(), getE() and getH(), which appear further down under
                // the shift deviation labels; other classes skip these three rows.
                if ((pt instanceof PointSurveyPoint)) {
                    sb.append(" <TR>\r\n");
                    sb.append("     <TH>\r\n");
                    sb.append("         <P>N</P>");
                    sb.append("     </TH>\r\n");
                    sb.append("     <TD>\r\n");
                    sb.append("         <P>");
                    sb.append(((PointSurveyPoint) pt).getRefBasePos().getX());
                    sb.append("</P>\r\n");
                    sb.append("     </TD>\r\n");
                    sb.append(" </TR>\r\n");

                    sb.append(" <TR>\r\n");
                    sb.append("     <TH>\r\n");
                    sb.append("         <P>E</P>");
                    sb.append("     </TH>\r\n");
                    sb.append("     <TD>\r\n");
                    sb.append("         <P>");
                    sb.append(((PointSurveyPoint) pt).getRefBasePos().getY());
                    sb.append("</P>\r\n");
                    sb.append("     </TD>\r\n");
                    sb.append(" </TR>\r\n");

                    sb.append(" <TR>\r\n");
                    sb.append("     <TH>\r\n");
                    sb.append("         <P>H</P>");
                    sb.append("     </TH>\r\n");
                    sb.append("     <TD>\r\n");
                    sb.append("         <P>");
                    sb.append(((PointSurveyPoint) pt).getRefBasePos().getZ());
                    sb.append("</P>\r\n");
                    sb.append("     </TD>\r\n");
                    sb.append(" </TR>\r\n");
                }

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>B</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // B and L are the DMS strings from Lat2String and Lon2String passed through
                // latLetterToSign and lonLetterToSign.
                sb.append(p84.latLetterToSign(p84.Lat2String(CoordFormat.CF_DMS)));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>L</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(p84.lonLetterToSign(p84.Lon2String(CoordFormat.CF_DMS)));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>H</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pt.getHeight());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                // The point's own getN(), getE() and getH() are shown under the N-, E- and H-shift
                // deviation labels.
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>N-shift deviation</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pt.getN());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>E-shift deviation</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pt.getE());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>H-shift deviation</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(pt.getH());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                // Each base point gets its own table, so consecutive base points appear as
                // separate blocks rather than rows of one table.
                sb.append("</TABLE>\r\n");
            }
        }

        // Second pass: every point that is not base-type, in list order; each gets its own table,
        // opened here and closed at the end of the iteration.
        for (AbstractPoint pt : pointList) {
            if (pt.getPointType() == PointType.PT_JZD.getIndexId())
                continue;

            Position3d p84 = new Position3d(pt.getLat84(), pt.getLon84(), pt.getHeight());
            sb.append("<TABLE>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>PointID</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            // The ID prefix is chosen by class: PointSurveyPoint gives S, PointControlPoint gives
            // C, PointLoftPoint gives L and any other class the bare rowid, so rowid 12 on a
            // control point shows as C12. The instanceof tests run in this order, so an object
            // matching more than one of them takes the first prefix.
            if (pt instanceof PointSurveyPoint) {
                sb.append("         <P>");
                sb.append("S" + pt.rowid);
                sb.append("</P>\r\n");
            } else if (pt instanceof PointControlPoint) {
                sb.append("         <P>");
                sb.append("C" + pt.rowid);
                sb.append("</P>\r\n");
            } else if (pt instanceof PointLoftPoint) {
                sb.append("         <P>");
                sb.append("L" + pt.rowid);
                sb.append("</P>\r\n");
            } else {
                sb.append("         <P>");
                sb.append(pt.rowid);
                sb.append("</P>\r\n");
            }
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Name</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(pt.getPointName());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>PointType</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(context.getString(PointType.valueOf(pt.getPointType()).getNameResId()));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>Code</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(pt.getCode());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // Non-base points show their own getN(), getE() and getH() as N, E and H, unlike the
            // base pass, which shows the reference base position there.
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>N</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(pt.getN());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>E</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(pt.getE());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>H</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(pt.getH());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            // The receiver rows are written only for survey points; control, loft and other points
            // go straight to the B, L and H rows.
            if (pt instanceof PointSurveyPoint) {
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>BaseStation</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getRefBaseName());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Antenna Type</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getAntType());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Antenna Height</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // Both the raw getAntHGTNoCor() and the getAntHeight() value are listed, as
                // Antenna Height and Corrected Antenna Height.
                sb.append(((PointSurveyPoint) pt).getAntHGTNoCor());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Corrected Antenna Height</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getAntHeight());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Survey Method</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getSurveyMethod());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Epoch</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // The Epoch row shows getSampleCnt().
                sb.append(((PointSurveyPoint) pt).getSampleCnt());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>PDop</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getPDOP());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>HDop</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getHDOP());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>VDop</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getVDOP());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Used Satellite Num</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getUsedSat());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Observed Satellite Num</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getObsSat());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Constellation Num</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getConsSat());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Solve Status</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // Solve Status is the name() of the SolutionStatus constant that
                // SolutionStatus.valueOf returns for getSolution(), so the enum constant's name is
                // printed, not a localized label.
                sb.append(SolutionStatus.valueOf(((PointSurveyPoint) pt).getSolution()).name());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                double hRMS = ((PointSurveyPoint) pt).getHRMS();
                double vRMS = ((PointSurveyPoint) pt).getVRMS();
                // RMS combines the horizontal and vertical values as the square root of the sum of
                // their squares: hRMS 0.03 and vRMS 0.04 give sqrt(0.0009 + 0.0016) = 0.05,
                // printed as 0.0500. All three RMS cells use four decimals.
                double RMS = Math.sqrt(Math.pow(hRMS, 2) + Math.pow(vRMS, 2));
                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>RMS</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.4f", RMS));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>HRMS</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.4f", hRMS));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>VRMS</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(String.format(Locale.ENGLISH, "%.4f", vRMS));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>DateTime</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // This time comes from getTime().getTime() on the point itself, unlike the export
                // time in the task table.
                PointSurveyPoint pt_t = (PointSurveyPoint) pt;
                sb.append(TimeUtilities.long2StringTimeZone(pt_t.getTime().getTime()));
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Elevmask</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getElevMask());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Worst Diff Age</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                // Differential ages are appended in their stored form, worst before best.
                sb.append(((PointSurveyPoint) pt).getWorstDiffAge());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");

                sb.append(" <TR>\r\n");
                sb.append("     <TH>\r\n");
                sb.append("         <P>Best Diff Age</P>");
                sb.append("     </TH>\r\n");
                sb.append("     <TD>\r\n");
                sb.append("         <P>");
                sb.append(((PointSurveyPoint) pt).getBestDiffAge());
                sb.append("</P>\r\n");
                sb.append("     </TD>\r\n");
                sb.append(" </TR>\r\n");
            }

            // B, L and H close every point table, whatever the point's class.
            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>B</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(p84.latLetterToSign(p84.Lat2String(CoordFormat.CF_DMS)));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>L</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(p84.lonLetterToSign(p84.Lon2String(CoordFormat.CF_DMS)));
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append(" <TR>\r\n");
            sb.append("     <TH>\r\n");
            sb.append("         <P>H</P>");
            sb.append("     </TH>\r\n");
            sb.append("     <TD>\r\n");
            sb.append("         <P>");
            sb.append(pt.getHeight());
            sb.append("</P>\r\n");
            sb.append("     </TD>\r\n");
            sb.append(" </TR>\r\n");

            sb.append("</TABLE>\r\n");
        }
        // The document closes after the last point table; with an empty list it closes right after
        // the Survey Points heading.
        sb.append("</BODY></HTML>\r\n");


        // The same delete, recreate and single-write sequence as in exportControlHTML: exceptions
        // from file handling return false, while exceptions from building the page above are not
        // caught and reach the caller.
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fop = new FileOutputStream(file);
            fop.write(sb.toString().getBytes());
            fop.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // true is returned only after the write and close have both completed.
        return true;
    }
}
