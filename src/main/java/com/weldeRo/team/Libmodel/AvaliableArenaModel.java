/*
 * Holds one arena address string, set through either the constructor or the setter and returned
 * unchanged.
 */
package com.weldeRo.team.Libmodel;

public class AvaliableArenaModel {
	//球馆地址
	private String address;
	
	public AvaliableArenaModel(String add){
		this.address=add;
	}
	
	public AvaliableArenaModel(){}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String add) {
		this.address = add;
	}
}
