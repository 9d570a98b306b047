import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/** Holds the pending HTTP jobs and starts the background worker
 *  threads that take jobs from it.
 */
public final class RequestQueue {

  /** The number of worker threads.
   */
  private static final int NUMBER_OF_WORKERS = 1;

  /** Singleton instance. */
  private static RequestQueue instance = new RequestQueue();

  /** A list of ConnectionState objects that represent pending
   * jobs.
   */
  private Vector pending;

  /** The worker threads. */
  private HttpWorker[] workers;
  
  /** Private constructor to prevent instance creation. */
  private RequestQueue() {
    // The pending list must exist before any worker starts, because workers get it through
    // getPending.
    this.pending = new Vector();
    this.workers = new HttpWorker[NUMBER_OF_WORKERS];
    for (int i = 0; i < NUMBER_OF_WORKERS; ++i) {
      this.workers[i] = new HttpWorker(this);
      // The workers start while the class initializes, since the static instance is built then.
      new Thread(this.workers[i]).start();
    }
  }

  /** Clean up the given state. Closes all streams and connections.
   *  @param state ConnectionState whose underlying streams and connection should
   *               be closed.
   */
  private void cleanUp(final ConnectionState state) {
    if (state != null) {
      // Each stream is closed in its own try, so a failed close does not skip the rest.
      final OutputStream out = state.getOutput();
      if (out != null) {
        try {
          out.close();
        } catch (IOException ioe) {
          /* nothing */
        }
      }
      final InputStream in = state.getInput();
      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) {
          /* nothing */
        }
      }
      // The connection is closed only after both streams.
      closeConnection(state.getConnection());
      // Fields are nulled, so calling cleanUp again on the same state does nothing.
      state.setOutput(null);
      state.setInput(null);
      state.setConnection(null);
    }
  }

  /** Safely close connection. Does nothing if connection is null.
   *  Any IOExceptions thrown are swallowed.
   */
  private static void closeConnection(final HttpConnection c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException ioe) {
        /* nothing */
      }
    }
  }

  public static synchronized RequestQueue getInstance() {
    return instance;
  }

  /**
   * Enqueues an HttpJob to be processed asynchronously.
   *
   * @param j The job to process.
   */
  public final void enqueue(final HttpJob j) {
    // notifyAll must be called while holding the monitor of pending. It wakes any thread waiting
    // on that monitor.
    synchronized (this.pending) {
      final ConnectionState state = new ConnectionState(j);
      this.pending.addElement(state);
      this.pending.notifyAll();
    }
  }

  /** @return true if status is a redirect code or false otherwise.
   */
  static boolean isRedirect(final int status) {
    // Covers 301, 302, 303 and 307. Other 3xx codes count as not a redirect.
    return status == HttpConnection.HTTP_MOVED_PERM ||
      status == HttpConnection.HTTP_MOVED_TEMP ||
      status == HttpConnection.HTTP_SEE_OTHER ||
      status == HttpConnection.HTTP_TEMP_REDIRECT;
  }

  /** Lets the worker close a connection. */
  static void closeConnectionFor(final RequestQueue rq,
                                 final HttpConnection c) {
    closeConnection(c);
  }

  /** Lets the worker close the streams and connection of a request. */
  static void releaseRequest(final RequestQueue rq, final ConnectionState c) {
    rq.cleanUp(c);
  }

  /**
   * Delivers the error to the request's job, then cleans up the request.
   */
  static void deliverError(final RequestQueue rq, final ConnectionState c,
                           final Throwable problem) {
    // The finally block cleans up even if onFailure throws; that exception still propagates.
    try {
      c.getJob().onFailure(problem);
    } finally {
      rq.cleanUp(c);
    }
  }

  /** Gives the worker access to the pending requests. */
  static Vector getPending(final RequestQueue rq) {
    // Returns the live Vector, not a copy. Callers should synchronize on it as enqueue does.
    return rq.pending;
  }
}
