/*
 * Carries only the BaseInfo id and name, adding no fields or behaviour.
 */
package io.xlink.leedarson.bean;

public class GroupInfo extends BaseInfo {

	public GroupInfo() {
	}

	public GroupInfo(String Id, String name) {
		super(Id, name);
	}

}
