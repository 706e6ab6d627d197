/*
 * Stand-in for the JVM-monitoring agent, which can't be had: posts the attached agent's figures as
 * <dataDir><getFilePostLocation()>/<name>.json.
 */
package com.tibco.cldops.agent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FilePostClient implements PostClient {

	private final String dataDir;

	public FilePostClient(String dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * The folder under the data directory where figures are posted, starting with a separator.
	 */
	public static String getFilePostLocation() {
		return File.separator + "jvm-info";
	}

	@Override
	public void post(String name, String json) throws IOException {
		Path folder = Paths.get(dataDir + getFilePostLocation());
		Files.createDirectories(folder);
		Path file = folder.resolve(name + ".json");
		Path part = folder.resolve(name + ".json.part");
		Files.write(part, json.getBytes(StandardCharsets.UTF_8));
		Files.move(part, file, StandardCopyOption.REPLACE_EXISTING);
	}
}
