/*
 * A counting gate that caps concurrent holders at maxThreads: enter waits while the count is at
 * the limit, and leave decrements it and wakes the waiters.
 */
package de.ralvilor.shared.archiv.util;

public class Semaphore {
  
  public static int MAX_THREADS = Integer.MAX_VALUE;

  /**
   * The default constructor takes MAX_THREADS as it stands when the object is built.
   */
  protected int maxThreads  = MAX_THREADS;
  protected int actThreads  = 0;

  public Semaphore() {
    
  }

  public Semaphore(int maxThreads) {
    this.maxThreads = maxThreads;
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
