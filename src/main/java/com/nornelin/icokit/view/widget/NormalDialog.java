/*
 * Menu dialog that lists MenuBean items and acts on the one tapped, chosen by its action string.
 * Depending on the action, a tap opens an activity or share chooser, asks PostOperationPresenter
 * to call the server, saves an image, or posts an event on RxBus; the dialog is then dismissed.
 * The presenter reports back through the IPublishVIew methods, which show and hide a progress
 * dialog and, on success, post follow-up events. addItems must supply the list before any item can
 * be tapped, and the tapped bean is kept in menuBean for onSuccess to reuse.
 */
package com.nornelin.icokit.view.widget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.interfaces.DialogSelectListener;
import com.nornelin.icokit.interfaces.IPublishVIew;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.model.bean.MenuDelete;
import com.nornelin.icokit.model.bean.MenuReport;
import com.nornelin.icokit.model.bean.MenuStick;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.model.bean.WebFollowUser;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.presenter.PostOperationPresenter;
import com.nornelin.icokit.view.activity.ReportActivity;
import com.nornelin.icokit.view.adapter.DialogListAdapter;
import com.google.gson.Gson;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除,置顶,举报 列表Dialog
 * 
 */
public class NormalDialog extends BaseDialog implements IPublishVIew{
	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * DialogList Adapter
	 */
	private DialogListAdapter mDialogListAdapter;
	/**
	 * DialogList View
	 */
	ListView lvContent;
	/**
	 * 回调接口
	 */
	private DialogSelectListener mDialogSelectListener;
	/**
	 * position
	 */
	private int mPosition;
	/**
	 * dialog 数据集合
	 */
	private List<MenuBean> mList = new ArrayList<MenuBean>();
	/**
	 * 传值的dialog view 对象
	 */
	private View mView;
	/**
	 * postOperationPresenter 对象
	 */
	private PostOperationPresenter postOperationPresenter;

	/**
	 * Bean of the latest tap, reposted by onSuccess for post and follow results.
	 */
	MenuBean menuBean;

	private String topicId;


	public NormalDialog(Context context) {
		super(context, R.style.DialogStyle, -1);
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.loopin_dialog_normal, null);
		this.lvContent = (ListView) mView.findViewById(R.id.loopin_lv_dialog);
		setContentView(mView);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				menuBean = mList.get(position);

