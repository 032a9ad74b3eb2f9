/*
 * Contract for picking a contact, with the result reported to the listener.
 */
package com.weldeRo.playerkiller;

public interface ISelectContactable {
    public void selectContact(PlayerKillerWindow.ContactSelectListener listener, Object data);
}
