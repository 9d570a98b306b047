/*
 * Runs the new-account form, which collects a username, password, email address, privacy choice
 * and an agreement tick. On Ok it runs every check and gathers all failures into one warning
 * alert. Only when every check passes does it store the credentials in MyWorld and pass the email
 * and privacy choice to LoginClient.createAccount. The submitting flag stops repeat submissions;
 * nothing in this class clears it. Back returns to the LoginScreen's form.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NewUserScreen implements CommandListener {
	private LoginScreen navigator;
	private LoginClient registrar;
	private Form form;
	
	private Command okCommand;
	
	public StringItem statusItem;
	public TextField usernameField;
	
	private TextField passwordField;
	public TextField emailField;
	
	private ChoiceGroup privacyGroup;
	public ChoiceGroup agreeGroup;
	
	/**
	 * Set true on the first valid Ok and never reset here, so later valid Ok presses do nothing
	 * until something outside this class clears it.
	 */
	public boolean submitting;
	
	public NewUserScreen(LoginScreen nav, LoginClient cl) {
		// Assign values
		this.navigator = nav;
		this.registrar = cl;
		
		this.form = new Form("LocOf - New User");
		
		// Initialize and add items
		StringItem infoItem = new StringItem(null,
				"Choose a username and password and enter your email address to " +
				"create an account on the website.\n" +
				"Note: Your email address must be confirmed to access your tracks.\n\n");
		infoItem.setFont(MyWorld.titleFont);
		
		this.statusItem = new StringItem("Status", "Waiting for input..");
		statusItem.setLayout(Item.LAYOUT_EXPAND);
		statusItem.setFont(MyWorld.titleFont);
				
		try {
			// Initialize text fields
			this.usernameField = new TextField("Username", "", 25,
					TextField.ANY | TextField.NON_PREDICTIVE);
			
			// The PASSWORD constraint masks input; the field allows up to 32 characters, while Ok
			// requires at least 6.
			this.passwordField = new TextField("Password", "", 32,
					TextField.ANY | TextField.PASSWORD);
			
			this.emailField = new TextField("Email Address", "", 255, TextField.EMAILADDR);
		}
		catch (IllegalArgumentException iae) {
		}
		
		// Initialize privacy group
		this.privacyGroup = new ChoiceGroup("Privacy Mode (Website)", ChoiceGroup.EXCLUSIVE);
		this.privacyGroup.append("Public", null);
		this.privacyGroup.append("Private", null);
		this.privacyGroup.setFont(0, MyWorld.titleFont);
		this.privacyGroup.setFont(1, MyWorld.titleFont);
		// Public is preselected so the exclusive group always has a selection; index 1 (Private)
		// is what createAccount receives as the privacy flag.
		privacyGroup.setSelectedIndex(0, true);
		privacyGroup.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
		
		// Initialize agreement group
		this.agreeGroup = new ChoiceGroup("\"My email address is correct; I " +
				"will have no access to my account and data if email can " +
				"not be delivered.\"", ChoiceGroup.MULTIPLE);
		agreeGroup.append("I Agree", null);
		agreeGroup.setFont(0, MyWorld.titleFont);
		// The agreement starts unticked, so the user must actively confirm the email before Ok
		// accepts the form.
		agreeGroup.setSelectedIndex(0, false);
		agreeGroup.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
		
		// Add items and commands
		this.form.append(infoItem);
		this.form.append(usernameField);
		this.form.append(passwordField);
		this.form.append(emailField);
		this.form.append(privacyGroup);
		this.form.append(agreeGroup);
		this.form.append(statusItem);
		
		this.okCommand = new Command("Ok", Command.SCREEN, 1);
		this.form.addCommand(okCommand);
		this.form.addCommand(new Command("Back", Command.EXIT, 0));
		this.form.setCommandListener(this);
		
		// Switch to new user form
		MyWorld.getDisplay().setCurrent(this.form);
		// Focus starts on the username field, the first input the user fills in.
		MyWorld.getDisplay().setCurrentItem(this.usernameField);
	}
	
	public final boolean isShowing() {
		// Return true if form is shown
		return this.form.isShown();
	}
	
	public final Form getForm() {
		return this.form;
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Each failed check appends its own line, so one alert lists every problem at once.
			StringBuffer errorInfo = new StringBuffer();
			boolean inputOk = true;
			
			// Length is checked before content, so a short value reports only the length message.
			// InputValidator takes ANY for username and password and EMAILADDR for email.
			if (usernameField.size() < 4) {
				inputOk = false;
				errorInfo.append("Username too short\n(At least 4 chars)\n");
			}
			else {
				// Validate username
				if (!InputValidator.isValidInput(usernameField, TextField.ANY)) {
					inputOk = false;
					errorInfo.append("Invalid Username\n");
				}
			}
			// A password such as "abc12" has size 5, so only "Password too short" is reported and
			// the validator is not called for it.
			if (passwordField.size() < 6) {
				inputOk = false;
				errorInfo.append("Password too short\n(At least 6 chars)\n");
			}
			else {
				// Validate password
				if (!InputValidator.isValidInput(passwordField, TextField.ANY)) {
					inputOk = false;
					errorInfo.append("Invalid Password\n");
				}
			}
			
			// Validate email agreement group
			boolean[] flagArray = new boolean[1];
			// One flag slot matches the group's single "I Agree" element.
			agreeGroup.getSelectedFlags(flagArray);
			
			// The email is validated only when the agreement is ticked, so an unticked box reports
			// the agreement alone even if the email is also bad.
			if (!flagArray[0]) {
				inputOk = false;
				errorInfo.append("Email agreement left unchecked\n");
			}
			else {
				boolean emailValid = InputValidator.isValidInput(emailField, TextField.EMAILADDR);
				
				if (!emailValid) {
					inputOk = false;
					errorInfo.append("Invalid Email Address\n");
					// An invalid email unticks the agreement, so after correcting the address the
					// user has to confirm it again.
					agreeGroup.setSelectedIndex(0, false);
				}
			}
			
			if (inputOk) {
				// Try creating account if not already submitting data
				if (!submitting) {
					// Set submitting to true
					submitting = true;
					
					// Store credentials globally
					MyWorld.username = usernameField.getString();
					// The credentials are stored globally before the request is made, so they stay
					// set even if account creation fails.
					MyWorld.password = passwordField.getString();
					
					// Get privacy value
					boolean[] privacyFlags = new boolean[2];
					// Two slots cover Public and Private; with an exclusive group exactly one is
					// true.
					privacyGroup.getSelectedFlags(privacyFlags);
					
					// Create new account
					registrar.createAccount(this, emailField.getString(), privacyFlags[1]);
					
					// The status text is replaced after createAccount returns, overwriting
					// "Waiting for input..".
					statusItem.setText("Creating account and logging in..");
				}
			}
			else {
				// Show alert listing the invalid fields
				MyWorld.showAlert(AlertType.WARNING, "Invalid Input", errorInfo.toString(),
						MyWorld.getDisplay().getCurrent());
			}
			// Returning here keeps Ok from falling through to the navigation back to the login
			// form below.
			return;
		}
		
		// Switch back to the login screen
		MyWorld.getDisplay().setCurrent(navigator.getForm());
	}
}
