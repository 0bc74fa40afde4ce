package app.slider;

/**
 * Interface used to notify that a value has changed.
 */
public interface ChangeListener {
   /**
    * Notifies listener that value changed.
    * @param src The object whose value has changed
    * @param newValue the new value
    * @param fromUser if true was caused by user action (versus program action)
    */
   public void onValueChanged(Object src, float newValue, boolean fromUser);
}
