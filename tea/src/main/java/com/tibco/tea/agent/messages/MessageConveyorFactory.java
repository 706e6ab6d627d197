package com.tibco.tea.agent.messages;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.util.Locale;

public class MessageConveyorFactory {

	/**
	 * Returns the shared message conveyor for the US locale.
	 * 
	 * @return the message conveyor
	 */
	public static IMessageConveyor getMessageConveyor() {
		return messageConveyor;
	}

	/**
	 * Built once when the class loads; every caller shares this single US-locale conveyor.
	 */
	private static IMessageConveyor messageConveyor;
	static {
		messageConveyor = new MessageConveyor(Locale.US);
	}
}
