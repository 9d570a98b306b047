import java.io.IOException;

import javax.microedition.io.HttpConnection;

/** This abstract class represents an Http Job. */
public abstract class HttpJob {

  /** Get the URL for this job. */
  public abstract String getUrl();

  /** Get the POST body for this job. */
  public abstract String getPayload();

  /** Does nothing by default. */
  public void prepareRequest() { }

  /**
   * Called with the response body.
   *
   * @param body The response body.
   */
  public abstract void onSuccess(final String body);

  /**
   * Called with the opened connection.
   *
   * @param c The opened connection.
   */
  public abstract void onHttpError(final HttpConnection c) throws IOException;

  /**
   * Called when something went wrong.
   *
   * @param t The cause of the error.
   */
  public abstract void onFailure(final Throwable t);
}
