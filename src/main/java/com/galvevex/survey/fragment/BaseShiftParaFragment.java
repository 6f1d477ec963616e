/*
 * Edits the north, east and height shift of a project's reference base point, shows a live preview
 * of it, and applies the change to the stored survey points. initView sets up the inputs, the
 * labels and a Handler, then showBaseShift loads the project and its stored shift into the inputs.
 * While the fragment is resumed, a Timer sends message 291 every second, and the Handler calls
 * refreshCurrentCoords to show the receiver's grid position plus the typed shift. Apply writes the
 * new shift to the base point record and moves each point found under that base name by the new
 * shift minus the old one. When the coordinate order is not CR_NEH, the widgets named north hold
 * east values and the reverse, in inputs, labels and previews alike.
 */
package com.galvevex.survey.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.UnitUtilities;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The layout and widget fields are bound by xUtils annotations, so the view fields stay null until
 * that injection has run.
 */
@org.xutils.view.annotation.ContentView(R.layout.layout_fragment_baseshift_para)
public class BaseShiftParaFragment extends BaseFragment
{
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_BaseName)
	TextView		baseNameView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_N)
	EditTextWithDel northInput = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_E)
	EditTextWithDel eastInput = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_H)
	EditTextWithDel heightInput = null;
	//服务器当先坐标
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_current_N)
	TextView		currentNorthView  = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_current_E)
	TextView		currentEastView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_current_H)
	TextView		currentHeightView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_LabelN)
	TextView		labelNorthView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_LabelE)
	TextView		labelEastView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_LabelH)
	TextView		labelHeightView = null;
	//服务器当先坐标
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_current_LabelN)
	TextView		currentLabelNorthView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_current_LabelE)
	TextView		currentLabelEastView = null;
	@org.xutils.view.annotation.ViewInject(R.id.idBaseshift_current_LabelH)
	TextView		currentLabelHeightView = null;

	/**
	 * Stays null until showBaseShift finds an open project; OnClickApply checks it before building
	 * the dialog.
	 */
	private Project 						project = null;
	/**
	 * Non-null only between startCurrentUpdates and stopCurrentUpdates; a new Timer is made on
	 * each resume because a cancelled java.util.Timer cannot schedule again.
	 */
	private java.util.Timer					timer = null;
	private com.garrobex.gps.GNSSService 		gnssService = null;
	/**
	 * The timer thread posts message 291 here, so refreshCurrentCoords updates the views on this
	 * Handler's thread and not on the Timer thread.
	 */
	private android.os.Handler			    handler = null;
	/**
	 * 应用
	 * @param view
	 */
	@org.xutils.view.annotation.Event(R.id.baseshift_apply)
	private void OnClickApply(View view)
	{
		// Nothing happens unless a project is open, project is loaded and a base name is shown;
		// the callback reads the name again when the user confirms.
		final  String baseName = baseNameView.getText().toString();
		if(!app.isProjectOpened())
			return;
		if (null != project && !baseName.isEmpty()) {
			//提示是否计算结果
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.base_translation_tip_CalResult);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.public_cancel,null);
			builder.setPositiveButton(R.string.public_ok,new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Shifts default to 0.0; if a field throws NumberFormatException, the values
					// not yet assigned keep that default and the update still goes ahead with
					// them.
					double n=0.0,e=0.0,h=0.0;
					try {
						LengthUnit  lengthUnit =  SystemConfig.creatInist().getLengthUnit();
						double north = UnitUtilities.MetreConvert(northInput.getValue(),lengthUnit );
						double east  = UnitUtilities.MetreConvert(eastInput.getValue(),lengthUnit);
						h  = UnitUtilities.MetreConvert(heightInput.getValue(),lengthUnit);

						// In non-NEH order the widgets swap meaning: for example, northInput 1.5
						// and eastInput 2.0 give n = 2.0 and e = 1.5.
						if(SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)//如果是北东
						{
							n = north;
							e = east;
						}else
						{
							n = east;
							e = north;
						}
					}catch (NumberFormatException exception)
					{
						exception.printStackTrace();
					}

					final String basename =baseNameView.getText().toString();
					PointSurveyPointDao dao = new PointSurveyPointDao(project.getProjectName());
					PointSurveyPoint updatepoint = dao.querySurveyPointByPointName(basename);
					if(updatepoint != null)
					{
						// The old shifts are captured before the record changes, so the points
						// below move by the difference and not by the whole shift.
						double oldN =  updatepoint.getNshift();
						double oldE = updatepoint.getEShift();
						double oldH = updatepoint.getHShift();
						updatepoint.setN(n);
						updatepoint.setE(e);
						updatepoint.setH(h);
						dao.addUpdateSurveyPoint(updatepoint);//更新基站改正偏移量

						project.UpdateBaseShiftPt();//跟新工程基准点数据
						//同步更新基准点的数据
						List<PointSurveyPoint> computsList = dao.QueryPointByBaseName(basename);
						for (PointSurveyPoint point : computsList)
						{
							Position3d position3d = new Position3d(point.getLat84(),point.getLon84(),point.getHeight());
							position3d = CoordTransf.BLH84_XYh(position3d,project.getCoordinateSystemDatum());

							// Example: grid X 1000.000, old N shift 0.100 and a shift of 0.250
							// read back from the record give dstN 1000.150.
							double dstN = position3d.getX() + updatepoint.getNshift() - oldN;
							double dstE = position3d.getY() + updatepoint.getEShift() - oldE;
							double dstH = position3d.getZ() + updatepoint.getHShift() - oldH;

							point.setN(dstN);
							point.setE(dstE);
							point.setH(dstH);
							position3d = new Position3d(dstN,dstE,dstH);
							position3d = CoordTransf.xyh_BLH(position3d,project.getCoordinateSystemDatum(),false);
							point.setPos(position3d, CoordType.CT_BLH);
						}
						// The batch write runs only for a non-empty list; the activity then
						// finishes and closes this screen.
						if(computsList.size() > 0)dao.addUpdateSurveyPoint(computsList);//更新图元位置
						getActivity().finish();
					}else
					{
						// Reached when no survey point has the base name; nothing is written.
						Toast.makeText(getActivity().getBaseContext(), R.string.base_translation_tip_NoBasept, Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * 显示工程设置的基准点偏移值
	 */
	private void showBaseShift()
	{
		// With no open project, or below with an empty reference base name, the inputs reset to
		// 0.0 and the name and preview fields are cleared.
		if(!app.isProjectOpened())
		{
			baseNameView.setText("");
			northInput.setText("0.0");;
			eastInput.setText("0.0");
			heightInput.setText("0.0");;
			currentNorthView.setText("");
			currentEastView.setText("");
			currentHeightView.setText("");
			return;
		}
		// The only place project is assigned; OnClickApply and refreshCurrentCoords rely on it.
		project = app.getCurrentProject();
		String baseName = project.getRefBaseName();
		if(baseName.isEmpty())
		{
			baseNameView.setText("");
			northInput.setText("0.0");;
			eastInput.setText("0.0");
			heightInput.setText("0.0");;
			currentNorthView.setText("");
			currentEastView.setText("");
			currentHeightView.setText("");
			return;
		}
		// With no shift record the base name still shows, but the inputs keep whatever text they
		// had.
		PointSurveyPoint shiftN = project.GetBaseShift();
		baseNameView.setText(baseName);
		if(null != shiftN )
		{
			LengthUnit  lengthUnit =  SystemConfig.creatInist().getLengthUnit();
			// Stored shifts pass through LengthConvert for display, while input takes the
			// MetreConvert direction; Locale.ENGLISH keeps a dot as the decimal separator.
			double n =  UnitUtilities.LengthConvert(shiftN.getNshift(),lengthUnit );//北向
			double e  = UnitUtilities.LengthConvert(shiftN.getEShift(),lengthUnit);//东向
			double h  = UnitUtilities.LengthConvert(shiftN.getHShift(),lengthUnit);//高程
			try {
				if(SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)//如果是北东
				{
					northInput.setText(String.format(Locale.ENGLISH,"%.4f",n));
					eastInput.setText(String.format(Locale.ENGLISH,"%.4f",e));
				}else
				{
					eastInput.setText(String.format(Locale.ENGLISH,"%.4f",n));
					northInput.setText(String.format(Locale.ENGLISH,"%.4f",e));
				}
				heightInput.setText(String.format(Locale.ENGLISH,"%.4f",h));
			}catch (NumberFormatException exception)
			{
				exception.printStackTrace();
			}
		}
	}
	/**
	 * Starts only when a project is open and the GNSS service runs; the first tick fires at once,
	 * then every 1000 ms. It needs the handler that initView creates.
	 */
	private void startCurrentUpdates()
	{
		if (app.isProjectOpened() && GNSSService.IsServiceStarted()) {
			gnssService = app.getGnssService();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(291);
				}
			}, 0, 1000);
		}
	}
	/**
	 * With no timer it does nothing, so onPause can call it even if updates never started.
	 */
	private void stopCurrentUpdates()
	{
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
	@Override
	public void onPause() {
		// Updates stop before the pause and restart after the resume, so no preview ticks run
		// while the fragment is paused.
		stopCurrentUpdates();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		startCurrentUpdates();
	}

	/**
	 * 每秒更新此时的服务器位置
	 */
	private void refreshCurrentCoords()
	{
		// Skips the tick if the service has stopped, no service was captured, or the project has
		// closed.
		if (!GNSSService.IsServiceStarted() || gnssService == null || !app.isProjectOpened()) {
			return;
		}
		//获取服务器位置信息
		Position3d pos84 = gnssService.getGNSS().getPos();
		// The receiver position is converted to grid X, Y and height in the project datum; the
		// typed shift is then added to it for the preview.
		Position3d xyz = CoordTransf.BLH84_XYh(pos84, project.getCoordinateSystemDatum());
		//当前基站的偏移
		double n = 0, e = 0, h = 0;
		try {
			LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
			n = UnitUtilities.MetreConvert(northInput.getValue(), lengthUnit);//北向
			e = UnitUtilities.MetreConvert(eastInput.getValue(), lengthUnit);//东向
			h = UnitUtilities.MetreConvert(heightInput.getValue(), lengthUnit);//高程
			if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)//如果是北东
			{
				n += xyz.getX();
				e += xyz.getY();
			} else {
				// Non-NEH example: X 1000, Y 2000, northInput 0.5 and eastInput 0.2 give n 1000.2
				// and e 2000.5; n then goes to currentEastView, which carries the north label in
				// this order.
				double north = n;
				n = xyz.getX() + e;
				e = north + xyz.getY();
			}
			h = h + xyz.getZ();
			n = UnitUtilities.LengthConvert(n, lengthUnit);//北向
			e = UnitUtilities.LengthConvert(e, lengthUnit);//东向
			h = UnitUtilities.LengthConvert(h, lengthUnit);//高程
			if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)//如果是北东
			{
				currentNorthView.setText(String.format(Locale.ENGLISH, "%.4f", n));
				currentEastView.setText(String.format(Locale.ENGLISH, "%.4f", e));
			} else {
				currentEastView.setText(String.format(Locale.ENGLISH, "%.4f", n));
				currentNorthView.setText(String.format(Locale.ENGLISH, "%.4f", e));
			}
			currentHeightView.setText(String.format(Locale.ENGLISH, "%.4f", h));
		} catch (NumberFormatException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Fills the form from outside this class: the values are written as given with four decimals
	 * and no unit conversion, swapped between the north and east widgets when the order is not
	 * CR_NEH.
	 */
	public void fillShiftValues(String baseName, double north, double east, double height)
	{
		baseNameView.setText(baseName);
		try {
			if(SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)
			{
				northInput.setValueWithDecimals(north, 4);
				eastInput.setValueWithDecimals(east, 4);
			}
			else
			{
				eastInput.setValueWithDecimals(north, 4);
				northInput.setValueWithDecimals(east, 4);
			}
			heightInput.setValueWithDecimals(height, 4);
		} catch (NumberFormatException exception) {
			exception.printStackTrace();
		}
	}
	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		// All three inputs get the same coordinate type and format mode.
		northInput.setCoordinateType(5);
		northInput.setFormatMode(3);
		eastInput.setCoordinateType(5);
		eastInput.setFormatMode(3);
		heightInput.setCoordinateType(5);
		heightInput.setFormatMode(3);

		// Only message 291, the code the timer sends, is handled.
		handler = new android.os.Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 291)
					refreshCurrentCoords();
			}
		};
		showBaseShift();

		// Each label gets the unit name in parentheses after its text, in the form text(unit).
		String unit = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
		String nort = String.format("%s(%s)", getString(R.string.base_translation_N_translation), unit);
		String east = String.format("%s(%s)", getString(R.string.base_translation_E_translation), unit);
		String height = String.format("%s(%s)", getString(R.string.base_translation_h_translation), unit);

		String curent_n = String.format("%s(%s)", getString(R.string.shift_n), unit);
		String current_e = String.format("%s(%s)", getString(R.string.shift_e), unit);
		String curent_h = String.format("%s(%s)", getString(R.string.shift_h), unit);
		// The labels swap by the same rule as the values, so each label stays above the value it
		// names.
		if(SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)
		{
			labelNorthView.setText(nort);
			labelEastView.setText(east);
			labelHeightView.setText(height);

			currentLabelNorthView.setText(curent_n);
			currentLabelEastView.setText(current_e);
			currentLabelHeightView.setText(curent_h);
		}else
		{
			labelNorthView.setText(east);
			labelEastView.setText(nort);
			labelHeightView.setText(height);

			currentLabelNorthView.setText(current_e);
			currentLabelEastView.setText(curent_n);
			currentLabelHeightView.setText(curent_h);
		}
	}
}
