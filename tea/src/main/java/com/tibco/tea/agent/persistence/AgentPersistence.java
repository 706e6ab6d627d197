/*
 * Stores and reads shared tea objects through a DataSharingQueryManager built once in the
 * constructor from the persistence config and the Jackson mapper. Both share overloads lead to one
 * private method. It wraps the object in a SharedTeaObject together with the extender details,
 * provider cache and dispatcher entries, then hands the wrapper's closure to the query manager.
 * Unshare hands over the wrapper itself. Reads pass straight through to the query manager, and
 * getTableName derives a table name from an object type id.
 */
package com.tibco.tea.agent.persistence;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.AgentTypeId;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.ObjectTypeId;
import com.tibco.tea.agent.api.SingletonTeaObject;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TeaPersistence;
import com.tibco.tea.agent.internal.RequestDispatcherEntry;
import com.tibco.tea.agent.internal.types.AgentExtenderDetails;
import com.tibco.tea.agent.internal.types.AgentPersistenceConfig;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.sharing.DataSharingQueryManager;
import com.tibco.tea.agent.sharing.SharedTeaObject;
import com.tibco.tea.agent.support.TeaIllegalStateException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AgentPersistence implements TeaPersistence {
	private final DataSharingQueryManager queryManager;
	private final AgentPersistenceConfig agentPersistenceConfig;
	private final AgentTypeId agentTypeId;
	private final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache;
	private final AgentExtenderDetails extDetail;
	private final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap;

	/**
	 * Fields are assigned before the config check, but a null config still aborts construction
	 * with a TeaIllegalStateException whose text comes from the US-locale message conveyor, so no
	 * instance ever exists without a query manager.
	 */
	public AgentPersistence(final AgentPersistenceConfig agentPersistenceConfig, final AgentTypeId agentTypeId,
			final Map<String, TeaObjectProvider<TeaObject>> teaObjectProviderCache, final ObjectMapper objectMapper,
			final AgentExtenderDetails extDetail,
			final Map<String, List<RequestDispatcherEntry>> requestDispatcherEntriesMap) {
		this.agentPersistenceConfig = agentPersistenceConfig;
		this.agentTypeId = agentTypeId;
		this.teaObjectProviderCache = teaObjectProviderCache;
		this.extDetail = extDetail;
		this.requestDispatcherEntriesMap = requestDispatcherEntriesMap;

		if (agentPersistenceConfig != null) {
			queryManager = new DataSharingQueryManager(agentPersistenceConfig, objectMapper);
		} else {
			throw new TeaIllegalStateException(MessageConveyorFactory.getMessageConveyor().getMessage(
					AgentServiceMessages.AGENT_PERSISTENCE_CONFIG_NOT_FOUND));
		}
	}

	@Override
	public void share(SingletonTeaObject teaObject) {
		// The cast requires the argument to also be a BaseTeaObject; otherwise a
		// ClassCastException is thrown before anything is shared.
		share((BaseTeaObject) teaObject);
	}

	@Override
	public void share(TeaObject teaObject) {
		share((BaseTeaObject) teaObject);
	}

	private void share(BaseTeaObject teaObject) {
		// Only TeaObject and SingletonTeaObject pass this check; any other BaseTeaObject is
		// rejected with IllegalArgumentException before the query manager is touched. The values
		// read in the first two branches are not kept.
		if (teaObject instanceof TeaObject) {
			((TeaObject) teaObject).getKey();

		} else if (teaObject instanceof SingletonTeaObject) {
			((SingletonTeaObject) teaObject).getTypeName();
		} else {
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
					.getMessage(AgentServiceMessages.ERROR_SHARING_INVALID_TEA_OBJECT_TYPE));
		}

		// The closure is started from a new empty insertion-ordered set, and the whole resulting
		// closure goes to the query manager in a single shareClosure call.
		queryManager.shareClosure(
				new SharedTeaObject(teaObject, extDetail, teaObjectProviderCache, requestDispatcherEntriesMap)
						.closure(new LinkedHashSet<>()));
	}

	@Override
	public void unshare(SingletonTeaObject teaObject) {
		unshare((BaseTeaObject) teaObject);
	}

	@Override
	public void unshare(TeaObject teaObject) {
		unshare((BaseTeaObject) teaObject);
	}

	private void unshare(BaseTeaObject teaObject) {
		// Same type check as share, but with the unsharing error message.
		if (teaObject instanceof TeaObject) {
			((TeaObject) teaObject).getKey();

		} else if (teaObject instanceof SingletonTeaObject) {
			((SingletonTeaObject) teaObject).getTypeName();
		} else {
			throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
					.getMessage(AgentServiceMessages.ERROR_UNSHARING_INVALID_TEA_OBJECT_TYPE));
		}

		// Unlike share, no closure is computed; only the wrapper itself is handed to the query
		// manager.
		queryManager.unshare(
				new SharedTeaObject(teaObject, extDetail, teaObjectProviderCache, requestDispatcherEntriesMap));

	}

	@Override
	public JSONObject getObject(String agentTypeName, String objectTypeName, String key) {
		// The names are passed through unchecked, so any validation or not-found handling is up to
		// the query manager.
		return queryManager.getObject(agentTypeName, objectTypeName, key);
	}

	@Override
	public Map<String, JSONObject> getObjectClosure(String agentTypeName, String objectTypeName, String key) {
		return queryManager.getObjectClosure(agentTypeName, objectTypeName, key);
	}

	@Override
	public Map<String, JSONObject> getObjects(String agentTypeName, String objectTypeName) {
		return queryManager.getObjects(agentTypeName, objectTypeName);
	}

	/**
	 * Example: agent type "my-agent" and object type "Node.v1" are joined as "my-agent_Node.v1",
	 * which the replacement turns into "my_agent_Node_v1".
	 */
	public static String getTableName(ObjectTypeId objectTypeId) {
		String tableName = objectTypeId.agentTypeName() + "_" + objectTypeId.objectTypeName();
		// replace every non-alphanumeric character with an underscore
		tableName = tableName.replaceAll("[^A-Za-z0-9]", "_");
		return tableName;
	}

}
