/*
 * Fits coordinate-correction parameters to control points by least squares and keeps the latest
 * result of each kind. Each Cal method builds a row-major design matrix, an observation vector and
 * an identity weight matrix, and passes them to Parameterized.bLeastSquare. It then copies the
 * solution into one held parameter object and writes per-point residuals back onto the CtrlPoint
 * objects it was given. A success flag per result kind is cleared at the start of each public Cal
 * call and set from the solver's return. The Get methods hand out the held object only while its
 * flag is set, and otherwise return a new all-zero object.
 */
package com.garrobex.coordtransf;

import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.LocalParam;
import com.garrobex.coordinate.MolodenskyParam;

public class PtCorrect {
	public static String TAG = "PtCorrect";

	/**
	 * Set by CalLocalPara. When it is false, GetLocalPara returns zeros instead of mLocalPara.
	 */
	private boolean mbCalLocalPara;	//!布尔型，标识是否有局部一致性纠正参数计算结果
	/**
	 * Set by CalHTFit through whichever of the three fitting methods it runs. It gates
	 * GetHTFitPara.
	 */
	private boolean mbCalHTFit;	//!布尔型，标识是否有计算高程拟合参数
	/**
	 * Set by CalBursaPara from the three- or seven-parameter solve. It gates GetBursaPara.
	 */
	private boolean mbCalBursaPara;	//!布尔型，标识是否有计算布尔沙参数
	private boolean mbCalTenPara;	//!布尔型，标识是否有计算四参数
	
	private HeightFittingParam mHeightFitPara;
	private LocalParam mLocalPara;
	private BursaParam mBursaParam;
	private MolodenskyParam mMolodenskyParam;

	/**
	 * Starts with every flag false and every parameter object zero-filled, so each getter returns
	 * zeros until a fit succeeds.
	 */
	public PtCorrect() {
		mbCalLocalPara = false;
		mbCalHTFit = false;
		mbCalBursaPara = false;
		mbCalTenPara = false;
		mHeightFitPara = new HeightFittingParam(0.0, 0.0, 0.0, 0.0, 0.0,
				0.0);
		mLocalPara = new LocalParam(0.0, 0.0, 0.0, 0.0);
		mBursaParam = new BursaParam(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		mMolodenskyParam = new MolodenskyParam(0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Picks the model by point count: one or two points give the translation-only fit, and any
	 * other count gives the seven-parameter fit. The flag is cleared first, so a failed solve also
	 * leaves GetBursaPara returning zeros.
	 */
	public boolean CalBursaPara(CtrlPoint[] pCombundPt) {
		mbCalBursaPara = false;

		if (pCombundPt.length < 3 && pCombundPt.length > 0) {
			mbCalBursaPara = CalBursaParaThree(pCombundPt);
		} else {
			mbCalBursaPara = CalBursaParaSeven(pCombundPt);
		}
		return mbCalBursaPara;
	}


	/**
	 * Seven-parameter fit with unknowns in the order dx, dy, dz, scale, rx, ry, rz. The X row of a
	 * point is dx + X·s − h·ry + Y·rz, the Y row is dy + Y·s + h·rx − X·rz, and the h row is dz +
	 * h·s − Y·rx + X·ry, all in source coordinates.
	 */
	protected boolean CalBursaParaSeven(CtrlPoint[] pCombundPt) {
		boolean bRet = false; // 返回值标识
		// Rows 3i, 3i+1 and 3i+2 hold the X, Y and h equations of point i. For example, 4 points
		// give 12 rows, and A is 12×7 with element (i, j) at i*7+j.
		int iRow = pCombundPt.length * 3; // 误差方程组的行数 int
		int iCol = 7; // 误差方程组的列数 int
		double[] A = new double[iRow * iCol]; // 误差方程组的常系数阵

		double[] L = new double[iRow]; // 误差方程组的自由项及其改正向量 double
		double[] Cx = new double[iCol]; // 误差方程组的解 double
		// An identity matrix of iRow×iRow weights every observation equally. Its size grows with
		// the square of the rows: 100 points give 300×300 = 90000 doubles.
		double[] P = new double[iRow * iRow]; // 测量值的权逆阵 double
		// Filled below with the source coordinates, in the same row order as L.
		double[] pV = new double[iRow]; // 测量值的偏差值向量(在高斯-马尔科夫模型中调用该矩阵时，直接用于存储L的值)

		// 将矩阵L、Cx初始化
		for (int i = 0; i < iRow; i++) {
			L[i] = 0.0;
		}
		for (int i = 0; i < iCol; i++) {
			Cx[i] = 0.0;
		}

		// 创建误差方程组的
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iCol; j++) {
				// The index is the point number and the flag is the axis: 0 for X, 1 for Y, 2 for
				// h.
				int index = (i / 3);
				int flag = (i % 3);
				switch (j) {
				case 0:
					if (flag == 0) {
						A[i * iCol + j] = (1.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (0.0);
					}
					break;
				case 1:
					if (flag == 0) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (1.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (0.0);
					}
					break;
				case 2:
					if (flag == 0) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (1.0);
					}
					break;
				case 3:
					if (flag == 0) {
						A[i * iCol + j] = (pCombundPt[index].GetSrcX());
					} else if (flag == 1) {
						A[i * iCol + j] = (pCombundPt[index].GetSrcY());
					} else if (flag == 2) {
						A[i * iCol + j] = (pCombundPt[index].GetSrch());
					}
					break;
				case 4:
					if (flag == 0) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (pCombundPt[index].GetSrch());
					} else if (flag == 2) {
						A[i * iCol + j] = ((-1.0) * pCombundPt[index].GetSrcY());
					}
					break;
				case 5:
					if (flag == 0) {
						A[i * iCol + j] = ((-1.0) * pCombundPt[index].GetSrch());
					} else if (flag == 1) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (pCombundPt[index].GetSrcX());
					}
					break;
				case 6:
					if (flag == 0) {
						A[i * iCol + j] = (pCombundPt[index].GetSrcY());
					} else if (flag == 1) {
						A[i * iCol + j] = ((-1.0) * pCombundPt[index].GetSrcX());
					} else if (flag == 2) {
						A[i * iCol + j] = (0.0);
					}
					break;
				default:
					break;
				}
			}
		}

