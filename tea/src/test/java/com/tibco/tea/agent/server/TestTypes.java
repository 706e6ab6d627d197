/*
 * Fixture object types for the agent server tests, built so each request path can be checked
 * against a known answer. Nothing is stored: provider lookups, cluster and rack member lists and
 * peer references all build a fresh Node from its key, so every answer depends on the key alone.
 * The static latch Node.release is the one piece of shared state. Both the background deploy
 * thread and Cluster.hold block on it, so a test that expects either to finish must count it down.
 * Because a latch at zero stays open, a test that needs blocking again must first swap in a new
 * latch.
 */
package com.tibco.tea.agent.server;

import com.tibco.tea.agent.annotations.KeyParam;
import com.tibco.tea.agent.annotations.TeaGetInfo;
import com.tibco.tea.agent.annotations.TeaGetMembers;
import com.tibco.tea.agent.annotations.TeaObjectType;
import com.tibco.tea.agent.annotations.TeaOperation;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.annotations.TeaReference;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.MethodType;
import com.tibco.tea.agent.api.SettableFuture;
import com.tibco.tea.agent.api.SettableFutureFactory;
import com.tibco.tea.agent.api.TeaConcept;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.api.WithConfig;
import com.tibco.tea.agent.api.WithStatus;
import com.tibco.tea.agent.support.TeaIllegalStateException;
import com.tibco.tea.agent.types.AgentObjectInfo;
import com.tibco.tea.agent.types.AgentObjectStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Small annotated object types for the agent tests: a top-level "cluster" whose members are
 * "node"s served by a provider.
 */
public class TestTypes {

	/**
	 * Config shape that Node.getConfig returns and that resize takes and gives back; plain public
	 * fields with no accessors.
	 */
	public static class Spec {
		public String name;
		public int size;
	}

	public static class Node implements TeaObject, WithConfig<Spec>, WithStatus {
		/** Released to let the "deploy" task finish. */
		public static volatile CountDownLatch release = new CountDownLatch(1);

		/**
		 * The key is a node's only state; its name, config and peer are all derived from it.
		 */
		private final String key;

		Node(String key) {
			this.key = key;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String getName() {
			return "node " + key;
		}

		@Override
		public String getDescription() {
			return "a node";
		}

		@Override
		public Spec getConfig() {
			// A new Spec is built on every call, so a caller that changes the returned object (as
			// resize changes its argument) does not affect later reads; size always starts at 3.
			Spec spec = new Spec();
			spec.name = key;
			spec.size = 3;
			return spec;
		}

		@Override
		public AgentObjectStatus getStatus() {
			AgentObjectStatus status = new AgentObjectStatus();
			status.setState("UP");
			return status;
		}

		@TeaOperation(name = "echo", methodType = MethodType.READ, description = "Repeats a text")
		public String echo(@TeaParam(name = "text") String text, @TeaParam(name = "times", defaultValue = "2") int times) {
			// Concatenates text times times, e.g. "ab" with 3 gives "ababab"; when the parameter
			// is omitted the annotation default of 2 applies, and zero or a negative count gives
			// an empty string.
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < times; i++) {
				result.append(text);
			}
			return result.toString();
		}

		@TeaOperation(name = "resize", description = "Grows a spec")
		public Spec resize(@TeaParam(name = "spec") Spec spec) {
			// Changes the caller's Spec in place and returns that same object, so a size of 3
			// comes back as 4.
			spec.size++;
			return spec;
		}

		@TeaOperation(name = "fail", methodType = MethodType.READ, description = "Fails")
		public String fail(@TeaParam(name = "kind") String kind) {
			// Two failure kinds for tests to tell apart: exactly "state" throws
			// TeaIllegalStateException, and anything else, null included, throws a plain
			// RuntimeException.
			if ("state".equals(kind)) {
				throw new TeaIllegalStateException("not now");
			}
			throw new RuntimeException("boom");
		}

		@TeaOperation(name = "remove", methodType = MethodType.DELETE, description = "Removes the node")
		public String remove() {
			return "removed " + key;
		}

