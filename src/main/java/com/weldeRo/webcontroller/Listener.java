package com.weldeRo.webcontroller;

/**
 * Marker of the callbacks a {@link Require} carries to its {@link Performer}.
 */
public interface Listener {
}
