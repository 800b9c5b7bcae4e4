/*
 * Lets the user edit the device's control byte, with one list row per bit. findView copies the
 * device's ctrlCode into remoteCode and gives it to the adapter, and each tap flips the bit
 * indexed by the tapped row. doneClick passes the edited byte to the activity's updateRemoteCode.
 * updateUi reloads the byte from the device, which discards any edits not yet sent.
 */
package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.adapter.RemoteCtrlAdapter;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.XlinkUtils;

public class RemoteCtrlFragment extends BaseFragment {
	
	private ListView select_remote_list;
	private RemoteCtrlAdapter adapter;
	/**
	 * Working copy of the control byte. It changes locally on each tap and is sent only by
	 * doneClick.
	 */
	byte remoteCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_remotectrl_layout, null);
		
		return v;
	}
	
	@Override
	protected void findView(View view) {
		
		select_remote_list = (ListView) view.findViewById(R.id.select_remote_list);
		
		remoteCode = getAct().getDevice().ctrlCode;
		
		adapter = new RemoteCtrlAdapter(remoteCode,getAct());
		select_remote_list.setAdapter(adapter);
		
		select_remote_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// The row position is the bit index for both readFlagsBit and setByteBit. Tapping
				// row 2 clears bit 2 if it is set and sets it otherwise.
				if(XlinkUtils.readFlagsBit(remoteCode, position) ){
					remoteCode = XlinkUtils.setByteBit(position, remoteCode,false);
				}else{
					remoteCode = XlinkUtils.setByteBit(position, remoteCode,true);
				}
				// The adapter is handed the new byte so the row checks redraw from it.
				adapter.setRemoteCode(remoteCode);
				
			}
		});
	}
	
	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		
		getAct().updateRemoteCode(remoteCode);
		
	}
	
	public void updateUi(){
		// The adapter exists only after findView, and getActivity() is null while detached, so
		// both must be present before the byte is reloaded.
		if(adapter!=null&&getAct()!=null){
			remoteCode = getAct().getDevice().ctrlCode;
			adapter.setRemoteCode(remoteCode);
		}
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
	}
	
	private ControlDeviceActivity getAct(){
		return (ControlDeviceActivity)getActivity();
	}
	
	
}
