/*
 * Implementers write their fields in serialize and read them back in deserialize; BaseScene
 * supplies empty versions of both.
 */
package com.quavatia.babara.state;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * State written to and read back from an object stream; deserialize reads exactly what serialize
 * wrote, in the same order.
 */
public interface StateSerializable {

	void serialize(ObjectOutputStream out) throws IOException;

	void deserialize(ObjectInputStream in) throws IOException;
}
