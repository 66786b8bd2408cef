/*
 * Keyed registry of counting gates built like ArchivSemaphore but with its own map, so the same
 * key yields a separate gate in each class. enter blocks while actThreads has reached maxThreads,
 * and each enter must be matched by a leave or the slot stays taken.
 */
package de.ralvilor.shared.archiv.util;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SeratioSemaphore {
  
  public static int MAX_THREADS = Integer.MAX_VALUE;

  private static HashMap instances = new HashMap();

  private int maxThreads  = MAX_THREADS;
  private int actThreads  = 0;

  private Logger        logger           = Logger.getLogger("blueline.seratio");

  private SeratioSemaphore() {
  }

  /**
   * Synchronized on the class, so concurrent first calls for one key still share a single
   * instance.
   */
  public static synchronized SeratioSemaphore getInstance(String serverKey) {
    
    SeratioSemaphore semaphore = (SeratioSemaphore) instances.get(serverKey);

    if (semaphore == null) {
      semaphore = new SeratioSemaphore();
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

  /**
   * Changes only the default used by instances created afterwards.
   */
  public static void setMaxThreads(int maxThreads) {
    MAX_THREADS = maxThreads;
  }
}
