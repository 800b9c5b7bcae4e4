/*
 * Carries one device record as plain fields: codes, a date and a login time held as strings,
 * version numbers, flags, a numeric id, role and access key, a MAC and a product id. Each field
 * has one setter and one getter that store and return it unchanged, with no parsing or checks.
 * Unset fields keep Java's defaults of null, 0 or false. Because the date and login time stay
 * strings, any conversion to a time value is left to the caller.
 */
package io.xlink.leedarson.bean;

public class SubscribeDevice {
    private String active_code;
    private String active_date;
    /**
     * Stays false until setIs_active is called.
     */
    private boolean is_active;
    private String authorize_code;
    private  int firmware_version;
    /**
     * Held as an int, so any leading zeros in a source value are not kept.
     */
    private   int access_key;
    private   int mcu_version;
    private   String mcu_mod;
    private   String firmware_mod;
    private   String mac;
    private   String last_login;
    private   int id;
    private   int role;
    private boolean is_online;
    private String  product_id ;

    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }
    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }

    public void setMcu_mod(String mcu_mod) {
        this.mcu_mod = mcu_mod;
    }

    public void setMcu_version(int mcu_version) {
        this.mcu_version = mcu_version;
    }

    public void setFirmware_mod(String firmware_mod) {
        this.firmware_mod = firmware_mod;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public void setFirmware_version(int firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAccess_key(int access_key) {
        this.access_key = access_key;
    }

    /**
     * Boolean getters keep the is prefix in front of the field name, which gives isIs_online and
     * isIs_active.
     */
    public boolean isIs_online() {
        return is_online;
    }

    public String getProduct_id() {
        return product_id;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public String getActive_code() {
        return active_code;
    }

    public String getMcu_mod() {
        return mcu_mod;
    }

    public int getMcu_version() {
        return mcu_version;
    }

    public String getFirmware_mod() {
        return firmware_mod;
    }

    public String getMac() {
        return mac;
    }

    public String getActive_date() {
        return active_date;
    }

    public String getLast_login() {
        return last_login;
    }

    public int getId() {
        return id;
    }

    public String getAuthorize_code() {
        return authorize_code;
    }

    public int getFirmware_version() {
        return firmware_version;
    }

    public int getRole() {
        return role;
    }

    public int getAccess_key() {
        return access_key;
    }
}
