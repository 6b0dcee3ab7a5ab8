package com.melnelor.common.util.data;

import java.io.Serializable;

/**
 * Marks the platform's stored and transferred objects as serializable.
 */
public interface DistSerializable extends Serializable {
}
