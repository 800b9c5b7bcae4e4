/*
 * Keeps the app's scenes in a map keyed by scene id and returns them as a sorted list, sending a
 * broadcast after each change. Adding, removing or clearing marks the cached list stale, and the
 * next getScenes rebuilds it from the map. Removing a scene also asks SortManage to drop it and
 * save the scene order again, and SortManage reads that order back through getScenes. When no
 * gateway is selected, reading the list clears all scene data.
 */
package io.xlink.leedarson.manage;

import android.content.Intent;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.MasterScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SceneManage {

    private static SceneManage instance;
    /**
     * Holds the scenes, keyed by scene id; adding a scene whose id is already present replaces the
     * old entry.
     */
    private HashMap<Integer,MasterScene> sceneMap = new HashMap<>();
    private int totalCount;
    private boolean isInitData;
    /**
     * Cached copy of sceneMap's values, rebuilt only when isUpdate is set.
     */
    private ArrayList<MasterScene> masterScenes = new ArrayList<>();
    public boolean isInitData()
    {
        return isInitData;
    }
    public void setInitData(boolean initData)
    {
        isInitData = initData;
    }
    public static SceneManage getInstance(){
        if(instance == null){
            instance = new SceneManage();
        }
        return instance;
    }
    public boolean isNull()
    {
        // Goes through getScenes, so when no gateway is selected it also clears all data and
        // returns true.
        return getScenes().size() == 0;
    }

    public void clearData()
    {
        sceneMap.clear();
        isInitData = false;
        masterScenes.clear();
        // Makes the next getScenes rebuild its cache from the now-empty map.
        isUpdate = true;
    }

    public void removeScene(int sceneId)
    {
        MasterScene ms = sceneMap.get(sceneId);
        if(ms != null)
        {
            removeScene(ms);
        }
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void removeScene(MasterScene ms)
    {
        // Set before SortManage.removeScene runs, because that call reads getScenes and needs a
        // list rebuilt without this scene.
        isUpdate = true;
        if(ms != null)
        {
            // Removed from the map first so the order SortManage saves no longer includes this
            // scene.
            sceneMap.remove(ms.getSceneId());
            SortManage.getInstance().removeScene(ms);
            notifyScene();
        }
    }

    public void addScene(MasterScene masterScene){
        if(masterScene.getIcon() == null)
        {
            // The icon is looked up from the scene's image name only when the scene has none yet.
            masterScene.setIcon(IconManage.getInstance().getIconByName(masterScene.getImage(), masterScene));
        }
        isUpdate = true;
        if(masterScene.getSlaveDevices() == null || masterScene.getSlaveDevices().size() <= 0 || masterScene.getSlaveDevices().get(0).getGroupSelected() != 1)
        {
            System.out.println("..................");
        }
        sceneMap.put(masterScene.getSceneId(),masterScene);
        getInstance().notifyScene();
    }

    public MasterScene getNameScene(String name)
    {
        // Returns the first scene in sorted order whose name matches exactly; a null name returns
        // null.
        if(name != null){
            for(MasterScene scene : getScenes())
            {
                if(scene.getName().equals(name))
                {
                    return scene;
                }
            }
        }
        return null;
    }

    public void updateScene(MasterScene masterScene){
        // The argument is not used; the method only sends the update broadcast.
        notifyScene();
    }
    public void notifyScene(){
        Intent intent = new Intent(Constant.BROADCAST_SCENE_UPDATA);
        MyApp.getApp().sendBroadcast(intent);
    }

    /**
     * True when sceneMap has changed since masterScenes was last rebuilt.
     */
    boolean isUpdate;
    public ArrayList<MasterScene> getScenes(){
            if(isUpdate) {
                masterScenes.clear();
                for (Iterator<Map.Entry<Integer, MasterScene>> iter = sceneMap.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<Integer,MasterScene> entry = iter.next();
                    masterScenes.add(entry.getValue());
                }
                isUpdate = false;
            }
            // Sorts on every call by MasterScene's own ordering, even when the cache was not
            // rebuilt.
            Collections.sort(masterScenes);
        // With no selected gateway, the data is cleared and the cache that was just emptied is
        // returned, so callers get an empty list.
        if(MyApp.getApp().getSelectGw()==null)
            clearData();
            return masterScenes;
    }

    public void deleteDevice(Device device){
        // Walks the list cached by the last getScenes, not sceneMap, and removes the device from
        // each scene's slave and sensor device lists.
        for (int i = 0; i < masterScenes.size(); i++) {
            MasterScene ms = masterScenes.get(i);
            if(ms.getSlaveDevices().contains(device)){
                ms.getSlaveDevices().remove(device);
            }
            if (ms.getSlaveSensorDevices().contains(device))
            {
                ms.getSlaveSensorDevices().remove(device);
            }
        }
    }
    public MasterScene getScene(int scenesId){
        return  sceneMap.get(scenesId);
    }

}
