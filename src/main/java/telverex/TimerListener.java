/*
 * An abstract callback whose onTick a timer calls on every tick; subclasses supply what a tick
 * does.
 */
package telverex;

public abstract class TimerListener {
    public TimerListener() {
    }

    public abstract void onTick();

}
