// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: an interactive "pick a point" prompt (GarrobexCADActivity command 25). The options are set with
// setOffsetInputPostion / setCursorType / setToucheType, go() lets the engine run the prompt (1 = a point was picked)
// and value() returns the picked point.
package com.LandaRex;

public class MrxDbgUiPrPoint {
    private boolean offsetInputPosition;
    private int cursorType;
    private int toucheType;
    private McGePoint3d point = new McGePoint3d();

    public MrxDbgUiPrPoint() {
    }

    public void setOffsetInputPostion(boolean offsetInputPosition) {
        this.offsetInputPosition = offsetInputPosition;
    }

    public void setCursorType(int cursorType) {
        this.cursorType = cursorType;
    }

    public void setToucheType(int toucheType) {
        this.toucheType = toucheType;
    }

    /**
     * 等待用户取点
     * @return 1 = 取到点
     */
    public long go() {
        double[] picked = new double[3];
        long status = ngo(offsetInputPosition, cursorType, toucheType, picked);
        if (status == 1) {
            point = new McGePoint3d(picked[0], picked[1], picked[2]);
        }
        return status;
    }

    /**
     * 取到的点
     */
    public McGePoint3d value() {
        return point;
    }

    private static native long ngo(boolean offsetInputPosition, int cursorType, int toucheType, double[] picked);
}
