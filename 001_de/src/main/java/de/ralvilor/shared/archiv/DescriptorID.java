package de.ralvilor.shared.archiv;

public class DescriptorID implements IDescriptorID {
	private String key;
	
	public DescriptorID(String key) {		
		if (key.startsWith("A$") || key.startsWith("K$")) {
			this.key = key;
		} else if ((key.charAt(0) == 'A') || (key.charAt(0) == 'K') || (key.charAt(0) == 'I') || (key.charAt(0) == 'J')) {
			this.key = key.substring(1);
		} else {
			this.key = key;
		}
	}

	public String getKey() {
		return key;
	}
}
