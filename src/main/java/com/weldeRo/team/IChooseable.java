/*
 * Exposes the contacts chosen so far by an implementing screen.
 */
package com.weldeRo.team;

import com.weldeRo.contactBook.ContactBookItem;

import java.util.List;

public interface IChooseable {
	List<ContactBookItem> currentHasChoose();
}
