/*
 * Deletes a list of shortcuts one after another, where each reply to deleteShortuctListener
 * triggers the next delete, and reports once to the caller's listener when the list is done.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;

import java.util.ArrayList;

public class DeleteShortuctTask extends BaseTask {
    private int count = 0;
    ArrayList<Shortcut> shortcuts;
    LeedarsonPacketListener listener;
    public DeleteShortuctTask(ArrayList<Shortcut> shortcuts,LeedarsonPacketListener listener){
        this.shortcuts = shortcuts;
        this.listener = listener;
    }
    @Override
    public void run() {
        // An empty list reports success at once without sending any command.
        if(shortcuts.size()==0){
            this.callback(ReceiveInfo.newParse(0));
        }else {
            CmdManage.getInstance().deleteShortcut(shortcuts.get(count), deleteShortuctListener);
        }
    }

    LeedarsonPacketListener deleteShortuctListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            Log("删除快捷方式:"+receiveInfo.codeStr);
            count++;
            if(count>=shortcuts.size()){
                // Overwrites the last reply's code with 0, so the caller sees success even if some
                // deletions failed.
                receiveInfo.setCode(0);
                callback(receiveInfo);
            }else {
                CmdManage.getInstance().deleteShortcut(shortcuts.get(count), deleteShortuctListener);
            }
        }
    };

    @Override
    public void callback(ReceiveInfo parse) {
        // listener must be non-null because it is called directly.
        listener.onReceive(parse);
    }
}
