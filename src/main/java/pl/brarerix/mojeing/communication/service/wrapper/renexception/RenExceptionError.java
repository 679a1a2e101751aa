/*
 * This is one error entry, made of a code string and a data string.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renexception;

public class RenExceptionError {

    public String code;
    public String data;
}
