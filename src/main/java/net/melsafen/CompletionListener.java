/*
 * Callback interface whose single method signals that a background task has ended.
 */
package net.melsafen;

public interface CompletionListener {
	public void onFinished();
}
