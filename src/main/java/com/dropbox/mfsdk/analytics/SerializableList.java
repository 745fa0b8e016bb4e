/*
 * An ArrayList subtype that the tracker stores in preferences as its purchase-order list.
 */
package com.dropbox.mfsdk.analytics;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableList<T> extends ArrayList<T> implements Serializable {
}
