/*
 * Carries a single action string from whoever creates the event to whoever reads it.
 */
package pl.brarerix.mojeing.communication.event;

public class ClickEvent {

    private String action;

    public ClickEvent(String act) {
        action = act;
    }

    public String getAction() {
        return action;
    }
}
