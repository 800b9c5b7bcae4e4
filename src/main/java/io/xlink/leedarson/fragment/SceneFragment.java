/*
 * Shows the selected gateway's master scenes in a pull-to-refresh grid, runs a scene on tap, and
 * opens a long-press menu to sort, edit or enable/disable a scene. A refresh asks CmdManage for
 * master scenes from offset 0, and each reply requests the next page until SceneManage holds the
 * reported total. The first successful reply then walks the cached scenes one by one, loading each
 * one's slave scenes, and the spinner stops when that chain ends. The fields index, isRefreshing
 * and isGetSlave are the shared state that keeps these asynchronous replies from starting
 * overlapping requests. A broadcast receiver registered in findView and removed in onDestroyView
 * redraws the grid when scene data changes elsewhere.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.activity.SceneTipsActivity;
import io.xlink.leedarson.activity.SortActivity;
import io.xlink.leedarson.adapter.SceneGridViewAdapter;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.task.GetSlaveSceneTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.util.ArrayList;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshGridView scene_gridview;
    private SceneGridViewAdapter adapter;
    /**
     * Taken from SceneManage and re-read on resume and on broadcast; the click handlers treat a
     * position equal to its size as the entry that starts adding a scene.
     */
    private ArrayList<MasterScene> scenes;
    private CustomDialog dialog;
    private Dialog menu_dialog;
    /**
     * Scene chosen by the last long press; every menu action reads it, and the detail load
     * replaces it with the result of NestManage.
     */
    private MasterScene clickScnee;
    TextView menu_stop;
    Dialog editScenedialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting before the request means the next master-scene reply starts the slave-scene
        // chain again from the first scene.
        index = -1;
        getMasterScene();
        // The cached list is shown at once, so the grid is filled while the request is still
        // pending.
        scenes = SceneManage.getInstance().getScenes();
        adapter.setScenes(scenes);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When shown again after being hidden, the grid reloads the same way as on resume.
            onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call at the end of findView; the receiver is registered
        // once per created view.
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BROADCAST_SCENE_UPDATA)) {
                // Only the scene-update action is handled; the list is re-read from SceneManage
                // and the grid redrawn, without a network request.
                scenes = SceneManage.getInstance().getScenes();
                adapter.setScenes(scenes);
            }
        }
    };
    private Dialog getSceneInfoDialog;


    private MainActivity getAct() {
        return (MainActivity) getActivity();
    }

    @Override
    protected void initData() {
    }


    /**
     * Position in SceneManage's scene list of the scene whose slave scenes are being loaded; -1
     * means no chain is running.
     */
    private int index = -1;
    /**
     * Scene control replies are ignored, so a tap gives no feedback on success or failure.
     */
    private LeedarsonPacketListener ctrlSceneListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
        }
    };
    /**
     * Set while a first-page request is outstanding so that repeated pulls or resumes send only
     * one request.
     */
    boolean isRefreshing = false;
    // Pages through the master scenes, then loads the slave scenes of each one in turn.
    private LeedarsonPacketListener getMasterSceneListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            // Any reply, success or error, allows a new refresh.
            isRefreshing = false;
            if (receiveInfo.code == 0) {

                // The next offset is the number of scenes already cached; with a total of 25 and
                // 10 cached, the next page is requested from offset 10, and no request is sent
                // once the cache reaches the total.
                int offset = SceneManage.getInstance().getScenes().size();
                if (SceneManage.getInstance().getTotalCount() > offset) {
                    CmdManage.getInstance().getMasterScene(getMasterSceneListener, offset);
                }

                // A chain is started only when none is running, so replies for later pages do not
                // start a second one; the chain checks the list size at each step and reaches
                // scenes from pages that arrive while it runs.
                if (index == -1) {
                    if (SceneManage.getInstance().getScenes().size() > 0) {
                        index++;
                        masterScene = SceneManage.getInstance().getScenes().get(index);
                        GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(masterScene, getSlaveScenelistener2);
                        getSlaveSceneTask.run();
                    } else if (scene_gridview != null) {
                        scene_gridview.onRefreshComplete();
                        adapter.setScenes(SceneManage.getInstance().getScenes());
                    }
                }

            } else {
                if (scene_gridview != null) {
                    scene_gridview.onRefreshComplete();
                    adapter.setScenes(SceneManage.getInstance().getScenes());
                }
            }
        }
    };
    /**
     * Scene whose slave scenes the chain is currently loading.
     */
    private MasterScene masterScene;
    private LeedarsonPacketListener getSlaveScenelistener2 = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            // The chain advances whatever the reply code; with 3 scenes, index goes 0, 1, 2, and
            // at 2 the check 2 < 2 fails, so the chain ends.
            if (index > -1 && index < SceneManage.getInstance().getScenes().size() - 1) {
                index++;
                masterScene = SceneManage.getInstance().getScenes().get(index);
                GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(masterScene, getSlaveScenelistener2);
                getSlaveSceneTask.run();
            } else {
                // Resetting to -1 lets the next master-scene reply start a fresh chain. The
                // spinner also stops on an error reply and when a master-scene reply finds no
                // scenes.
                index = -1;
                if (scene_gridview != null) {
                    scene_gridview.onRefreshComplete();
                    adapter.setScenes(SceneManage.getInstance().getScenes());
                }
            }
        }
    };
    /**
     * True while the detail of the long-pressed scene is loading; it blocks new long-press menus
     * until the reply comes.
     */
    boolean isGetSlave = false;
    private LeedarsonPacketListener getSlaveScenelistener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            isGetSlave = false;
            // The scene is marked as loaded so the next edit skips this fetch and opens the editor
            // directly.
            getSceneInfoDialog.dismiss();
            clickScnee.setInitDate(true);
            clickScnee = NestManage.getInstance().addNestSceneDevice(clickScnee);
            Intent intent = new Intent(getActivity(),
                    AddSceneActivity.class);
            intent.putExtra("SCENE", clickScnee.getSceneId());
            startActivity(intent);
        }
    };

    @Override
    protected void findView(View view) {
        view.findViewById(R.id.title_menu).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getAct().toggleMenu();
                    }
                });
        scene_gridview = (PullToRefreshGridView) view
                .findViewById(R.id.scene_gridview);
        scene_gridview.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter,
                                        PullToRefreshBase.Orientation orientation) {
                return new PullToRefreshHeader(context);
            }
        });
        // The adapter is given the same list object that the fragment later replaces through
        // setScenes.
        scenes = SceneManage.getInstance().getScenes();
        adapter = new SceneGridViewAdapter(getActivity(), scenes);

        adapter.setClickListener(new ClickListener() {
            @Override
            public boolean onLongClicked(View v, int postion) {
                // Without a selected home or gateway the user counts as not an administrator.
                boolean isAdmin = false;
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
                    isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
                }
                // With 3 scenes, positions 0 to 2 are scenes and position 3 equals the size, so it
                // takes this branch to add a scene.
                if (scenes == null || !(scenes.size() != postion)) {
                    if (!isAdmin) {
                        XlinkUtils.shortTips(getString(R.string.add_no_administrator));
                        // The error dialog appears only when a gateway is selected and its user is
                        // not an administrator; with no gateway only the short tip is shown.
                        if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                            dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice),
                                    getString(R.string.add_no_administrator),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                        }
                    } else {
                        // With no scenes yet the tips screen is opened instead of the scene
                        // editor.
                        if (SceneManage.getInstance().getScenes().size() == 0) {
                            startActivity(new Intent(getActivity(), SceneTipsActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), AddSceneActivity.class));
                        }
                    }
                } else {
                    // The menu is not offered while a detail load runs or to a non-administrator,
                    // though the event is still consumed.
                    if (isGetSlave || !isAdmin) {
                        return true;
                    }
                    MasterScene masterScene = scenes.get(postion);
                    clickScnee = masterScene;
                    showMenuDialog();
                }
                return true;
            }

            @Override
            public void onClicked(View v, int postion) {
                // Without a selected gateway, any tap leads to adding a gateway device.
                if (MyApp.getApp().getSelectGw() == null) {
                    startActivity(new Intent(getActivity(),
                            AddDeviceActivity.class).putExtra("from", "scene"));
                    XlinkUtils.shortTips(getString(R.string.add_gw_device));
                } else {
                    if (scenes == null || !(scenes.size() != postion)) {
                        if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                            dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice),
                                    getString(R.string.add_no_administrator),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                        } else {
                            if (SceneManage.getInstance().getScenes().size() == 0) {
                                startActivity(new Intent(getActivity(), SceneTipsActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), AddSceneActivity.class));
                            }
                        }
                        return;
                    }
                    // A scene runs only if it is enabled, has a common slave scene and has at
                    // least one slave device; each failed check shows its own message.
                    MasterScene scene = scenes.get(postion);
                    if (!scene.isOpen()) {
                        ToastHelper.makeText(getActivity(),
                                getString(R.string.scene_no_enable));
                        return;
                    }
                    SlaveScene slaveScene = scene.getCommonScene();
                    final ArrayList<SlaveDevice> slaveDevices = scene.getSlaveDevices();
                    if (scene.getCommonScene() == null || slaveDevices.size() == 0) {
                        ToastHelper.makeText(getActivity(),
                                getString(R.string.scene_no_execute_action));
                        return;
                    }
                    // The command is sent with the common slave scene's id and answered through
                    // ctrlSceneListener.
                    CmdManage.getInstance().ctrlScene(scene,
                            slaveScene.getSlaveId(), ctrlSceneListener);
                }
            }
        });
        // Only pulling from the top triggers a refresh, which takes the same path as onResume.
        scene_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        scene_gridview
                .setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<GridView> refreshView,
                            boolean headerOrFooter) {
                        getMasterScene();
                    }
                });

        // Label for the extra entry that starts adding a scene.
        adapter.setName(getString(R.string.add_scene_mode));

        scene_gridview.setAdapter(adapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_SCENE_UPDATA);

        getActivity().registerReceiver(receiver, intentFilter);

        view.findViewById(R.id.notify_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).
                        notifyBtn("scene");
            }
        });
    }

    private void getMasterScene() {
        // Without a gateway the spinner is stopped at once, since no reply would ever stop it.
        if (MyApp.getApp().getSelectGw() == null) {
            scene_gridview.onRefreshComplete();
            XlinkUtils.shortTips(getString(R.string.none_gw_device));
            return;
        }
        // While a first-page request is outstanding, further calls do nothing.
        if (!isRefreshing) {
            isRefreshing = true;
            CmdManage.getInstance().getMasterScene(getMasterSceneListener, 0);
        }
    }

    private void showMenuDialog() {
        // The menu is built once and reused; its click handlers all go to this fragment's onClick.
        if (menu_dialog == null) {
            menu_dialog = CustomDialog.createMenuDialog(getActivity(),
                    R.layout.dialog_scene_menu_layout);
            menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(this);
            menu_dialog.findViewById(R.id.menu_sort).setOnClickListener(this);
            TextView menu_edit = (TextView) menu_dialog.findViewById(R.id.menu_edit);
            menu_stop = (TextView) menu_dialog.findViewById(R.id.menu_stop);
            menu_stop.setOnClickListener(this);
            menu_edit.setOnClickListener(this);
        }
        // The enable/disable label is reset on each show because the reused dialog may last have
        // shown another scene.
        if (clickScnee.isOpen()) {
            menu_stop.setText(R.string.scene_disable);
        } else {
            menu_stop.setText(R.string.scene_enable);
        }
        menu_dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_cancel:
                menu_dialog.dismiss();
                break;
            case R.id.menu_sort:
                menu_dialog.dismiss();
                Intent intent = new Intent(getActivity(), SortActivity.class);
                intent.putExtra(Constant.INTENT_TYPE, SortActivity.TYPE_SCENE);
                getActivity().startActivity(intent);
                break;
            case R.id.menu_edit:
                menu_dialog.dismiss();
                // Scenes whose detail is already loaded go straight to the editor; others first
                // load their slave scenes and open the editor from getSlaveScenelistener.
                if (clickScnee.isInitDate()) {
                    NestManage.getInstance().addNestSceneDevice(clickScnee);
                    Intent addScene = new Intent(getActivity(),
                            AddSceneActivity.class);
                    addScene.putExtra("SCENE", clickScnee.getSceneId());
                    startActivity(addScene);
                } else {
                    // Set before the load starts so a long press during the load cannot open the
                    // menu for another scene.
                    isGetSlave = true;
                    getSceneInfoDialog = CustomDialog.createProgressDialog(
                            getAct(), null, getString(R.string.getting_scene_detail));
                    GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(
                            clickScnee, getSlaveScenelistener);
                    getSlaveSceneTask.run();
                }
                break;
            case R.id.menu_stop:
                menu_dialog.dismiss();
                // The progress text matches the change about to be sent: disabling an enabled
                // scene, enabling a disabled one.
                if (clickScnee.isOpen()) {
                    editScenedialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.scene_disable_ing));
                } else {
                    editScenedialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.scene_able_ing));
                }
                // Name, image and notice type are sent unchanged; only the enabled flag is
                // flipped, and the reply text is shown as a toast.
                CmdManage.getInstance().updateMasterScene(clickScnee, clickScnee.getName(), clickScnee.getImage(), clickScnee.getNoticeType(), !clickScnee.isOpen(), new LeedarsonPacketListener() {
                    @Override
                    public void onReceive(ReceiveInfo receiveInfo) {

                        editScenedialog.dismiss();
                        ToastHelper.makeText(receiveInfo.codeStr);
                    }
                });
                break;
            default:
                break;
        }
    }
}
