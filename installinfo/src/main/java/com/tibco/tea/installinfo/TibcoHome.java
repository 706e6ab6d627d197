/*
 * Serializable, Jackson-mapped record of one installation home: its environment name, location,
 * config directory, description and the products installed there. Instances are kept in HashSets,
 * so equality and hashing rest on the four string fields, and the products list is compared only
 * for presence.
 */
package com.tibco.tea.installinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TibcoHome implements Serializable{

	@JsonProperty("envName")
	private String envName;
	@JsonProperty("homeLocation")
	private String homeLocation;
	@JsonProperty("configLocation")
	private String configLocation;
	@JsonProperty("desc")
	private String desc;
	/**
	 * This list stays null until the first addProduct, so a home with no added products has null
	 * here rather than an empty list. getProducts hands out this same list, so callers can change
	 * it.
	 */
	@JsonProperty("products")
	private List<InstalledProduct> products;

	private static final long serialVersionUID = 2182881881265295059L;

	/**
	 * 
	 * @return The envName
	 */
	public String getEnvName() {
		return envName;
	}

	/**
	 * 
	 * @param environmentName
	 *            The envName
	 */
	public void setEnvName(String environmentName) {
		this.envName = environmentName;
	}

	/**
	 * 
	 * @return The homeLocation
	 */
	public String getHomeLocation() {
		return homeLocation;
	}

	/**
	 * 
	 * @param homeLocation
	 *            The homeLocation
	 */
	public void setHomeLocation(String homeLocation) {
		this.homeLocation = homeLocation;
	}

	/**
	 * 
	 * @return The configLocation
	 */
	public String getConfigLocation() {
		return configLocation;
	}

	

	@Override
	public int hashCode() {
		// Combines configLocation, desc, envName and homeLocation with the usual multiplier of 31,
		// counting null as 0. For example, all four null gives 31^4 = 923521. Products are left
		// out, so changing the list never alters the hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((configLocation == null) ? 0 : configLocation.hashCode());
		result = prime * result + ((desc == null) ? 0 : desc.hashCode());
		result = prime * result + ((envName == null) ? 0 : envName.hashCode());
		result = prime * result + ((homeLocation == null) ? 0 : homeLocation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check is used instead of instanceof, so an instance of a subclass never
		// equals a TibcoHome.
		if (getClass() != obj.getClass())
			return false;
		TibcoHome other = (TibcoHome) obj;
		if (configLocation == null) {
			if (other.configLocation != null)
				return false;
		} else if (!configLocation.equals(other.configLocation))
			return false;
		if (desc == null) {
			if (other.desc != null)
				return false;
		} else if (!desc.equals(other.desc))
			return false;
		if (envName == null) {
			if (other.envName != null)
				return false;
		} else if (!envName.equals(other.envName))
			return false;
		if (homeLocation == null) {
			if (other.homeLocation != null)
				return false;
		} else if (!homeLocation.equals(other.homeLocation))
			return false;
		// Only whether the product lists are null is checked, on both sides; list contents are
		// never compared, as hashCode leaves products out.
		if (products == null) {
			if (other.products != null)
				return false;
		} else if (other.products == null)
			return false;
		return true;
	}

	/**
	 * 
	 * @param configLocation
	 *            The configLocation
	 */
	public void setConfigLocation(String configLocation) {
		this.configLocation = configLocation;
	}

	/**
	 * 
	 * @return The desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * 
	 * @param desc
	 *            The desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 
	 * @return The products
	 */
	public List<InstalledProduct> getProducts() {
		return products;
	}

	/**
	 * 
	 * @param product
	 *            The product to add
	 */
	public void addProduct(InstalledProduct product) {
		// The list is created on the first add, and duplicates are not checked, so the same
		// product can appear more than once.
		if(products == null)
		{
			products = new ArrayList<InstalledProduct>();
		}
		products.add(product);
	}
	
}
