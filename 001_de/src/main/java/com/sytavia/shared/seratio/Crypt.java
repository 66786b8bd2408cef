package com.sytavia.shared.seratio;

/** Stellt Methoden zum Berechnen von Prüfsummen für Texte zur Verfügung */
public class Crypt {
	
	/** Erzeugt die Checksumme für einen Text und einen Seed (Salt).
	Der Seed wird vor dem Berechnen dem übergebenen Text vorangestellt.
	Sollte als Seed "" oder <code>null</code> übergeben werden, so wird kein Hash gebildet.
	@param plaintext der zu hashende Text.
	@param seed dieser String wird dem zu hashenden Text vor der Berechnung
	            vorangestellt
	@return die Checksumme als String ("" oder ungleich <code>null</code>) für den Text/Seed */

	public String checksum(String plaintext, String seed) {
		String result = "";
		// A null or empty seed returns "" before any hashing; a non-empty seed with empty text
		// still gives a checksum.
		if (seed == null || seed.length() == 0)
			return result;
		String data = seed + plaintext;
		long saltlen = seed.length();

		// die Checksumme berechnen
		int check = hash(data, saltlen);

		result = "" + check;
		
		return result;
	}
	
	private int hash(String plaintext, long saltlen) {
		short result = 0;
		boolean debug = false;
		short len = (short) (plaintext.length() & 0xffff);

		for (short i = 0; i < len; i++) {
			// Zeichen über 127 werden wie vorzeichenbehaftete Bytes gewertet
			int ch = (int) plaintext.charAt(i);
			int intch = (short) ch;
			if (intch > 127) 
			{
				intch = intch - 256;
			}
			// Each step mixes the position, the seed length and the character, cut to 16 bits, so
			// the seed length affects every step.
			short tempShortH = (short)((i + saltlen + intch));
			short tempShort = (short)(result ^ tempShortH);
			result = tempShort;
			result = rotateLeft(result);
			result = (short)(result & 0xffff);
		}
		// The short is sign-extended to int. The mask keeps the result in 0..65535, so the
		// checksum is never negative.
		return result & 0xffff;

	}
	
	/** Rotiert einen 16-Bit-Wert um eine Stelle nach links. */
	private short rotateLeft(short value) {
		short result = 0;
		short val = (short) (value & 0x8000);
		// The arithmetic shift gives -1 for a set top bit, hence the mask to 0 or 1. Example:
		// 0x8001 rotates to 0x0003.
		val = (short) (val >> 15);
		val = (short) (val & 1);
		result = (short)((value << 1) | val);
		return result;
	}
	
}
