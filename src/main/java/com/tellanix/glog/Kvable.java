/*
 * Contract for types that can present their data as a List of Kv.
 */
package com.tellanix.glog;

import java.util.List;

public interface Kvable {
	List<Kv> toKvList();
}
