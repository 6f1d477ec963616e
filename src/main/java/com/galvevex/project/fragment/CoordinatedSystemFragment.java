/*
 * Shows a read-only summary of the current project's coordinate system: ellipsoid, projection
 * parameters, seven-, ten- and four-parameter transforms, height fitting coefficients, and geoid
 * and plane grid files. initView calls loadProjectAttributes, which reads the datum from
 * app.getCurrentProject() and fills every text view. It hands the projection block to
 * showProjectionParams, which shows or hides parameter rows by ProjectionType. The edit button
 * opens CreateEditCoordinatedSystemActivity with request code 1. When that activity returns
 * RESULT_OK, onActivityResult reloads the whole screen and shows the app's refresh dialog. The
 * views are injected by xUtils annotations and must be in place before loadProjectAttributes runs,
 * since it writes to all of them.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.LocalParam;
import com.garrobex.coordinate.MolodenskyParam;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.Project;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * project-坐标系统界面
 */
@ContentView(R.layout.layout_fragment_coordinated_system)
public class CoordinatedSystemFragment extends BaseFragment {
    // 坐标系名称
    @ViewInject(R.id.idTvCoordinatedSystemName)
    TextView nameText;
    // 目标椭球名称
    @ViewInject(R.id.idTvCoordinatedSystemTargetEllipsoid)
    TextView targetEllipsoidText;
    // 长半轴  a
    @ViewInject(R.id.idTvCoordinatedSystemMajorSemiaxis)
    TextView majorSemiaxisText;
    // 扁率  f
    @ViewInject(R.id.idTvCoordinatedSystemOblateness)
    TextView oblatenessText;
    // 投影方式
    @ViewInject(R.id.idTvCoordinatedSystemProjectiveWay)
    TextView projectiveWayText;
    // 东向偏移单位
    @ViewInject(R.id.idLlCoordinatedSystemEShiftingUnitMi)
    LinearLayout eShiftingLayout;
    /**
     * Holds getdFalseEast with five decimals. Its row, eShiftingLayout, is hidden only for NONE
     * and eUTM.
     */
    @ViewInject(R.id.idTvCoordinatedSystemEShiftingUnitMi)
    TextView eShiftingUnitText;
    // 北向偏移单位
    @ViewInject(R.id.idLlCoordinatedSystemNShiftingUnitMi)
    LinearLayout nShiftingLayout;
    /**
     * Holds getdFalseNorth with five decimals. Its row is hidden for the same two types as the
     * east shift, NONE and eUTM.
     */
    @ViewInject(R.id.idTvCoordinatedSystemNShiftingUnitMi)
    TextView nShiftingUnitText;
    // 首标纬线单位
    @ViewInject(R.id.idLlCoordinatedSystemFirstLatitudeUnitDu)
    LinearLayout firstLatitudeLayout;
    /**
     * Holds getdStandardParallel1 with ten decimals. Its row is visible only for eEC, eLCC2SP,
     * eACER and eHOM2.
     */
    @ViewInject(R.id.idTvCoordinatedSystemFirstLatitudeUnitDu)
    TextView firstLatitudeText;
    // 次标纬线单位
    @ViewInject(R.id.idLlCoordinatedSystemSecondLatitudeUnitDu)
    LinearLayout secondLatitudeLayout;
    /**
     * Holds getdStandardParallel2 with ten decimals. Its row follows the same four types as the
     * first standard parallel.
     */
    @ViewInject(R.id.idTvCoordinatedSystemSecondLatitudeUnitDu)
    TextView secondLatitudeText;
    // 首标经线单位
    @ViewInject(R.id.idLlCoordinatedSystemFirstLongitude)
    LinearLayout firstLongitudeLayout;
    /**
     * Holds getdStandardLon1 with ten decimals. Its row is visible only for eHOM2.
     */
    @ViewInject(R.id.idTvCoordinatedSystemFirstLongitude)
    TextView firstLongitudeText;
    // 次标经线单位
    @ViewInject(R.id.idLlCoordinatedSystemSecondLongitude)
    LinearLayout secondLongitudeLayout;
    /**
     * Holds getdStandardLon2 with ten decimals. Like the first standard longitude, its row is
     * visible only for eHOM2.
     */
    @ViewInject(R.id.idTvCoordinatedSystemSecondLongitude)
    TextView secondLongitudeText;
    // 中央经线单位
    @ViewInject(R.id.idLlCoordinatedSystemCentralMeridianUnitDu)
    LinearLayout centralMeridianLayout;
    /**
     * Holds the sum of getdCentralMeridian and getdPM, not the central meridian alone. Its row is
     * hidden for NONE, eUTM and eHOM2.
     */
    @ViewInject(R.id.idTvCoordinatedSystemCentralMeridianUnitDu)
    TextView centralMeridianText;
    // 参考纬线
    @ViewInject(R.id.idLlCoordinatedSystemReferenceLatitudeUnitDu)
    LinearLayout referenceLatitudeLayout;
    /**
     * Holds getdOriginLat with ten decimals. Its row is hidden only for NONE and eUTM.
     */
    @ViewInject(R.id.idTvCoordinatedSystemReferenceLatitudeUnitDu)
    TextView referenceLatitudeText;
    // 比例因子
    @ViewInject(R.id.idLlCoordinatedSystemScaleFactor)
    LinearLayout scaleFactorLayout;
    /**
     * Holds getdScale with ten decimals. Its row is visible for eRSO, eMercator, eTcea, eTM3, eTM,
     * eHOM2, eLCC1SP and eSterea, and hidden for the other listed types.
     */
    @ViewInject(R.id.idTvCoordinatedSystemScaleFactor)
    TextView scaleFactorText;
    // 分带带号
    @ViewInject(R.id.idLlCoordinatedSystemIndexingBand)
    LinearLayout indexingBandLayout;
    /**
     * Holds getiDividingBelt, turned into text by string concatenation. Its row is visible only
     * for eUTM.
     */
    @ViewInject(R.id.idTvCoordinatedSystemIndexingBand)
    TextView indexingBandText;
    /**
     * Has no row layout field in this class, so showProjectionParams never hides it. It always
     * shows North or South from getHemisphereSouth.
     */
    @ViewInject(R.id.idTvCoordinatedSystemHemis)
    TextView hemisText;
    // XY 正负方向
    @ViewInject(R.id.idLlCoordinatedSystemXYPositive)
    LinearLayout xyPositiveLayout;
    /**
     * Holds the composed axis-direction text built at the end of showProjectionParams. Its row is
     * hidden only for NONE and eUTM.
     */
    @ViewInject(R.id.idTvCoordinatedSystemXYPositive)
    TextView xyPositiveText;
    // 方位角
    @ViewInject(R.id.idLlCoordinatedSystemAzimuth)
    LinearLayout azimuthLayout;
    /**
     * Holds getdAzimuth as concatenated text, so it has no fixed number of decimals. Its row is
     * visible only for eRSO.
     */
    @ViewInject(R.id.idTvCoordinatedSystemAzimuth)
    TextView azimuthText;
    // 偏角
    @ViewInject(R.id.idLlCoordinatedSystemSkewAzimuth)
    LinearLayout skewAzimuthLayout;
    /**
     * Holds getdAzimuthSkew as concatenated text. Like the azimuth row, it is visible only for
     * eRSO.
     */
    @ViewInject(R.id.idTvCoordinatedSystemSkewAzimuth)
    TextView skewAzimuthText;

