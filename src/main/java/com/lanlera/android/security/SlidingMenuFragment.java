/*
 * Lists the stored accounts in a side menu and lets the user switch the current account or add
 * another one. The list is backed by the cursor from AccountManager.query(). When the account
 * count is below the limit, the last row starts the login screen. Any other row marks the old
 * account as not current, marks the tapped one as current, caches it in the UserInfo singleton and
 * asks the host activity to hide the menu. The host must implement onHideSlidingMenuListener,
 * which onAttach checks. The view is inflated once and reused, and the adapter's cursor is closed
 * in onDestroy.
 */
package com.lanlera.android.security;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlera.android.adapter.AccountAdapter;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.ToastUtil;

/**
 * 侧边栏账号列表，支持账号切换<br>
 * <ul>
 * <B>主要功能：</B>
 * <li>用ListView展示用户账号</li>
 * <li>用户可以点击列表项可以切换账号</li>
 * <li>账号数量未达上限时，点击最后一项添加账号</li>
 * </ul>
 *
 */
public class SlidingMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private View mView;
	private AccountAdapter mAccountAdapter;//用户账号适配器
	private AccountManager mAccountManager;//用户操作管理类
	private onHideSlidingMenuListener mOnHideSlidingMenuListener;// 隐藏侧边栏事件
	/**
	 * Set to true when the login screen is opened to add an account, and back to false after a
	 * successful switch.
	 */
	protected boolean isAddAccount = false;

	public static SlidingMenuFragment newFragment(){
		return new SlidingMenuFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the exception is rethrown with the activity named in the message,
			// so a host that lacks the interface fails when the fragment attaches.
			mOnHideSlidingMenuListener = (onHideSlidingMenuListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement onHideSlidingMenuListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view, manager and adapter are created only on the first call; later calls on the
		// same fragment instance reuse them.
		if (mView==null) {
			mAccountManager = new AccountManager();// 初始化账号管理器
			mView = inflater.inflate(R.layout.sliding_menu_fragment, container, false);
			ListView mAccountListView = (ListView)mView.findViewById(R.id.account_list);//用户列表
			mAccountListView.setOnItemClickListener(this);
			mAccountAdapter = new AccountAdapter(getActivity(), mAccountManager.query());
			mAccountListView.setAdapter(mAccountAdapter);
		}

		// 复用视图前先从旧父容器中移除
		if (mView.getParent()!=null) {
			ViewGroup vg = (ViewGroup)mView.getParent();
			// A view that still has a parent cannot be added to a new container, so it is detached
			// first; removeAllViews clears every child of that old parent, not only mView.
			vg.removeAllViews();
		}
		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Below the limit, the adapter's last position counts as the "add account" row. At or
		// above the limit, every row is handled as an account.
		if (mAccountManager.getSize()<Constant.COUNT_TOTAL_ACCOUNT // 判断当前账号数量是否达标
				&& position==mAccountAdapter.getCount()-1) { // 判断再次添加账号
			ActivityHelper.toAct(getActivity(), LoginActivity.class, null);
			isAddAccount = true;
			mOnHideSlidingMenuListener.hideSlidingMenu();
		}else {
			Account oldAccount = UserInfo.getInstance().getCurrentAccount();
			Cursor cursor = (Cursor)mAccountAdapter.getItem(position);
			if (oldAccount==null) {// 当前账号未缓存时从数据库读取
				mAccountManager.queryCurrentAccount();
				oldAccount = UserInfo.getInstance().getCurrentAccount();
			}

			// Matches on the user_account column, so tapping the account that is already current
			// does nothing and the menu stays open.
			if (!oldAccount.getUserAccount().equals(
					cursor.getString(cursor.getColumnIndex("user_account")))) {// 判断两个是否相同
				//1.取消之前账号的当前状态
				oldAccount.setCurrentAccount(false);
				// The old account's current flag is cleared and saved before the tapped account is
				// saved as current.
				mAccountManager.update(oldAccount);

				//2.更新到当前账号
				Account account = new Account();
				account.setCursor(cursor);
				account.setCurrentAccount(true);
				mAccountManager.update(account);

				//3.缓存到UserInfo中
				UserInfo.getInstance().setCurrentAccount(account);
				ToastUtil.showToast(R.string.switch_success); // 提醒用户切换成功
				isAddAccount = false;
				mOnHideSlidingMenuListener.hideSlidingMenu(); // 隐藏侧边栏
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAccountAdapter != null) {
			// Closes the adapter's cursor when the fragment is destroyed; this is skipped if
			// onCreateView never ran.
			mAccountAdapter.getCursor().close();
		}
	}

	/**
	 * 隐藏SlidingMenu对外公布事件
	 *
	 */
	public interface onHideSlidingMenuListener{
		
		/**
		 * 隐藏SlidingMenu
		 */
		public void hideSlidingMenu();
	}

}
