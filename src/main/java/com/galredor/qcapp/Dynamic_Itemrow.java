package com.galredor.qcapp;

/**
 * One checklist item: its id, its name and the name of its camera button.
 */
public class Dynamic_Itemrow {

	String itemid, itemname, cambtnname;

	public Dynamic_Itemrow(String itemid, String itemname, String cambtnname) {
		this.itemid = itemid;
		this.itemname = itemname;
		this.cambtnname = cambtnname;
	}

	public String getItemid() {
		return itemid;
	}

	public String getItemname() {
		return itemname;
	}

	public String getCambtnname() {
		return cambtnname;
	}
}
