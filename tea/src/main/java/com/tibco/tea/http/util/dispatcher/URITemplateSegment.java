package com.tibco.tea.http.util.dispatcher;

/**
 * Small wrapper class for URI segments and their possible templates.
 */
public class URITemplateSegment {

    private final String segment;
    private final String pattern;
    /**
     * Each constructor sets only one of segment and parameterName. Callers treat a non-null
     * parameterName as a parameter.
     */
    private final String parameterName;

    /**
     * Create a new UriTemplateSegment that represents the non-template part of a UriTemplate string,
     * this could also represent a match-all segment.
     * @param segment The segment
     */
    public URITemplateSegment(String segment) {
        this.segment = segment;
        this.parameterName = null;
        this.pattern = null;
    }

    /**
     *
     * @param name The parameter name
     * @param pattern A regular Expression pattern to match the parameter with.
     */
    public URITemplateSegment(String name, String pattern) {
        this.segment = null;
        this.parameterName = name;
        this.pattern = pattern;
    }

    /**
     * Get the static segment (may be null)
     * @return The static segment
     */
    public String getSegment() {
        return segment;
    }

    /**
     * Get the regular expression pattern for the parameter (may be null)
     * @return The regular expression pattern
     */
    public String getPattern() {
        return pattern;
    }



    /**
     * Get the parameter name (may be null)
     * @return The parameter name
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * Gets a string representation of this segment.
     * @return A string representation of this segment
     */
    @Override
    public String toString() {
        if (segment != null) {
            return segment;
        }
        // For segments parsed by RequestDispatcher, the pattern already holds the added
        // parentheses, so "{id:[0-9]+}" prints as "{id:([0-9]+)}".
        return "{" + this.parameterName + (this.pattern != null ? ":" + this.pattern : "") + "}";
    }

}
