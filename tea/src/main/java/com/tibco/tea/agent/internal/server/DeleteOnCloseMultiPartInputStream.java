/*
 * Wraps the input stream of one Jetty multipart part so that closing the stream also removes the
 * part.
 */
package com.tibco.tea.agent.internal.server;

import java.io.FilterInputStream;
import java.io.IOException;

import org.eclipse.jetty.util.MultiPartInputStreamParser;

/**
 * The content of one uploaded part; closing it deletes the part, with any temporary file it was
 * written to.
 */
class DeleteOnCloseMultiPartInputStream extends FilterInputStream {

	private final MultiPartInputStreamParser.MultiPart multiPart;

	DeleteOnCloseMultiPartInputStream(MultiPartInputStreamParser.MultiPart multiPart) throws IOException {
		super(multiPart.getInputStream());
		this.multiPart = multiPart;
	}

	@Override
	public void close() throws IOException {
		// Closing and deleting both happen; the finally block deletes the part even when closing
		// the wrapped stream throws, so no temporary file is left behind on that path.
		try {
			super.close();
		} finally {
			multiPart.delete();
		}
	}
}
