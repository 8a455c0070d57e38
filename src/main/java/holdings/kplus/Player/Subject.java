/*
 * Contract for registering and unregistering Observers and sending a string message to them.
 */
package holdings.kplus.Player;

public interface Subject {
    public void register(Observer observer);
    public void unregister(Observer observer);
    public void notifyObservers(String message);

}
