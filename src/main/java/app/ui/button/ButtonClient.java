/*
 * Lets a GradientButton ask whether its id is active and report taps by id.
 */
package app.ui.button;

public interface ButtonClient {
	
	boolean isButtonActive(int btnId);
	
	void onButtonTapped(int btnId);

}
