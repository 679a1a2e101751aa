/*
 * Carries no data, so only its type tells it apart from other events.
 */
package pl.brarerix.mojeing.communication.event;

public class LoginEvent {
    public LoginEvent() {
    }
}
