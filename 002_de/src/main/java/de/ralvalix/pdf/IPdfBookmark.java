/*
 * Read-only view of one bookmark node: label, path, parent, target page and import state.
 */
package de.ralvalix.pdf;

public interface IPdfBookmark {

	public String getLabel();
	
	public String getEscapedLabel();
	
	public String getPathSeparator();
	
	public String getPath();
	
	public IPdfBookmark getParent();
	
  public boolean wasImported();

	public int getPage();

	public boolean isAtRootLevel();
}
