/*
 * Holds an icon name with two image ids; MasterScene.getShowImage reads the off id when its scene
 * is not open.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;

public class Icon implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
	private int imageId_off;
	
	public int getImageId_off() {
		return imageId_off;
	}
	public void setImageId_off(int imageId_off) {
		this.imageId_off = imageId_off;
	}
	public Icon(String name,int imageId) {
		setName(name);
		setImageId(imageId);
	}
	private int imageId;
	private String name;
	/**
	 * Equality and hash depend on the name alone, so two icons with the same name but different
	 * image ids count as one in sets and maps.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	@Override
	public boolean equals(Object o) {
		Icon icon = (Icon)o;		
		return icon.name == name || (name != null && name.equals(icon.name));		
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

}
