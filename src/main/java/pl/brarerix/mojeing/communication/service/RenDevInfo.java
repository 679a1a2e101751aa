/*
 * Holds a device-info reply as plain data: an update value, the names of disabled functions, a
 * rights map, and an advert with a url and an action.
 */
package pl.brarerix.mojeing.communication.service;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RenDevInfo {

	public String update;
	public List<String> disabledfuncs;
	public ConcurrentHashMap<String, String> rights;
	public AdvertInfo advertinfo;

	public class AdvertInfo {
		String url;
		String action;
	}

}
