/*
 * Deletes a master scene by first deleting its slave scenes, one request at a time, and then the
 * master scene itself. run sends the first request, and each reply to deleteSlaveScene advances
 * count and sends the next. Reply codes are not checked, so a failed slave deletion still moves
 * on. Only the final deleteScene reply reaches the caller's listener.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;

import java.util.ArrayList;

public class DeleteMasterSceneTask extends BaseTask {

    private MasterScene masterScene;
    private ArrayList<SlaveScene> slaveScenes;
    private LeedarsonPacketListener listener;
    int count;

    public DeleteMasterSceneTask(MasterScene masterScene, LeedarsonPacketListener listener){
        this.masterScene = masterScene;
        this.listener = listener;
        // ArrayList.clone makes a shallow copy, so adding or removing slave scenes on the master
        // after construction does not change which ones are deleted.
        slaveScenes = (ArrayList<SlaveScene>) this.masterScene.getSlaveScenes().clone();

    }

    LeedarsonPacketListener deleteSlaveScene = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
           count++;
            // Example with two slaves: run deletes index 0, the first reply makes count 1 and
            // deletes index 1, and the second reply makes count 2, which deletes the master.
            if(count>=slaveScenes.size()){
                CmdManage.getInstance().deleteScene(masterScene.getSceneId(), listener);
            }else{
                CmdManage.getInstance().deleteSlaveScene(masterScene.getSceneId(), slaveScenes.get(count).getSlaveId(), deleteSlaveScene);
            }
        }
    };
    @Override
    public void run() {
        if(slaveScenes.size()>0){
            CmdManage.getInstance().deleteSlaveScene(masterScene.getSceneId(), slaveScenes.get(count).getSlaveId(), deleteSlaveScene);
        }else {
            CmdManage.getInstance().deleteScene(masterScene.getSceneId(), listener);
        }
    }

    @Override
    public void callback(ReceiveInfo parse) {

    }
}
