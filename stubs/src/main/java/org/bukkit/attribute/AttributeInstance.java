/* Stand-in for the Paper server API (not the real Paper): an entity's attribute value. */
package org.bukkit.attribute;

/** One attribute of one entity, with its value. */
public class AttributeInstance {
    private final double value;

    /** Creates the attribute with its value. */
    public AttributeInstance(double value) {
        this.value = value;
    }

    /** Returns the attribute's value. */
    public double getValue() {
        return value;
    }
}
