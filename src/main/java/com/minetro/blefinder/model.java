/*
 * Serializable record of one seen Bluetooth device, so it can travel in an Intent extra, plus
 * views derived from its rssi: an estimated distance text, a signal level from 1 to 4 and a
 * progress value from 0 to 100.
 */
package com.minetro.blefinder;

import java.io.Serializable;
import java.util.Formatter;

public class model implements Serializable {
	public long currentTime;
	public String deviceName;
	public String extraInfo;
	public boolean lost;
	public String macAddress;
	public int rssi;
	public boolean isPin;
	public String serviceData;

	public String getMacAddress() {
		return macAddress;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getServiceData() {
		return serviceData;
	}

	public String getDistance() {

		// Distance is 10 raised to (|rssi| − 59) / 25, so rssi −59 gives 1.0 and −84 gives 10.0;
		// the sign of rssi is ignored.
		double distance = Math.pow(10, ((double) Math.abs(rssi) - 59) / 25);

		// A comma from a locale decimal separator becomes a dot so that parseFloat accepts the
		// text.
		String distanceString = new Formatter().format("%.1f", distance).toString().replace(",", ".");
		Float distanceFloat = Float.parseFloat(distanceString);
		String distanceReturn = "< " + distanceString;

		if (distanceFloat <= 1) {

			distanceReturn += " meter";

		} else {
			distanceReturn += " meters";
		}
		return distanceReturn;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public int getrssi() {
		return rssi;
	}

	public int getSignalLevel() {
		// Thresholds are exclusive: −60 gives 4, −65 gives 3, −80 gives 2, and −90 gives 1.
		if (rssi > -65) {
			return 4;
		}
		if (rssi > -75) {
			return 3;
		}
		if (rssi > -85) {
			return 2;
		}
		return 1;
	}

	public int getSignalProgress() {

		// Shifts rssi so that −135 maps to 0 and −35 to 100, e.g. −70 gives 65; values outside
		// that range are clamped.
		int progress = rssi + 135;

		if (progress > 100)
			progress = 100;
		if (progress < 0)
			progress = 0;
		return progress;

	}

	public boolean isLost() {
		return lost;
	}

	public boolean getisPin() {
		return this.isPin;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setServiceData(String serviceData) {
		this.serviceData = serviceData;
	}

	public void setLost(boolean lost) {
		this.lost = lost;
	}

	public void setrssi(int rssi) {
		this.rssi = rssi;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public void setTxPower(int txPower) {

	}

	public void setisPin(boolean isPin) {
		this.isPin = isPin;
	}
	
	
	
}
