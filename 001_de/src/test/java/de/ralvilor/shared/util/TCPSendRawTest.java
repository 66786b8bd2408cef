/*
 * Builds a server-info request for info type 1 in memory, block by block, and writes it to a
 * temporary file. TCPSendRaw.main sends that file to the archive port and writes the reply to a
 * second file, which a fresh AbstractServerInfo of type 1 parses before the version numbers are
 * checked.
 */
package de.ralvilor.shared.util;

import static org.junit.Assert.*;

import de.ralvilor.bluelineimpl.WithStandIns;
import de.ralvilor.shared.archiv.AbstractServerInfo;
import de.ralvilor.shared.archiv.DataBlockGetServerInfo;
import de.ralvilor.shared.archiv.StartBlock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;

public class TCPSendRawTest extends WithStandIns {

  @Test
  public void sendsServerInfoRequestAndWritesAnswer() throws Exception {
    // the request as DocumentServer's archive connection writes it for server info type 1
    ByteArrayOutputStream request = new ByteArrayOutputStream();
    StartBlock start = new StartBlock();
    DataBlockGetServerInfo data = new DataBlockGetServerInfo(AbstractServerInfo.getInstance(1).getQueryDescList());
    byte[] block;
    // getBlock returns blocks until it returns null; each one is written after a StartBlock
    // header.
    while ((block = data.getBlock()) != null) {
      // Both lengths are the block size plus 2, e.g. a 30-byte block gets 32.
      start.setBlockLen(block.length + 2);
      start.setDataBlockLen(block.length + 2);
      request.write(start.getData());
      request.write(block);
    }
    File src = File.createTempFile("sinfo", ".bin");
    File dst = File.createTempFile("answer", ".bin");
    Files.write(src.toPath(), request.toByteArray());

    TCPSendRaw.main(new String[] {"localhost", Integer.toString(standIns.archive.getPort()), src.getPath(), dst.getPath()});
    // A fresh instance, so the answer is parsed into an object with no state from the request.
    AbstractServerInfo info = AbstractServerInfo.getInstance(1);
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(dst));
    info.readServerAnswer(in);
    in.close();
    // The archive must report version 4.39.
    assertEquals(4, info.getMajorNumber());
    assertEquals(39, info.getMinorNumber());
    src.delete();
    dst.delete();
  }
}
