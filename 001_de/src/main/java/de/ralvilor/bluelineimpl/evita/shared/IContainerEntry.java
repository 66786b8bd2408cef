/*
 * Lets an entry give its own lookup key per numbered container.
 */
package de.ralvilor.bluelineimpl.evita.shared;

public interface IContainerEntry {

	public abstract String getKey(int container);

}
