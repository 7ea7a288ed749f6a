/*
 * Lets an object present itself as a list of key-value pairs.
 */
package com.tellanix;

import java.util.List;

public interface Kvable {
    List<Kv> toKvList();
}
