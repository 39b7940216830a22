// Stand-in for the host platform's IntKeyMap: a plain map keyed by int.
package org.jkiss.utils;

import java.util.HashMap;

public class IntKeyMap<V> extends HashMap<Integer, V> {
}
