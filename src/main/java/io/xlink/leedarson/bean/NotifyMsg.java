/*
 * Holds one notification with its message, name, image, handler, home name, time, id and type, and
 * converts it to and from JSON text. Setters for the message and the handler store NotifyManage
 * constants in place of known localized strings, and the getters translate them back. As a result
 * the JSON holds the constants, while callers get text in the current language.
 */
package io.xlink.leedarson.bean;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.NotifyManage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsg implements Serializable,Comparable<NotifyMsg>{
	public String getStringDate(){
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}
	@Override
	public String toString() {
		String date = new SimpleDateFormat("HH:mm:ss").format(new Date(time));
		return "NotifyMsg [msg=" + msg + ", name=" + name + ", handlers=" + handlers + "]"+date;
	}

	private static final long serialVersionUID = 1L;

	private String msg,name,image,handlers,homeName;
	
	private long time;
	private Calendar date;
	
	private int id,type;
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getTime() {
		return time;
	}

	public String getHomeName() {
		return homeName;
	}
	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}
	/**
	 * Also keeps a Calendar for getDate; time is not in the JSON, so a parsed message has time 0
	 * and a null date until this runs.
	 */
	public void setTime(long time) {
		date = Calendar.getInstance();
		date.setTimeInMillis(time);
		this.time = time;
	}
	public Calendar getDate() {
		return date;
	}

	public String getMsg() {
		return msg.equals(NotifyManage.TYPE_MSG_TIMER_SCENE)?MyApp.getApp().getString(R.string.time_scene_work):msg.equals(NotifyManage.TYPE_MSG_NONE_SCENE)?MyApp.getApp().getString(R.string.general_scene_work):msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
		// Both checks test the incoming text, so a string equal to either localized scene message
		// is stored as its constant.
		if(msg.equals(MyApp.getApp().getString(R.string.general_scene_work))){
			this.msg = NotifyManage.TYPE_MSG_NONE_SCENE;
		}
		if(msg.equals(MyApp.getApp().getString(R.string.time_scene_work))){
			this.msg = NotifyManage.TYPE_MSG_TIMER_SCENE;
		}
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
	public String getHandlers() {
		// A null handler reads as an empty string, and the auto constant reads as localized text.
		return handlers == null?"":handlers.equals(NotifyManage.TYPE_HANDLERS_AUTH)?MyApp.getApp().getString(R.string.auto_scene_work):handlers;
	}
	public void setHandlers(String handlers) {
		this.handlers = handlers;
		if(this.handlers.equals(MyApp.getApp().getString(R.string.auto_scene_work))){
			this.handlers = NotifyManage.TYPE_HANDLERS_AUTH;
		}
	}
	
	/**
	 * type and id are always written, the other fields only when non-null; homeName and time are
	 * not written. On JSONException the trace is printed and the partial object is returned.
	 */
	public JSONObject toJSon(){
		JSONObject jsonObject = null ;
		try {			
			jsonObject = new JSONObject();			
			jsonObject.put("type", type);			
			if(handlers!=null)
				jsonObject.put("handlers", handlers);			
			if(msg!=null)
				jsonObject.put("msg", msg);			
			jsonObject.put("id", id);				

			if(name!=null)
				jsonObject.put("name", name);			
			if(image!=null)
				jsonObject.put("image", image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Captures the name of the home selected at creation time, if there is one.
	 */
	public NotifyMsg() {
		if(HomeManage.getInstance().getSelectHome()!=null)
		setHomeName(HomeManage.getInstance().getSelectHome().getName());
	}
	
	/**
	 * Reads through the setters, so localized strings become constants here too. A missing id or
	 * type, or text that is not JSON, stops parsing with a printed trace and leaves the fields
	 * read so far set.
	 */
	public NotifyMsg(String srt){
		try {
			JSONObject jsonObject = new JSONObject(srt);

			if(!jsonObject.isNull("handlers"))
				setHandlers(jsonObject.getString("handlers"));
			if(!jsonObject.isNull("msg"))
				setMsg(jsonObject.getString("msg"));
			if(!jsonObject.isNull("name"))				
				setName(jsonObject.getString("name"));
			if(!jsonObject.isNull("image"))
				setImage(jsonObject.getString("image"));
			if(!jsonObject.isNull("homeName"))
				setHomeName(jsonObject.getString("homeName"));
			setId(jsonObject.getInt("id"));
			setType(jsonObject.getInt("type"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Newest first. Equal times compare as 0.
	 */
	@Override
	public int compareTo(NotifyMsg another) {//新的放前面
		// For example, this at time 1000 against another at 2000 returns 1, which places this
		// after the newer one.
		return another.getTime()>getTime() ?1:(another.getTime()<getTime()?-1:0);
	}
	
	

}
