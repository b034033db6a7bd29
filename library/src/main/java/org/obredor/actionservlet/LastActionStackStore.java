package org.obredor.actionservlet;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One entry of the action history that Action keeps in the session:
 * the action's name and the parameters stored for it.
 */
public class LastActionStackStore implements Serializable {

	private String action;

	/**
	 * One map per history entry. Setting a name again overwrites it, and an unknown name gives
	 * null.
	 */
	private HashMap params = new HashMap();

	public LastActionStackStore(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public void setParam(String name, Object value) {
		params.put(name, value);
	}

	public Object getParam(String name) {
		return params.get(name);
	}
}
