/*
 * Sends login and account-creation requests and applies the server's JSON reply to the app's
 * global state. Each entry point records its kind of request in requestType and, for form
 * requests, keeps the originating screen, then builds the shared parameter string and queues a
 * LoginRequest that is given this client. handleResponse later uses requestType to decide which
 * screen gets error feedback. A parsed reply either stores the session and account fields or
 * reports an error code, and an unparseable one switches the app offline. requestType and the form
 * references are set before queuing and read when the reply is handled, so they describe the most
 * recent request.
 */
import javax.microedition.lcdui.AlertType;

// Client class for network logins
public final class LoginClient {

    /**
     * Kept only between createAccount and its reply, so tkn and eiv errors can clear this form's
     * fields.
     */
    private NewUserScreen registerForm;
    /**
     * Kept only between loginFromForm and its reply, so an icr error can alert on this form.
     */
    private ExistingUserScreen loginForm;

    // 0 = normal login, 1 = account creation, 2 = login from form
    private int requestType;

    /**
     * Stops the update prompt from appearing more than once for the same client instance.
     */
    private boolean updatePrompted;

    /**
     * Startup login: requestType keeps its current value, 0 for a fresh client, so errors open a
     * LoginScreen instead of a form alert.
     */
    public final void login() {
        postLogin(baseParams().toString());
    }

    /**
     * Adds c (1 for private mode), new=1 and the URL-encoded email to the base parameters.
     */
    public final void createAccount(final NewUserScreen form,final String email,final boolean privateMode) {
        requestType = 1;
        registerForm = form;
        postLogin(baseParams().append("&c=").append(privateMode ? "1" : "0").append("&new=1&e=").append(UrlEncoder.encode(email)).toString());
    }

    public final void loginFromForm(final ExistingUserScreen form) {
        requestType = 2;
        loginForm = form;
        postLogin(baseParams().toString());
    }
    
    /**
     * All three entry points end here; the LoginRequest is given this client as its third argument
     * so it can report back.
     */
    public final void postLogin(final String params) {
        RequestQueue.getInstance().enqueue(new LoginRequest("http://m.tracks.example/login.php",params,this));
    }