    // 输入是否使用七参
    @ViewInject(R.id.idTvCoordinatedSystemWhetherNotSevenGinseng)
    TextView sevenParamText;
    // 七参
    @ViewInject(R.id.idLlCoordinatedSyste7)
    LinearLayout sevenParamLayout;
    /**
     * The three seven-parameter translations are written with four decimals, whether or not seven
     * parameters are in use.
     */
    @ViewInject(R.id.idTvCoordinatedSystemXTranslationUnitMi)
    TextView xTranslationUnitText;
    @ViewInject(R.id.idTvCoordinatedSystemYTranslationUnitMi)
    TextView yTranslationUnitText;
    @ViewInject(R.id.idTvCoordinatedSystemZTranslationUnitMi)
    TextView zTranslationUnitText;
    /**
     * The three seven-parameter rotations are written with six decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemXAxisRotationUnitMi)
    TextView xAxisRotationUnitText;
    @ViewInject(R.id.idTvCoordinatedSystemYAxisRotationUnitMi)
    TextView yAxisRotationUnitText;
    @ViewInject(R.id.idTvCoordinatedSystemZAxisRotationUnitMi)
    TextView zAxisRotationUnitText;
    /**
     * The seven-parameter scale is written with ten decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemScaleUnitPpm)
    TextView scaleUnitPpmText;

    // 输入是否使用十参
    @ViewInject(R.id.idTvCoordinatedSystemWhetherNotTenGinseng)
    TextView tenParamText;
    // 十参
    @ViewInject(R.id.idLlCoordinatedSyste10)
    LinearLayout tenParamLayout;
    /**
     * The ten-parameter translations use four decimals, matching the seven-parameter ones.
     */
    @ViewInject(R.id.idTvCoordinatedSystemDxOfTen)
    TextView dxOfTenText;
    @ViewInject(R.id.idTvCoordinatedSystemDyOfTen)
    TextView dyOfTenText;
    @ViewInject(R.id.idTvCoordinatedSystemDzOfTen)
    TextView dzOfTenText;
    /**
     * The ten-parameter rotations use six decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemRxOfTen)
    TextView rxOfTenText;
    @ViewInject(R.id.idTvCoordinatedSystemRyOfTen)
    TextView ryOfTenText;
    @ViewInject(R.id.idTvCoordinatedSystemRzOfTen)
    TextView rzOfTenText;
    /**
     * The xm, ym and zm views show getX0, getY0 and getZ0 with four decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemXmOfTen)
    TextView xmOfTenText;
    @ViewInject(R.id.idTvCoordinatedSystemYmOfTen)
    TextView ymOfTenText;
    @ViewInject(R.id.idTvCoordinatedSystemZmOfTen)
    TextView zmOfTenText;
    /**
     * The ten-parameter scale uses ten decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemScaleOfTen)
    TextView scaleOfTenText;

    // 是否使用四参
    @ViewInject(R.id.idTvCoordinatedSystemWhetherNotFourGinseng)
    TextView fourParamText;
    /**
     * The four-parameter translations use four decimals. Like the other transform values, they are
     * filled even when the four-parameter flag is off.
     */
    @ViewInject(R.id.idTvCoordinatedSystemTranslationXUnitMi)
    TextView translationXUnitText;
    @ViewInject(R.id.idTvCoordinatedSystemTranslationYUnitMi)
    TextView translationYUnitText;
    /**
     * The four-parameter rotation angle uses eight decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemAngleRotation)
    TextView angleRotationText;
    /**
     * The four-parameter scale also uses eight decimals.
     */
    @ViewInject(R.id.idTvCoordinatedSystemScale)
    TextView scaleText;

