/*
 * Base for result payloads; toJson serializes the runtime object's fields with a new Gson.
 */
package pl.brarerix.mojeing.communication.model;

import com.google.gson.Gson;

public class ResultRsp
{
    public String toJson()
    {
        return new Gson().toJson( this );
    }
}
