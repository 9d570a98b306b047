import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;

/**
 * This is the LoginRequest job runnable, called by MyWorld.
 */
public final class LoginRequest extends HttpJob {

  private LoginClient handler;
  private String url;
  private String payload;

  LoginRequest(String url, String payload, LoginClient handler) {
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
  
  /**
   * Marks the app as online. Everything from "&z=" onward is dropped and replaced with the
   * current epoch, so a retried payload carries one fresh timestamp; z must stay the last
   * parameter.
   */
  public final void prepareRequest() {
    MyWorld.online = true;
    // addExitCommand is called only when a progress screen exists, and the status text is set only
    // when it returns true.
    if ( MyWorld.progressScreen != null && MyWorld.progressScreen.addExitCommand() ) {
      MyWorld.progressScreen.statusItem.setText("Connecting and logging in ..\n\nThis may take a while depending on your connection speed; Restart the app if this takes too long.\n\n");
    }
    // Add epoch
    int epochIndex = payload.indexOf("&z=");
    if ( epochIndex != -1 ) {
      // Remove previous epoch parameter
      payload = payload.substring(0, epochIndex);
    }
    payload = payload + "&z=" + Integer.toString(MyWorld.getEpochSeconds());
  }

  public final void onSuccess(String result) {
    handler.handleResponse(result);
  }

  /**
   * A null throwable does nothing. A SecurityException means network access was refused: without
   * an account the user must restart, otherwise startup continues offline. Other errors are shown,
   * then the login is retried after a pause.
   */
  public final void onFailure(Throwable throwable) {
    if ( throwable == null ) {
      return;
    } else if ( throwable instanceof SecurityException ) {
      MyWorld.online = false;
      if ( MyWorld.noAccount ) {
        if ( MyWorld.progressScreen != null ) {
          MyWorld.progressScreen.refreshLogo();
          MyWorld.progressScreen.statusItem.setText("Could not get access to Network.\nRestart the application and grant permission to use Network at startup.");
        }
        // Ask for a restart
        MyWorld.showAlert(AlertType.ERROR,"Network not authorised", "Oops, looks like you'll have to restart the app..\nLocOf GPS Tracker requires access to Network.", MyWorld.getDisplay().getCurrent());
      } else {
        // Continue in Offline Mode
        MyWorld.statusItem.setSubtitle("Offline Mode");
        MyWorld.finishStartup();
      }
    } else {
      // A connection failure, show details and retry
      StringBuffer errorMessage;
      if ( throwable instanceof IOException ) {
        errorMessage = new StringBuffer(ConnectionState.describeError(throwable));
      } else {
        errorMessage = new StringBuffer("Please report: (AtL1) " + throwable.toString());
      }
      if ( MyWorld.progressScreen != null ) {
        MyWorld.progressScreen.detailItem.setLabel("Debug Output");
        MyWorld.progressScreen.detailItem.setText(errorMessage.append("; Retrying").toString());
      }
      // Wait before retrying
      synchronized (this) {
        try {
          wait(4000);
        } catch (InterruptedException ex) {
        }
      }
      handler.postLogin(payload);
    }
  }

  public final void onHttpError(HttpConnection hc) throws IOException {
    // Record the HTTP status details
    MyWorld.errorDetail = hc.getResponseCode() + " " + hc.getResponseMessage();
    handler.handleResponse("fail");
  }

}
