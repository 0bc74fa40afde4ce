package app.license;

/**
 * Receives the choices made by the user.
 */
public interface ChoiceCallback {
	/**
	 * Each method receives the chosen option as an int; the interface puts no range on it.
	 */
	public void onFirstChoice(int which);
	public void onSecondChoice(int which);
	public void onThirdChoice(int which);
}
