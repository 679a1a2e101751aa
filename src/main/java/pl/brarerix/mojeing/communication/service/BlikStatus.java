/*
 * Declares six fixed status values, WAITING through REJECTED, with no behaviour of their own.
 */
package pl.brarerix.mojeing.communication.service;

public enum BlikStatus {
    WAITING, EXPIRED, CONFIRM, CONFIRMPIN, CONFIRMED, REJECTED;
}
