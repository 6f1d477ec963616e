/*
 * Solves a weighted least-squares adjustment of nT parameters from nN observations, given a design
 * matrix A (nN×nT), an observation vector L, a weight matrix P (nN×nN), a constant term d and
 * starting values CX. bLeastSquare forms AᵀPA with exact BigDecimal products and inverts it in
 * place. It then loops: residual r = L−(A·CX+d), correction dX = N⁻¹AᵀP·r, CX += dX, and V = A·dX
 * − r. Finally it forms A·N⁻¹·Aᵀ and fills the RMS values. Getters return the internal arrays,
 * which are meaningful only after bLeastSquare returns true.
 */
package com.garrobex.coordtransf;

import java.util.Arrays;

public class Parameterized {
    public String TAG = Parameterized.class.getSimpleName();
    private int m_nN;
    private int m_nT;
    private double[] m_pA;
    private double[] m_pL;
    private double[] m_pP;
    private double[] m_pdX;
    private double[] m_pCX;
    private double[] m_pLRms;
    private double[] m_pV;
    private double[] m_pd;
    private double[] m_pNbb;
    private double[] m_pResidual;
    private double[] m_pCovariance;
    private double m_UnitRms;
    private double[] m_pXRms;

    /**
     * A, L, P and d are kept by reference, while the starting values are copied into m_pCX, which
     * bLeastSquare then updates. pCX must have at least nT entries.
     */
    Parameterized(int nN, int nT, double[] pA, double[] pL, double[] pP, double[] pCX, double[] pd) {
        this.m_nN = nN;
        this.m_nT = nT;
        this.m_pA = pA;
        this.m_pL = pL;
        this.m_pP = pP;
        this.m_pCovariance = new double[(nN * nN)];
        this.m_pResidual = new double[nN];
        this.m_pV = new double[nN];
        this.m_pLRms = new double[nN];
        this.m_UnitRms = 0.0d;
        Arrays.fill(this.m_pCovariance, 0.0d);
        Arrays.fill(this.m_pResidual, 0.0d);
        Arrays.fill(this.m_pV, 0.0d);
        Arrays.fill(this.m_pLRms, 0.0d);
        this.m_pd = pd;
        this.m_pNbb = new double[(nT * nT)];
        this.m_pdX = new double[nT];
        this.m_pCX = new double[nT];
        this.m_pXRms = new double[nT];
        Arrays.fill(this.m_pNbb, 0.0d);
        Arrays.fill(this.m_pdX, 0.0d);
        Arrays.fill(this.m_pCX, 0.0d);
        Arrays.fill(this.m_pLRms, 0.0d);
        for (int i = 0; i < this.m_nT; i++) {
            this.m_pCX[i] = pCX[i];
        }
    }

    /**
     * Only the diagonal entries are used. After bLeastSquare, m_pNbb holds N⁻¹ and XRms[i] =
     * sqrt(|N⁻¹ii|)·unitRms. Example: a diagonal entry of 0.04 with unit RMS 2 gives 0.2·2 = 0.4.
     * LRms is built the same way from the diagonal of m_pCovariance.
     */
    private void CalRms() {
        CalUnitRms();
        for (int i = 0; i < this.m_nT; i++) {
            for (int j = 0; j < this.m_nT; j++) {
                if (j == i) {
                    this.m_pXRms[i] = Math.sqrt(Math.abs(this.m_pNbb[(this.m_nT * i) + j])) * this.m_UnitRms;
                }
            }
        }
        for (int i2 = 0; i2 < this.m_nN; i2++) {
            for (int j2 = 0; j2 < this.m_nN; j2++) {
                if (i2 == j2) {
                    this.m_pLRms[i2] = Math.sqrt(Math.abs(this.m_pCovariance[(this.m_nN * i2) + j2])) * this.m_UnitRms;
                }
            }
        }
    }

    /**
     * Computes sqrt(VᵀPV/(nN−nT)). With no redundancy (nN==nT) it sets 0 instead of dividing by
     * zero. Example: VᵀPV=8, nN=6, nT=2 gives sqrt(8/4)≈1.414.
     */
    public void CalUnitRms() {
        if (this.m_nN == this.m_nT) {
            this.m_UnitRms = 0.0d;
            return;
        }
        double[] pTemp = new double[this.m_nN];
        double[] pQ = new double[this.m_nN];
        double[] ms = new double[1];
        // An nN×1 vector and its 1×nN transpose have the same flat layout. Multiplying by P and
        // then by V collapses the result to the single value in ms[0].
        Matrix.MatTranspose(this.m_pV, 1, this.m_nN, pTemp);
        Matrix.MatProd(pTemp, this.m_pP, 1, this.m_nN, this.m_nN, pQ);
        Matrix.MatProd(pQ, this.m_pV, 1, this.m_nN, 1, ms);
        this.m_UnitRms = Math.sqrt(ms[0] / ((double) (this.m_nN - this.m_nT)));
    }

    public double[] GetCorrection() {
        return this.m_pV;
    }

    public double[] GetCovariance() {
        return this.m_pCovariance;
    }

    public double[] GetCx() {
        return this.m_pCX;
    }

    public double[] GetDx() {
        return this.m_pdX;
    }