                // For most actions the bean's context holds a JSON object, parsed with Gson into
                // that action's bean type. For TOP_GUILD, DEL_MY_POST, GROUP_SHARE, SAVE_PIC and
                // UNFOLLOW_GAME it is used as plain text.
                if ((mList.get(position)).getAction().equals("JB")) {//举报
                    MenuReport menuReport = new Gson().fromJson(menuBean.getContext(), MenuReport.class);
                    Intent intent = new Intent(mContext, ReportActivity.class);
                    // Needed because mContext may not be an Activity, and starting an activity
                    // from another kind of context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("topicId", menuReport.getPost_id());
                    mContext.startActivity(intent);
                } else if ((mList.get(position)).getAction().equals("TOP_GUILD")) {//公会主页置顶
                   postOperationPresenter.setGuildTop(mContext, menuBean.getContext());
                } else if ((mList.get(position)).getAction().equals("DEL_POST")) {//删除
                    MenuDelete menuDelete = new Gson().fromJson(menuBean.getContext(), MenuDelete.class);
                    postOperationPresenter.deletePosted(mContext, menuDelete.getPost_id());
                } else if ((mList.get(position)).getAction().equals("DEL_MY_POST")) {//删除我的帖子
                    postOperationPresenter.deletePosted(mContext, menuBean.getContext());
                } else if ((mList.get(position)).getAction().equals("UNFIX_TOP")) {//取消置顶 接口执行
                    MenuReport menuReport = new Gson().fromJson(menuBean.getContext(), MenuReport.class);
                    postOperationPresenter.unfixTopPosted(mContext, menuReport.getPost_id());
                } else if ((mList.get(position)).getAction().equals("FIX_TOP")) {//置顶 接口执行
                    MenuStick menuStick = new Gson().fromJson(menuBean.getContext(), MenuStick.class);
                    postOperationPresenter.fixTopPosted(mContext, menuStick.getPost_id());
                } else if ((mList.get(position)).getAction().equals("FOLLOW_USER")) {//关注
                    WebFollowUser webFollowUser = new Gson().fromJson(menuBean.getContext(), WebFollowUser.class);
                    postOperationPresenter.followUser(mContext, webFollowUser.getUid());
                } else if ((mList.get(position)).getAction().equals("CREATE_GUILD")) {//创建
                    RxBus.getInstance().post("Create");
                } else if ((mList.get(position)).getAction().equals("JOIN_GUILD")) {//申请加入
                    RxBus.getInstance().post("toDiscoveryFragment");
                } else if ((mList.get(position)).getAction().equals(mContext.getString(R.string.setting))) {//设置
                    RxBus.getInstance().post(mList.get(position));
                } else if ((mList.get(position)).getAction().equals("GROUP_SETTING")) {//群组Dialog 设置
                    RxBus.getInstance().post(mList.get(position));
                } else if ((mList.get(position)).getAction().equals("GROUP_SHARE")) {//群组Dialog 分享
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain"); // 纯文本
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, menuBean.getContext());
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.loopin_share_chose)));
                } else if ((mList.get(position)).getAction().equals("SET_CHAIRMAN")
                        || (mList.get(position)).getAction().equals("SET_MANAGE")
                        || (mList.get(position)).getAction().equals("SET_MEMBER")
                        || (mList.get(position)).getAction().equals("REMOVE_MEMBER")) {
                    RxBus.getInstance().post(mList.get(position));
                } else if ((mList.get(position)).getAction().equals("SAVE_PIC")) {//保存图片
                    // Saved under Constant.SDPATH + "download/img/", named by the millisecond
                    // clock plus ".jpg".
                    ICOKitHttpMethod.getInstance().saveFile(mContext, (mList.get(position)).getContext(), Constant.SDPATH + "download/" + "img" + "/", System.currentTimeMillis() + ".jpg");
                } else if ((mList.get(position)).getAction().equals("UNFOLLOW_GAME")) {//取消关注
                    String itemId = menuBean.getContext();
                    postOperationPresenter.unFollowGame(mContext, itemId);
                }
				// Reached after every tap, including an action that matches no branch. Any request
				// started above keeps running, and its result comes back through onSuccess or
				// onRequestError.
				dismiss();
			}
		});
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);
		// Width comes from progress_dialog_width, and the height wraps the list.
		lp.width = (int) (mContext.getResources().getDimension(R.dimen.progress_dialog_width));
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		// Created last; taps can only arrive after construction finishes, so the click listener
		// never sees it null.
		postOperationPresenter = new PostOperationPresenter(this);
	}

	/**
	 * 设置回调接口
	 * 
	 * @param dialogSelectListener
	 */
	public void setSelectListener(DialogSelectListener dialogSelectListener) {
		mDialogSelectListener = dialogSelectListener;
	}

	/**
	 * 添加数据
	 * @param list
	 */
	public void addItems(List<MenuBean> list) {
		// The caller's list itself is kept, and click positions index into it; a fresh adapter is
		// attached on each call.
		mList = list;
		mDialogListAdapter = new DialogListAdapter(mContext);
		lvContent.setAdapter(mDialogListAdapter);
		mDialogListAdapter.notifyDataChanged(list);
	}

	@Override
	public void dismiss() {
		// Each call to dismiss, including the one after every tap, notifies the select listener
		// once the window has closed.
		super.dismiss();
		if (mDialogSelectListener != null) {
			mDialogSelectListener.onDismiss();
		}
	}

	/**
	 * 操作成功
	 * @param type
	 */
	@Override
	public void onSuccess(String type) {
		Loopin.getInstance().hideProgressDialog();
		ToastUtil.getInstance(mContext).showToast("success");
		// The type names the finished request. deletePost, followUser, fixTopPosted and
		// unfixTopPosted repost the tapped bean for subscribers; unFollow and setGuildTop post
		// fixed event strings instead; any other type only shows the toast.
		if (type.equals("deletePost")
				|| type.equals("followUser")
				|| type.equals("fixTopPosted")
				|| type.equals("unfixTopPosted")) {
            RxBus.getInstance().post(menuBean);
        } else if (type.equals("unFollow")) {
			RxBus.getInstance().post("UNFOLLOW_GAME");
		} else if (type.equals("setGuildTop")) {
			RxBus.getInstance().post("gameInfoReload");
		}
	}

	@Override
	public void onUploadSuccess(UploadPhoto uploadPhoto) {

	}

	@Override
	public void onRequestStart() {
		// Shown when a presenter request begins, and hidden by either outcome.
		Loopin.getInstance().showProgressDialog(mContext, false, "");
	}

	@Override
	public void onRequestError(Throwable error) {
		Loopin.getInstance().hideProgressDialog();
		ToastUtil.getInstance(mContext).showToast(error.getMessage());
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

}
