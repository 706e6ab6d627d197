/*
 * Stand-in for the installer's product registry reader, which can't be had: one installation
 * environment (a home), with the products installed in it, as read from the data file of
 * TIBCOInstalledProductsUtility.
 */
package com.tibco.installer.installerinforeader.reader;

import java.util.ArrayList;
import java.util.List;

public class TIBCOInstalledEnvironmentObject {

	private String name;
	private String location;
	private String configDirLocation;
	private String desc;
	List<TIBCOInstalledProductObject> products = new ArrayList<>();

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getConfigDirLocation() {
		return configDirLocation;
	}

	public String getDesc() {
		return desc;
	}
}
