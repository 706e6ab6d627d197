package com.tibco.tea.http.util.dispatcher;

import com.tibco.tea.agent.messages.LibraryLifecycleMessages;
import com.tibco.tea.agent.messages.MessageConveyorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestDispatcher<T> {

	public static final String DEFAULT_PARAMETER_PATTERN = "([^/]+)";

	public static final String WILDCARD = "*";

	public static final Pattern PARAM_PATTERN = Pattern.compile("([^=]*)=(.*)");

	private Node rootNode;

	Node getRootNode() {
		return rootNode;
	}

	private final Map<T, String> pathByTarget = new HashMap<T, String>();

	private final Map<String, Integer> methodToMethodIndexMap = new HashMap<String, Integer>();

	private int maxMethodIndex = 0;

	/**
	 * Add an endpoint to match the supplied paths with the given request methods.
	 *
	 * @param path       The path on which the request will be received
	 * @param methods    The methods to which the endpoint should respond
	 * @param endpoint   The endpoint
	 */

	public void registerPath(final String path, final String[] methods, final T endpoint) {
		final StringBuilder pathBuilder = new StringBuilder(path);
		// Only one leading '/' is dropped, so "/a" and "a" register the same path. getSegments
		// rejects a second leading '/'.
		if (pathBuilder.length() > 0 && pathBuilder.charAt(0) == '/') {
			pathBuilder.deleteCharAt(0);
		}
		// check methods
		final int methodPattern = getMethodPattern(methods);

		if (pathBuilder.length()!=0) {
			// handle root node
			if (rootNode == null) {
				rootNode = new Node(methodPattern);
			}
			Node currentNode = rootNode;
			// Every node on the way carries the union of the methods below it, so matching can
			// skip a subtree that accepts none of the request's methods.
			currentNode.setMethodPattern(mergeMethodPattern(methodPattern, currentNode.getMethodPattern()));

			final URITemplateSegment[] segments = getSegments(pathBuilder);
			for (int i = 0; i < segments.length; ++i) {
				// From the first parameter on, all remaining segments become one regex in this
				// node's template map, and registration stops there. A template path never
				// continues into child nodes.
				if (segments[i].getParameterName() != null) {
					// At this point this part of the path will contain template variables so we need
					// to treat it differently by adding the remainder of the segments as a
					// match-able expression and terminating the path.
					URITemplatePattern templatePattern = buildPatternFromSubSegments(segments, i);
					if (!currentNode.getTemplatePatternMap().containsKey(templatePattern)) {
						currentNode.getTemplatePatternMap().put(templatePattern, new Leaf<T>(methodPattern, endpoint));
					} else {
						Object obj = currentNode.getTemplatePatternMap().get(templatePattern);
						if (obj instanceof Node) {
							Map<String, Object> node = ((Node) obj).getPathMap();
							Object endPathObject = node.get(null);
							if (endPathObject != null) {
								if (endPathObject instanceof Node) {
									throw new IllegalArgumentException(
											MessageConveyorFactory.getMessageConveyor().getMessage(
													LibraryLifecycleMessages.NODE_HAS_INVALID_END_PATH_CONTENT_FOR_PATH,
													path));
								}
								Leaf<T> leaf = (Leaf<T>) endPathObject;
								// The same path may be registered again only for methods not
								// already taken. The leaf then holds several endpoints, selected
								// by method.
								if ((leaf.getMethodPattern() & methodPattern) != 0) {
									throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
											.getMessage(LibraryLifecycleMessages.TARGET_ALREADY_EXIST_WITH_PATH,
													path));
								}
								leaf.addTarget(methodPattern, endpoint);
							} else {

								node.put(null, new Leaf<T>(methodPattern, endpoint));
							}
							((Node) obj).setMethodPattern(mergeMethodPattern(methodPattern, currentNode.getMethodPattern()));
						} else {
							Leaf<T> leaf = (Leaf<T>) obj;
							if ((leaf.getMethodPattern() & methodPattern) != 0) {
								throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
										.getMessage(LibraryLifecycleMessages.TARGET_ALREADY_EXIST_WITH_PATH, path));
							}
							leaf.addTarget(methodPattern, endpoint);
						}
					}
					break;
				}
				// Handle static segment
				if (!currentNode.getPathMap().containsKey(segments[i].getSegment())) {
					// Add a new segment
					if (i + 1 < segments.length) {
						// We do not have endPoints for this segment (path continues to the next node)
						// so add a node with standard children map
						Node newNode = new Node(methodPattern);
						currentNode.getPathMap().put(segments[i].getSegment(), newNode);
						currentNode = newNode;

					} else {

						// This path terminates at this segment so we need to add it as a leaf.
						currentNode.getPathMap().put(segments[i].getSegment(), new Leaf<T>(methodPattern, endpoint));
					}
				} else {

					// Fetch the existing endpoint for this segment
					Object obj = currentNode.getPathMap().get(segments[i].getSegment());

					// the current handling node isn't last
					if (i + 1 < segments.length) {

						// get the node for this segment
						if (obj instanceof Node) {
							currentNode= (Node)obj;
							currentNode.setMethodPattern(mergeMethodPattern(methodPattern, currentNode.getMethodPattern()));
						} else {

							// we found an existing leaf for this segment so we need to grow. Replace this
							// segment with
							// a node and then add the leaf as the endpoint for the new node.
							Leaf<T> leaf = (Leaf<T>) obj;
							// A shorter path already ended here. Its leaf moves under the null key
							// of a new node, which starts with the leaf's methods and then gains
							// the new ones.
							Node newNode = new Node(leaf.getMethodPattern());
							newNode.getPathMap().put(null, leaf);

							currentNode.getPathMap().put(segments[i].getSegment(), newNode);
							currentNode = newNode;
							currentNode.setMethodPattern(mergeMethodPattern(methodPattern, currentNode.getMethodPattern()));

						}
					} else {
						// the current node is last so add as endpoint
						if (obj instanceof Node) {
							Map<String, Object> node = ((Node) obj).getPathMap();
							Object endPathObject = node.get(null);
							if (endPathObject != null) {
								if (endPathObject instanceof Node) {
									throw new IllegalArgumentException(
											MessageConveyorFactory.getMessageConveyor().getMessage(
													LibraryLifecycleMessages.NODE_HAS_INVALID_END_PATH_CONTENT_FOR_PATH,
													path));
								}
								Leaf<T> leaf = (Leaf<T>) endPathObject;
								if ((leaf.getMethodPattern() & methodPattern) != 0) {
									throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
											.getMessage(LibraryLifecycleMessages.TARGET_ALREADY_EXIST_WITH_PATH,
													path));
								}
								leaf.addTarget(methodPattern, endpoint);
							} else {

								node.put(null, new Leaf<T>(methodPattern, endpoint));
							}
							((Node) obj).setMethodPattern(mergeMethodPattern(methodPattern, currentNode.getMethodPattern()));
						} else {
							Leaf<T> leaf = (Leaf<T>) obj;
							if ((leaf.getMethodPattern() & methodPattern) != 0) {
								throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
										.getMessage(LibraryLifecycleMessages.TARGET_ALREADY_EXIST_WITH_PATH, path));
							}
							leaf.addTarget(methodPattern, endpoint);

						}
					}
				}
			}
		}
		else {
			// handle root path
			// handle root node
			if (rootNode == null) {
				rootNode = new Node(methodPattern);

			} 
			rootNode.setMethodPattern(mergeMethodPattern(methodPattern, rootNode.getMethodPattern()));
			
			// The root endpoint lives under the root node's null key. Registering the root path
			// again replaces it without any method overlap check.
			rootNode.getPathMap().put(null, new Leaf<T>(methodPattern, endpoint));
			
		}

		// One path is kept per endpoint, so registering the same endpoint again keeps only its
		// latest path.
		pathByTarget.put(endpoint, path);
	}

	/**
	 * Joins the segments from offset on with '/'. Each parameter becomes its own pattern or
	 * ([^/]+). For example, "a/{id}/b/{n:[0-9]+}" at offset 1 gives "([^/]+)/b/([0-9]+)", names
	 * [id, n] and a segment count of 3.
	 */
	public static URITemplatePattern buildPatternFromSubSegments(URITemplateSegment[] segments, int offset) {
		StringBuilder patternBuffer = new StringBuilder();
		List<String> names = new ArrayList<String>();
		int length = segments.length;
		for (int i = offset; i < length; ++i) {
			if (segments[i].getParameterName() != null) {
				names.add(segments[i].getParameterName());
				if (segments[i].getPattern() != null) {
					patternBuffer.append(segments[i].getPattern());
				} else {
					patternBuffer.append(DEFAULT_PARAMETER_PATTERN);
				}
			} else {
				patternBuffer.append(segments[i].getSegment());
			}
			if (i + 1 < length) {
				patternBuffer.append('/');
			}
		}
		return new URITemplatePattern(names.toArray(new String[names.size()]),
				Pattern.compile(patternBuffer.toString()), segments.length - offset);
	}

	/**
	 * Generates {@link URITemplateSegment} instances from the supplied path.
	 * <p/>
	 * For example:
	 * <code>RequestDispatcher.getSegments("segment1/{param}") = new URITemplateSegment("segment1"), new URITemplateSegment("param", null)</code>
	 * <p/>
	 *
	 * @param path
	 *            The path, without a leading '/', from which a list of
	 *            URITemplateSegments will be generated
	 * @return An ordered array of URI Template Segments
	 * @throws IllegalArgumentException
	 *             If an invalid end of segment is encountered, or if an invalid
	 *             start or end of a parameter group is encountered
	 */
	public static URITemplateSegment[] getSegments(CharSequence path) throws IllegalArgumentException {

		List<URITemplateSegment> segmentList = new ArrayList<URITemplateSegment>();
		boolean inParam = false;
		boolean isParam = false;
		StringBuilder segment = null;
		char c;
		int length = path.length();
		for (int i = 0; i < length; ++i) {

			c = path.charAt(i);
			if (!inParam) {
				if ('{' == c) {
					// A '{' is accepted only at the start of a segment.
					if (segment != null && segment.length() > 0) {
						throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
								.getMessage(LibraryLifecycleMessages.INVALID_START_OF_PARAMETER_GROUP, i));
					}
					inParam = true;
					isParam = true;
					// The char argument only sets the builder's initial capacity. The '{' itself
					// is appended by the inParam block below in this same iteration, so the
					// segment reads "{name...}" until the braces are stripped.
					segment = new StringBuilder(c);
				} else if ('/' == c) {
					// Only a '/' with nothing before it, i.e. a leading slash, is rejected. A
					// doubled or trailing '/' yields an empty segment instead, since segment is
					// non-null after the first '/'.
					if (segment == null) {
						throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
								.getMessage(LibraryLifecycleMessages.INVALID_END_OF_SEGMENT, i));
					}
					if (isParam) {
						segmentList.add(createURITemplateSegmentForParameter(segment));
					} else {
						segmentList.add(new URITemplateSegment(segment.toString()));
					}
					segment = new StringBuilder();
					isParam = false;
				} else if (segment != null) {
					segment.append(c);
				} else {
					segment = new StringBuilder();
					segment.append(c);
				}
			}
			// Inside braces every character, including '/' and ':', is copied until the closing
			// '}'.
			if (inParam) {
				if (c != '}') {
					segment.append(c);
				} else {
					segment.append(c);
					inParam = false;
					if (i + 1 < length) {
						// A '}' must end its segment: only '/' or the end of the path may follow.
						if (path.charAt(i + 1) != '/') {
							throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
									.getMessage(LibraryLifecycleMessages.INVALID_STOP_OF_PARAMETER_GROUP, i, path));
						}
					}
				}
			}
		}

		if (segment != null) {
			// An unclosed '{' at the end of the path is rejected.
			if (inParam) {
				throw new IllegalArgumentException(MessageConveyorFactory.getMessageConveyor()
						.getMessage(LibraryLifecycleMessages.INVALID_END_OF_PARAMETER_GROUP, path.length()));
			}
			if (isParam) {
				segmentList.add(createURITemplateSegmentForParameter(segment));
			} else {
				segmentList.add(new URITemplateSegment(segment.toString()));
			}
		}

		return segmentList.toArray(new URITemplateSegment[segmentList.size()]);
	}

	/**
	 * Strips the braces and splits at the first ':'. "{id:[0-9]+}" gives name "id" and pattern
	 * "([0-9]+)"; the parentheses make the custom regex one capturing group.
	 */
	public static URITemplateSegment createURITemplateSegmentForParameter(final StringBuilder segment) {
		segment.deleteCharAt(0);
		segment.deleteCharAt(segment.length() - 1);
		final int separator = segment.indexOf(":");
		if (separator != -1) {
			return new URITemplateSegment(segment.substring(0, separator), "(" + segment.substring(separator + 1) + ")");
		}
		return new URITemplateSegment(segment.toString(), null);
	}

	static int mergeMethodPattern(int lh, int rh) {
	    // -1 (all methods) absorbs any other pattern. Otherwise the bits are OR-ed, e.g. 1 | 2 =
	    // 3.
	    if ((lh == -1) || (rh == -1)) {
	        return -1;
	    }
	    return lh | rh;
	}

	int getMethodPattern(final String[] methods) {
		if (methods != null && methods.length != 0) {
			Integer v;
			int methodPattern=0;
			for(String method:methods) {
				v=methodToMethodIndexMap.get(method);
				if (v == null) {
					v=++maxMethodIndex;
					methodToMethodIndexMap.put(method, v);
				}
				// Each distinct method name gets a lasting index from 1 upward and owns bit
				// index-1. For example, a first registration of {"GET","POST"} gives 0b01|0b10 =
				// 3. Java masks the shift count to five bits, so a 33rd distinct name would share
				// the first name's bit.
				methodPattern|=1<<(v-1);
			}
			return methodPattern;
		} else {
			// Null or empty methods yield -1, which means every method, including names never
			// registered.
			return -1;
		}
	}

	public void unregisterPathForTarget(final T endpoint) {
		String path = pathByTarget.remove(endpoint); // deregister from pathByTarget map and get path back
		if (path == null)
			return;
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		// The root endpoint is removed from the tree. Any other endpoint is taken out of the leaf
		// its path leads to, found the way registerPath placed it.
		if (path.isEmpty()) {
			rootNode.getPathMap().remove(null);
		} else {
			Object entry = rootNode;
			final URITemplateSegment[] segments = getSegments(path);
			for (int i = 0; i < segments.length && entry instanceof Node; ++i) {
				if (segments[i].getParameterName() != null) {
					entry = ((Node) entry).getTemplatePatternMap().get(buildPatternFromSubSegments(segments, i));
					break;
				}
				entry = ((Node) entry).getPathMap().get(segments[i].getSegment());
			}
			if (entry instanceof Node) {
				entry = ((Node) entry).getPathMap().get(null);
			}
			if (entry instanceof Leaf) {
				((Leaf<T>) entry).removeTarget(endpoint);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////

	private static final class DispatchContext<T> {
		private final List<MatchingTarget<T>> matchingTargets = new ArrayList<MatchingTarget<T>>();
		private int maxMatchingSegmentCount = 0;
	}

	public List<MatchingTarget<T>> matchPath(final String pathString, final String methodString) {
		final List<MatchingTarget<T>> emptyList = Collections.emptyList();
		if (pathString == null || pathString.isEmpty())
			return emptyList;
		final StringBuilder path = new StringBuilder(pathString);


	// convert to a method pattern to reduce work later
        Integer methodObject = methodToMethodIndexMap.get(methodString);
        // A method never seen at registration becomes -1. matchMethod accepts -1 only against
        // all-method (-1) patterns.
        int method = (methodObject == null) ? -1 : 1 << (methodObject - 1);


		if (rootNode == null) {
			return emptyList;
		}

		// After stripping, "/" addresses the root endpoint. An empty string was already turned
		// away above.
		if (path.charAt(0) == '/') {
			path.deleteCharAt(0);
		}
		// Matrix parameters are not extracted on the root path.
		if (path.length() == 0) {
			if (matchMethod(rootNode.getMethodPattern(), method)) {
				Object node = rootNode.getPathMap().get(null);
				if (node instanceof Leaf<?> && matchMethod(((Leaf<?>) node).getMethodPattern(), method)) {
					Map<String, String> emptyMap = Collections.emptyMap();
					Leaf<T> leaf = (Leaf<T>) node;

					return Collections.singletonList(new MatchingTarget<T>(emptyMap, leaf.getTarget(method)));
				}
			}
			return emptyList;
		}

		// Remove all matrix parameters from each segment and place them in a map
		// which is added as matching parameters to any paths that end up
		// matching.
		final Map<String, String> matrixParameters = extractMatrixParameters(path);

		// feed the segments to a queue of nodes that continue to the next segment
		final int pathLength = path.length();

		final Queue<Node> nodeQueue = new LinkedList<Node>();
		nodeQueue.add(rootNode);
		final DispatchContext<T> dispatchContext = new DispatchContext<T>();
		int beginIndex = 0;
		int endIndex;

		int segmentCount = 1;
		do {
			// get next index of the separator both start's at 0
			endIndex = path.indexOf("/", beginIndex);
			endIndex = endIndex == -1 ? pathLength : endIndex;
			matchSegment(dispatchContext, nodeQueue, method, path, pathLength, segmentCount, beginIndex, endIndex, matrixParameters);

			beginIndex = endIndex + 1;
			++segmentCount;
		} while (endIndex != pathLength && nodeQueue.size() > 0);
		return dispatchContext.matchingTargets;
	}

	/**
	 * Removes every ";name[=value]" run from each segment of path in place and gathers them into
	 * one map. For example, "a;x=1/b;y" becomes "a/b" with {x=1, y=true}. A name repeated in a
	 * later segment overwrites the earlier value.
	 */
	public static Map<String, String> extractMatrixParameters(final StringBuilder path) {
		int segmentEnd = 0;
		int offset = 0;

		final Map<String, String> matrixParameters = new HashMap<String, String>();

		do {
			segmentEnd = path.indexOf("/", offset); // get next index of the separator. both start's at 0
			segmentEnd = segmentEnd == -1 ? path.length() : segmentEnd;
			// The returned position is the shortened segment's end, i.e. its '/', so +1 starts the
			// next segment.
			offset = collectMatrixParameters(matrixParameters, path, offset, segmentEnd) + 1;
		} while (offset < path.length());
		return matrixParameters;
	}

	private static enum CursorType {
		segment, inMatrixParameterName, inMatrixParameterValue
	};

	/**
	 * Scans path from beginIndex to endIndex and deletes matrix text as it goes. Each deletion
	 * shrinks endIndex, and position advances only over kept characters. Returns the new end of
	 * the segment.
	 */
	public static int collectMatrixParameters(final Map<String, String> matrixParamMap, final StringBuilder path,
			final int beginIndex, int endIndex) {
		int position = beginIndex;
		char c;
		CursorType cursorType = CursorType.segment;
		StringBuilder paramName = new StringBuilder();
		StringBuilder paramValue = new StringBuilder();
		while (position < endIndex) {
			c = path.charAt(position);
			switch (c) {
			case ';':
				if (cursorType == CursorType.inMatrixParameterValue) {
					cursorType = CursorType.inMatrixParameterName;
					matrixParamMap.put(paramName.toString(), paramValue.toString());
					paramName = new StringBuilder();
					paramValue = new StringBuilder();
				} else if (cursorType == CursorType.inMatrixParameterName) {
					// A name ended by ';' without '=' is a flag with value "true".
					matrixParamMap.put(paramName.toString(), Boolean.TRUE.toString());
					paramName = new StringBuilder();
				} else {
					cursorType = CursorType.inMatrixParameterName;
				}
				path.deleteCharAt(position);
				--endIndex;
				break;
			case '=':
				if (cursorType == CursorType.inMatrixParameterName) {
					cursorType = CursorType.inMatrixParameterValue;
					path.deleteCharAt(position);
					--endIndex;
				} else if (cursorType == CursorType.inMatrixParameterValue) {
					paramValue.append(c);
					path.deleteCharAt(position);
					--endIndex;
				} else {
					// An '=' before any ';' belongs to the segment and stays in the path.
					++position;
				}
				break;
			default:
				if (cursorType == CursorType.inMatrixParameterName) {
					paramName.append(c);
					path.deleteCharAt(position);
					--endIndex;
				} else if (cursorType == CursorType.inMatrixParameterValue) {
					paramValue.append(c);
					path.deleteCharAt(position);
					--endIndex;
				} else {
					++position;
				}
				break;
			}
		}
		if (paramName.length() > 0) {
			matrixParamMap.put(paramName.toString(),
					(paramValue.length() > 0) ? paramValue.toString() : Boolean.TRUE.toString());
		}
		return position;
	}

    /**
     * One breadth-first step. Every node reached by the previous segment is tried with the exact
     * key, the "*" key and its template patterns. Nodes that continue replace the queue contents.
     */
    private void matchSegment(final DispatchContext<T> dispatchContext,
                              final Queue<Node> nodeQueue,
                              final int method,
                              final StringBuilder path,
                              final int pathLength,
                              final int segmentCount,
                              final int beginIndex,
                              final int endIndex,
                              final Map<String, String> matrixParamMap) {

        final String segment = path.substring(beginIndex, endIndex);
        final boolean isLastSegment = endIndex == pathLength;

        final Queue<Node> newNodeQueue = new LinkedList<Node>();

        while (nodeQueue.isEmpty() == false) {
            final Node currentNode = nodeQueue.remove();
            if (matchMethod(currentNode.getMethodPattern(), method)) {
                // First look for an exact match
                Node x = matchNode(method,
                                   isLastSegment,
                                   segmentCount,
                                   dispatchContext,
                                   matrixParamMap,
                                   currentNode.getPathMap().get(segment));
                if (x != null) {
                    newNodeQueue.add(x);
                }

                // Now try a wildcard match. A wildcard segment matches exactly one
                // segment; for example a wildcard segment of "/*/foo" will match
                // "/segment/foo" but NOT "/segment1/segment2/foo".
                x = matchNode(method,
                              isLastSegment,
                              segmentCount,
                              dispatchContext,
                              matrixParamMap,
                              currentNode.getPathMap().get(WILDCARD));

                if (x != null) {
                    newNodeQueue.add(x);
                }

                // finally look for a more complex match to the template pattern for the node
                for (Map.Entry<URITemplatePattern, Object> entry : currentNode.getTemplatePatternMap()
                        .entrySet()) {

                    // The template is matched against the whole rest of the path, not just this
                    // segment, because it stands for every remaining registered segment. A custom
                    // pattern can therefore span '/'.
                    Matcher matcher = entry.getKey().getPattern().matcher(path.substring(beginIndex, pathLength));
                    if (matcher.matches()) {

                        // A custom pattern with its own groups has more groups than names. For
                        // example, {id:(a|b)} gives "((a|b))". Such a pattern fails here at match
                        // time rather than at registration.
                        if (matcher.groupCount() != entry.getKey().getParameterNames().length) {
                            throw new java.lang.IllegalStateException(
                                    MessageConveyorFactory.getMessageConveyor().getMessage(
                                            LibraryLifecycleMessages.REGULAR_EXPRESSION_HAS_GROUPS_BUT_TEMPLATE_HAS_PARAMS,
                                            entry.getKey().getPattern().pattern(), matcher.groupCount(), entry
                                                    .getKey().getParameterNames().length));
                        }

                        // Copied so template values never reach the matrix map that exact and
                        // wildcard matches share.
                        Map<String, String> parameters = new HashMap<String, String>(matrixParamMap);
                        int length = entry.getKey().getParameterNames().length;
                        for (int i = 0; i < length; ++i) {
                            parameters.put(entry.getKey().getParameterNames()[i], matcher.group(i + 1));
                        }
                        // segmentCount + patternSegmentCount - 1 scores a template by the full
                        // path length. A 3-segment template starting at segment 2 scores 4, the
                        // same as a 4-segment static path.
                        x = matchNode(method,
                                      true, // a template matches the remainder of the path
                                      segmentCount + entry.getKey().getPatternSegmentCount() - 1,
                                      dispatchContext,
                                      parameters,
                                      entry.getValue());
                    }
                }
            }
        }
        // nodeQueue is empty here, so afterwards it holds only the nodes reached by this segment.
        nodeQueue.addAll(newNodeQueue);
    }

    /**
     * @param method
     * @param isLastSegment
     * @param segmentCount
     * @param dispatchContext
     * @param matrixParamMap
     * @param x
     * @return A node if is not a Leaf or if the request is not yet at the last segment
     */
    private Node matchNode(final int method,
                           final boolean isLastSegment,
                           final int segmentCount,
                           final DispatchContext<T> dispatchContext,
                           final Map<String, String> matrixParamMap,
                           Object x) {
        // On a non-final segment, only a node whose methods match is passed on. On the final
        // segment, matches are recorded into dispatchContext and null is always returned.
        if (x != null) {
            if (isLastSegment == false) {
                if (x instanceof Node) {
                    final Node node = (Node) x;
                    if (matchMethod(node.getMethodPattern(), method)) {
                        return node;
                    }
                }
            } else {
                // Resolve a node to its endpoint leaf, if any
                if (x instanceof Node) {
                    final Node node = (Node) x;
                    // At the last segment a node matches only through its endpoint leaf under the
                    // null key.
                    x = node.getPathMap().get(null);
                }
                if (x instanceof Leaf && isLastSegment) {
                    @SuppressWarnings("unchecked")
                    final Leaf<T> leaf = (Leaf<T>) x;
                    if (matchMethod(leaf.getMethodPattern(), method)) {
                        // Only the longest matches survive. A higher count discards earlier
                        // targets, and an equal count joins them, so "a/b" returns both the "/a/b"
                        // and "/a/{x}" targets.
                        if (segmentCount > dispatchContext.maxMatchingSegmentCount) {
                            dispatchContext.matchingTargets.clear();
                            dispatchContext.maxMatchingSegmentCount = segmentCount;
                            dispatchContext.matchingTargets.add(new MatchingTarget<T>(matrixParamMap, leaf.getTarget(method)));
                        } else if (segmentCount == dispatchContext.maxMatchingSegmentCount) {
                            dispatchContext.matchingTargets.add(new MatchingTarget<T>(matrixParamMap, leaf.getTarget(method)));
                        }
                    }
                }
            }
        }
        return null;
    }

    static boolean matchMethod(int methodPattern, int method) {
        // A pattern for all methods accepts any request, even one whose method was never
        // registered.
        if (methodPattern == -1) {
            return true;
        }
        if (method == -1) {
            return false;
        }
        return (methodPattern & method) != 0;
    }
}
