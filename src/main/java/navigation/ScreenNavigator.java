/*
 * Integer-coded callbacks through which the end and detail screens ask their host to act.
 */
package navigation;

public interface ScreenNavigator {
    void onEndAction(int action);

    void onDetailAction(int action);
}
