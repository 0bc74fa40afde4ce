/*
 * Callback that receives the index of the button that was tapped.
 */
package app.ui.crop.controls;

public interface ButtonListener {

    void onButtonPress(int index);

}
