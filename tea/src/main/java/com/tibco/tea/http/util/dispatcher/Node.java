/*
 * Holds one level of a URI dispatch tree. Children reached by an exact path element sit in a hash
 * map, and children reached by a URI template pattern sit in a map that keeps insertion order. An
 * integer method pattern is stored alongside them. Callers build and search the tree through the
 * getters, which hand out the live maps.
 */
package com.tibco.tea.http.util.dispatcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Node containing possible children.
 */
public class Node {

	/**
	 * Map from path element String to its child entry.
	 */
	private final Map<String, Object> pathMap = new HashMap<String, Object>();

	/**
	 * URI template patterns and their corresponding entries, in insertion
	 * order.
	 */
	private final LinkedHashMap<URITemplatePattern, Object> templatePatternMap = new LinkedHashMap<URITemplatePattern, Object>();

	private int methodPattern;

	public Node(int m) {
		methodPattern = m;
	}

	/**
	 * Returns the field itself rather than a copy, so puts made by callers change this node.
	 */
	public Map<String, Object> getPathMap() {
		return pathMap;
	}

	public LinkedHashMap<URITemplatePattern, Object> getTemplatePatternMap() {
		return templatePatternMap;
	}

	public void setMethodPattern(int m) {
		methodPattern = m;
	}

	public int getMethodPattern() {
		return methodPattern;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Method Pattern: ").append(methodPattern).append('\n');
		sb.append("subtree: {\n");
		for (Map.Entry<String, Object> entry : pathMap.entrySet()) {
			sb.append(entry.getKey()).append(": {").append(entry.getValue())
					.append("}\n");
		}
		sb.append("}\n");
		sb.append("regexp pattern: {\n");
		for (Map.Entry<URITemplatePattern, Object> entry : templatePatternMap
				.entrySet()) {
			sb.append('"').append(entry.getKey().getPattern()).append("\": {")
					.append(entry.getValue()).append("}\n");
		}
		sb.append("}");
		return sb.toString();
	}
}
