/*
 * Stand-in for the installer's product registry reader, which can't be had: one installed
 * feature of a product, as read from the data file of TIBCOInstalledProductsUtility.
 */
package com.tibco.installer.installerinforeader.reader;

public class TIBCOInstalledFeatureObject {

	private String name;

	public String getName() {
		return name;
	}
}
