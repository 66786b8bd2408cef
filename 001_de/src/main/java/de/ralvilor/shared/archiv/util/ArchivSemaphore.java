/*
 * Hands out one counting gate per server key, letting at most maxThreads callers hold it at once.
 * Each enter must be paired with a leave, and enter blocks while the limit is reached. Gates are
 * created on first request and kept in the static map.
 */
package de.ralvilor.shared.archiv.util;

import java.util.HashMap;

public class ArchivSemaphore {
  
  public static int MAX_THREADS = Integer.MAX_VALUE;

  private static HashMap instances = new HashMap();

  /**
   * Copied from MAX_THREADS when the gate is built, so setMaxThreads affects only gates created
   * afterwards.
   */
  private int maxThreads  = MAX_THREADS;
  private int actThreads  = 0;

  private ArchivSemaphore() {
  }

  public static synchronized ArchivSemaphore getInstance(String serverKey) {
    
    ArchivSemaphore semaphore = (ArchivSemaphore) instances.get(serverKey);

    if (semaphore == null) {
      semaphore = new ArchivSemaphore();
      instances.put(serverKey, semaphore);
    }

    return semaphore;
  }

  public synchronized void enter() throws InterruptedException {
    
    while (actThreads >= maxThreads) {
      this.wait();
    }
    actThreads++;
    this.notifyAll();
    
  }

  public synchronized void leave() {
    
    actThreads--;
    this.notifyAll();
    
  }

  public static void setMaxThreads(int maxThreads) {
    MAX_THREADS = maxThreads;
  }
}
