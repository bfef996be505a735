package ru.pelnorex.netlib.model.outgoing;

/**
 * "registration" request: the same keys as the login request.
 */
public class RegistrationPackage extends LoginPackage {

	public RegistrationPackage(String login, String password) {
		super(login, password);
		setCmd("registration");
	}
}
