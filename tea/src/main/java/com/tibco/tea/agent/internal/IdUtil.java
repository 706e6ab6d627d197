package com.tibco.tea.agent.internal;

import com.google.common.escape.Escaper;
import com.google.common.net.PercentEscaper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class IdUtil {

	private static final String SAFE_CHARACTERS = "-_.*";
	/**
	 * Besides letters and digits, only "-_.*" stay unescaped; plusForSpace is false, so a space
	 * becomes "%20", never "+".
	 */
	private static Escaper ESCAPER = new PercentEscaper(SAFE_CHARACTERS, false);
	
	/**
	 * Escape the input fragment so that it can safely be embedded in a URI id.
	 * 
	 * @param fragment the fragment to escape
	 * @return the escaped fragment
	 */
	public static String escapeIdFragment(String fragment) {
		if (fragment != null) {
			return ESCAPER.escape(fragment);
		}
		return "";
	}
    
    /**
     * Unescape a fragment that was embedded in a URI id.
     * 
     * @param fragment the fragment to unescape
     * @return the unescaped fragment
     */
    public static String unEscapeIdFragment(String fragment) {
        // Null input yields "".
        if (fragment != null) {
        	try {
				// Reverses escapeIdFragment: "a b+c" escapes to "a%20b%2Bc" and decodes back to "a
				// b+c".
				return URLDecoder.decode(fragment, "UTF-8");
			} catch (UnsupportedEncodingException exception) {
				return "";
			}
        }
        return "";
    }
}
