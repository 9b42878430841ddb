/* Stand-in for the Paper server API (not the real Paper): the types of persistent data. */
package org.bukkit.persistence;

/** A type of value kept in a PersistentDataContainer; P is the stored type, C the one callers see. */
public interface PersistentDataType<P, C> {
    /** A byte. */
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    /** Returns the class of the values callers see. */
    Class<C> getComplexType();
}
