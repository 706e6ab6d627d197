/*
 * Stand-in for the installer's product registry reader, which can't be had: one installed
 * product, as read from the data file of TIBCOInstalledProductsUtility.
 */
package com.tibco.installer.installerinforeader.reader;

import java.util.ArrayList;
import java.util.List;

public class TIBCOInstalledProductObject {

	private String id;
	private String name;
	private String version;
	private String timeStamp;
	private List<TIBCOInstalledFeatureObject> features = new ArrayList<>();

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public List<TIBCOInstalledFeatureObject> getTibcoInstalledFeatureObjects() {
		return features;
	}
}
