package welrovo.vitor.healthreminder.swipeButton;

/**
 * Told by SwipeButton when its handle is dragged across to the far end.
 */
public interface OnStateChangeListener
{
    void onStateChange(boolean active);
}