    // 是否使用高程拟合
    @ViewInject(R.id.idTvCoordinatedSystemWhetherHeightFitting)
    TextView heightFittingText;
    // 高程拟合参数
    @ViewInject(R.id.idTvCoordinatedSystemA0)
    TextView a0Text;
    /**
     * The coefficients a0 to a5 are written by string concatenation, not String.format, so their
     * digits follow Java's default text form.
     */
    @ViewInject(R.id.idTvCoordinatedSystemA1)
    TextView a1Text;
    @ViewInject(R.id.idTvCoordinatedSystemA2)
    TextView a2Text;
    @ViewInject(R.id.idTvCoordinatedSystemA3)
    TextView a3Text;
    @ViewInject(R.id.idTvCoordinatedSystemA4)
    TextView a4Text;
    @ViewInject(R.id.idTvCoordinatedSystemA5)
    TextView a5Text;

    // 本地模块
    @ViewInject(R.id.idTvCoordinatedSystemIsUsingGeoid)
    TextView geoidUseText;
    /**
     * Shows the stored geoid name only when the geoid is in use. Otherwise it shows the
     * public_default_value string.
     */
    @ViewInject(R.id.idTvCoordinatedSystemGeoidName)
    TextView geoidNameText;
    /**
     * The N and E plane grid pairs follow the same yes/no and name-or-default pattern as the geoid
     * pair.
     */
    @ViewInject(R.id.idTvCoordinatedSystemIsUsingPlaneGridN)
    TextView planeNUseText;
    @ViewInject(R.id.idTvCoordinatedSystemPlanGridNName)
    TextView planeNNameText;
    @ViewInject(R.id.idTvCoordinatedSystemIsUsingPlaneGridE)
    TextView planeEUseText;
    @ViewInject(R.id.idTvCoordinatedSystemPlaneGridEName)
    TextView planeENameText;

