/*
 * Stores and reads shared objects in a database reached through an H2 connection pool built from
 * the persistence config, using one table per object type with a key column and a JSON string
 * value. shareClosure groups objects by type, creates each table if needed and merges one row per
 * object; unshare deletes a row; getObject and getObjects read rows through TeaObjectMapper.
 * getObjectClosure loads a root row, then walks its members and references with
 * SharedJsonTeaObjectIterator and ClosureVisitor, which call back into getObject. Each method
 * opens its own handle, closes it in finally, and rethrows failures as RuntimeException.
 */
package com.tibco.tea.agent.sharing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.tea.agent.api.AgentTypeId;
import com.tibco.tea.agent.api.ObjectId;
import com.tibco.tea.agent.api.ObjectTypeId;
import com.tibco.tea.agent.internal.TeaAgentUtil;
import com.tibco.tea.agent.internal.types.AgentPersistenceConfig;
import com.tibco.tea.agent.messages.AgentServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;
import com.tibco.tea.agent.persistence.AgentPersistence;
import com.tibco.tea.agent.persistence.TeaObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.json.JSONObject;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;

/**
 * <p>Manages queries to the underlying persistence layer necessary for the object sharing and fetching functionality</p>
 */
public class DataSharingQueryManager {

    private final DataSource teaDataSource;
    private final DBI agentDBI;
    private final AgentPersistenceConfig agentPersistenceConfig;
    private final ObjectMapper objectMapper;

    public DataSharingQueryManager(AgentPersistenceConfig agentPersistenceConfig, ObjectMapper objectMapper) {
        this.agentPersistenceConfig = agentPersistenceConfig;
        this.objectMapper = objectMapper;
        // The pool is built once per manager; every method below opens a short-lived handle from
        // it through the DBI.
        teaDataSource = JdbcConnectionPool.create(agentPersistenceConfig.getConnectionUrl(), this.agentPersistenceConfig.getUsername(), this.agentPersistenceConfig.getPassword());
        agentDBI = new DBI(teaDataSource);
    }