		// 创建误差方程组的自由项及其改正向量
		for (int i = 0; i < iRow; i++) {
			int index = (i / 3);
			int flag = (i % 3);
			switch (flag) {
			case 0:
				// The observation is the destination coordinate itself, not the
				// destination-minus-source difference.
				L[i] = pCombundPt[index].GetDesX();
				pV[i] = pCombundPt[index].GetSrcX();
				break;
			case 1:
				L[i] = pCombundPt[index].GetDesY();
				pV[i] = pCombundPt[index].GetSrcY();
				break;
			case 2:
				L[i] = pCombundPt[index].GetDesh();
				pV[i] = pCombundPt[index].GetSrch();
				break;
			default:
				break;
			}
		}
		// 创建测量值的权逆阵
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iRow; j++) {
				if (j == i) {
					P[i * iRow + j] = (1.0);
				} else {
					P[i * iRow + j] = (0.0);
				}
			}
		}
		// 解算空三三维布尔沙模型
		Parameterized parameterized = new Parameterized(iRow, iCol, A, L, P,
				Cx, pV);
		// The boolean result becomes this method's return value. Parameters and residuals are
		// still copied out below even when it is false.
		bRet = parameterized.bLeastSquare(10); // 最小二乘函数法

		// 空三三维布尔沙模型参数置零
		mBursaParam.ResetBursaPara();

		// 获取七参数数组
		Cx = parameterized.GetCx();
		mBursaParam.setDx(Cx[0] * 1.0);
		mBursaParam.setDy(Cx[1] * 1.0);
		mBursaParam.setDz(Cx[2] * 1.0);
		// The scale is stored in parts per million, so a fitted value of 2.5e-6 is stored as 2.5.
		mBursaParam.setScale(Cx[3] * 1.0e6);
		// Converts radians to arc-seconds with a factor of about 206264.8, so 1e-5 rad is stored
		// as about 2.06.
		mBursaParam.setRx(Cx[4] * 180.0 / Math.PI * 3600.0);
		mBursaParam.setRy(Cx[5] * 180.0 / Math.PI * 3600.0);
		mBursaParam.setRz(Cx[6] * 180.0 / Math.PI * 3600.0);

		// 获取各个已知点的高程残差值
		pV = parameterized.GetRes();
		for (int i = 0; i < pCombundPt.length; i++) {
			CtrlPoint ref_pt = pCombundPt[i];

			double dRes = 0.0; // double
			// Combines the point's three residuals into one Euclidean length. For example, (0.03,
			// 0.04, 0.00) gives 0.05, which is stored with SetHRes.
			dRes = Math.sqrt((pV[i * 3]) * (pV[i * 3])
					+ (pV[i * 3 + 1]) * (pV[i * 3 + 1]) + (pV[i * 3 + 2])
					* (pV[i * 3 + 2]));
			ref_pt.SetHRes(dRes);
		}
		return bRet;
	}

	/**
	 * Translation-only fit for small point sets. Each point contributes three rows whose single 1
	 * sits in the dx, dy or dz column, with the same row layout as the seven-parameter fit.
	 */
	protected boolean CalBursaParaThree(CtrlPoint[] pCombundPt) {
		boolean bRet = false; // 返回值 boolean
		int iRow = pCombundPt.length * 3; // 误差方程组的行数 int
		int iCol = 3; // 误差方程组的列数 int

		double[] A = new double[iRow * iCol]; // 误差方程组的常系数阵 double
		double[] L = new double[iRow]; // 误差方程组的自由项及其改正向量 double
		double[] Cx = new double[iCol]; // 误差方程组的解 double
		double[] P = new double[iRow * iRow]; // 测量值的权逆阵 double
		double[] pV = new double[iRow]; // 测量值的偏差值向量(在高斯-马尔科夫模型中调用该矩阵时，直接用于存储L的值)
											// double

		// 将矩阵L、Cx初始化
		for (int i = 0; i < iRow; i++) {
			L[i] = 0.0;
		}
		for (int i = 0; i < iCol; i++) {
			Cx[i] = 0.0;
		}
		// 创建误差方程组的
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iCol; j++) {
				int index = (i / 3);
				int flag = (i % 3);
				switch (j) {
				case 0:
					if (flag == 0) {
						A[i * iCol + j] = (1.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (0.0);
					}
					break;
				case 1:
					if (flag == 0) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (1.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (0.0);
					}
					break;
				case 2:
					if (flag == 0) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 1) {
						A[i * iCol + j] = (0.0);
					} else if (flag == 2) {
						A[i * iCol + j] = (1.0);
					}
					break;
				default:
					break;
				}
			}
		}

		// 创建误差方程组的自由项及其改正向量
		for (int i = 0; i < iRow; i++) {
			int index = (i / 3);
			int flag = (i % 3);
			switch (flag) {
			case 0:
				L[i] = pCombundPt[index].GetDesX();
				pV[i] = pCombundPt[index].GetSrcX();
				break;
			case 1:
				L[i] = pCombundPt[index].GetDesY();
				pV[i] = pCombundPt[index].GetSrcY();
				break;
			case 2:
				L[i] = pCombundPt[index].GetDesh();
				pV[i] = pCombundPt[index].GetSrch();
				break;
			default:
				break;
			}
		}

		// 创建测量值的权逆阵
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iRow; j++) {
				if (j == i) {
					P[i * iRow + j] = (1.0);
				} else {
					P[i * iRow + j] = (0.0);
				}
			}
		}

		// 解算三参数平移模型
		Parameterized parameterized = new Parameterized(iRow, iCol, A, L, P,
				Cx, pV);
		bRet = parameterized.bLeastSquare(10); // 最小二乘函数法

		// 空三三维布尔沙模型参数置零
		mBursaParam.ResetBursaPara();

		// 获取3-parameter参数数组
		Cx = parameterized.GetCx();
		mBursaParam.setDx(Cx[0] * 1.0);
		mBursaParam.setDy(Cx[1] * 1.0);
		mBursaParam.setDz(Cx[2] * 1.0);
		// Scale and rotations are written as zero, so a later conversion through the held object
		// applies only the shift.
		mBursaParam.setScale(0.0);
		mBursaParam.setRx(0.0);
		mBursaParam.setRy(0.0);
		mBursaParam.setRz(0.0);

		// 获取各个已知点的高程残差值
		pV = parameterized.GetRes();
		for (int i = 0; i < pCombundPt.length; i++) {
			CtrlPoint ref_pt = pCombundPt[i];
			double dRes = 0.0;
			// The per-point residual is the Euclidean length of the X, Y and h residuals, stored
			// the same way as in the seven-parameter fit.
			dRes = Math.sqrt((pV[i * 3]) * (pV[i * 3])
					+ (pV[i * 3 + 1]) * (pV[i * 3 + 1]) + (pV[i * 3 + 2])
					* (pV[i * 3 + 2]));
			ref_pt.SetHRes(dRes);
		}
		return bRet;
	}

	/**
	 * Type 0 fits a constant height shift, 1 a plane and 2 a quadratic surface. Any other value
	 * runs no fit and returns false, because the flag was just cleared.
	 */
	public boolean CalHTFit(CtrlPoint[] pCombundPt, int lHTFitType) {
		mbCalHTFit = false;
		if (lHTFitType == 0) {
			CalHTFitShift(pCombundPt);
		} else if (lHTFitType == 1) {
			CalHTFitPlane(pCombundPt);
		} else if (lHTFitType == 2) {
			CalHTFitCuve(pCombundPt);
		}
		return mbCalHTFit;
	}

	/**
	 * Fits the height correction dh = a0 + a1·x + a2·y + a3·x² + a4·x·y + a5·y² over source plane
	 * coordinates. It needs at least six points for the six unknowns to be determined.
	 */
	protected boolean CalHTFitCuve(CtrlPoint[] pCombundPt) {
		int iRow = pCombundPt.length; // 误差方程组的行数int
		int iCol = 6; // 误差方程组的列数int
		double[] LH = new double[iRow*iCol]; // 误差方程组的系数阵double
		double[] CH = new double[iRow]; // 误差方程组的自由项及其改正向量double
		double[] Cx = new double[iCol]; // 误差方程组的解double
		double[] P = new double[iRow * iRow]; // 测量值（改正值）的权逆阵double
		double[] pV = new double[iRow]; // 测量值的偏差值向量(在高斯-马尔科夫模型中调用该矩阵时，直接用于存储L的值)

		// 将矩阵pV、Cx初始化
		for (int i = 0; i < iRow; i++) {
			pV[i] = 0.0;
		}
		for (int i = 0; i < iCol; i++) {
			Cx[i] = 0.0;
		}

		// 创建误差方程组
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iCol; j++) {
				switch (j) {
				case 0:
					LH[(i * iCol + j)] = (1.0);
					break;
				case 1:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcX();
					break;
				case 2:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcY();
					break;
				case 3:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcX()
							* pCombundPt[i].GetSrcX();
					break;
				case 4:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcY()
							* pCombundPt[i].GetSrcX();
					break;
				case 5:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcY()
							* pCombundPt[i].GetSrcY();
					break;
				default:
					break;
				}
			}
			// The observation is the height difference, not the height. For example, source 12.30
			// and destination 12.45 give 0.15.
			CH[i] = (pCombundPt[i].GetDesh() - pCombundPt[i].GetSrch());
		}

		// 创建测量值（改正值）的权逆阵
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iRow; j++) {
				if (j == i) {
					P[i * iRow + j] = (1.0);
				} else {
					P[i * iRow + j] = (0.0);
				}
			}
		}

		// 高程拟合曲面模型参数解算
		Parameterized parameterized = new Parameterized(iRow, iCol, LH, CH, P,
				Cx, pV);
		// The flag is set directly here, and the caller CalHTFit returns it.
		mbCalHTFit = parameterized.bLeastSquare(10);

		// 高程拟合曲面模型参数置零
		mHeightFitPara.ResetHeightFittingPara();

		// 获取高程拟合曲面模型参数数组
		Cx = parameterized.GetCx();
		mHeightFitPara.setdA0(Cx[0]);
		mHeightFitPara.setdA1(Cx[1]);
		mHeightFitPara.setdA2(Cx[2]);
		mHeightFitPara.setdA3(Cx[3]);
		mHeightFitPara.setdA4(Cx[4]);
		mHeightFitPara.setdA5(Cx[5]);

		// 获取各个已知点的高程残差值
		pV = parameterized.GetRes();
		for (int i = 0; i < iRow; i++) {
			// Each point gets its own signed height residual, unlike the planimetric fits, which
			// store a length.
			pCombundPt[i].SetVRes(pV[i]);
		}

		return mbCalHTFit;
	}

	/**
	 * Fits dh = a0 + a1·x + a2·y. The reset below leaves a3 to a5 at zero, so a surface from an
	 * earlier quadratic fit does not remain in the held object.
	 */
	protected boolean CalHTFitPlane(CtrlPoint[] pCombundPt) {
		int iRow = pCombundPt.length; // 误差方程组的行数int
		int iCol = 3; // 误差方程组的列数int
		double[] LH = new double[iRow * iCol]; // 误差方程组的系数阵double
		double[] CH = new double[iRow]; // 误差方程组的自由项及其改正向量double
		double[] Cx = new double[iCol]; // 误差方程组的解double
		double[] P = new double[iRow * iRow]; // 测量值（改正值）的权逆阵double
		double[] pV = new double[iRow]; // 测量值的偏差值向量(在高斯-马尔科夫模型中调用该矩阵时，直接用于存储L的值)

		// 将矩阵Cx、pV初始化
		for (int i = 0; i < iCol; i++) {
			Cx[i] = 0.0;
		}
		for (int i = 0; i < iRow; i++) {
			pV[i] = 0.0;
		}

		// 创建误差方程组
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iCol; j++) {
				switch (j) {
				case 0:
					LH[(i * iCol + j)] = (1.0);
					break;
				case 1:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcX();
					break;
				case 2:
					LH[(i * iCol + j)] = pCombundPt[i].GetSrcY();
					break;
				default:
					break;
				}
			}
			// The same destination-minus-source height difference as the quadratic fit.
			CH[i] = (pCombundPt[i].GetDesh() - pCombundPt[i].GetSrch());
		}

		// 创建测量值（改正值）的权逆阵
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iRow; j++) {
				if (j == i) {
					P[i * iRow + j] = (1.0);
				} else {
					P[i * iRow + j] = (0.0);
				}
			}
		}

		// 高程拟合平面模型参数解算
		Parameterized parameterized = new Parameterized(iRow, iCol, LH, CH, P,
				Cx, pV);
		mbCalHTFit = parameterized.bLeastSquare(10);

		// 高程拟合平面模型参数置零
		mHeightFitPara.ResetHeightFittingPara();

		// 获取高程拟合平面模型参数数组
		Cx = parameterized.GetCx();
		mHeightFitPara.setdA0(Cx[0]);
		mHeightFitPara.setdA1(Cx[1]);
		mHeightFitPara.setdA2(Cx[2]);

		// 获取各个已知点的高程残差值
		pV = parameterized.GetRes();
		for (int i = 0; i < iRow; i++) {
			pCombundPt[i].SetVRes(pV[i]);
		}

		return mbCalHTFit;
	}

	/**
	 * One unknown with a column of ones: a single height offset for all points.
	 */
	protected boolean CalHTFitShift(CtrlPoint[] pCombundPt) {
		int iRow = pCombundPt.length; // 误差方程组的行数int
		int iCol = 1; // 误差方程组的列数int
		double[] LH = new double[iRow * iCol]; // 误差方程组的系数阵double
		double[] CH = new double[iRow]; // 误差方程组的自由项及其改正向量double
		double[] Cx = new double[iCol]; // 误差方程组的解double
		double[] P = new double[iRow * iRow]; // 测量值（改正值）的权逆阵double
		double[] pV = new double[iRow]; // 测量值的偏差值向量(在高斯-马尔科夫模型中调用该矩阵时，直接用于存储L的值)

		// 将矩阵Cx初始化
		for (int i = 0; i < iCol; i++) {
			Cx[i] = 0.0;
		}

		// 创建误差方程组
		for (int i = 0; i < iRow; i++) {
			LH[i] = (1.0);
			// For example, heights of 10.00 source and 10.12 destination give an observation of
			// 0.12.
			CH[i] = (pCombundPt[i].GetDesh() - pCombundPt[i].GetSrch());
		}

		// 创建测量值（改正值）的权逆阵
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iRow; j++) {
				if (j == i) {
					P[i * iRow + j] = (1.0);
				} else {
					P[i * iRow + j] = (0.0);
				}
			}
		}

		// 高程平移模型参数解算
		Parameterized parameterized = new Parameterized(iRow, iCol, LH, CH, P,
				Cx, pV);
		mbCalHTFit = parameterized.bLeastSquare(10);

		// 获取高程平移参数数组
		Cx = parameterized.GetCx();
		// Resetting after GetCx still works, because Cx is a local copy and not part of the held
		// object.
		mHeightFitPara.ResetHeightFittingPara();
		mHeightFitPara.setdA0(Cx[0]);

		// 获取各个已知点的高程残差值
		pV = parameterized.GetRes();
		for (int i = 0; i < iRow; i++) {
			pCombundPt[i].SetVRes(pV[i]);
		}

		return mbCalHTFit;
	}

	/**
	 * Four-parameter plane fit, X' = a0 + a·x + b·y and Y' = b0 + a·y − b·x. The result is stored
	 * as a shift, a rotation in arc-seconds and a scale.
	 */
	public boolean CalLocalPara(CtrlPoint[] pCombundPt)
	{
		mbCalLocalPara = false;
		mLocalPara.ResetLocalPara();

		// With one point only the shift can be found, so it is taken directly as the coordinate
		// difference, with no rotation and unit scale. It succeeds without the solver and sets no
		// residual on the point.
		if (pCombundPt.length == 1)
		{
			CtrlPoint pt_ref = pCombundPt[0];
			mLocalPara.setDX(pt_ref.GetDesX() - pt_ref.GetSrcX());
			mLocalPara.setDY(pt_ref.GetDesY() - pt_ref.GetSrcY());
			mLocalPara.setRotation_angle(0.0);
			mLocalPara.setScale(1.0);
			mbCalLocalPara = true;
			return true;
		}
		
		//校正参数a0、b0、a、b
		/**
		 * [1,0,x,y][a0] [v_x]
		 * [0,1,y,-x][b0] [v_y]
		 * [1,0,x,y]  = [v_x]
		 * [0,1,y,-x] = [vY]
		 * [1,0,x,y] [v_x]
		 * [0,1,y,-x][v_y]
		 */
		int iRow = (pCombundPt.length) * 2;  // 观测值数量
		int iCol = 4;
		double[] LH = new double[iRow * iCol];
		double[] CH = new double[iRow];
		double[] Cx = new double[iCol];
		double[] P = new double[iRow * iRow];
		double[] pV = new double[iRow];

		// 将矩阵Cx、pV初始化
		for (int i = 0; i < iRow; i++) {
			pV[i] = 0.0;
		}
		for (int i = 0; i < iCol; i++) {
			Cx[i] = 0.0;
		}

		// 创建误差方程组
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iCol; j++) {
				int index = (i / 2);
				int flag = (i % 2);
				switch (j) {
				case 0:
					if (flag == 0) {
						LH[(i * iCol + j)] = (1.0);
					} else {
						LH[(i * iCol + j)] = (0.0);
					}
					break;
				case 1:
					if (flag == 0) {
						LH[(i * iCol + j)] = (0.0);
					} else {
						LH[(i * iCol + j)] = (1.0);
					}
					break;
				case 2:
					if (flag == 0) {
						LH[(i * iCol + j)] = pCombundPt[index].GetSrcX();
					} else {
						LH[(i * iCol + j)] = pCombundPt[index].GetSrcY();
					}
					break;
				case 3:
					if (flag == 0) {
						LH[(i * iCol + j)] = pCombundPt[index].GetSrcY();
					} else {
						// The negated X makes the Y row use the same rotation term b with the
						// opposite sign.
						LH[(i * iCol + j)] = (-1 * pCombundPt[index].GetSrcX());
					}
					break;
				default:
					break;
				}
			}

		}

		// 创建误差方程组的自由项及其改正向量.
		for (int i = 0; i < iRow; i++) {
			int index = (i / 2);
			int flag = (i % 2);
			switch (flag) {
			case 0:
				// As in the Bursa fit, the observation is the destination coordinate itself.
				CH[i] = (pCombundPt[index].GetDesX());
				break;
			case 1:
				CH[i] = (pCombundPt[index].GetDesY());
				break;
			default:
				break;
			}
		}


		// 创建测量值的权逆阵
		for (int i = 0; i < iRow; i++) {
			for (int j = 0; j < iRow; j++) {
				if (j == i) {
					P[i * iRow + j] = (1.0);
				} else {
					P[i * iRow + j] = (0.0);
				}
			}
		}

		// 解算局部平移旋转模型
		Parameterized parameterized = new Parameterized(iRow, iCol, LH, CH, P,
				Cx, pV);

		mbCalLocalPara = parameterized.bLeastSquare(10);

		//获取局部平面一致性纠正模型参数数组
		Cx = parameterized.GetCx();
		mLocalPara.setDX(Cx[0]);
		mLocalPara.setDY(Cx[1]);
		
		// Splits a and b into scale and angle. For example, a = 0.9998 and b = 0.0175 give a scale
		// of about 0.99995, with sin ≈ 0.0175 and cos ≈ 0.99985.
		double dScale = Math.sqrt(Math.pow(Cx[2], 2) + Math.pow(Cx[3], 2));
		double sin = Cx[3] / dScale;
		double cos = Cx[2] / dScale;

		// 旋转角以秒为单位
		mLocalPara.setRotation_angle(Matrix.CalAzimuth(sin, cos) * 3600.0 * 180.0 / Math.PI);
		mLocalPara.setScale(dScale);

		// 获取各个已知点的高程残差值
		pV = parameterized.GetRes();
		for (int i = 0; i < pCombundPt.length; i++) {
			CtrlPoint ref_pt = pCombundPt[i];
			double dRes = 0.0;
			// The planimetric residual length of each point, for example (0.006, 0.008) gives
			// 0.010. It is stored through SetHRes, the same setter the Bursa fits use.
			dRes = Math.sqrt((pV[i * 2] * pV[i * 2]) + (pV[i * 2 + 1] * pV[i * 2 + 1]));
			ref_pt.SetHRes(dRes);
		}

		return mbCalLocalPara;

	}

	/**
	 * Returns the held instance, not a copy, so a later CalBursaPara call changes what an earlier
	 * caller holds.
	 */
	public BursaParam GetBursaPara()
	{
		if(mbCalBursaPara) return mBursaParam;
		return new BursaParam(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Like GetBursaPara, the returned object is shared with later CalHTFit calls while the flag
	 * stays set.
	 */
	public HeightFittingParam GetHTFitPara() 
	{
		if(mbCalHTFit) return mHeightFitPara;
		return new HeightFittingParam(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Returns zeros after a failed solve, even though CalLocalPara has already written values into
	 * mLocalPara.
	 */
	public LocalParam GetLocalPara() 
	{
		if(mbCalLocalPara) return mLocalPara;
		return new LocalParam(0.0, 0.0, 0.0, 0.0);
	}
}
