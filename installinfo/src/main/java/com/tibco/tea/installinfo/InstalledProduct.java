package com.tibco.tea.installinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Jackson writes each field under the name given in its JsonProperty; fields never set stay null.
 */
public class InstalledProduct implements Serializable{

	@JsonProperty("id")
	private String id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("timestamp")
	private String timestamp;
	@JsonProperty("version")
	private String version;
	/**
	 * Null until the first addFeatures call; there is no setter, so apart from deserialization
	 * only addFeatures fills it, and duplicates are kept.
	 */
	@JsonProperty("features")
	private List<String> features;
	@JsonProperty("configLocation")
	private String configLocation;
	@JsonProperty("homeLocation")
	private String homeLocation;
	@JsonProperty("envName")
	private String envName;
	@JsonProperty("desc")
	private String desc;

	/**
	 * Changing this value makes previously Java-serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8239060894378783362L;

	/**
	 * 
	 * @return 
	 * 			The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @return 
	 * 			The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return 
	 * 			The timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * 
	 * @param timestamp
	 *            The timestamp
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 
	 * @return The version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 
	 * @param version
	 *            The version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 
	 * @return The features
	 */
	public List<String> getFeatures() {
		// Returns the live list, or null if no feature was added; changes made through it show in
		// this object.
		return features;
	}

	/**
	 * 
	 * @param feature
	 *            The feature to add
	 */
	public void addFeatures(String feature) {
		// The list is created lazily, so a product with no features keeps features null.
		if(features == null)
		{
			features = new ArrayList<String>();
		}		
		features.add(feature);
	}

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

	/**
	 * 
	 * @param configDIRLocation
	 *            The configLocation
	 */
	public void setConfigLocation(String configDIRLocation) {
		this.configLocation = configDIRLocation;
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
	 * 		The Desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
