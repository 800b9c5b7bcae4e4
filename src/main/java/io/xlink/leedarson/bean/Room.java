/*
 * A serializable room model whose identity is its roomId. equals and hashCode use only that id, so
 * a Room also matches a room-type Shortcut with the same id. Natural ordering uses only the sort
 * value.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;
import java.util.HashMap;

public class Room implements  Serializable ,Comparable<Room>{
	private static final long serialVersionUID = 1L;
	private int roomId;
	private Icon icon;
	private String name;
	private String image;
	private int sort;
	private HashMap<ByteArray, Integer> sortDevice;



	public int getSort() {
		return sort;
	}
	
	
	@Override
	public String toString() {
		return "roomId:"+roomId+" name:"+name+" sort:"+sort;
	}



	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = true;
		// A Shortcut counts as equal only when it is of room type and carries this room's id, the
		// same test that Shortcut.equals applies to a Room.
		if(o instanceof Shortcut){
			Shortcut so = (Shortcut) o;
			if(so.getType() == Shortcut.TYPE_ROOM && so.getId() == roomId ){
				isEquals = true;
			}else{
				isEquals = false;
			}
		}else if(o instanceof Room){
			Room s = (Room) o;
			if(s.getRoomId()== roomId){
				isEquals = true;
			}else{
				isEquals = false;
			}
		}else{
			// Any other type falls back to Object identity.
			isEquals = super.equals(o);
		}
		return isEquals;
	}


	


	@Override
	public int hashCode() {
		// Hashing by roomId keeps hashCode consistent with equals between rooms: two rooms with
		// the same id always land in the same bucket.
		return roomId;
	}


	public Room() {
		
	}
	
	
	public Room(int roomId) {
		super();
		this.roomId = roomId;
	}
	public int getRoomId() {
		return roomId;
	}



	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}



	public Icon getIcon() {
		return icon;
	}



	public void setIcon(Icon icon) {
		this.icon = icon;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getImage() {
		return image;
	}



	public void setImage(String image) {
		this.image = image;
	}


	@Override
	public int compareTo(Room another) {
		int s = 0;
		if(another.getSort() != this.getSort()){
			if(this.getSort() < another.getSort()){
				s = -1;
			}else if(this.getSort() == another.getSort()){
				s = 0;
			}else{
				s = 1;
			}
		}
		
		return s;
	}


	
}
