/*
 * Offers the kinds of sub-scene that can be added to the hosting AddSceneActivity: common, timer
 * and sensor. setView hides the common and sensor choices when the activity already holds a
 * sub-scene of that type, while the timer choice stays available. A tap builds the matching scene
 * from the activity's getAddSlaveCustomid() and the position given through setPosition, then hands
 * it back to the activity.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.dao.BaseFragment;

public class SelectSubSceneType extends BaseFragment implements
		View.OnClickListener {
	private View subscene_sensor_type;
	private View subscene_timer_type;
	private View subscene_common_type;
	/**
	 * Copied into positionScene of each new scene; it stays 0 unless setPosition is called before
	 * the tap.
	 */
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sub_scene_type, container,
				false);
	}

	@Override
	protected void findView(View view) {

		subscene_sensor_type = view.findViewById(R.id.subscene_sensor_type);
		subscene_timer_type = view.findViewById(R.id.subscene_timer_type);
		subscene_common_type = view.findViewById(R.id.subscene_common_type);

		subscene_sensor_type.setOnClickListener(this);
		subscene_timer_type.setOnClickListener(this);
		subscene_common_type.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		setView();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-checks the choices each time the fragment is shown again, since the activity's
		// sub-scenes may have changed while it was hidden.
		if (!hidden) {
			setView();
		}

	}

	private void setView() {

		if (getView() != null) {
			if (getAct().getSlaveScenes() != null) {

				// Both choices start visible and each is hidden once a matching sub-scene is
				// found; a null list leaves the choices as they are.
				subscene_common_type.setVisibility(View.VISIBLE);
				subscene_sensor_type.setVisibility(View.VISIBLE);
				for (SlaveScene slaveScene : getAct().getSlaveScenes()) {

					if (slaveScene.getType() == SlaveScene.TYPE_NONE) {
						subscene_common_type.setVisibility(View.GONE);
						continue;
					}
					if (slaveScene.getType() == SlaveScene.TYPE_SENSOR) {
						subscene_sensor_type.setVisibility(View.GONE);
						continue;
					}

				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscene_common_type:

			createScene(1);

			break;
		case R.id.subscene_timer_type:

			createScene(2);
			break;
		case R.id.subscene_sensor_type:

			createScene(3);

			break;


		default:
			break;
		}
	}

	private void createScene(int selectedIndex) {
		switch (selectedIndex) {
		case 1:
			// Only the common scene is added to the activity here; the timer and sensor scenes are
			// passed to their editing screens instead.
			SlaveScene commonScene = new SlaveScene(
					getAct().getAddSlaveCustomid());
			commonScene.positionScene = position;
			getAct().addSlaveScene(commonScene);
			getAct().openAddSceneFg();
			break;
		case 2:
			TimerScene timerScene = new TimerScene(getAct()
					.getAddSlaveCustomid());
			timerScene.positionScene = position;
			getAct().openSeleTimerFg(timerScene, true);
			break;
		case 3:
			SensorScene sensorScene = new SensorScene(getAct()
					.getAddSlaveCustomid());
			sensorScene.positionScene = position;
			getAct().openEditSensorDeviceActionFg(sensorScene, null);
			break;
		default:

			break;
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private AddSceneActivity getAct() {
		// Throws ClassCastException if the host is any other activity.
		return (AddSceneActivity) getActivity();
	}

}
