/*
 * Stand-in for the installer's product registry reader, which can't be had. Instead of the
 * installer's own registry it reads one plain JSON data file, whose path the system property
 * "installer.registry.file" sets (default: installed-products.json under user.home):
 *
 *   {"environments": [{"name": ..., "location": ..., "configDirLocation": ..., "desc": ...,
 *     "products": [{"id": ..., "name": ..., "version": ..., "timeStamp": ...,
 *                   "features": [{"name": ...}]}]}]}
 *
 * A missing data file means nothing is installed.
 */
package com.tibco.installer.installerinforeader.reader;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIBCOInstalledProductsUtility {

	public static final String REGISTRY_FILE_PROPERTY = "installer.registry.file";

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	private static class Registry {
		private List<TIBCOInstalledEnvironmentObject> environments = new ArrayList<>();
	}

	private static Registry read() throws IOException {
		File file = new File(System.getProperty(REGISTRY_FILE_PROPERTY,
				System.getProperty("user.home") + File.separator + "installed-products.json"));
		return file.exists() ? MAPPER.readValue(file, Registry.class) : new Registry();
	}

	/**
	 * Writes every environment with its products as JSON into the given file.
	 */
	public static void getAllInstalledTIBCOProductsInfoInJSON(String fileName) throws IOException {
		MAPPER.writerWithDefaultPrettyPrinter().writeValue(new File(fileName), read());
	}

	/**
	 * The products installed in the environment at that location; empty when there is none.
	 */
	public static List<TIBCOInstalledProductObject> getInstalledTIBCOProductsInfo(String homePath)
			throws IOException {
		for (TIBCOInstalledEnvironmentObject environment : read().environments) {
			if (homePath.equals(environment.getLocation())) {
				return environment.products;
			}
		}
		return Collections.emptyList();
	}

	public static List<TIBCOInstalledEnvironmentObject> getTIBCOEnvironmentInfo() throws IOException {
		return read().environments;
	}
}
