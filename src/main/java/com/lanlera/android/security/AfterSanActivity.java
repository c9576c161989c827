/*
 * Lists the locally stored accounts and, when one is tapped, sends a QR-code login request built
 * from the token in the launching intent's extras and that account's name. onCreate sets up the
 * header, then initViewAndData reads the token and binds the cursor from AccountManager.query() to
 * the list through WipeCodeLoginAdapter. A tap sends the request and shows the shared
 * LoadingDialog. The response listener picks a branch from the numeric ret code, and exit()
 * dismisses the dialog and finishes the screen. onDestroy closes the adapter's cursor.
 */
package com.lanlera.android.security;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.adapter.WipeCodeLoginAdapter;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CodeCBData;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AfterSanActivity  extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private AccountManager mAccountManager;
	private LoadingDialog loading;
	/**
	 * Read from the "token" extra and sent unchanged as the token parameter of each login request.
	 */
	private String token;
	private WipeCodeLoginAdapter mAccountAdapter;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        initHeadBar();
        initViewAndData();
	}
	private void initViewAndData() {
		loading=new LoadingDialog(this);
		// getExtras() is used with no null check, so the launching intent must carry extras that
		// hold "token".
		Bundle extras = getIntent().getExtras();
		mAccountManager = new AccountManager();
		ListView mAccountListView = (ListView) findViewById(R.id.account_list);
        mAccountListView.setOnItemClickListener(this);
		// The cursor from query() stays owned by the adapter; onItemClick reads rows through it
		// and onDestroy closes it via getCursor().
		mAccountAdapter = new WipeCodeLoginAdapter(this, mAccountManager.query(), true);
        mAccountListView.setAdapter(mAccountAdapter);
        token=extras.getString("token");
	}
	private void initHeadBar() {
		TextView mTitleView = (TextView) findViewById(R.id.head_title);
        mTitleView.setText(getString(R.string.wipe_code_login));
        ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
        mLeftMenu.setVisibility(View.VISIBLE);
        mLeftMenu.setOnClickListener(this);
        mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
        ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
        mRightMenu.setVisibility(View.GONE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is cast to Cursor, and its user_account column gives the account name sent with
		// the request.
		Cursor cursor = (Cursor) mAccountAdapter.getItem(position);
        String acName = cursor.getString(cursor.getColumnIndex("user_account"));
        sendQrcodeLoginRequest(token,acName) ;
        // The dialog is closed by exit() or by the -12 and -26 branches.
        loading.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.donLogin:
			finish();
			break;
		case R.id.left_menu:
			finish();
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
		}
	}

    private void sendQrcodeLoginRequest(String token,String acName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", Settings.getUUID());
        params.put("token", token);
        // actype and ltype are fixed values on every request from this screen.
        params.put("actype", "2");
        params.put("ltype", "12");
        // BaseData is built from the account name and the params gathered so far, then addToMap
        // writes its own fields into the same map before the URL is formed.
        BaseData baseData = new BaseData(acName, params,false);
        baseData.addToMap(params);
        // The params are appended to the URL and are also passed as the request's params below.
        String url = StringUtil.addParamsToUrl(Constant.BASE_URL + Constant.QRCODEURL, params,false);
        GsonRequest<CodeCBData> request = new GsonRequest<CodeCBData>(url,
                new TypeToken<CodeCBData>() {
        }, params,
        new Response.Listener<CodeCBData>() {
            @Override
            public void onResponse(CodeCBData codeCBData) {
                // ret arrives as a string, and Integer.parseInt throws NumberFormatException if it
                // is not a whole number.
                int ret = Integer.parseInt(codeCBData.getRet());
                switch (ret) {
                case -26:
                	// the QR code has to be scanned again
                	ToastUtil.showToast(codeCBData.getMsg());
                    loading.dismiss();
                    // Hands over to ScanCodeActivity through ActivityHelper.replaceAct, with null
                    // as the extras.
                    ActivityHelper.replaceAct(AfterSanActivity .this, ScanCodeActivity.class, null);
                    break;
                // On -12 the screen stays open, and the chosen account name goes to
                // DialogUtil.unBindByAccountName.
                case -12:
                    loading.dismiss();
                    DialogUtil.unBindByAccountName(AfterSanActivity.this,acName);
                    break;
                // Success and every unlisted code end the same way: the server message is shown
                // and exit() closes the dialog and the activity.
                case 0:
                	ToastUtil.showToast(codeCBData.getMsg());
        			exit();
                    break;
                default:
                	ToastUtil.showToast(codeCBData.getMsg());
        			exit();
                    break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a generic string resource instead of a server message,
                // then closes the screen through exit().
                System.out.println("onErrorResponse:" + error);
                ToastUtil.showToast(R.string.network_connect_error);
    			exit();
            }
        });
        RequestManager.addRequest(request, null);
    }
    /**
     * Shared by the success, default and error paths. It dismisses the dialog before finishing so
     * the dialog does not outlive its window.
     */
    private void exit() {
    	loading.dismiss();
    	finish();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor handed to the adapter in initViewAndData.
        mAccountAdapter.getCursor().close();
    }

}
