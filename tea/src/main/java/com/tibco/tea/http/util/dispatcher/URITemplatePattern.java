/*
 * Immutable holder for a compiled template expression, its parameter names in group order and its
 * segment count. Value equality lets equal templates be found in sets or used as map keys.
 */
package com.tibco.tea.http.util.dispatcher;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The regular expression built from the template part of a registered path, with the names of its
 * parameters in group order and the number of path segments it stands for. Two patterns are equal
 * when their expressions, names and segment counts are.
 */
public class URITemplatePattern {

    private final String[] parameterNames;
    private final Pattern pattern;
    private final int patternSegmentCount;

    public URITemplatePattern(String[] parameterNames, Pattern pattern, int patternSegmentCount) {
        // The array is stored as given and returned as is by getParameterNames.
        this.parameterNames = parameterNames;
        this.pattern = pattern;
        this.patternSegmentCount = patternSegmentCount;
    }

    public String[] getParameterNames() {
        return parameterNames;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int getPatternSegmentCount() {
        return patternSegmentCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof URITemplatePattern)) {
            return false;
        }
        URITemplatePattern other = (URITemplatePattern) obj;
        // Compiled Pattern objects have no value equality, so their source strings are compared
        // instead.
        return pattern.pattern().equals(other.pattern.pattern())
                && Arrays.equals(parameterNames, other.parameterNames)
                && patternSegmentCount == other.patternSegmentCount;
    }

    @Override
    public int hashCode() {
        // The segment count is left out of the hash. This stays consistent with equals, since
        // equal objects also have equal counts; two patterns that differ only in count simply
        // share a hash.
        return 31 * pattern.pattern().hashCode() + Arrays.hashCode(parameterNames);
    }
}
