/*
 * Holds one in-memory list of shortcuts, each with a numeric type, and finds entries by type plus
 * an address or an id. The add methods accept only types 1, 2 and 3 and skip shortcuts the list
 * already contains. Changes made through add, delete and clearData end with a broadcast so
 * listeners can refresh.
 */
package io.xlink.leedarson.manage;

import android.content.Intent;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.Shortcut;

import java.util.ArrayList;

public class ShortcutManage{

    private static ShortcutManage instance;

    public static ShortcutManage getInstance(){
        if(instance == null)
            instance = new ShortcutManage();
        return instance;
    }

    /**
     * The same list object is kept for the life of the instance; setShortcuts and clearData change
     * its contents in place.
     */
    private ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();

    public ArrayList<Shortcut> getShortcuts(){
        return shortcuts;
    }
    public void setShortcuts(ArrayList<Shortcut> nshortcuts){
        shortcuts.clear();
        // Copies into the existing list, so a list returned earlier by getShortcuts shows the new
        // contents; no broadcast is sent here.
        shortcuts.addAll(nshortcuts);
    }
    public ArrayList<Shortcut> getShortcuts(int type,ArrayList<Shortcut> typeShortcut){
        // Matches are appended to the list passed in, which is not cleared first, or to a new list
        // when null is passed.
        if(typeShortcut == null)
            typeShortcut = new ArrayList<Shortcut>();
        for (Shortcut shortcut : shortcuts){
            if(shortcut.getType() == type)
                typeShortcut.add(shortcut);
        }
        return typeShortcut;
    }
    public void clearData()
    {
        shortcuts.clear();
        notifyShortcutUpdate();
    }
    public Shortcut getShortcut(int type,ByteArray byteArray){
        for (Shortcut shortcut : shortcuts){
            // Compares each stored address to the given ByteArray with equals and returns the
            // first match, or null.
            if(shortcut.getType() == type && shortcut.getIp().equals(byteArray)){
                return shortcut;
            }
        }
        return null;
    }
    public Shortcut getShortcut(int type,int id) {
        for (Shortcut shortcut : shortcuts) {
            if (shortcut.getType() == type && shortcut.getId() == id) {
                return shortcut;
            }
        }
        return null;
    }
    public void addShortcuts(ArrayList<Shortcut> newShortcuts){
        for (Shortcut shortcut : newShortcuts){
            // Shortcuts of other types are dropped silently; the broadcast is sent even when
            // nothing was added.
            if(shortcut.getType() == 1 || shortcut.getType() == 2 || shortcut.getType() == 3){
                if(!shortcuts.contains(shortcut))
                    shortcuts.add(shortcut);
            }
        }
        notifyShortcutUpdate();
    }

    public boolean isAddShortcut(Device deivce){
        for (Shortcut shortcut : shortcuts){
            // Only type 1 shortcuts are checked against the device's address.
            if(shortcut.getType() == 1 && shortcut.getIp().equals(deivce.getIp())){
               return true;
            }
        }
        return false;
    }

    public boolean isAddShortcut(Room room){
    	// Always returns false, for any room.
    	return false;
    }


    public void addShortcut(Shortcut shortcut){
        if(shortcut.getType() == 1 || shortcut.getType() == 2 || shortcut.getType() == 3){
            if(!shortcuts.contains(shortcut))
                shortcuts.add(shortcut);
            // The broadcast is sent for any accepted type, even when the shortcut was already in
            // the list.
            notifyShortcutUpdate();
        }
    }

    public ArrayList<Shortcut> getShortcutDevice(ArrayList<Shortcut> deviceShortcuts){
        // Appends one null entry to the given list and returns that same list; the stored
        // shortcuts are not read.
        deviceShortcuts.add(null);
        return deviceShortcuts;
    }

    public void deleteShortcut(Shortcut shortcut)
    {
        if(shortcut != null){
            shortcuts.remove(shortcut);
            notifyShortcutUpdate();
        }
    }
    public void deleteShortcut(byte type,ByteArray ip)
    {
        // If the lookup finds nothing it returns null, which deleteShortcut(Shortcut) ignores
        // without broadcasting.
        deleteShortcut(getShortcut(type,ip));
    }
    public void deleteShortcut(byte type,int id)
    {
        deleteShortcut(getShortcut(type,id));
    }
    public void notifyShortcutUpdate(){
        Intent intent = new Intent(Constant.BROADCAST_SHORTCUT_UPDATE);
        MyApp.getApp().sendBroadcast(intent);
    }
}