    /**
     * Reassigned on every loadProjectAttributes call and read only inside that method, so it
     * always reflects the last load.
     */
    private Project currentProject;
    /**
     * Refreshed from currentProject on each load, so an edit saved by the edit activity shows up
     * after the reload in onActivityResult.
     */
    private CoordinateSystemDatum coordinateSystemDatum;

    /**
     * The lint suppression covers the concatenated strings passed to setText further down in this
     * method.
     */
    @SuppressLint("SetTextI18n")
    private void showProjectionParams(NativeProjectionParam pramData) {
        // A switch on an enum throws NullPointerException if getPrjType returns null. A constant
        // with no case below passes through untouched and leaves every row at its current
        // visibility.
        ProjectionType prjType = pramData.getPrjType();
        // Each case sets all thirteen row layouts explicitly. This is needed because a reload
        // after an edit can change the type, and a row shown for the old type must be hidden
        // again.
        switch (prjType) {
            // With no projection, every parameter row is hidden. Only the hemisphere text, which
            // has no row here, stays as it was.
            case NONE:
                nShiftingLayout.setVisibility(View.GONE);
                eShiftingLayout.setVisibility(View.GONE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.GONE);
                centralMeridianLayout.setVisibility(View.GONE);
                scaleFactorLayout.setVisibility(View.GONE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.GONE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // UTM shows only the band index row. Shifts, meridian and scale are hidden.
            case eUTM:
                nShiftingLayout.setVisibility(View.GONE);
                eShiftingLayout.setVisibility(View.GONE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.GONE);
                centralMeridianLayout.setVisibility(View.GONE);
                scaleFactorLayout.setVisibility(View.GONE);
                indexingBandLayout.setVisibility(View.VISIBLE);
                xyPositiveLayout.setVisibility(View.GONE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // These three types show both standard parallels, the reference latitude, the central
            // meridian, the shifts and the axis directions. They hide the scale factor.
            case eEC:
            case eLCC2SP:
            case eACER:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.VISIBLE);
                secondLatitudeLayout.setVisibility(View.VISIBLE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.VISIBLE);
                scaleFactorLayout.setVisibility(View.GONE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // Polyconic and Bonne get exactly the same visibility as eCass further down: shifts,
            // reference latitude, central meridian and axis directions, with no scale factor.
            case ePolyconic:
            case eBonne:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.VISIBLE);
                scaleFactorLayout.setVisibility(View.GONE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // eRSO is the only type that shows the azimuth and skew azimuth rows. It also shows
            // the scale factor.
            case eRSO:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.VISIBLE);
                scaleFactorLayout.setVisibility(View.VISIBLE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.VISIBLE);
                skewAzimuthLayout.setVisibility(View.VISIBLE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // These four types get the same visibility as eLCC1SP and eSterea: shifts, reference
            // latitude, central meridian, scale factor and axis directions.
            case eMercator:
            case eTcea:
            case eTM3:
            case eTM:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.VISIBLE);
                scaleFactorLayout.setVisibility(View.VISIBLE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // eHOM2 is the only type that shows the standard longitude rows. It also shows both
            // standard parallels, and it is the one type besides NONE and eUTM that hides the
            // central meridian.
            case eHOM2:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.VISIBLE);
                secondLatitudeLayout.setVisibility(View.VISIBLE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.GONE);
                scaleFactorLayout.setVisibility(View.VISIBLE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.VISIBLE);
                secondLongitudeLayout.setVisibility(View.VISIBLE);
                break;
            // Same visibility set as the eMercator group, including the scale factor.
            case eLCC1SP:
            case eSterea:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.VISIBLE);
                scaleFactorLayout.setVisibility(View.VISIBLE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
            // Same visibility set as ePolyconic and eBonne, with no scale factor.
            case eCass:
                nShiftingLayout.setVisibility(View.VISIBLE);
                eShiftingLayout.setVisibility(View.VISIBLE);
                firstLatitudeLayout.setVisibility(View.GONE);
                secondLatitudeLayout.setVisibility(View.GONE);
                referenceLatitudeLayout.setVisibility(View.VISIBLE);
                centralMeridianLayout.setVisibility(View.VISIBLE);
                scaleFactorLayout.setVisibility(View.GONE);
                indexingBandLayout.setVisibility(View.GONE);
                xyPositiveLayout.setVisibility(View.VISIBLE);
                azimuthLayout.setVisibility(View.GONE);
                skewAzimuthLayout.setVisibility(View.GONE);
                firstLongitudeLayout.setVisibility(View.GONE);
                secondLongitudeLayout.setVisibility(View.GONE);
                break;
        }

        // Every text is written whatever the visibility, so hidden rows still hold the current
        // values. Locale.ENGLISH keeps the dot as the decimal separator on any device locale.
        nShiftingUnitText.setText(String.format(Locale.ENGLISH, "%.5f", pramData.getdFalseNorth()));
        firstLatitudeText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdStandardParallel1()));
        secondLatitudeText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdStandardParallel2()));
        eShiftingUnitText.setText(String.format(Locale.ENGLISH, "%.5f", pramData.getdFalseEast()));
        // The prime meridian offset is added before display. For example, getdCentralMeridian
        // 117.0 with getdPM 0.5 shows "117.5000000000".
        centralMeridianText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdCentralMeridian() + pramData.getdPM()));
        referenceLatitudeText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdOriginLat()));
        scaleFactorText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdScale()));
        // Concatenating with an empty string gives Java's default text form, with no fixed number
        // of decimals, unlike the formatted fields above.
        indexingBandText.setText(pramData.getiDividingBelt() + "");
        azimuthText.setText(pramData.getdAzimuth() + "");
        skewAzimuthText.setText(pramData.getdAzimuthSkew() + "");
        firstLongitudeText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdStandardLon1()));
        secondLongitudeText.setText(String.format(Locale.ENGLISH, "%.10f", pramData.getdStandardLon2()));

        // Only the south flag is read. Any false value shows North.
        if (pramData.getHemisphereSouth()) {
            hemisText.setText(getString(R.string.project_attribute_South));
        } else {
            hemisText.setText(getString(R.string.project_attribute_North));
        }
        // The Y direction comes first and the X direction follows after a slash. For example,
        // getYEast true and getXNorth false produce public_East + "/" + public_South.
        String positiveXYStr;
        if (pramData.getYEast()) {
            positiveXYStr = getString(R.string.public_East);
        } else {
            positiveXYStr = getString(R.string.public_West);
        }
        if (pramData.getXNorth()) {
            positiveXYStr += "/" + getString(R.string.public_North);
        } else {
            positiveXYStr += "/" + getString(R.string.public_South);
        }
        xyPositiveText.setText(positiveXYStr);
    }

    /**
     * Called both from initView and after a successful edit, and each call rebuilds the display
     * from the current project. If app.getCurrentProject() returned null, the next line would
     * throw NullPointerException.
     */
    private void loadProjectAttributes() {
        // 获取工程默认的基准数据（7，10,4参，椭球，投影方式等）
        currentProject = app.getCurrentProject();
        //取坐标系的信息
        coordinateSystemDatum = currentProject.getCoordinateSystemDatum();
        //获取基准名
        nameText.setText(coordinateSystemDatum.getmDautmName());
        //============= 基础椭球==============//
        // 目标椭球信息
        EllipsoidParam param = coordinateSystemDatum.getmEllipsoid();
        // The ellipsoid name, semi-major axis and flattening come straight from the datum's
        // EllipsoidParam.
        targetEllipsoidText.setText(param.getEllipsoidName());
        // The semi-major axis and flattening use concatenation, so their digits are not rounded
        // the way the projection values are.
        majorSemiaxisText.setText(param.getMajor_semiaxis() + "");
        oblatenessText.setText(param.getFlattening() + "");

        // The projection name is set from a string resource id supplied by the ProjectionType
        // constant.
        NativeProjectionParam pramData = coordinateSystemDatum.getmProjetion();
        projectiveWayText.setText(pramData.getPrjType().getNameResId());
        // Runs after the name is set and handles both the row visibility and the values of the
        // projection block.
        showProjectionParams(pramData);

        // ==========七参================ /

        BursaParam sevenParamData = coordinateSystemDatum.getmSevenParam();
        // ==========十参================ /
        MolodenskyParam tenParamData = coordinateSystemDatum.getmTenParam();

        //==================输入是否使用七参/十参//=============/
        boolean isUsingSevenParam = coordinateSystemDatum.isIsSevenParamUse();
        // The seven-parameter flag is checked first, so if both flags are set, only the
        // seven-parameter block is shown and tenParamText is not written.
        if (isUsingSevenParam) {
            sevenParamLayout.setVisibility(View.VISIBLE);
            tenParamLayout.setVisibility(View.GONE);
            // 输入是否使用七参/十参
            sevenParamText.setText(R.string.project_attribute_yes7);
        } else if (coordinateSystemDatum.isIsTenParamUse()) {
            sevenParamLayout.setVisibility(View.GONE);
            tenParamLayout.setVisibility(View.VISIBLE);
            tenParamText.setText(R.string.project_attribute_yes10);
        } else {
            // When neither transform is used, the seven-parameter block stays visible with its
            // text set to "no".
            sevenParamLayout.setVisibility(View.VISIBLE);
            tenParamLayout.setVisibility(View.GONE);
            sevenParamText.setText(R.string.project_attribute_no);
        }
        // Both the seven- and ten-parameter values are always written, whichever block is visible.
        xTranslationUnitText.setText(String.format(Locale.ENGLISH, "%.4f", sevenParamData.getDx()));
        xAxisRotationUnitText.setText(String.format(Locale.ENGLISH, "%.6f", sevenParamData.getRx()));
        yTranslationUnitText.setText(String.format(Locale.ENGLISH, "%.4f", sevenParamData.getDy()));
        yAxisRotationUnitText.setText(String.format(Locale.ENGLISH, "%.6f", sevenParamData.getRy()));
        zTranslationUnitText.setText(String.format(Locale.ENGLISH, "%.4f", sevenParamData.getDz()));
        zAxisRotationUnitText.setText(String.format(Locale.ENGLISH, "%.6f", sevenParamData.getRz()));
        scaleUnitPpmText.setText(String.format(Locale.ENGLISH, "%.10f", sevenParamData.getScale()));


        /////////////// === 十参 ==== //////////////////////
        dxOfTenText.setText(String.format(Locale.ENGLISH, "%.4f", tenParamData.getDx()));
        dyOfTenText.setText(String.format(Locale.ENGLISH, "%.4f", tenParamData.getDy()));
        dzOfTenText.setText(String.format(Locale.ENGLISH, "%.4f", tenParamData.getDz()));
        rxOfTenText.setText(String.format(Locale.ENGLISH, "%.6f", tenParamData.getRx()));
        ryOfTenText.setText(String.format(Locale.ENGLISH, "%.6f", tenParamData.getRy()));
        rzOfTenText.setText(String.format(Locale.ENGLISH, "%.6f", tenParamData.getRz()));
        xmOfTenText.setText(String.format(Locale.ENGLISH, "%.4f", tenParamData.getX0()));
        ymOfTenText.setText(String.format(Locale.ENGLISH, "%.4f", tenParamData.getY0()));
        zmOfTenText.setText(String.format(Locale.ENGLISH, "%.4f", tenParamData.getZ0()));
        scaleOfTenText.setText(String.format(Locale.ENGLISH, "%.10f", tenParamData.getScale()));

        // ==========四参================ /
        LocalParam fouParamData = coordinateSystemDatum.getmFourParm();
        // The four-parameter flag changes only the yes/no label. There is no layout toggle for
        // this block.
        if (coordinateSystemDatum.isIsFourParamUse()) {
            fourParamText.setText(R.string.project_attribute_yes);
        } else {
            fourParamText.setText(R.string.project_attribute_no);
        }

        // Written unconditionally, so the values show even when the flag reads "no".
        translationXUnitText.setText(String.format(Locale.ENGLISH, "%.4f", fouParamData.getDX()));
        translationYUnitText.setText(String.format(Locale.ENGLISH, "%.4f", fouParamData.getDY()));
        angleRotationText.setText(String.format(Locale.ENGLISH, "%.8f", fouParamData.getRotation_angle()));
        scaleText.setText(String.format(Locale.ENGLISH, "%.8f", fouParamData.getScale()));

        // ==========高程拟合================ /
        HeightFittingParam HeightFittingData = coordinateSystemDatum.getmHeightFittingParam();
        // Like the four-parameter block, only the label depends on the flag. The coefficients
        // below are always written.
        if (coordinateSystemDatum.isIsHeightFittingParamUse()) {
            heightFittingText.setText(R.string.project_attribute_yes);
        } else {
            heightFittingText.setText(R.string.project_attribute_no);
        }

        // A0 through A5 are written one to one from getdA0 to getdA5.
        a0Text.setText(HeightFittingData.getdA0() + "");
        a1Text.setText(HeightFittingData.getdA1() + "");
        a2Text.setText(HeightFittingData.getdA2() + "");
        a3Text.setText(HeightFittingData.getdA3() + "");
        a4Text.setText(HeightFittingData.getdA4() + "");
        a5Text.setText(HeightFittingData.getdA5() + "");
        // ================= 本地模块 ===============//
        if (coordinateSystemDatum.isGeoidUse()) { // 是否使用大地水准面
            geoidUseText.setText(R.string.project_attribute_yes);
            geoidNameText.setText(coordinateSystemDatum.getGeoidName());
        } else {
            geoidUseText.setText(R.string.project_attribute_no);
            geoidNameText.setText(R.string.public_default_value);
        }
        if (coordinateSystemDatum.isPlaneNUse()) { //是否使用平面格网N
            planeNUseText.setText(R.string.project_attribute_yes);
            planeNNameText.setText(coordinateSystemDatum.getPlaneNName());
        } else {
            planeNUseText.setText(R.string.project_attribute_no);
            planeNNameText.setText(R.string.public_default_value);
        }
        if (coordinateSystemDatum.isPlaneEUse()) { // 是否使用平面格网E
            planeEUseText.setText(R.string.project_attribute_yes);
            planeENameText.setText(coordinateSystemDatum.getPlaneEName());
        } else {
            planeEUseText.setText(R.string.project_attribute_no);
            planeENameText.setText(R.string.public_default_value);
        }
    }

    /**
     * 事件
     */
    @Event(value = R.id.idBtCoordinatedSystemEdit)
    private void onClick(View view) {
        // The annotation registers only this button id, and the id check guards the single branch.
        if (view.getId() == R.id.idBtCoordinatedSystemEdit) {// 编辑
            Intent intent = new Intent(getActivity(), CreateEditCoordinatedSystemActivity.class);
            // The extra is sent under the key CREATE_EDIT_COORDINATED_SYSTEM with the value
            // PROJECT_ATTRIBUTE_EDIT.
            intent.putExtra("CREATE_EDIT_COORDINATED_SYSTEM",
                    "PROJECT_ATTRIBUTE_EDIT");
            // Request code 1 must match the check in onActivityResult, or the screen will not
            // reload after an edit.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void initView() {
        // Loading happens only here and after an edit result. Other lifecycle callbacks do not
        // refresh the display.
        loadProjectAttributes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so BaseFragment and Fragment handling is kept before the
        // reload.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or any other request code, leaves the displayed values unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {// from CreateEditCoordinatedSystemActivity
            loadProjectAttributes();
            // The dialog is shown after the reload, so the fields already hold the edited datum
            // when it appears.
            app.showRefreshDialog(getActivity());
        }
    }
}
