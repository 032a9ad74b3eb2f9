/*
 * Adds no fields to PushEvent; EventConvert uses it for type codes 21 and 22 alike.
 */
package com.weldeRo.im;

/*************************************************************
 详细描述：回复确认对战
 **************************************************************/
public class ReplyConfirmChalPushEvent extends PushEvent {
    public ReplyConfirmChalPushEvent(EventDispatcher.EventMetaData eventMetaData) {
        super(eventMetaData);
    }
}