    public double[] GetLRms() {
        return this.m_pLRms;
    }

    public int GetObvCount() {
        return this.m_nN;
    }

    public int GetParaCount() {
        return this.m_nT;
    }

    /**
     * Returns the same array as GetCorrection.
     */
    public double[] GetRes() {
        return this.m_pV;
    }

    public double GetUnitRms() {
        return this.m_UnitRms;
    }

    public double[] GetXRms() {
        return this.m_pXRms;
    }

    /**
     * True only when there are more observations than parameters, which is the case where
     * CalUnitRms divides by a positive count.
     */
    public boolean IsFilled() {
        return this.m_nN > this.m_nT;
    }

    public boolean bLeastSquare(int loop) {
        // nT·nN is large enough for every temporary here: AᵀP and N⁻¹AᵀP are nT×nN, and A·N⁻¹ at
        // the end is nN×nT.
        int sz = this.m_nT * this.m_nN;
        double[] pAT = new double[sz];
        double[] pAB = new double[this.m_nN];
        double[] pBTPB = new double[sz];
        double[] pBTPL = new double[sz];
        Arrays.fill(pAT, 0.0d);
        Arrays.fill(pAB, 0.0d);
        Arrays.fill(pBTPB, 0.0d);
        Arrays.fill(pBTPL, 0.0d);
        Matrix.MatTranspose(this.m_pA, this.m_nN, this.m_nT, pAT);
        // The inputs are converted to strings so that the normal matrix N = (AᵀP)·A is summed
        // exactly in BigDecimal before being parsed back into m_pNbb.
        String[] pA = new String[this.m_pA.length];
        for (int i = 0; i < this.m_pA.length; i++) {
            pA[i] = Double.toString(this.m_pA[i]);
        }
        String[] Nbb = new String[this.m_pNbb.length];
        for (int j = 0; j < this.m_pNbb.length; j++) {
            Nbb[j] = "0.0";
        }
        String[] pBTP = new String[pBTPB.length];
        for (int k = 0; k < pBTPB.length; k++) {
            pBTP[k] = "0.0";
        }
        String[] pAT1 = new String[pAT.length];
        for (int j2 = 0; j2 < pAT.length; j2++) {
            pAT1[j2] = Double.toString(pAT[j2]);
        }
        String[] pP = new String[this.m_pP.length];
        for (int j3 = 0; j3 < this.m_pP.length; j3++) {
            pP[j3] = Double.toString(this.m_pP[j3]);
        }
        Matrix.MatProd(pAT1, pP, this.m_nT, this.m_nN, this.m_nN, pBTP);
        Matrix.MatProd(pBTP, pA, this.m_nT, this.m_nN, this.m_nT, Nbb);
        for (int j4 = 0; j4 < Nbb.length; j4++) {
            this.m_pNbb[j4] = Double.parseDouble(Nbb[j4]);
        }
        // MatInv overwrites m_pNbb with N⁻¹. If N is singular it returns false, and CX, V and the
        // RMS values are not touched.
        if (!Matrix.MatInv(this.m_pNbb, this.m_nT)) {
            return false;
        }
        // pBTPL = N⁻¹AᵀP. It is computed once, because A and P do not change between passes.
        Matrix.MatProd(this.m_pNbb, pAT, this.m_nT, this.m_nT, this.m_nN, pBTPB);
        Matrix.MatProd(pBTPB, this.m_pP, this.m_nT, this.m_nN, this.m_nN, pBTPL);
        // Each pass recomputes the residual from the current CX. Since A is fixed, the second pass
        // gives dX ≈ 0 up to rounding. With loop 0 no pass runs, so CX keeps its starting values
        // and V keeps its previous contents.
        for (int iLoop = 0; iLoop < loop; iLoop++) {
            Matrix.MatProd(this.m_pA, this.m_pCX, this.m_nN, this.m_nT, 1, pAB);
            // Writes back into pAB; this is safe because MatAdd reads each element before writing
            // it.
            Matrix.MatAdd(pAB, this.m_pd, pAB, this.m_nN, 1);
            Matrix.MatSubtract(this.m_pL, pAB, this.m_pResidual, this.m_nN, 1);
            Matrix.MatProd(pBTPL, this.m_pResidual, this.m_nT, this.m_nN, 1, this.m_pdX);
            for (int m = 0; m < this.m_nT; m++) {
                double[] dArr = this.m_pCX;
                dArr[m] = dArr[m] + this.m_pdX[m];
            }
            Matrix.MatProd(this.m_pA, this.m_pdX, this.m_nN, this.m_nT, 1, pAB);
            Matrix.MatSubtract(pAB, this.m_pResidual, this.m_pV, this.m_nN, 1);
        }
        // Covariance = A·N⁻¹·Aᵀ (nN×nN), with pBTPB reused for the intermediate nN×nT product; its
        // diagonal feeds LRms.
        Matrix.MatProd(this.m_pA, this.m_pNbb, this.m_nN, this.m_nT, this.m_nT, pBTPB);
        Matrix.MatProd(pBTPB, pAT, this.m_nN, this.m_nT, this.m_nN, this.m_pCovariance);
        // Needs both the V from the last pass and the inverted m_pNbb, so it must run after the
        // loop.
        CalRms();
        return true;
    }
}
