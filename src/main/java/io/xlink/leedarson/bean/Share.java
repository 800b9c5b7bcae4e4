/*
 * A plain holder for one device share record. It stores ids, users, the invite code, mode, state,
 * two timestamps and visibility values, and exposes each through a getter and setter. There is no
 * validation or logic apart from toString.
 */
package io.xlink.leedarson.bean;

public class Share {

	private int device_id;
	private String id;
	private int from_id;
	private String from_user;
	private String to_user;
	private String invite_code;
	private String share_mode;
	private String state;


	/**
	 * These two boolean flags are kept separately from the integer visible field. Nothing here
	 * relates one to the other.
	 */
	private boolean fromUnvisible;
	private boolean userUnvisible;

	private int user_id;
	/**
	 * Both timestamps are stored as longs exactly as they are set, with no unit conversion.
	 */
	private long gen_date;
	private long expire_date;
	private int visible;

	@Override
	public String toString() {

		return state+"     "+to_user+"     "+from_user;
	}

	public void setExpire_date(long expire_date) {
		this.expire_date = expire_date;
	}
	public void setVisible(int visible) {
		this.visible = visible;
	}
	public void setUserUnvisible(boolean userUnvisible) {
		this.userUnvisible = userUnvisible;
	}
	public void setGen_date(long gen_date) {
		this.gen_date = gen_date;
	}
	public void setState(String state) {
		this.state = state;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShare_mode(String share_mode) {
		this.share_mode = share_mode;
	}

	public void setFrom_id(int from_id) {
		this.from_id = from_id;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}


	public void setFromUnvisible(boolean fromUnvisible) {
		this.fromUnvisible = fromUnvisible;
	}
	/**
	 * 获取过期时间
	 * @return
	 */
	public long getExpire_date() {
		return expire_date;
	}
	/**
	 * 获取设备可见性
	 * @return
	 */

	public int getVisible() {
		return visible;
	}
	/**
	 * 获取用户可见性
	 * @return
	 */
	public boolean isUserUnvisible() {
		return userUnvisible;
	}
	public long getGen_date() {
		return gen_date;
	}
	public String getState() {
		return state;
	}
	public int getDevice_id() {
		return device_id;
	}
	public String getId() {
		return id;
	}
	public String getShare_mode() {
		return share_mode;
	}
	public int getFrom_id() {
		return from_id;
	}
	public String getFrom_user() {
		return from_user;
	}
	public String getInvite_code() {
		return invite_code;
	}
	public String getTo_user() {
		return to_user;
	}
	public int getUser_id() {
		return user_id;
	}

	public boolean isFromUnvisible() {
		return fromUnvisible;
	}


}
