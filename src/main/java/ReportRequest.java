import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * This is the ReportRequest job runnable, used by GpsTracker.
 * Errors are passed back to GpsTracker.
 */
public final class ReportRequest extends HttpJob {

  private GpsTracker handler;
  private String url;
  private String payload;

  ReportRequest(String url, String payload, GpsTracker handler) {
    this.url = url;
    this.payload = payload;
    this.handler = handler;
  }

  public final String getUrl() {
    return url;
  }

  public final String getPayload() {
    return payload;
  }

  public final void onSuccess(String result) {
    handler.onResponse(result);
  }

  /**
   * A null throwable is ignored, and the handler gets no response. Otherwise IO errors get a
   * readable description, other errors a tagged text, and the handler always receives "fail".
   */
  public final void onFailure(Throwable throwable) {
    // Connection problem, record the details and report failure
    if ( throwable != null ) {
      if ( throwable instanceof IOException ) {
        MyWorld.errorDetail = ConnectionState.describeError(throwable);
      } else {
        MyWorld.errorDetail = "Please report: (AtG1) " + throwable.toString();
      }
      handler.onResponse("fail");
    }
  }

  /**
   * The status code and message are kept in errorDetail for display; the handler sees only "fail".
   */
  public final void onHttpError(HttpConnection hc) throws IOException {
    // Record the HTTP status details
    MyWorld.errorDetail = hc.getResponseCode() + " " + hc.getResponseMessage();
    handler.onResponse("fail");
  }
  
}
