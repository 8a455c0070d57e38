/*
 * Keeps observers in a list and hands each message passed to notifyObservers to every registered
 * observer, in the order they registered.
 */
package holdings.kplus.musiciom;

import android.app.Application;

import holdings.kplus.Player.Observer;
import holdings.kplus.Player.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * The application, and the Subject through which PlaybackService's notification buttons reach PlayController.
 */
public class App extends Application implements Subject {
    private final List<Observer> observers = new ArrayList<>();

    @Override
    public void register(Observer observer) {
        // A list, not a set: registering the same observer twice makes it get each message twice,
        // and one unregister removes only one entry.
        observers.add(observer);
    }

    @Override
    public void unregister(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(String message) {
        for (Observer observer : observers) {
            observer.update(message);
        }
    }
}
