/*
 * Immutable lookup key that combines an agent object type, an operation name and a method type,
 * which TaskManager uses to map each registered combination to its RequestTarget. The constructor
 * rejects a null in any of the three parts with an IllegalArgumentException that carries a
 * localized message. It also computes the hash once, so equals and hashCode stay consistent
 * because the fields never change.
 */
package com.tibco.tea.agent.internal.task;

import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

final class RequestTargetKey {
	private final String agentObjectType;
	private final String operationName;
	private final MethodType methodType;
	private final int hashCode;

	public RequestTargetKey(String agentObjectType, String operationName,
			MethodType methodType) {
		super();
		if (agentObjectType == null) {
			throw new IllegalArgumentException(
					MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.AGENTOBJECTTYPE_MUST_NOT_BE_NULL));
		}
		if (operationName == null) {
			throw new IllegalArgumentException(
					MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.OPERATIONNAME_MUST_NOT_BE_NULL));
		}
		if (methodType == null) {
			throw new IllegalArgumentException(
					MessageConveyorFactory.getMessageConveyor().getMessage(
							LibraryLifecycleMessages.METHODTYPE_MUST_NOT_BE_NULL));
		}
		this.agentObjectType = agentObjectType;
		this.operationName = operationName;
		this.methodType = methodType;
		int total = 0;
		// The three field hashes are combined with XOR, so the order of the steps does not change
		// the total, and any two keys that are equal under equals always give the same value.
		total ^= methodType.hashCode();
		total ^= operationName.hashCode();
		total ^= agentObjectType.hashCode();
		this.hashCode = total; // Precompute the hashcode.
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other instanceof RequestTargetKey) {
			RequestTargetKey _other = (RequestTargetKey) other;
			// All three fields must match, and no null checks are needed because the constructor
			// refuses nulls.
			return ((this.getAgentObjectType().equals(_other
					.getAgentObjectType())
					&& this.getMethodType().equals(_other.getMethodType()) && this
					.getOperationName().equals(_other.getOperationName())));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return hashCode; // Return precomputed value.
	}

	public MethodType getMethodType() {
		return methodType;
	}

	public String getOperationName() {
		return operationName;
	}

	public String getAgentObjectType() {
		return agentObjectType;
	}

}
