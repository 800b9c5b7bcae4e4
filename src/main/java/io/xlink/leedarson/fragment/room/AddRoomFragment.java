/*
 * Drives the add-or-edit room form hosted by AddRoomActivity: a name field, an icon button, one
 * row per device type that opens a device picker, labels counting the chosen devices of each type,
 * and a delete button. findView wires the views, hides rows for types the DeviceManage has no
 * device of, fills the name and icon from the activity, and ends with setCount, which tallies the
 * activity's seleteDevices by pType. doneClick checks the name's UTF-8 byte length and then hands
 * it to the activity's done. Deleting runs a confirm dialog, then a progress dialog and
 * CmdManage.deleteRoom; delectRoomListener handles the reply by resetting device sort order,
 * dismissing dialogProgress and closing the activity.
 */
package io.xlink.leedarson.fragment.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddRoomActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.SortManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Acts as the click listener for the icon button, each device-type row and the delete button, all
 * registered in findView.
 */
public class AddRoomFragment extends BaseFragment implements View.OnClickListener {

	private TextView light_count;
	private TextView camera_count;
	private TextView wall_count;
	private TextView sensor_count;
	private TextView socket_count;
	private EditText room_edit_name;
	private ImageView room_addicon_btn;
	View light_layout;
	View curmain_layout;
	private TextView curmain_count;
	View sensor_layout;
	View socket_layout;
	View camera_layout;
	View wall_ctrl_layout;
	View magic_box_layout;
	View siren_layout;
	private TextView magic_box_count;
	private TextView siren_count;
	/**
	 * Holds whichever custom dialog is showing, the name-too-long error or the wall tips; each
	 * dialog's button dismisses through this field, so a newer dialog replaces the reference.
	 */
	Dialog dialog;
	private View delete_room_btn;
	/**
	 * Assigned in showDeleteDialog before deleteRoom is sent and dismissed in delectRoomListener,
	 * so it must be set before the command goes out.
	 */
	Dialog dialogProgress;
	private View no_device;