    public void shareClosure(Set<SharedTeaObject> closure) {
        // Objects are grouped by their object type id string so each type's table is created once,
        // however many objects of that type the closure holds.
        Map<String, Set<SharedTeaObject>> objectsById = new HashMap<String, Set<SharedTeaObject>>();
        for(SharedTeaObject sharedTeaObject :  closure) {
            // The type is parsed back out of the object's id string, so objects whose ids share
            // agent and object type land in the same table.
            String objectTypeId = new ObjectId(sharedTeaObject.getObjectId()).getObjectTypeId().toString();
            Set<SharedTeaObject> sharedObjectsByType = objectsById.get(objectTypeId);
            if(sharedObjectsByType == null) {
                // LinkedHashSet keeps the objects of one type in closure order; SharedTeaObject
                // has no equals override, so only the very same instance is collapsed.
                sharedObjectsByType = new LinkedHashSet<SharedTeaObject>();
                objectsById.put(objectTypeId, sharedObjectsByType);
            }
            sharedObjectsByType.add(sharedTeaObject);
        }
        Handle handle = agentDBI.open();
        try {
            for(String sharedTeaObjectKey : objectsById.keySet()) {
                ObjectTypeId objectTypeId = new ObjectTypeId(sharedTeaObjectKey);
                // Readers derive the table name the same way from an ObjectTypeId, which is what
                // lets them find these rows.
                String tableName = AgentPersistence.getTableName(objectTypeId);
                // Create table if does not exist
                handle.execute("CREATE TABLE IF NOT EXISTS " + tableName + " (key VARCHAR, value VARCHAR,  PRIMARY KEY(key))");
                // Insert/Update object data in DB
                Set<SharedTeaObject> sharedObjects = objectsById.get(sharedTeaObjectKey);
                for(SharedTeaObject sharedTeaObject : sharedObjects) {
                    String key = sharedTeaObject.getKey();
                    // Jackson applies SharedTeaObject's annotations here, and calling its getters
                    // builds members and references lazily if they were not built yet.
                    String value = objectMapper.writeValueAsString(sharedTeaObject);
                    // MERGE on the primary key inserts a new key or replaces the stored value, so
                    // sharing an object again overwrites its row; the key is the object's own key,
                    // not its full object id.
                    Update updateStatement = handle.createStatement("MERGE INTO " + tableName + " VALUES(:key, :value)")
                            .bind("value", value)
                            .bind("key", key);
                    updateStatement.execute();
                }
            }
        } catch (Exception e) {
            if(TeaAgentUtil.logger.isErrorEnabled()) {
            	TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
        				AgentServiceMessages.ERROR_SHARING_CLOSURE,
        				new Object[0]));
            }
            // The exception is rethrown unchecked so callers need not declare it; the logged
            // message has no object details.
            throw new RuntimeException(e);
        }
        finally {
            handle.close();
        }
    }

    /**
     * Delete object by ID from DB
     */
    public void unshare(SharedTeaObject sharedTeaObject) {
        // The row is found by the key part of the object id, which SharedTeaObject builds from the
        // same key written at share time.
        ObjectId objectId = new ObjectId(sharedTeaObject.getObjectId());
        Handle handle = agentDBI.open();
        try {
            String tableName = AgentPersistence.getTableName(objectId.getObjectTypeId());
            Update deleteStatement = handle.createStatement("DELETE FROM " + tableName + " WHERE key = :key")
                    .bind("key", objectId.objectKey());
            deleteStatement.execute();
        } catch (Exception e) {
            if(TeaAgentUtil.logger.isErrorEnabled()) {
            	TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
        				AgentServiceMessages.ERROR_UNSHARING_TEA_OBJ_WITH_ID,
        				new Object[]{objectId.toString()}));
            }
            throw new RuntimeException(e);
        }
        finally {
            handle.close();
        }

    }

    public JSONObject getObject(String agentTypeName, String objectTypeName, String key) {
        Handle handle = agentDBI.open();
        JSONObject jsonObject = null;
        try {
            // Only the agent type name is known here, so the AgentTypeId is built with an empty
            // second argument before the table name is derived.
            String tableName = AgentPersistence.getTableName(new ObjectTypeId(new AgentTypeId(agentTypeName, ""), objectTypeName));
            // first() gives null when no row has this key, so a missing object comes back as null;
            // a missing table instead fails and is rethrown.
            jsonObject = handle.createQuery("SELECT key, value FROM " + tableName + " WHERE key = :key")
                    .bind("key", key)
                    .map(new TeaObjectMapper())
                    .first();
        } catch (Exception e) {
            if(TeaAgentUtil.logger.isErrorEnabled()) {
            	TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
        				AgentServiceMessages.ERROR_GETTING_OBJECT_FOR_AGENTTYPENAME_AND_OBJECTTYPENAME_AND_KEY,
        				new Object[]{agentTypeName, objectTypeName, key}));
            }
            throw new RuntimeException(e);
        }
        finally {
            handle.close();
        }
        return jsonObject;
    }

    /**
     * Fetches objects of a given type for a specific agent
     */
    public Map<String, JSONObject> getObjects(String agentTypeName, String objectTypeName){
        Handle handle = agentDBI.open();
        try {
            String tableName = AgentPersistence.getTableName(new ObjectTypeId(new AgentTypeId(agentTypeName, ""), objectTypeName));
            // Reads every row of the type's table with no filter.
            List<JSONObject> result = handle.createQuery("SELECT key, value FROM " + tableName).map(new TeaObjectMapper()).list();
            if(result == null || result.isEmpty())
                return Collections.emptyMap();
            Map<String, JSONObject> resultMap = new HashMap<String, JSONObject>();
            for(JSONObject jsonObject : result) {
                // Entries are keyed by the "@objectId" field inside each stored JSON, not by the
                // row key; a later row with the same id replaces an earlier one, and a row lacking
                // the field makes get throw, which is rethrown below.
                resultMap.put((String) jsonObject.get("@objectId"), jsonObject);
            }
            return resultMap;
        } catch (Exception e) {
            if(TeaAgentUtil.logger.isErrorEnabled()) {
            	TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
        				AgentServiceMessages.ERROR_GETTING_OBJECTS_FOR_AGENTTYPENAME_AND_OBJECTTYPENAME,
        				new Object[]{agentTypeName, objectTypeName}));
            }
            throw new RuntimeException(e);
        }
        finally {
            handle.close();
        }
    }

    /**
     *
     * @param agentTypeName
     * @param objectTypeName Root object type
     * @param key Root object key
     * @return Map<ObjectId, Object> all objects referenced by the root object (referenced transitively)
     */
    public Map<String, JSONObject> getObjectClosure(String agentTypeName, String objectTypeName, String key) {
        Handle handle = agentDBI.open();
        JSONObject rootJsonObject = null;
        try {
            ObjectTypeId rootObjectTypeId = new ObjectTypeId(new AgentTypeId(agentTypeName, ""), objectTypeName);
            String tableName = AgentPersistence.getTableName(rootObjectTypeId);
            // Same lookup as getObject, but kept on this method's handle so the root can be told
            // apart from a missing row.
            rootJsonObject = handle.createQuery("SELECT key, value FROM " + tableName + " WHERE key = :key")
                    .bind("key", key)
                    .map(new TeaObjectMapper())
                    .first();
            // Process object closure
            if(rootJsonObject != null) {
                // Insertion order is discovery order, depth first: a root A with members B and C,
                // where B references D, yields A, B, D, C.
                Map<String, JSONObject> closure = new LinkedHashMap<String, JSONObject>();
                closure.put((String) rootJsonObject.get("@objectId"), rootJsonObject);
                SharedJsonTeaObjectIterator iterator = new SharedJsonTeaObjectIterator();
                // The visitor's getObject calls each open and close their own handle while this
                // root handle stays open.
                ClosureVisitor visitor = new ClosureVisitor(iterator, this, closure);
                iterator.iterate(rootJsonObject, visitor);
                return closure;
			} else if (TeaAgentUtil.logger.isErrorEnabled()) {
				TeaAgentUtil.logger.error(MessageConveyorFactory.getMessageConveyor().getMessage(
				AgentServiceMessages.NO_RESULTS_GETTING_OBJECT_CLOSURE,
				new Object[] { rootObjectTypeId.toString() }));
			}
        }
        catch(Exception e) {
            // Unlike the other methods, nothing is logged before rethrowing here.
            throw new RuntimeException(e);
        }
        finally {
            handle.close();
        }
        // Reached only when the root row was not found; the returned map is immutable.
        return Collections.emptyMap();
    }

}
