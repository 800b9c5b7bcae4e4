/*
 * Lets the user choose which scenes appear as shortcuts by splitting all scenes into a selected
 * list and an addable list, each shown in its own ListView through its own adapter. getSceneInfo
 * rebuilds both lists from SceneManage and ShortcutManage. updateDataSet then pushes the lists to
 * the adapters, resizes the ListViews and switches between the content view and the empty view.
 * Add and delete taps from the adapters send a command through CmdManage behind a progress dialog,
 * and every reply runs getSceneInfo again so the screen follows the new state. The title-bar right
 * button toggles the selected adapter's edit mode.
 */
package io.xlink.leedarson.fragment.shortcut;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.ManageAddShortcutAdapter;
import io.xlink.leedarson.adapter.ManageSelectedShortcutAdapter;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.ArrayList;

public class SceneShortFragment extends BaseFragment implements
		View.OnClickListener {
	private View contentView, emptyView;
	private TextView manage_shortcut_empty_text;
	private ImageView manage_shortcut_empty_img;
	private TextView mTitleBarRightView;

	/**
	 * 是否处于可编辑的状态
	 */
	private boolean isEditAble = false;
	/**
	 * After getSceneInfo this holds only scenes not yet chosen as shortcuts. Both lists are handed
	 * to the adapters and refilled in place by getSceneInfo rather than reassigned.
	 */
	private ArrayList<MasterScene> listScene = new ArrayList<MasterScene>();
	private ArrayList<MasterScene> selectedShortCut = new ArrayList<MasterScene>();

	private ManageSelectedShortcutAdapter mSelectedAdapter;
	private ManageAddShortcutAdapter mAddSelectedAdapter;
	private ListView mSelectedListView;
	private ListView mUnselectedListView;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.manage_shortcut_layout, null);
	}

	@Override
	protected void findView(View view) {
		mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);
		mTitleBarRightView.setOnClickListener(this);
		view.findViewById(R.id.title_back).setOnClickListener(this);
		
		mSelectedListView = (ListView) view
				.findViewById(R.id.manage_shortcut_select_listview);
		((TextView) view.findViewById(R.id.title_text)).setText(
				R.string.add_scene);
		mSelectedListView = (ListView) view
				.findViewById(R.id.manage_shortcut_select_listview);
		mUnselectedListView = (ListView) view
				.findViewById(R.id.manage_shortcut_unselect_listview1);
		emptyView = view.findViewById(R.id.manage_shortcut_empty);
		contentView = view.findViewById(R.id.manage_shortcut_scrollview);
		manage_shortcut_empty_img = (ImageView) view
				.findViewById(R.id.manage_shortcut_empty_img);
		manage_shortcut_empty_text = (TextView) view
				.findViewById(R.id.manage_shortcut_empty_text);

		// Both adapters must exist before deviceUpdateView runs below, because getSceneInfo calls
		// notifyDataSetChanged and updateDataSet on them.
		mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(),
				selectedShortCut, isEditAble);
		mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
		mSelectedListView.setAdapter(mSelectedAdapter);

		mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(),
				listScene);
		mAddSelectedAdapter.setAddShortcutListener(addListener);
		mUnselectedListView.setAdapter(mAddSelectedAdapter);
		this.deviceUpdateView();
	}

	@Override
	protected void initData() {
	}

	/**
	 * Passes the current lists and edit flag to the adapters, then sizes each ListView from its
	 * children through XlinkUtils.
	 */
	private void updateDataSet() {
		mSelectedAdapter.setData(selectedShortCut, isEditAble);
		mAddSelectedAdapter.setData(listScene);

		XlinkUtils.setListViewHeightBasedOnChildren(mSelectedListView);
		XlinkUtils.setListViewHeightBasedOnChildren(mUnselectedListView);

		// The empty view is shown only when both lists are empty. For example, zero selected and
		// zero addable scenes show the no-scene image and text, while a single scene in either
		// list shows the content view.
		if (selectedShortCut.size() < 1 && listScene.size() < 1) {
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			manage_shortcut_empty_img
					.setImageResource(R.drawable.scene_no_shortcut);
			manage_shortcut_empty_text.setText(R.string.no_scene_info);
		} else {
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		getSceneInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_right:
			// With no selected shortcuts the button is hidden instead of toggling, so edit mode is
			// entered only when there is something to delete.
			if (selectedShortCut.size() < 1) {
				mTitleBarRightView.setVisibility(View.GONE);
			} else {
				// Each tap flips the mode, and the label reads "ok" while editing and "edit"
				// otherwise. updateDataSet hands the new flag to the selected adapter.
				isEditAble = !isEditAble;
				if (isEditAble) {
					mTitleBarRightView.setText(R.string.my_homepage_ok);
				} else {
					mTitleBarRightView.setText(R.string.my_homepage_edit);
				}
				updateDataSet();
			}
			break;
		case R.id.title_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds both lists from scratch, so it can be called again after any add or delete reply.
	 */
	private void getSceneInfo() {
		ArrayList<Shortcut> shortcuts = ShortcutManage.getInstance()
				.getShortcuts(Shortcut.TYPE_SCENE, null);
		// Both lists are cleared and the adapters notified before refilling.
		listScene.clear();
		selectedShortCut.clear();
		mAddSelectedAdapter.notifyDataSetChanged();
		mSelectedAdapter.notifyDataSetChanged();
		listScene.addAll(SceneManage.getInstance().getScenes());
		for (int i = 0; i < listScene.size(); i++) {
			MasterScene masterScene = listScene.get(i);
			// getResources needs an attached fragment, so while detached no scene is picked by
			// name in this pass.
			if (getActivity() != null && isAdded()) {
				// A scene whose name equals one of the four built-in scene strings always goes to
				// the selected list, whatever the stored shortcuts say.
				if (masterScene.getName().equals(
						getResources().getString(R.string.scene_home))
						|| masterScene.getName().equals(
								getResources().getString(R.string.scene_away))
						|| masterScene.getName().equals(
								getResources().getString(R.string.scene_rest))
						|| masterScene.getName().equals(
								getResources().getString(R.string.scene_read))) {
					selectedShortCut.add(masterScene);
				}
			}
		}
		// The second pass adds scenes that the stored shortcut list contains, skipping any already
		// added by name so none appears twice. Example: with scenes home, party and garden and a
		// stored shortcut for party, selected becomes home and party, and after removeAll only
		// garden stays addable.
		for (int i = 0; i < listScene.size(); i++) {
			MasterScene masterScene = listScene.get(i);
			if (shortcuts.contains(masterScene)
					&& !selectedShortCut.contains(masterScene)) {
				selectedShortCut.add(masterScene);
			}
		}

		// The edit button is visible only when at least one shortcut is selected.
		if (selectedShortCut.size() < 1) {
			mTitleBarRightView.setVisibility(View.GONE);
		} else {
			mTitleBarRightView.setVisibility(View.VISIBLE);
		}

		// 删除已选的场景
		listScene.removeAll(selectedShortCut);
		updateDataSet();
	}

	/**
	 * Handles only MasterScene items: it builds a scene-type Shortcut from the scene id and sends
	 * the delete.
	 */
	private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {

		@Override
		public void onDeleted(Object shortcut) {
			if (shortcut instanceof MasterScene) {
				MasterScene scene = (MasterScene) shortcut;
				Shortcut shortcutAdd = new Shortcut(Shortcut.TYPE_SCENE,
						scene.getSceneId());
				deleteShorcut(shortcutAdd);
			}
		}
	};

	/**
	 * Mirrors the delete listener, building a scene-type Shortcut from the tapped scene's id and
	 * sending an add.
	 */
	private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {

		@Override
		public void addShortcout(Object shortcut) {
			if (shortcut instanceof MasterScene) {
				MasterScene scene = (MasterScene) shortcut;
				Shortcut shortcutAdd = new Shortcut(Shortcut.TYPE_SCENE,
						scene.getSceneId());
				addShorcut(shortcutAdd);
			}
		}
	};

	/**
	 * The dialog field keeps the most recent progress dialog, and the reply dismisses it. The
	 * failure tip is built only while the fragment is added, since getString needs it attached.
	 * The lists are refreshed whatever the result code is.
	 */
	private void addShorcut(Shortcut shortcut) {
		dialog = CustomDialog.createProgressDialog(getActivity(),
				getString(R.string.wait_text), getString(R.string.loading));
		dialog.show();
		CmdManage.getInstance().addShortcut(shortcut,
				new LeedarsonPacketListener() {

					@Override
					public void onReceive(ReceiveInfo receiveInfo) {
						dialog.dismiss();
						if (receiveInfo.code == 0) {
							XlinkUtils.shortTips(R.string.succeed);
						} else if (isAdded()) {
							XlinkUtils.shortTips(getString(R.string.add_shortcut)+getString(R.string.failed2)
									+ receiveInfo.codeStr);
						}
						getSceneInfo();
					}
				});
	}

	/**
	 * Works like addShorcut, except that the lists are refreshed before the result tip is shown.
	 */
	private void deleteShorcut(Shortcut shortcut) {
		dialog = CustomDialog.createProgressDialog(getActivity(),
				getString(R.string.wait_text), getString(R.string.loading));
		dialog.show();
		CmdManage.getInstance().deleteShortcut(shortcut,
				new LeedarsonPacketListener() {

					@Override
					public void onReceive(ReceiveInfo receiveInfo) {
						dialog.dismiss();
						getSceneInfo();
						if (receiveInfo.code == 0) {
							XlinkUtils.shortTips(R.string.succeed);
						} else if (isAdded()) {
							XlinkUtils.shortTips(getString(R.string.delete)+getString(R.string.my_homepage_shortcut)+getString(R.string.failed2)+ receiveInfo.codeStr);
						}
					}
				});
	}
}