	/**
	 * Runs when the delete-room reply arrives; the null check skips all work once the fragment is
	 * detached, because getActivity then returns null.
	 */
	LeedarsonPacketListener delectRoomListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(final ReceiveInfo parse) {
			if (getAddRoomActivity() != null) {
				XlinkUtils.shortTips(AddRoomFragment.this.getString(R.string.delete_room)
						+ ":" + parse.codeStr);
				if (getAddRoomActivity().seleteDevices != null) {
					// Copies the selection so that adding the default device below does not change
					// the activity's own list.
					ArrayList<Device> devices = new ArrayList<Device>(
							getAddRoomActivity().seleteDevices);
					Device defaultDevice = DeviceManage.getInstance()
							.getRoomOpenDevice(
									getAddRoomActivity().getRoom());
					
					// The room's default device from DeviceManage is included so its sort value is
					// reset along with the selected devices.
					devices.add(defaultDevice);
					for (Device device : devices) {
						device.setSort(0);
					}
					// Every device in the list now has sort 0, and that order is stored for the
					// room.
					SortManage.getInstance().saveRoomDeviceSort(
							getAddRoomActivity().getRoom(), devices);
				}
				dialogProgress.dismiss();
				getAddRoomActivity().finish();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_add_room, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Recounts from zero on every call and keeps nothing between calls, so it can be run again
	 * whenever the selection changes; it does nothing while getView() is null.
	 */
	public void setCount() {
		if (getView() != null) {

			int light_size = 0;
			int camera_size = 0;
			int socketSize = 0;
			int sensorSize = 0;
			int wallSize = 0;
			int curmainSize = 0;
			int magicboxSize = 0;
			int sirenSize = 0;
			for (Device device : getAddRoomActivity().seleteDevices) {
				// Codes match those passed to showSelectDeviceFg in onClick. Example: pTypes [1,
				// 1, 2, 5] give light_size 2 and socketSize 1, while 5 falls to default. Types 4
				// and 7 are counted but never shown.
				switch (device.getpType()) {
				case 1:
					light_size++;
					break;
				case 2:
					socketSize++;
					break;
				case 3:
					sensorSize++;
					break;
				case 4:
					wallSize++;
					break;
				case 6:
					curmainSize++;
					break;
				case 7:
					camera_size++;
					break;
				case 99:
					sirenSize++;
					break;
				case 150:
					magicboxSize++;
					break;
				default:
					break;
				}
			}

			// A count of exactly 1 uses the singular resource and 2 or more the plural one;
			// light_size 2 formats smart_light_counts with 2. The selected state follows whether
			// any device of the type is chosen.
			if (light_size > 0) {
				if (light_size == 1) {
					light_count.setText(getString(R.string.smart_light_count,
							light_size));
				} else {
					light_count.setText(getString(R.string.smart_light_counts,
							light_size));
				}
				light_count.setSelected(true);
				light_count.setVisibility(View.VISIBLE);
			} else {
				light_count.setSelected(false);
				light_count.setVisibility(View.GONE);
			}
			if (socketSize > 0) {
				socket_count.setSelected(true);
				if (socketSize == 1) {
					socket_count.setText(getString(
							R.string.smart_socket_count, socketSize));
				} else {
					socket_count.setText(getString(
							R.string.smart_socket_counts, socketSize));
				}

				socket_count.setVisibility(View.VISIBLE);
			} else {
				socket_count.setSelected(false);
				socket_count.setVisibility(View.GONE);
			}
			if (sensorSize > 0) {
				sensor_count.setSelected(true);
				if (sensorSize == 1) {
					sensor_count.setText(getString(
							R.string.smart_sensor_count, sensorSize));
				} else {
					sensor_count.setText(getString(
							R.string.smart_sensor_counts, sensorSize));
				}

				sensor_count.setVisibility(View.VISIBLE);
			} else {
				sensor_count.setSelected(false);
				sensor_count.setVisibility(View.GONE);
			}

			if (curmainSize > 0) {
				curmain_count.setSelected(true);
				if (curmainSize == 1) {
					curmain_count.setText(getString(
							R.string.smart_curmain_count, curmainSize));
				} else {
					curmain_count.setText(getString(
							R.string.smart_curmain_counts, curmainSize));
				}
				curmain_count.setVisibility(View.VISIBLE);
			} else {
				curmain_count.setSelected(false);
				curmain_count.setVisibility(View.GONE);
			}

			if (magicboxSize > 0) {
				if (magicboxSize == 1) {
					magic_box_count.setText(getString(
							R.string.smart_magicbox_count, magicboxSize));
				} else {
					magic_box_count.setText(getString(
							R.string.smart_magicbox_counts, magicboxSize));
				}
				magic_box_count.setSelected(true);
				magic_box_count.setVisibility(View.VISIBLE);
			} else {
				magic_box_count.setSelected(false);
				magic_box_count.setVisibility(View.GONE);
			}

			if (sirenSize > 0) {
				if (sirenSize == 1) {
					siren_count.setText(getString(R.string.smart_siren_count,
							sirenSize));
				} else {
					siren_count.setText(getString(R.string.smart_siren_counts,
							sirenSize));
				}
				siren_count.setSelected(true);
				siren_count.setVisibility(View.VISIBLE);
			} else {
				siren_count.setSelected(false);
				siren_count.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null once the fragment is detached and throws ClassCastException if the host is any
	 * other activity.
	 */
	public AddRoomActivity getAddRoomActivity() {
		return (AddRoomActivity) getActivity();
	}

	/**
	 * Guarded because room_addicon_btn is only assigned in findView.
	 */
	public void setIconImage(int id) {
		if (room_addicon_btn != null)
			room_addicon_btn.setImageResource(id);
	}

	/**
	 * An empty name shows a top tip and saves nothing; only a non-empty name that passes the byte
	 * limit reaches the activity's done.
	 */
	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		String name = room_edit_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			((AddRoomActivity) getActivity())
					.showTopTips(getString(R.string.empty_room_name));
			return;
		} else {
			// The name limit is counted in UTF-8 bytes
			int length = 0;
			try {
				// Example: 10 ASCII letters are 10 bytes and pass, while 11 CJK characters at 3
				// bytes each make 33 and fail. Every JVM supports UTF-8, so the catch is not
				// expected to run; if it did, length would stay 0 and the name would pass.
				length = name.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The limit is inclusive: exactly 30 bytes is accepted.
			if (length > 30) {
				dialog = CustomDialog.createErrorDialog(getActivity(),
						getString(R.string.notice),
						getString(R.string.that_name_too_long),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} else {
				((AddRoomActivity) getActivity()).done(name);
			}

		}
	}

	/**
	 * After the tips dialog is confirmed, opens the device picker for type 4. It is reached only
	 * from a camera_layout click, and findView hides that row.
	 */
	private void showWallDialog() {
		dialog = CustomDialog.createWallTipsDialog(getActivity(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((AddRoomActivity) getActivity()).showSelectDeviceFg(
								getString(R.string.select_wallctrl), 4);
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each type row passes a picker title and its pType code to the activity; the codes are
		// the ones setCount tallies.
		switch (v.getId()) {
		case R.id.room_addicon_btn:
			((AddRoomActivity) getActivity()).showSelectIcon();
			break;
		case R.id.light_layout:
			((AddRoomActivity) getActivity())
					.showSelectDeviceFg(getString(R.string.select_light), 1);
			break;
		case R.id.magic_box_layout:
			((AddRoomActivity) getActivity()).showSelectDeviceFg(
					getString(R.string.select_magic_box), 150);
			break;
		case R.id.siren_layout:
			((AddRoomActivity) getActivity()).showSelectDeviceFg(
					getString(R.string.select_siren), 99);
			break;
		case R.id.socket_layout:
			((AddRoomActivity) getActivity())
					.showSelectDeviceFg(getString(R.string.select_socket), 2);
			break;
		case R.id.curmain_layout:
			((AddRoomActivity) getActivity())
					.showSelectDeviceFg(getString(R.string.select_curmain), 6);
			break;
		case R.id.sensor_layout:
			((AddRoomActivity) getActivity())
					.showSelectDeviceFg(getString(R.string.select_sensor), 3);
			break;
		case R.id.camera_layout:
			showWallDialog();
			break;
		case R.id.delete_room_btn:
			showDeleteDialog(getString(R.string.delete_room_warm));
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps. Confirming sits in the negative
	 * button slot, and cancel has a null listener, so it only closes the dialog.
	 */
	public void showDeleteDialog(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(tips);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm dialog closes first, then the progress dialog is created before the
				// command is sent, so delectRoomListener has a dialog to dismiss.
				dialog.dismiss();
				dialogProgress = getAddRoomActivity().createProgressDialog(
						getString(R.string.delete_room),
						getString(R.string.deleting_room));
				CmdManage.getInstance().deleteRoom(
						getAddRoomActivity().getRoom(), delectRoomListener);
			}
		});
		builder.setNeutralButton(R.string.cancel, null);

		builder.create().show();
	}

	/**
	 * Each row's visibility comes from whether DeviceManage has any device of that type; the
	 * camera row is always hidden.
	 */
	@Override
	protected void findView(View view) {
		no_device = view.findViewById(R.id.no_device);
		room_addicon_btn = (ImageView) view.findViewById(R.id.room_addicon_btn);
		room_addicon_btn.setOnClickListener(this);
		light_layout = view.findViewById(R.id.light_layout);
		light_layout.setOnClickListener(this);
		sensor_layout = view.findViewById(R.id.sensor_layout);
		sensor_layout.setOnClickListener(this);
		camera_layout = view.findViewById(R.id.camera_layout);
		camera_layout.setOnClickListener(this);
		socket_layout = view.findViewById(R.id.socket_layout);
		socket_layout.setOnClickListener(this);
		curmain_layout = view.findViewById(R.id.curmain_layout);
		curmain_layout.setOnClickListener(this);
		magic_box_layout = view.findViewById(R.id.magic_box_layout);
		magic_box_layout.setOnClickListener(this);
		siren_layout = view.findViewById(R.id.siren_layout);
		siren_layout.setOnClickListener(this);

		if (DeviceManage.getInstance().isHavTypeDevie(1)) {
			light_layout.setVisibility(View.VISIBLE);
		} else {
			light_layout.setVisibility(View.GONE);
		}
		if (DeviceManage.getInstance().isHavTypeDevie(3)) {
			sensor_layout.setVisibility(View.VISIBLE);
		} else {
			sensor_layout.setVisibility(View.GONE);
		}
		if (DeviceManage.getInstance().isHavTypeDevie(6)) {
			curmain_layout.setVisibility(View.VISIBLE);
		} else {
			curmain_layout.setVisibility(View.GONE);
		}
		if (DeviceManage.getInstance().isHavTypeDevie(150)) {
			magic_box_layout.setVisibility(View.VISIBLE);
		} else {
			magic_box_layout.setVisibility(View.GONE);
		}
		if (DeviceManage.getInstance().isHavTypeDevie(99)) {
			siren_layout.setVisibility(View.VISIBLE);
		} else {
			siren_layout.setVisibility(View.GONE);
		}
		camera_layout.setVisibility(View.GONE);
		if (DeviceManage.getInstance().isHavTypeDevie(2)) {
			socket_layout.setVisibility(View.VISIBLE);
		} else {
			socket_layout.setVisibility(View.GONE);
		}

		// The no-device notice shows only when all six checkable rows are hidden; the camera row
		// is left out because it is always hidden.
		if (light_layout.getVisibility() == View.GONE
				&& curmain_layout.getVisibility() == View.GONE
				&& sensor_layout.getVisibility() == View.GONE
				&& socket_layout.getVisibility() == View.GONE
				&& magic_box_layout.getVisibility() == View.GONE
				&& siren_layout.getVisibility() == View.GONE) {
			no_device.setVisibility(View.VISIBLE);
		} else {
			no_device.setVisibility(View.GONE);
		}

		delete_room_btn = view.findViewById(R.id.delete_room_btn);
		delete_room_btn.setOnClickListener(this);
		light_count = (TextView) view.findViewById(R.id.light_count);
		sensor_count = (TextView) view.findViewById(R.id.sensor_count);
		camera_count = (TextView) view.findViewById(R.id.camera_count);
		socket_count = (TextView) view.findViewById(R.id.socket_count);
		curmain_count = (TextView) view.findViewById(R.id.curmain_count);
		magic_box_count = (TextView) view.findViewById(R.id.magic_box_count);
		siren_count = (TextView) view.findViewById(R.id.siren_count);
		// Count labels start hidden; setCount at the end shows the ones with chosen devices.
		this.light_count.setVisibility(View.GONE);
		this.light_count.setVisibility(View.GONE);
		this.sensor_count.setVisibility(View.GONE);
		this.camera_count.setVisibility(View.GONE);
		this.socket_count.setVisibility(View.GONE);
		this.magic_box_count.setVisibility(View.GONE);
		this.siren_count.setVisibility(View.GONE);
		room_edit_name = (EditText) view.findViewById(R.id.room_edit_name);
		// When getRoom() is null, the name field stays blank and the icon is set only by the
		// activity's icon below.
		if (getAddRoomActivity().getRoom() != null) {
			room_edit_name
					.setText(getAddRoomActivity().getRoom().getName());
			
			setIconImage(getAddRoomActivity().getRoom().getIcon()
					.getImageId());
		}

		// Only an existing room being edited can be deleted
		if (getAddRoomActivity().getTYPE() == AddRoomActivity.TYPE_UPDATE_ROOM) {
			delete_room_btn.setVisibility(View.VISIBLE);
		} else {
			delete_room_btn.setVisibility(View.GONE);
		}

		// Runs after the room's icon was applied, so the activity's icon field is what finally
		// shows.
		setIconImage(getAddRoomActivity().icon.getImageId());
		// Called last because it needs the count labels assigned above.
		setCount();
	}

	@Override
	protected void initData() {
		
	}
}