    // Just to avoid duplicating all this in every method, here's the base request
    private static StringBuffer baseParams() {
        String platform = null;
        // A null result and a failed lookup both end up sending the literal text null, so m always
        // has a value.
        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception e) {}
        if (platform == null) {
            platform = "null";
        }
        // s joins three settings with dashes: powerConsumption 3, highAccuracy true and
        // gpsInterval 1 give s=3-true-1, because StringBuffer appends booleans as true or false. w
        // and h are the main form's width and height.
        return new StringBuffer("u=").append(UrlEncoder.encode(MyWorld.username)).append("&p=").append(UrlEncoder.encode(MyWorld.password)).append("&t=").append(MyWorld.timeZoneOffset)
                .append("&m=").append(UrlEncoder.encode(platform)).append("&v=").append(MyWorld.appVersion).append("&o=").append("0")
                .append("&w=").append(MyWorld.getScreenSize(true)).append("&h=").append(MyWorld.getScreenSize(false)).append("&s=").append(MyWorld.powerConsumption).append('-').append(MyWorld.highAccuracy).append('-').append(MyWorld.gpsInterval); // One parameter for three settings
        }

        public final void handleResponse(final String response) {

        // A parse failure leaves data null, which routes to the offline branch at the end.
        JsonObject data = null;
        try {
            data = new JsonObject(response);
        } catch (Exception e) {}
        if (data != null) {
            // The version fields are read before the success check, so they are updated on both
            // successful and failed logins and drive the update prompt further down.
            MyWorld.latestVersion = data.getString("lv");
            MyWorld.latestVersionUrl = data.getString("lvu");
            // A non-empty ok value marks a successful login and is kept as the session id;
            // otherwise the error code is examined.
            if (!(MyWorld.sessionId = data.getString("ok")).equals("")) {
        	    // Update fields. Key names are short single letters or abbreviations.
        	    MyWorld.avatarId = data.getString("av");
        	    MyWorld.serverLocations = data.getString("sh");
        		MyWorld.emailConfirmed = data.getString("ec");
        		MyWorld.emailBounced = data.getString("eb");
    	    	MyWorld.email = data.getString("ea");
    	    	MyWorld.username = data.getString("un");
    	    	MyWorld.serverTimeOffset = data.getString("st");
    	    	// fa defaults to enabled; the command list is rebuilt only when the flag actually
    	    	// changes.
    	    	final boolean geoTagging = data.getStringOrDefault("fa","1").equals("1");
    	    	if (MyWorld.geoTagEnabled != geoTagging) {
    	    		MyWorld.geoTagEnabled = geoTagging;
    	    		MyWorld.updateCommands();
    	    	}
    		    new AvatarLoader().setAvatar(data.getString("a5"));
    		    MyWorld.licenseType = data.getString("ul");
    	        MyWorld.watcherCount = data.getStringOrDefault("uw","0");
    	        MyWorld.watchers = data.getArray("wl");
    	        MyWorld.lastUpdateTime = MyWorld.getTimeString();
    	        MyWorld.clockWrong = data.getString("tw").equals("1");
    	    	// Runs after emailBounced, emailConfirmed, clockWrong and serverLocations are set,
    	    	// because the attention text is built from them.
    	    	MyWorld.updateAttention();
    	    	MyWorld.peopleObservingItem.setSubtitle(MyWorld.watcherCount);
    	    	MyWorld.statusItem.setSubtitle("Logged in. Ready.");
    			// Counts as one finished startup stage; the maintenance and unparseable branches
    			// below also call it, so startup can complete offline.
    			MyWorld.finishStartup();
                // After a successful form request the settings are saved and both form references
                // released, returning the client to type 0.
                if (requestType != 0) {
                        requestType = 0;
                        MyWorld.saveSettings();
                        registerForm = null;
                        loginForm = null;
                }
            } else {
				            final String errorCode;
				            // A reply with neither an ok nor an error value changes nothing here
				            // apart from the version fields.
				            if (!(errorCode = data.getString("error")).equals("")) {
				                // efl, when present, replaces the built-in message entirely; the
				                // eht hint is only appended to the built-in text.
				                final String serverResponse = data.getString("efl");
						        final String serverHint = data.getString("eht");
				                boolean goOffline = false;
				                if (errorCode.equals("icr")) {
				                    // Invalid username / password
				                    if (requestType == 2 && loginForm != null) {
				                        // The alert only appears if the login form is visible, but
				                        // its status text is reset either way so the user can
				                        // retry.
				                        if (loginForm.isShown())
				                            MyWorld.showAlert(AlertType.WARNING,"Server Response",!serverResponse.equals("") ? serverResponse
				                                : "Username / password incorrect.\nTry again."+(serverHint.equals("") ? "" : "\n"+serverHint),loginForm.getForm());
				                        loginForm.statusItem.setText("Waiting for input..");
				                    }
								} else if (errorCode.equals("tkn")) {
									// Username not available
									if (requestType == 1 && registerForm != null) {
				                        if (registerForm.isShowing()) {
				                        	// Focus is set on the rejected username field before
				                        	// the alert appears over the form.
				                        	MyWorld.getDisplay().setCurrentItem(registerForm.usernameField);
				                        	MyWorld.showAlert(AlertType.WARNING,"Server Response",!serverResponse.equals("") ? serverResponse
				                                : "Username \""+registerForm.usernameField.getString()
												  +"\" is not available.\nThe username may already be in use or may contain illegal phrases.\nTry another."+(serverHint.equals("") ? "" : "\n"+serverHint),registerForm.getForm());
				                        }
				                        registerForm.statusItem.setText("Waiting for input..");
				                        // The rejected username is cleared whether or not the form
				                        // is visible.
				                        registerForm.usernameField.setString("");
									}
				                } else if (errorCode.equals("eiv")) {
				                    // Bad email address
				                    if (requestType == 1 && registerForm != null) {
				                        if (registerForm.isShowing()) {
				                        	MyWorld.getDisplay().setCurrentItem(registerForm.emailField);
                                            MyWorld.showAlert(AlertType.WARNING,"Server Response",!serverResponse.equals("") ? serverResponse
                                               : "Email could not be sent to "+registerForm.emailField.getString()+".\nDomain "
                                                 +registerForm.emailField.getString().substring(registerForm.emailField.getString().indexOf("@")+1)
                                                 +" may not exist or is blacklisted because of delivery problems.\nMake sure to enter a valid email address."+(serverHint.equals("") ? "" : "\n"+serverHint),registerForm.getForm());
				                        }
				                        registerForm.statusItem.setText("Waiting for input..");
				                        registerForm.emailField.setString("");
				                        // Unchecks the first choice of the agreement group, so it
				                        // has to be ticked again along with the new email.
				                        registerForm.agreeGroup.setSelectedIndex(0,false);
				                    }
				                } else if (errorCode.equals("mtn")) {
				                    // Server maintenance, switch to offline mode
				                    MyWorld.errorDetail = "Server maintenance";
				                    MyWorld.connectionFailed = true;
				                    MyWorld.online = false;
									MyWorld.updateAttention();
				                    MyWorld.statusItem.setSubtitle("Switched Offline");
									MyWorld.finishStartup();
				                    // Marks maintenance so a startup login does not fall through
				                    // to a LoginScreen below.
				                    goOffline = true;
				                }
				                // Only a startup login opens the LoginScreen, passing the server
				                // text; form requests got their feedback above.
				                if (requestType == 0 && !goOffline) {
				                    new LoginScreen(this,serverResponse);
				                }
				                // Clears the in-progress flags so the forms accept another
				                // submission.
				                if (loginForm != null) loginForm.loggingIn = false;
				                if (registerForm != null) registerForm.submitting = false;
				            }
            }
            // Prompts only when the server reports a non-empty version different from this one,
            // only for startup logins, and only once per client; lvm equal to 1 is passed as the
            // first VersionUpdate argument.
            if (!MyWorld.latestVersion.equals("") && !MyWorld.latestVersion.equals(MyWorld.appVersion)) {
                if (requestType == 0 && !updatePrompted) {
                    updatePrompted = true;
                    new VersionUpdate(data.getString("lvm").equals("1"),false);
                }
            }
        } else {
            // Unparseable reply, switch to offline mode
				MyWorld.online = false;
    	        // The literal reply fail keeps any earlier errorDetail; any other unparseable text
    	        // is shown verbatim as the error.
    	        if (!response.equals("fail"))
                	MyWorld.errorDetail = "Invalid response: "+response;
				MyWorld.connectionFailed = true;
				MyWorld.updateAttention();
               	MyWorld.statusItem.setSubtitle("Switched Offline");
				MyWorld.finishStartup();
		}
		
	}

}
