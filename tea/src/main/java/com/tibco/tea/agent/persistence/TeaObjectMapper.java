/*
 * Turns one JDBI result row into a JSONObject by parsing the text in the row's second column; the
 * row index and statement context are not used.
 */
package com.tibco.tea.agent.persistence;

import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Maps the objectJson row to JSONObject
 * 
 *
 */
public class TeaObjectMapper implements ResultSetMapper<JSONObject> {
	@Override
	public JSONObject map(int index, ResultSet rs, StatementContext ctx) throws SQLException {
		if (rs != null) {
			try {
				// Column 2 is read by position, so the query's select list must put the JSON text
				// second.
				return new JSONObject(rs.getString(2));
			} catch (Exception e) {
				if (TeaAgentUtil.logger.isErrorEnabled())
					TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor()
							.getMessage(AgentServiceMessages.ERROR_GETTING_OBJECT_FROM_DDBB), e);
			}
		}
		// A null ResultSet, or any failure while reading or parsing, ends here with null instead
		// of an exception, so callers must handle null rows.
		return null;
	}
}
