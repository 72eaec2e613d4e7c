/*
 * Lets an object be told through a single callback that something has finished.
 */
package net.melsafen;

public interface Tickable {
	public void onFinished();
}
