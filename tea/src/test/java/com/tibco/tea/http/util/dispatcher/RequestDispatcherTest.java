/*
 * Drives RequestDispatcher directly, matching a path and method against registered templates.
 * Cases include literal segments, {name} variables, and {name:regex} variables whose regex limits
 * what they take. Also covered are per-method registration on a shared template, rejection of
 * duplicates, and removal by target. Each test builds its own dispatcher, so no state carries
 * between them.
 */
package com.tibco.tea.http.util.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class RequestDispatcherTest {

	@Test
	public void templatesMatchWithTheirParameters() {
		RequestDispatcher<String> dispatcher = new RequestDispatcher<>();
		// The variable's pattern ".*" can span slashes, unlike a plain {part} variable.
		dispatcher.registerPath("/node/{key:.*}", new String[] { "READ" }, "info");
		dispatcher.registerPath("/node/{key:.*}/config", new String[] { "READ" }, "config");
		dispatcher.registerPath("/node/{key:.*}/config", new String[] { "UPDATE" }, "set-config");
		dispatcher.registerPath("/item/{id:\\d+}/part/{part}", new String[] { "READ" }, "part");
		dispatcher.registerPath("/node/stats", new String[] { "READ" }, "stats");

		// "/node/a/b/config" could also fit the info template with key "a/b/config"; the test
		// expects the config target first, with key "a/b".
		List<MatchingTarget<String>> match = dispatcher.matchPath("/node/a/b/config", "READ");
		assertEquals("config", match.get(0).getTarget());
		assertEquals("a/b", match.get(0).getParameters().get("key"));
		assertEquals("set-config", dispatcher.matchPath("/node/a/config", "UPDATE").get(0).getTarget());
		assertEquals("info", dispatcher.matchPath("/node/x", "READ").get(0).getTarget());
		// The literal "/node/stats" template must come first, ahead of the info template whose
		// variable would also take "stats".
		assertEquals("stats", dispatcher.matchPath("/node/stats", "READ").get(0).getTarget());

		match = dispatcher.matchPath("/item/42/part/wheel", "READ");
		assertEquals("42", match.get(0).getParameters().get("id"));
		assertEquals("wheel", match.get(0).getParameters().get("part"));
		// "x" fails the \d+ pattern, and no match gives an empty list rather than null or an
		// exception.
		assertTrue(dispatcher.matchPath("/item/x/part/wheel", "READ").isEmpty());
		// The path fits a template, but no target is registered for DELETE, so nothing matches.
		assertTrue(dispatcher.matchPath("/node/x", "DELETE").isEmpty());
		assertTrue(dispatcher.matchPath("/other", "READ").isEmpty());
	}

	@Test
	public void aTemplateTakesEachMethodOnce() {
		RequestDispatcher<String> dispatcher = new RequestDispatcher<>();
		dispatcher.registerPath("/task/{taskId:.*}", new String[] { "READ" }, "read");
		dispatcher.registerPath("/task/{taskId:.*}", new String[] { "DELETE" }, "delete");
		assertEquals("delete", dispatcher.matchPath("/task/t1", "DELETE").get(0).getTarget());
		try {
			// The same template with a method it already has must be rejected with
			// IllegalArgumentException.
			dispatcher.registerPath("/task/{taskId:.*}", new String[] { "READ" }, "again");
			fail("the same template and method were registered twice");
		} catch (IllegalArgumentException expected) {
			// The rejected registration must leave the first target for READ in place.
			assertEquals("read", dispatcher.matchPath("/task/t1", "READ").get(0).getTarget());
		}
	}

	@Test
	public void theRootAnswersOnlyItsOwnMethods() {
		RequestDispatcher<String> dispatcher = new RequestDispatcher<>();
		dispatcher.registerPath("/a", new String[] { "POST" }, "a");
		dispatcher.registerPath("/", new String[] { "GET" }, "root");
		assertEquals("root", dispatcher.matchPath("/", "GET").get(0).getTarget());
		// POST is registered only on "/a", so the root must not answer POST even though it sits
		// above "/a".
		assertTrue(dispatcher.matchPath("/", "POST").isEmpty());
	}

	@Test
	public void unregisteredEndpointsLeaveTheTree() {
		RequestDispatcher<String> dispatcher = new RequestDispatcher<>();
		dispatcher.registerPath("/task/{taskId:.*}", new String[] { "READ" }, "read");
		dispatcher.registerPath("/task/{taskId:.*}", new String[] { "DELETE" }, "delete");
		dispatcher.registerPath("/a/b", new String[] { "READ" }, "ab");
		// Removing by target drops only that target's entries; the DELETE target on the same
		// template must stay.
		dispatcher.unregisterPathForTarget("read");
		dispatcher.unregisterPathForTarget("ab");
		assertTrue(dispatcher.matchPath("/task/t1", "READ").isEmpty());
		assertTrue(dispatcher.matchPath("/a/b", "READ").isEmpty());
		assertEquals("delete", dispatcher.matchPath("/task/t1", "DELETE").get(0).getTarget());
		// Once its target is removed, the same template and method can be registered again without
		// the duplicate error.
		dispatcher.registerPath("/task/{taskId:.*}", new String[] { "READ" }, "read again");
		assertEquals("read again", dispatcher.matchPath("/task/t1", "READ").get(0).getTarget());
	}
}
