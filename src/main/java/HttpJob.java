import javax.microedition.io.HttpConnection;

/** This abstract class represents an Http Job. */
public abstract class HttpJob {

  /** Get the URL for this job. */
  public abstract String getUrl();

  /** Get the POST body for this job. */
  public abstract String getPostData();

  /** Does nothing by default. */
  public void onStart() { }

  /**
   * Called with the response body.
   *
   * @param body The response body.
   */
  public abstract void onResult(final String body);

  /**
   * Called with the opened connection.
   *
   * @param c The opened connection.
   */
  public abstract void onConnection(final HttpConnection c);

  /**
   * Called when something went wrong.
   *
   * @param t The cause of the error.
   */
  public abstract void onError(final Throwable t);
}