		/** n1 and n2 are each other's peer. */
		@TeaReference(name = "peer")
		public Node getPeer() {
			// Only "n1" maps to "n2"; every other key, not just "n2", maps to "n1".
			return new Node("n1".equals(key) ? "n2" : "n1");
		}

		@TeaOperation(name = "deploy", description = "Deploys in the background")
		public SettableFuture<String> deploy(@TeaParam(name = "what") final String what) {
			// The future is returned at once and completed later on the new thread, so the
			// operation answers asynchronously.
			final SettableFuture<String> future = SettableFutureFactory.create();
			new Thread() {
				@Override
				public void run() {
					try {
						// The static field is read when the thread reaches this line, so a latch
						// swapped in before then is the one it waits on.
						release.await();
						// "bad" completes the future with an exception; any other value completes
						// it with "deployed " plus the value.
						if ("bad".equals(what)) {
							future.setException(new IllegalArgumentException("cannot deploy bad"));
						} else {
							future.set("deployed " + what);
						}
					} catch (InterruptedException e) {
						// An interrupt also completes the future, so anyone waiting on it is not
						// left blocked.
						future.setException(e);
					}
				}
			}.start();
			return future;
		}
	}

	public static class NodeProvider implements TeaObjectProvider<Node> {
		@Override
		public Node getInstance(String key) {
			// Only keys starting with "n" yield a node; other keys get null, and a null key throws
			// NullPointerException.
			return key.startsWith("n") ? new Node(key) : null;
		}

		@Override
		public String getTypeName() {
			return "node";
		}

		@Override
		public String getTypeDescription() {
			return "Node";
		}

		@Override
		public TeaConcept getConcept() {
			return TeaConcept.RESOURCE;
		}
	}

	public static class Cluster implements TopLevelTeaObject {
		@Override
		public String getName() {
			return "cluster";
		}

		@Override
		public String getDescription() {
			return "the cluster";
		}

		@Override
		public String getTypeName() {
			return "cluster";
		}

		@Override
		public String getTypeDescription() {
			return "Cluster";
		}

		@Override
		public Collection<BaseTeaObject> getMembers() {
			// Each call returns two new nodes, n1 and n2.
			return Arrays.<BaseTeaObject>asList(new Node("n1"), new Node("n2"));
		}

		@TeaOperation(name = "raw", methodType = MethodType.READ, description = "Writes the response itself")
		public void raw(HttpServletRequest request, HttpServletResponse response) throws Exception {
			// Writes straight to the servlet response; if the "x" parameter is absent,
			// getParameter returns null and the body reads "raw null".
			response.setContentType("text/plain");
			response.getWriter().write("raw " + request.getParameter("x"));
		}

		@TeaOperation(name = "hold", methodType = MethodType.READ, description = "Answers once the node's release is let go")
		public String hold() throws InterruptedException {
			// Waits with no timeout until the shared latch is counted down, so the request stays
			// unanswered until then.
			Node.release.await();
			return "released";
		}

		@TeaOperation(name = "upload", description = "Reads an attachment")
		public String upload(@TeaParam(name = "file") DataSource file) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = file.getInputStream()) {
				// Copies one byte at a time until read returns -1; the try block closes the stream
				// even if reading fails.
				for (int b; (b = in.read()) >= 0;) {
					bytes.write(b);
				}
			}
			// ByteArrayOutputStream.toString decodes with the platform default charset; the result
			// is the name, a colon, then the contents.
			return file.getName() + ":" + bytes;
		}
	}

	/** An annotated type whose members are nodes. */
	@TeaObjectType(name = "rack", description = "Rack", concept = TeaConcept.RESOURCE)
	public static class Rack {
		@TeaGetInfo
		public AgentObjectInfo getInfo(@KeyParam("key") String key) {
			// Returns an empty info object whatever the key.
			return new AgentObjectInfo();
		}

		@TeaGetMembers
		public List<Node> getNodes(@KeyParam("key") String key) {
			// The key is ignored; every rack reports nodes n1 and n2.
			return Arrays.asList(new Node("n1"), new Node("n2"));
		}
	}
}
