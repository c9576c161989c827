/*
 * Shows the current account's message inbox. Messages come from the server ten at a time into
 * messageList, which backs the MessageAdapter in the AutoListView, and the user can open, delete
 * or clear them. sendGetMsgRequest is the single fetch path: its state argument (first load,
 * pull-to-refresh or load-more) decides whether a batch replaces or extends the list and which
 * progress indicator is cleared afterwards. start_msg is the paging cursor between calls; it is
 * reset to "0" before a refresh and set to the last received message's time after each non-empty
 * batch. Deletes go through sendDeleteRequest, and its success path edits both messageList and the
 * MessageManager store.
 */
package com.lanlera.android.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.adapter.MessageAdapter;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.DeleteMsgCBData;
import com.lanlera.android.data.ReadMsgCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.Message;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.provider.MessageManager;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.NormalRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.view.AutoListView;
import com.lanlera.android.view.ErrorView;
import com.lanlera.android.view.LoadingStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表页面
 */
public class MessageBoxActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener,
        ErrorView.RetryListener,AdapterView.OnItemClickListener,
        AutoListView.OnLoadListener {
    /**
     * Dialog ids passed to showCustomDialog, which uses them to pick the confirm dialog and its
     * callback.
     */
    private static final int CLEAR_ALL_DIALOG = 1;//清除对话框
    private static final int DELETE_MSG_DIALOG = 2;//点击删除对话框
    /**
     * 数据库存放几条信息
     */
    private static final int COUNT_SAVEMSG = 10;
    /**
     * Created on the first successful non-empty fetch or on the first-load fallback, so it stays
     * null until then; the fetch callbacks check for null before notifying it.
     */
    private MessageAdapter autoAdapter;
    //------------更新信息时用的-----------------
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set as the list's empty view, so its empty image and title show whenever the adapter has no
     * rows; onRefresh reads its state to skip a refresh while it is LOADING.
     */
    private LoadingStateView mLoadingStateView;
    private AutoListView mListView;
    /**
     * Fetch modes for sendGetMsgRequest: NORMAL is the first load behind the modal dialog, UPDATE
     * is a pull-to-refresh that replaces the list, and LOADMORE appends the next page.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_UPDATE = 1;
    private static final int STATE_LOADMORE = 2;
    /**
     * One progress dialog shared by the first load, the detail request and the delete requests;
     * each of their success and error callbacks dismisses it.
     */
    private LoadingDialog loading;
    //------------数据库--------------------
    private MessageManager mMessageManager;
    //当前列表中最后一条消息的时间，作为下次加载的起点
    private String start_msg = "0";
    /**
     * The list handed to the adapter; the fetch and delete callbacks change it in place and then
     * notify the adapter, and onDestroy saves its head to the local store.
     */
    private List<Message> messageList = new ArrayList<>();

    /**
     * The "clear all" text button in the head bar; it switches to the button_bg colour list when a
     * fetch returns messages, and back to rightmenu_text after a clear-all.
     */
    private TextView mRightMenu2;
    /**
     * 点击删除对话框记录点击位置
     */
    private int delete_Index=-1;

    /**
     * Views are wired before initDialog, and initDialog runs before the first fetch, because
     * sendGetMsgRequest(STATE_NORMAL) calls loading.show().
     */
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.message_box);
        initHeadBar();
        //-------------初始化SwipeRefreshLayout------------------
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        mSwipeRefreshLayout.setColorScheme(R.color.refresh_color_four, R.color.refresh_color_one,
                R.color.refresh_color_three, R.color.refresh_color_two);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);
        //-----------初始化mLoadingStateView-------------------------------
        mLoadingStateView = (LoadingStateView) findViewById(R.id.loading_state_view);
        mLoadingStateView.setRetryListener(this);
        // Starting in the empty state means the list shows the empty image, not a spinner, until a
        // fetch fills it.
        mLoadingStateView.setLoadingState(LoadingStateView.EMPTY);
        mLoadingStateView.setEmptyImage(R.drawable.empty_msg_icon);
        mLoadingStateView.setEmptyTitle(getString(R.string.no_message));
        //---------------初始化listView-------------------------------
        mListView = (AutoListView) findViewById(R.id.message_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnLoadListener(this);
        mListView.setEmptyView(mLoadingStateView);
        // Matches the num of 10 sent with every fetch.
        mListView.setPageSize(10);
        //-------初始化数据库---------------------
        mMessageManager = new MessageManager();
        //-----初始化弹出对话框------------
        initDialog();
        //-------------------------------------------------
        sendGetMsgRequest(STATE_NORMAL);
    }
    private void initDialog() {
        loading = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 当退出时，保存最前面10条记录
        if(null!=messageList&&messageList.size()>0){
            // Runs only when there is something to save: the account's stored rows are deleted and
            // replaced by at most COUNT_SAVEMSG leading entries. For example, 25 loaded messages
            // write indices 0 to 9, and 4 messages write all 4.
            List<Message> mMsgs=new ArrayList<Message>();
            for(int i=0;i<messageList.size()&&i<COUNT_SAVEMSG;i++){
                mMsgs.add(messageList.get(i));
            }
            mMessageManager.deleteAccountAllMsg(UserInfo.getInstance().getCurrentAccountName());
            mMessageManager.insertList(mMsgs);
        }
    }
    /**
     * The back icon closes the page with a slide-out animation; right_menu2 opens the clear-all
     * confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu :
                finish();
                overridePendingTransition(R.anim.freeze, R.anim.slide_out);
                break;
            case R.id.right_menu2 ://清空
                // The size check also protects clearAllMsg, which strips a trailing comma and
                // would fail on an empty builder.
                if(null!=messageList&&messageList.size()>0){
                    clearAll();
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A LOADING state means onRetry already has a fetch running, so the swipe spinner is
        // stopped instead of sending a second request.
        if (mLoadingStateView.getLoadingState() == LoadingStateView.LOADING) {
            //正在加载时不重复刷新
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            //下拉刷新---更新数据
            pullUpdateMsg();
        }
    }

    /**
     * 刷新消息
     */
    private void pullUpdateMsg(){
        // Resetting the cursor makes the server return the newest page instead of continuing after
        // the last loaded message.
        start_msg="0";
        sendGetMsgRequest(STATE_UPDATE);
    }
    /**
     * Shows the loading state and then runs the same path as a pull-to-refresh.
     */
    @Override
    public void onRetry() {
        //只用更新数据，不用加载数据
        mLoadingStateView.setLoadingState(LoadingStateView.LOADING);
        pullUpdateMsg();
    }

    /**
     * 查看详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fetches the message's detail HTML by id and opens it in WebViewActivity titled
        // message_detail. The dialog cannot be cancelled while the request runs.
        if(position<messageList.size()+1){
            loading.show();
            loading.setCanCancel(false);
            // Final so that the response listener updates this same list item.
            final Message message=autoAdapter.getItem(position);
            String method=Constant.MESSAGEDETAIL_URL;
            Map<String, String> params = new HashMap<>();
            params.put("id", message.getId());
            BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
            // BaseData is built from the account name and the params, and addToMap then writes
            // into that same map before it is sent.
            baseData.addToMap(params);
            RequestManager.addRequest(new NormalRequest<String>(Constant.BASE_URL + method,
                    params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            WebViewActivity.openWebViewActivityByHTML(MessageBoxActivity.this,string,getString(R.string.message_detail));
                            // The status change is made on the item inside messageList, so
                            // notifyDataSetChanged redraws that row; the store only sees it when
                            // onDestroy saves the list.
                            message.setStatus(2);
                            autoAdapter.notifyDataSetChanged();
                            loading.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loading.dismiss();
                            ToastUtil.showToast(R.string.network_connect_error);
                        }
                    }),null);
        }
    }

    /**
     * 删除消息
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        if(position<messageList.size()+1){
            Bundle mBundle = new Bundle();
            // The list has no header, so the position is the messageList index. The index is kept
            // in delete_Index until the confirm callback reads it.
            delete_Index=position;
            // The bundle is empty; showCustomDialog does not read args.
            showCustomDialog(DELETE_MSG_DIALOG, mBundle);
        }
        return true;
    }
    /**
     * 初始化标题
     */
    private void initHeadBar() {
        // Sets the title, shows the back icon, hides right_menu and turns right_menu2 into the
        // "clear all" text button; both buttons report to onClick.
        TextView mTitleView = (TextView) findViewById(R.id.head_title);
        mTitleView.setText(getString(R.string.msg_txt));
        ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
        mLeftMenu.setVisibility(View.VISIBLE);
        mLeftMenu.setOnClickListener(this);
        mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
        ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
        mRightMenu.setVisibility(View.GONE);
        mRightMenu2 = (TextView) findViewById(R.id.right_menu2);
        mRightMenu2.setVisibility(View.VISIBLE);
        mRightMenu2.setText(getString(R.string.clear_all));

        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; any scaled unit
        // would convert the value a second time.
        mRightMenu2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.submit_size));
        mRightMenu2.setTextColor(getResources().getColor(R.color.rightmenu_text));
        mRightMenu2.setOnClickListener(this);
    }

    /**
     * 弹出自定义对话框
     * @param id
     * @param args
     */
    private void showCustomDialog(int id, Bundle args) {
        // Each call builds a new TextConfirmDialog bound to the matching callback; any other id
        // shows nothing.
        if (id == CLEAR_ALL_DIALOG) {
            TextConfirmDialog td = new TextConfirmDialog(this,
                    getString(R.string.clear_msg_title),mClearCallback);
            td.setContentText(getString(R.string.clear_msg_tip));
            td.show();
        }else if(id==DELETE_MSG_DIALOG){
            TextConfirmDialog td = new TextConfirmDialog(this,
                    getString(R.string.delete_msg_title),mDeleteCallback);
            td.setContentText(getString(R.string.delete_msg_tip));
            td.show();
        }
    }
    /**
     * 弹出对话框进行清空.
     */
    private void clearAll() {
        showCustomDialog(CLEAR_ALL_DIALOG, null);
    }
    //--------------删除和清空对话框的监听------------------------------
    private BaseDialog.Callback mClearCallback = new BaseDialog.Callback() {

        @Override
        public void onConfirm(Intent mIntent) {
            // Builds a comma-joined id list from every loaded message and sends it as a
            // multi-delete; messages on pages not yet loaded are not included.
            clearAllMsg();
        }

        @Override
        public void onCancel(boolean isCancelButton) {

        }
        /**
         * 清空所有消息
         */
        private void clearAllMsg() {
            StringBuilder ids = new StringBuilder();
            for (Message mMessage : messageList) {
                ids.append(mMessage.getId()).append(",");
            }
            // Removes the final separator; for example, ids 7, 5 and 3 give "7,5,3," and then
            // "7,5,3".
            ids.delete(ids.length() - 1, ids.length());
            sendDeleteRequest(ids.toString(),false);
        }
    };
    private BaseDialog.Callback mDeleteCallback = new BaseDialog.Callback() {

        @Override
        public void onConfirm(Intent mIntent) {
            // Reads the index that onItemLongClick stored. The message id is sent, not the index,
            // so deleteFromList later matches the row by id.
            Message delete_message=messageList.get(delete_Index);
            sendDeleteRequest(delete_message.getId(),true);
        }

        @Override
        public void onCancel(boolean isCancelButton) {

        }
    };

    /**
     * id is either one message id or a comma-joined list, and isOne selects which local clean-up
     * runs when ret is 0. Ret -12 goes to the unbound-account handler, and every other code shows
     * the server's message.
     */
    private void sendDeleteRequest(final String id,final boolean isOne){
        loading.show();
        loading.setCanCancel(false);
        String method= Constant.DELETEMSG_URL;
        Map<String, String> params = new HashMap<>();
        params.put("ids", id);
        BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
        baseData.addToMap(params);
        RequestManager.addRequest(new GsonRequest<DeleteMsgCBData>(Constant.BASE_URL + method,
                new TypeToken<DeleteMsgCBData>() {
                },
                params,
                new Response.Listener<DeleteMsgCBData>() {
                    @Override
                    public void onResponse(DeleteMsgCBData deleteMsgCBData) {
                        int ret=  Integer.valueOf(deleteMsgCBData.getRet());
                        switch (ret){
                            case -12:
                                DialogUtil.handleCurrentAccountUnBind(MessageBoxActivity.this);
                                break;
                            case -3:
                            case -1:
                                ToastUtil.showToast(deleteMsgCBData.getMsg());
                                break;
                            case 0:
                                //删除列表中的message
                                deleteFromList(id, isOne);
                                autoAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(R.string.del_message_seccess);
                                break;
                            default:
                                ToastUtil.showToast(deleteMsgCBData.getMsg());
                                break;
                        }
                        // Runs after every ret code, so the dialog closes whether or not the
                        // delete succeeded.
                        loading.dismiss();
                    }

                    private void deleteFromList(String id,boolean isOne) {
                        if(isOne){
                            // Removes only the first row whose id matches, then stops.
                            for (int i=0;i<messageList.size();i++){
                                Message mMessage=messageList.get(i);
                                if(mMessage.getId().equals(id)){
                                    messageList.remove(mMessage);
                                    break;
                                }
                            }
                            // The store delete runs by id even if no row in the list matched.
                            mMessageManager.deleteMsgByID(id);
                        }else{
                            // Clear-all wipes every stored row for the account, not only the ids
                            // that were sent, and restores the button colour set in initHeadBar.
                            messageList.clear();
                            mMessageManager.deleteAccountAllMsg(UserInfo.getInstance().getCurrentAccountName());
                            mRightMenu2.setTextColor(getResources().getColor(R.color.rightmenu_text));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        ToastUtil.showToast(R.string.network_connect_error);
                    }
                }),null);
    }
    /**
     * Requests 10 messages from start_msg in id_desc order. Only STATE_NORMAL shows the modal
     * dialog, and it is cancelable; the other modes use the swipe spinner or the list footer.
     */
    private void sendGetMsgRequest(final int state) {
        if(state == STATE_NORMAL){
            loading.show();
            loading.setCanCancel(true);
        }
        final String method= Constant.READMSG_URL;
        Map<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start_msg));
        params.put("num", "10");
        params.put("order", "id_desc");//按id降序排列
        BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
        baseData.addToMap(params);
        RequestManager.addRequest(new GsonRequest<ReadMsgCBData>(Constant.BASE_URL + method,
                new TypeToken<ReadMsgCBData >(){},
                params,
                new Response.Listener<ReadMsgCBData>() {
                    @Override
                    public void onResponse(ReadMsgCBData readMsgCBData) {
                        int ret=  Integer.valueOf(readMsgCBData.getRet());
                        switch (ret){
                            case -12:
                                DialogUtil.handleCurrentAccountUnBind(MessageBoxActivity.this);
                                break;
                            case -4:
                            case -3:
                                ToastUtil.showToast(readMsgCBData.getMsg());
                                break;
                            case -1:
                                ToastUtil.showToast(readMsgCBData.getMsg());
                                break;
                            case 0:
                                initAdapter(readMsgCBData);
                                break;
                            default:
                                ToastUtil.showToast(readMsgCBData.getMsg());
                                break;
                        }
                        // Runs for every ret code, so the indicator of the current mode is always
                        // cleared, even after a server-side error.
                        switch (state) {
                            case STATE_NORMAL:
                                loading.dismiss();
                                break;
                            case STATE_UPDATE:
                                mSwipeRefreshLayout.setRefreshing(false);
                                break;
                            case STATE_LOADMORE:
                                mListView.onLoadComplete();
                                break;
                            default:
                                ToastUtil.showToast(readMsgCBData.getMsg());
                                break;
                        }
                    }

                    // A non-empty batch is routed by mode. An empty load-more only reports zero
                    // results, while an empty first load or refresh clears the shown list once an
                    // adapter exists.
                    private void initAdapter(ReadMsgCBData readMsgCBData){
                        List<Message> getList=readMsgCBData.getItems();
                        //判断是否还有消息
                        if(getList.size()>0){
                            mRightMenu2.setTextColor(getResources().getColorStateList(R.color.button_bg));
                            switch (state){
                                case STATE_NORMAL:
                                case STATE_UPDATE:
                                    initUpdateData(getList);
                                    break;
                                case STATE_LOADMORE:
                                    initLoadMoreData(getList);
                                    break;
                            }
                        } else if (state == STATE_LOADMORE) {
                            mListView.setResultSize(0);
                        } else if (null != autoAdapter) {
                            messageList.clear();
                            autoAdapter.notifyDataSetChanged();
                        }
                    }
                    // Tags each message with the current account so that the rows onDestroy saves
                    // belong to it. The list contents are replaced in place, so the existing
                    // adapter keeps the same list object.
                    private void initUpdateData(List<Message> getList){
                        String accountName=UserInfo.getInstance().getCurrentAccountName();
                        for (Message message:getList){
                            message.setAccountName(accountName);
                        }
                        messageList.clear();
                        messageList.addAll(getList);
                        //更新start_msg
                        start_msg=getList.get(getList.size()-1).getTime();
                        if(null==autoAdapter){
                            autoAdapter=new MessageAdapter(MessageBoxActivity.this,messageList);
                            mListView.setAdapter(autoAdapter);
                        }else{
                            autoAdapter.notifyDataSetChanged();
                        }
                        // Tells AutoListView how many items this batch returned.
                        mListView.setResultSize(getList.size());
                        ToastUtil.showToast(R.string.update_success);
                    }
                    // Same as initUpdateData but appends the batch after the existing rows and
                    // shows no toast.
                    private void initLoadMoreData(List<Message> getList) {
                        String accountName = UserInfo.getInstance().getCurrentAccountName();
                        for (Message message : getList) {
                            message.setAccountName(accountName);
                        }
                        messageList.addAll(getList);
                        //更新start_msg
                        start_msg = getList.get(getList.size() - 1).getTime();
                        if (null == autoAdapter) {
                            autoAdapter = new MessageAdapter(MessageBoxActivity.this, messageList);
                            mListView.setAdapter(autoAdapter);
                        } else {
                            autoAdapter.notifyDataSetChanged();
                        }
                        mListView.setResultSize(getList.size());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("onErrorResponse:" + error);
                        ToastUtil.showToast(R.string.network_connect_error);
                        switch (state) {
                            case STATE_NORMAL://第一次加载，
                                // On a failed first load, the list falls back to the messages
                                // onDestroy saved for the current account.
                                messageList=mMessageManager.getMessageList(UserInfo.getInstance().getCurrentAccountName());
                                if(null==autoAdapter){
                                    autoAdapter=new MessageAdapter(MessageBoxActivity.this,messageList);
                                    mListView.setAdapter(autoAdapter);
                                }else{
                                    autoAdapter.notifyDataSetChanged();
                                }
                                loading.dismiss();
                                break;
                            case STATE_UPDATE:
                                mSwipeRefreshLayout.setRefreshing(false);
                                break;
                            case STATE_LOADMORE:
                                mListView.onLoadComplete();
                                break;
                        }
                        // Reports zero results after a failure in any mode.
                        mListView.setResultSize(0);
                    }
                }),null);

    }

    /**
     * Called by AutoListView to load the next page; the current start_msg makes it continue after
     * the last loaded message.
     */
    @Override
    public void onLoad() {
        sendGetMsgRequest(STATE_LOADMORE);
    }
}
