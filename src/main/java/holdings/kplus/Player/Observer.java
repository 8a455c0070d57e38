/*
 * Receives the string messages that a Subject sends to its registered observers.
 */
package holdings.kplus.Player;

public interface Observer {
    public void update(String message);
}
