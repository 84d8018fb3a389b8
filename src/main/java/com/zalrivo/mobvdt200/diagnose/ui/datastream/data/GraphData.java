/*
 * Holds one graph point: fixed X and Y values and an optional real timestamp, sysTime. The
 * timestamp stays null when the two-argument constructor is used and can be set later.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

public class GraphData {

	private final double valueX;
	private final double valueY;
	private Long sysTime;// 实际时间

	public Long getSysTime() {
		return sysTime;
	}

	public void setSysTime(Long sysTime) {
		this.sysTime = sysTime;
	}

	public GraphData(double valueX, double valueY) {
		super();
		this.valueX = valueX;
		this.valueY = valueY;
	}

	public GraphData(double valueX, double valueY, long sysTime) {
		super();
		this.valueX = valueX;
		this.valueY = valueY;
		this.sysTime = sysTime;
	}

	public double getValueX() {
		return valueX;
	}

	public double getValueY() {
		return valueY;
	}
}
