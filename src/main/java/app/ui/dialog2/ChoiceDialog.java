package app.ui.dialog2;

/** Dialog with a choice listener. */
public interface ChoiceDialog
{
	/** No choice (e.g., cancelled). */
	int NO_CHOICE = -1;

	/** Positive choice. */
	int CHOICE_POSITIVE = 99;

	/** Sets the choice listener. */
	void setChoiceListener(ChoiceListener choiceListener);

	/** Returns the last choice. */
	int getChoice();

	/** Returns the choice listener (or null). */
	ChoiceListener getChoiceListener();

	/** Choice listener. */
	interface ChoiceListener
	{
		/** Called when the choice is made. */
		void onChoice(ChoiceDialog dialog, int choice);
	}
}
