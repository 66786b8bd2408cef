package de.ralvilor.shared.seratio;

public class Test {

  /**
   *  Konvertiert einen String in das ISO-Format um die
   *  Sonderzeichen richtig darzustellen 
   */
  private static String toWINOEM(String text) {
    // Null input is returned unchanged. Bytes come from the platform default charset and go back
    // through it, and bytes not listed in the switch stay as they are.
    String result = text;
    if (text != null) {
      byte[] textBuffer = text.getBytes();
      for (int i = 0; i < textBuffer.length; i++) {
        // Masking with 0xFF turns the signed byte into 0..255 so it can match the case labels.
        int c = textBuffer[i] & 0xFF;
        switch (c) {
          case 129: // ü 	    
          case 252:
            textBuffer[i] = -4;
            break;
          case 132: // ä      
          case 228: // ä
            textBuffer[i] = -28;
            break;
          case 142: // Ä      
          case 196: // Ä
            textBuffer[i] = -60;
            break;
          case 148: // ö      
          case 246: // ö
            textBuffer[i] = -10;
            break;
          case 153: // Ö      
          case 214: // Ö
            textBuffer[i] = -42;
            break;
          case 154: // Ü      
          case 220: // Ü
            textBuffer[i] = -36;
            break;
          case 223: // ß      
          case 225: // ß
            textBuffer[i] = -33;
            break;
        }
      }
      result = new String(textBuffer);
    }
    return result;
  }
	
	public static void main(String[] args) {
	}

}
