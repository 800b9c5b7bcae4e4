/*
 * Sends the gateway login command and, on an accepted reply, sets the communication keys, marks
 * the app as logged in and schedules the follow-up requests. A reply goes from CmdManage to the
 * inner listener, then to parseLoginGateway (only when code is 0), then to the caller's listener.
 * The caller's listener is kept in a static field, so the most recently constructed task's
 * listener receives every reply.
 */
package io.xlink.leedarson.task;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.PacketParse;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.Calendar;

public class LoginGatewayTask extends BaseTask {

	public static boolean isRun = false;

	/**
	 * Static, so constructing a new task replaces the listener of any earlier task that is still
	 * waiting for its reply.
	 */
	private static LeedarsonPacketListener loginGatewaylistener;

	public LoginGatewayTask(LeedarsonPacketListener listener) {
		loginGatewaylistener = listener;
	}

	private LeedarsonPacketListener listener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if (receiveInfo.code == 0) {
				parseLoginGateway(receiveInfo.parse);
			}
			// Runs on success and failure alike, after parsing. When the caller hears of a
			// success, the keys and the login flag are therefore already set.
			callback(receiveInfo);
		}
	};

	public void run() {
		CmdManage.getInstance().loginGateway(listener);
	}

	@Override
	public void callback(ReceiveInfo parse) {
		if (loginGatewaylistener != null)
			loginGatewaylistener.onReceive(parse);
	}

	private void parseLoginGateway(PacketParse parse) {
		// Byte 4 of the reply is the login result. Only 0 goes on to set keys and flags; any other
		// value leaves them unchanged.
		parse.readBuffer.setIndex(4);
		int isok = parse.readBuffer.readByte();
		if (isok == 0) {
			// The communication key is the lowercased MD5 string of the random key text followed
			// by the gateway password, stored as that string's bytes.
			byte[] key = XlinkUtils.MD5(new String(MyApp.randomKey) + MyApp.pwdGateway).toLowerCase().getBytes();
			MyApp.CommKey = key;
			// Only replies longer than 61 bytes carry a receive key. It is copied from offset 29
			// and fills CommKeyRevc to its full length; shorter replies keep the earlier
			// CommKeyRevc.
			if (parse.len > 61) {
				System.arraycopy(parse.readBuffer.array(), 29, MyApp.CommKeyRevc, 0, MyApp.CommKeyRevc.length);
			}
			MyApp.isLoginGateway = true;
			MyApp.getApp().sendBroad(Constant.BROADCAST_DEVICE_CONNECT_STATUS, -3);
			// Staggered follow-up requests after a successful login
			MyApp.getApp().postToMainThread(new Runnable() {
				@Override
				public void run() {
					GetDeviceInfoTask task = new GetDeviceInfoTask(MyApp.getApp().getDeviceListListener);
					task.run();
				}
			}, 0);
			MyApp.getApp().postToMainThread(new Runnable() {
				@Override
				public void run() {

					if (!RoomManage.getInstance().isInitData()) {
						// Skipped when RoomManage already holds its data. 15000 is passed as
						// GetRoomListTask's first argument.
						GetRoomListTask roomListTask = new GetRoomListTask(15000, MyApp.getApp().roomListener);
						roomListTask.run();
					}
				}
			}, 200);

			MyApp.getApp().postToMainThread(new Runnable() {
				@Override
				public void run() {
					CmdManage.getInstance().getMasterScene(MyApp.getApp().getMasterSceneListener, 0);
				}
			}, 400);
			MyApp.getApp().postToMainThread(new Runnable() {
				@Override
				public void run() {
					CmdManage.getInstance().getShortcutListInfo(MyApp.getApp().getShortcutListener);
				}
			}, 600);
			MyApp.getApp().postToMainThread(new Runnable() {
				@Override
				public void run() {
					Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
					// Calendar.MONTH counts from zero, hence the +1: in March it returns 2 and the
					// gateway is sent 3.
					CmdManage.getInstance().setGwDate(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1,
							c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
				}
			}, 800);
		}
	}
}
