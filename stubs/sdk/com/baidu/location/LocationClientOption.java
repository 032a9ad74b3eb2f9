package com.baidu.location;

/** Stand-in for the Baidu location SDK (not served): how a {@link LocationClient} locates. */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; under 1000 means one fix only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
