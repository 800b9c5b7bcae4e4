/*
 * Shows a list view bound to a HIstoryRecordAdapter over the fragment's own list of Room objects.
 * The list view and adapter are set up in onViewCreated, so each new view gets a fresh adapter
 * over the same list. findView and initData do nothing.
 */
package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.HIstoryRecordAdapter;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;

import java.util.ArrayList;

public class HistoryRecordFragment extends BaseFragment     {

    /**
     * Created with the fragment and handed to each adapter, so all of them share this one list.
     */
    private ArrayList<Room> rooms = new ArrayList<Room>();
    private HIstoryRecordAdapter adapter;
    private ListView lv_record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_history_record, container, false);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	 // The list view is looked up in the layout inflated by onCreateView, under the
    	 // select_room_list id.
    	 lv_record = (ListView) view.findViewById(R.id.select_room_list);
    	 adapter = new HIstoryRecordAdapter(rooms, getActivity());
    	 lv_record.setAdapter(adapter);
	}

	@Override
	protected void findView(View view) {
		
	}

	@Override
	protected void initData() {
		
	}
}
