/*
 * Stores a private copy of a message body and returns it raw, or decodes it with a caller-supplied
 * Jackson mapper when the subclass reports JSON.
 */
package com.tibco.tea.transport.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

/**
 * Abstract implementation of {@link TeaMessage}.
 */
public abstract class AbstractMessage implements TeaMessage {

    /**
     * Null until setBody is called; afterwards never null, though possibly empty.
     */
    private byte[] bodyBytes;

    protected AbstractMessage() {
    }

    @Override
    public <T> T getBody(ObjectMapper objectMapper, Class<T> clazz)
        throws Exception {
        if ("application/json".equals(getContentType())) {
            // Only the exact string "application/json" matches, so a value with parameters such as
            // a charset falls through.
            return objectMapper.readValue(bodyBytes, clazz);
        } else if (byte[].class == clazz) {
            return (T) bodyBytes;
        } else {
            // Any other target type with non-JSON content is rejected.
            throw new IllegalArgumentException(
                MessageConveyorFactory.getMessageConveyor().getMessage(
                    LibraryServiceMessages.INVALID_COVERSION_TO_TYPE_FROM_CONTENT_TYPE,
                    clazz.getName(),
                    getContentType()));
        }
    }

    public byte[] getBodyAsBytes() {
        return bodyBytes;
    }

    protected abstract String getContentType();

    public AbstractMessage setBody(byte[] bodyBytes) {
        // A null body gives length 0, so an empty array is stored rather than null.
        return setBody(bodyBytes, 0, bodyBytes != null ? bodyBytes.length : 0);
    }

    public AbstractMessage setBody(byte[] bodyBytes, int offset, int length) {
        // Copying into a fresh array keeps later changes to the caller's array out of this
        // message.
        this.bodyBytes = new byte[length];
        // nothing to copy for an empty (or null) body
        if (length > 0) {
            System.arraycopy(bodyBytes, offset, this.bodyBytes, 0, length);
        }
        return this;
    }
}
