/*
 * Holds eight checklist answers as strings, one field per item plus a remark, with a getter and
 * setter for each and no other logic; Serializable lets a whole object be put into an Intent or
 * Bundle.
 */
package com.galredor.qcapp;

import java.io.Serializable;

public class Items_Status implements Serializable{

	/**
	 * Every field stays null until its setter runs; they are package-private, so code in the same
	 * package can also reach them directly.
	 */
	String backdoor,fire,skim,atm,atmsite,cam1,cam2,remark;

	public String getBackdoor() {
		return backdoor;
	}

	public void setBackdoor(String backdoor) {
		this.backdoor = backdoor;
	}

	public String getCam1() {
		return cam1;
	}

	public void setCam1(String cam1) {
		this.cam1 = cam1;
	}

	public String getAtm() {
		return atm;
	}

	public void setAtm(String atm) {
		this.atm = atm;
	}

	public String getSkim() {
		return skim;
	}

	public void setSkim(String skim) {
		this.skim = skim;
	}

	public String getFire() {
		return fire;
	}

	public void setFire(String fire) {
		this.fire = fire;
	}

	public String getCam2() {
		return cam2;
	}

	public void setCam2(String cam2) {
		this.cam2 = cam2;
	}

	public String getAtmsite() {
		return atmsite;
	}

	public void setAtmsite(String atmsite) {
		this.atmsite = atmsite;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}


}
