package pl.brarerix.mojeing.communication.event;

/**
 * The state of a generated BLIK code, as renblikgetcodests reports it.
 */
public class BlikEvent {

    private String status;
    private String statusmsg;

    public BlikEvent(String status, String statusmsg) {
        this.status = status;
        this.statusmsg = statusmsg;
    }

    public String getStatus() {
        return status;
    }
}
