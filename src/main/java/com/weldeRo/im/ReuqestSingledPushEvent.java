/*
 * Wraps event metadata in a PushEvent and adds no fields or parsing of its own.
 */
package com.weldeRo.im;

public class ReuqestSingledPushEvent extends PushEvent {

	public ReuqestSingledPushEvent(EventDispatcher.EventMetaData eventMetaData) {
		super(eventMetaData);
	}

}
