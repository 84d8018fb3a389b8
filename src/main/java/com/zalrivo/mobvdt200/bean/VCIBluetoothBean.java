/*
 * Describes one Bluetooth device in a device list: its class, address, name, signal strength,
 * pairing status and selection image. A new bean starts as UNPAIRED_STATUS, and two beans are
 * equal when their addresses match.
 */
package com.zalrivo.mobvdt200.bean;

import android.graphics.Bitmap;

public class VCIBluetoothBean {
	public final static int MAXI_BLUETOOTH_CLASS = 0x1E00;//7680
	public final static int MAXI_BLUETOOTH_CLASS_1 = 0x0404;//1028
	private int deviceClass,status,rssi;
	private boolean isSelectedVisibility,isPairing;
	private Bitmap selected;
	private String address,name;
	
	/**
	 * These are the values stored in status; setStatus accepts any int without checking it against
	 * them.
	 */
	public final static int UNPAIRED_STATUS = 0;
	public final static int PAIRED_STATUS = 1;
	public final static int LAST_PAIRED_STATUS = 2;
	
	public VCIBluetoothBean(){
        status = UNPAIRED_STATUS;
    }
	public int getDeviceClass() {
		return deviceClass;
	}
	public void setDeviceClass(int deviceClass) {
		this.deviceClass = deviceClass;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Bitmap getSelected() {
		return selected;
	}
	public void setSelected(Bitmap selected) {
		this.selected = selected;
	}
	public boolean isSelectedVisibility() {
		return isSelectedVisibility;
	}
	public void setSelectedVisibility(boolean isSelectedVisibility) {
		this.isSelectedVisibility = isSelectedVisibility;
	}

    public boolean isPared() {
        return false;
    }

    public void setPared(boolean isPared) {
    }
    
    /**
     * isPairing is kept apart from status, so a device can be marked as pairing while status still
     * reads UNPAIRED_STATUS.
     */
    public boolean isPairing(){
    	return isPairing;
    }
    
    public void setPairing(boolean isPairing){
    	this.isPairing = isPairing;
    }
    
    public int getStatus(){
    	return status;
    }
    
    public void setStatus(int status){
    	this.status = status;
    }
    
    public int getRssi(){
    	return rssi;
    }
    
    public void setRssi(int rssi){
    	this.rssi = rssi;
    }
    
    @Override
    public boolean equals(Object o){
		if (this == o)
			return true;
		if (!(o instanceof VCIBluetoothBean))
			return false;
		VCIBluetoothBean c = (VCIBluetoothBean)o;
		// Only the address decides equality, and name, status and RSSI are ignored. Both addresses
		// must be set, because equals is called on the other bean's address.
		if(!c.getAddress().equals(this.getAddress()))
			return false;
    	return true;
    }
    
}
