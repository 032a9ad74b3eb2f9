/*
 * Callback the adapter calls when an idle list shows its last row.
 */
package com.weldeRo.contactBook;

public interface IContinueLoad {
	void continueLoad();
}
