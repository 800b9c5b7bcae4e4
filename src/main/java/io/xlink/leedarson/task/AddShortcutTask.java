/*
 * Adds shortcuts one after another: each reply triggers the command for the next shortcut, and
 * after the last reply the caller's listener gets that reply with its code forced to 0.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;

import java.util.ArrayList;

public class AddShortcutTask extends BaseTask {
    private LeedarsonPacketListener listener;
    private ArrayList<Shortcut> shortcuts;
    /**
     * Index of the shortcut being added; it is incremented after each reply, so it also counts
     * replies.
     */
    private int count;

    LeedarsonPacketListener addShortcutListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            Log("添加快捷方式:"+receiveInfo.codeStr);
            count++;
            if (count>=shortcuts.size()) {
                receiveInfo.setCode(0);
                callback(receiveInfo);
            }else {
                CmdManage.getInstance().addShortcut(shortcuts.get(count), this);
            }
        }
    };
    public AddShortcutTask(ArrayList<Shortcut> shortcuts, LeedarsonPacketListener listener) {
        this.listener = listener;
        this.shortcuts = shortcuts;
    }

    @Override
    public void run() {
        // An empty list reports success at once instead of waiting for a reply that would never
        // come.
        if (shortcuts.size()==0) {
            callback(ReceiveInfo.newParse(0));
        }else {
            CmdManage.getInstance().addShortcut(shortcuts.get(count), addShortcutListener);
        }
    }

    @Override
    public void callback(ReceiveInfo parse) {
        listener.onReceive(parse);
    }
}
