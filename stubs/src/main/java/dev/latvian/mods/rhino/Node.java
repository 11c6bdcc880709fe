// Stand-in for the engine's IR node (dev.latvian.mods.rhino): a type, properties and child nodes.
package dev.latvian.mods.rhino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Node {
    protected int type;
    private final Map<Integer, Object> props = new HashMap<>();
    private final List<Node> children = new ArrayList<>();

    public Node(int nodeType) {
        type = nodeType;
    }

    public int getType() {
        return type;
    }

    public void addChildToBack(Node child) {
        children.add(child);
    }

    public void putProp(int propType, Object prop) {
        props.put(propType, prop);
    }
}
