package com.tibco.tea.http.util.dispatcher;

import com.tibco.tea.agent.messages.LibraryServiceMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Leaf is bound to a URI. It determines which target is invoked with which
 * method.
 */
public class Leaf<T> {

	/**
	 * If method pattern == 0, no targets were added. If the method pattern is
	 * -1, then this matches ALL methods.
	 */
	private int methodPattern = 0;

	/**
	 * Map from each matching method integer to target.
	 */
	private final Map<Integer, T> methodToTargetMap = new HashMap<Integer, T>();

	public Leaf(int m, T t) {
		addTarget(m, t);
	}

	/**
	 * @param m
	 *            the method pattern. If this is -1, this matches ALL methods,
	 *            and there cannot be any other targets associated with this
	 *            Leaf.
	 * @param t
	 *            the target
	 */
	public void addTarget(int m, T t) {
		// -1 is stored under the null key, and getTarget then ignores the method asked for.
		if (m == -1) {
			if (methodToTargetMap.size() > 0) {
				throw new IllegalArgumentException(
						MessageConveyorFactory
								.getMessageConveyor()
								.getMessage(
										LibraryServiceMessages.CANNOT_ADD_TARGET_FOR_ALL_METHODS_ON_NON_EMPTY_LEAF));
			}
			methodToTargetMap.put(null, t);
			methodPattern = m;
			return;
		}

		methodPattern |= m;

		// Splits m into single bits and stores each as its own key, e.g. m = 5 stores keys 1 and
		// 4; a later target for the same bit replaces the earlier one.
		for (int i = 1; i <= m; i <<= 1) {
			if ((i & m) != 0) {
				methodToTargetMap.put(i, t);
			}
		}

		return;
	}

	/**
	 * Removes every method's entry for the target t, so those methods can be registered again.
	 */
	public void removeTarget(T t) {
		methodToTargetMap.values().removeAll(Collections.singleton(t));
		methodPattern = 0;
		for (Integer m : methodToTargetMap.keySet()) {
			methodPattern = (m == null) ? -1 : methodPattern | m;
		}
	}

	public int getMethodPattern() {
		return methodPattern;
	}

	/**
	 * Only single-bit methods match; a combined value such as 3 finds nothing unless the pattern
	 * is -1.
	 */
	public T getTarget(int method) {
		if (methodPattern != -1) {
			return methodToTargetMap.get(method);
		} else {
			return methodToTargetMap.get(null);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		for (Map.Entry<Integer, T> entry : methodToTargetMap.entrySet()) {
			sb.append("[").append(entry.getKey()).append("->")
					.append(entry.getValue()).append(']');

		}
		sb.append('}');
		return sb.toString();
	}
}
