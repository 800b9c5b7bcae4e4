/*
 * Queries the slave scenes of a master scene over CmdManage strictly one at a time. Each reply's
 * listener sends the request for the next slave scene, and the caller's listener is answered once
 * at the end. count is the cursor into getSlaveScenes() shared by run and the listener, so the
 * list must not change while the chain runs.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;

public class GetSlaveSceneTask extends BaseTask {

	private LeedarsonPacketListener listener;
	private int count = 0;
	private MasterScene masterScene;

	public GetSlaveSceneTask(MasterScene scene, LeedarsonPacketListener listener) {
		this.masterScene = scene;
		this.listener = listener;
		count = 0;
	}

	@Override
	public void run() {
		// With no slave scenes nothing is sent, and the caller gets newError(0) at once, the same
		// result it gets when the chain ends.
		if(masterScene.getSlaveScenes().size()==0){
			callback(ReceiveInfo.newError(0));
		}else{
			CmdManage.getInstance().querySlaveScene(masterScene.getSceneId(),masterScene.getSlaveScenes().get(count),getSlaveSceneTaskListener);
		}
	}
	
	// Queries the slave scenes one after another; reports once all have been queried
	private LeedarsonPacketListener getSlaveSceneTaskListener= new LeedarsonPacketListener() {
		
		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			// The reply's content is not inspected, and each reply only advances the cursor: with
			// 3 slave scenes, replies move count to 1, 2 and 3, and the third reply triggers the
			// callback.
			count++;
			if(count<masterScene.getSlaveScenes().size()){
				CmdManage.getInstance().querySlaveScene(masterScene.getSceneId(),masterScene.getSlaveScenes().get(count),getSlaveSceneTaskListener);
			}else{
				callback(ReceiveInfo.newError(0));
			}
		}
	};

	@Override
	public void callback(ReceiveInfo parse) {
		listener.onReceive(parse);
	}

}
