/*
 * Runs example.ArchiveExample against the in-process test servers. The test copies the
 * blueline.ini test resource to a temporary file with the archive and Seratio ports replaced. It
 * passes that file, system, user and password as arguments, captures System.out during the run,
 * and checks that the printed output names one hit and the read-back part text.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import example.ArchiveExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * README's example from its settings file: login -> archive -> query -> read back -> logout.
 */
public class StartTest extends WithStandIns {

  @Test
  public void exampleRunsAgainstTheStandIns() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      File ini = File.createTempFile("blueline", ".ini");
      ini.deleteOnExit();
      String text = new String(Files.readAllBytes(new File(getClass().getResource("/blueline.ini").toURI()).toPath()));
      // The replacements only take effect if the resource holds exactly "ArchivPort=2000" and
      // "SeratioPort=2005".
      text = text.replace("ArchivPort=2000", "ArchivPort=" + standIns.archive.getPort())
          .replace("SeratioPort=2005", "SeratioPort=" + standIns.seratioPort());
      FileOutputStream fos = new FileOutputStream(ini);
      fos.write(text.getBytes());
      fos.close();
      System.setOut(new PrintStream(printed));
      ArchiveExample.main(new String[] {ini.getPath(), "TEST", "admin", "secret"});
    } finally {
      // Restored in finally so a failing example does not leave the output captured for later
      // tests.
      System.setOut(out);
    }
    String lines = printed.toString();
    assertTrue(lines, lines.contains("Hits: 1"));
    assertTrue(lines, lines.contains("Part 0: Hello archive"));
  }
}
