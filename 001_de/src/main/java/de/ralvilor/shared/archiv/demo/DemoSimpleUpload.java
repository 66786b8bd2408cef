package de.ralvilor.shared.archiv.demo;

import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.SimpleUpload;
import de.ralvilor.shared.archiv.fde.AsciiFDE;

/**
 * Demo that archives three lines of sample text under one descriptor. Any exception is printed and
 * swallowed, so main returns normally even on failure.
 * Usage: DemoSimpleUpload [archive server]
 */
public class DemoSimpleUpload {

	public DemoSimpleUpload(String[] args) {
		try {
			AsciiFDE fde = new AsciiFDE();
			fde.setFormularID("0001");
			// getBytes() encodes with the platform default charset.
			byte[] rawDoc = ("Die erste Zeile des Tests\n"
					+ "Die zweite Zeile des Tests\n"
					+ "Die dritte Zeile des Tests").getBytes();

			// The archive server is the first argument, else this machine.
			SimpleUpload sUpload = new SimpleUpload(args.length > 0 ? args[0] : "localhost", 2000,
					null, "0002", "0002", "0002", "0002");
			ArchivDescriptor desc = new ArchivDescriptor("K1000",
					"SimpleUpload2");
			sUpload.archivDocument("BSP_BESTAND", new ArchivDescriptor[] { desc }, fde, rawDoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		new DemoSimpleUpload(args);
	}

}
