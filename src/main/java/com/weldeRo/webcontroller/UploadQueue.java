/*
 * Pairs each Require with the Performer that runs it, records the pair in a thread-safe FIFO and
 * starts it at once, so work runs in add order.
 */
package com.weldeRo.webcontroller;

import android.util.Pair;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadQueue {
	
	private Queue<Pair<Require, Performer>> uploadingQueue;
	
	public UploadQueue() {
		uploadingQueue = new LinkedBlockingQueue<Pair<Require, Performer>>();
	}
	
	public void add(Require require, Performer performer) {
		uploadingQueue.add(new Pair<Require, Performer>(require, performer));
		performer.performerRequire(require);
	}

	
}
