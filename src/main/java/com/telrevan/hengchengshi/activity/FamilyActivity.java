/*
 * Shows the signed-in user's contact list, fetched from the server, sorted by pinyin and grouped
 * under a header letter, with a letter index bar that jumps the list and follows its scrolling.
 * The list view, the adapter and the letter bar all read the one shared mMessageList, so every
 * change to it is followed by notifyDataSetChanged. Server calls for listing, deleting and
 * checking pending friend requests run asynchronously and update the list or the header badge from
 * their callbacks, while local broadcasts add, remove or flag contacts as they happen. initViews
 * must run before initData, because initData attaches the adapter to the list view that initViews
 * looks up.
 */
package com.telrevan.hengchengshi.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.CharAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.bean.result.IsFriendApplyResult;
import com.telrevan.hengchengshi.bean.result.PersonResult;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.PermissionUtil.PermissionsManager;
import com.telrevan.hengchengshi.util.PermissionUtil.PermissionsResultAction;
import com.telrevan.hengchengshi.util.PinYinUtils;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.IM.ContactItemView;
import com.telrevan.hengchengshi.view.IM.LetterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：通讯录列表界面
 *
 */
public class FamilyActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "IMActivity";
    /**
     * Request codes for the screens opened from the header rows; onActivityResult acts only on
     * FRIEND_HANDLE_CODE.
     */
    private static final int FRIEND_HANDLE_CODE = 101;
    private static final int GROUP_HANDLE_CODE = 102;

    /**
     * Header row for friend requests; its unread badge is turned on or off by isFriendApply and
     * turned on by an incoming add broadcast.
     */
    private ContactItemView civ_apply_or_notify;
    private ListView mListView;
    private LetterView mLetterView;
    private CharAdapter mCharAdapter;
    /**
     * Backing list shared with mCharAdapter; entry i here appears at ListView position i + 1
     * because the header view takes position 0.
     */
    private List<Person> mMessageList;
    /**
     * Kept in fields so onDestroy can unregister the same receiver that registerBroadcastReceiver
     * registered.
     */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
    }

    @Override
    public void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mLetterView = (LetterView) findViewById(R.id.letterView);

        // The header is inflated separately and added with addHeaderView, which shifts every
        // contact row down by one position in the ListView callbacks below.
        View headView = View.inflate(getApplicationContext(), R.layout.family_head, null);
        civ_apply_or_notify = (ContactItemView)headView.findViewById(R.id.civ_apply_or_notify);
        civ_apply_or_notify.setOnClickListener(this);
        headView.findViewById(R.id.civ_group_chat).setOnClickListener(this);
        mListView.addHeaderView(headView);

        // Permissions are requested as soon as the views exist; the system answer comes back
        // through onRequestPermissionsResult.
        requestPermissions();
    }

    @Override
    public void initData() {
        // The list starts empty and this same instance is handed to the adapter, so later loads
        // must clear and refill it rather than assign a new list.
        mMessageList = new ArrayList<>();
        mCharAdapter = new CharAdapter(this, mMessageList);
        mListView.setAdapter(mCharAdapter);

        //获取好友信息
        loadFriendList();

        //广播接收
        registerBroadcastReceiver();

        // Touching a letter on the index bar scrolls to the first contact whose header word equals
        // that letter.
        mLetterView.setOnWordsChangeListener(new LetterView.onWordsChangeListener() {
            @Override
            public void wordsChange(String words) {
                updateListView(words);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Keeps the highlighted letter on the index bar in step with the topmost visible
                // row (list index = position - 1; with the header on top, the first contact's);
                // skipped while the list is empty.
                if (mMessageList != null && mMessageList.size() > 0) {
                    mLetterView.setTouchIndex(mMessageList.get(Math.max(firstVisibleItem - 1, 0)).getHeaderWord());
                }
            }
        });

        //单击进入聊天
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, so only positions above 0 map to a contact, at
                // index position - 1; for example tapping position 3 opens a chat with
                // mMessageList.get(2).
                if(position > 0){
                    Person person = mMessageList.get(position - 1);
                    Intent intent = new Intent(FamilyActivity.this, ChatRoomActivity.class);
                    Bundle bundle = new Bundle();
                    // The chat screen receives the contact's username under the userId key.
                    bundle.putString("userId", person.getUsername());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //长按刪除
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A long press opens a small popup whose only action is delete.
                View contentView = LayoutInflater.from(FamilyActivity.this).inflate(R.layout.popup_delete,null);

                final PopupWindow popWnd = new PopupWindow(getApplicationContext());
                popWnd.setContentView(contentView);
                popWnd.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popWnd.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // A background drawable is set so that, together with setOutsideTouchable, a touch
                // outside the popup can dismiss it.
                popWnd.setBackgroundDrawable(new BitmapDrawable());
                popWnd.setOutsideTouchable(true);
                // When the pressed row is the last visible one, the popup is raised by the row
                // height minus 20 px so it opens over the row instead of below the list; otherwise
                // it drops 20 px into the row. In both cases it starts at half the screen width.
                if(mListView.getLastVisiblePosition() == position){
                    popWnd.showAsDropDown(view, AppManager.getScreenMetrics(getApplicationContext()).widthPixels/2, -view.getHeight()+20);
                }else{
                    popWnd.showAsDropDown(view, AppManager.getScreenMetrics(getApplicationContext()).widthPixels/2, -20);
                }

                contentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popWnd.dismiss();
                        // Same header offset as the click handler, so the header row has nothing
                        // to delete.
                        if(position > 0){
                            deleteFriend(position - 1);
                        }
                    }
                });

                // Returning true consumes the long press so the ordinary item click does not fire
                // as well.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so the badge reflects requests handled on other screens
        // meanwhile.
        super.onResume();
        //检测是否有人请求添加好友
        isFriendApply();
    }

    /**
     * 请求服务端删除好友
     * @param index
     */
    private void deleteFriend(final int index) {
        // The user's phone number is sent as username, together with the friend's username.
        final Person person = mMessageList.get(index);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("username", mApplication.user.getPhone());
        params.put("friend_username", person.getUsername());
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/del"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result deleteResult = GsonUtil.GsonToBean(result, Result.class);
                // Status 0 means the server removed the friend; any other status shows the server
                // message and leaves the list unchanged.
                if(deleteResult.getStatus() == 0){

                    //删除会话
                    ImHelper.getInstance().deleteConversation(person.getUsername(), getApplicationContext());

                    mMessageList.remove(person);
                    mCharAdapter.notifyDataSetChanged();
                }
                else{
                    mToast.showToast(deleteResult.getMsg());
                }
            }

            // A failed request shows why and leaves the list unchanged.
            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 请求服务端获取好友列表
     */
    private void loadFriendList() {
        ArrayMap<String, String> params = new ArrayMap<>();

        StringBuffer classIds = new StringBuffer();
        for(int i = 0; i < mApplication.user.getData().size(); i++){
            if(i > 0) classIds.append(",");
            if(mApplication.user.getIsteacher() == 1){
                classIds.append(mApplication.user.getData().get(i).getClasses());
            }else{
                classIds.append(mApplication.user.getData().get(i).getClassid());
            }
        }

        // Only the phone number is sent as username; the friend list comes back in the result
        // data.
        params.put("username", mApplication.user.getPhone());
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/friends"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                PersonResult personResult = GsonUtil.GsonToBean(result, PersonResult.class);
                if(personResult.getStatus() == 0){
                    // Only a non-empty result replaces the list; with null or empty data the
                    // entries already shown stay in place.
                    if(personResult.getData() != null && personResult.getData().size() > 0){
                        mMessageList.clear();
                        // getSortList sets each person's header word and pinyin first, because the
                        // comparator below reads both.
                        mMessageList.addAll(getSortList(personResult.getData()));
                        Collections.sort(mMessageList, new Comparator<Person>() {
                            @Override
                            public int compare(Person lhs, Person rhs) {
                                // Sort rule: contacts whose header is an A–Z letter (codes 65 to
                                // 90) come first, ordered by full pinyin string; a lettered
                                // contact goes before a "#" one. For example headers "B" and "#"
                                // return -1, so B comes first, and "wang" sorts before "zhang"
                                // since both are lettered; two "#" contacts keep their order.
                                int lhs_ascii = lhs.getHeaderWord().toUpperCase().charAt(0);
                                int rhs_ascii = rhs.getHeaderWord().toUpperCase().charAt(0);

                                //如果两个都是大写或小写字母
                                if((lhs_ascii >= 65 && lhs_ascii <= 90 && rhs_ascii >= 65 && rhs_ascii <= 90)){
                                    return lhs.getPinyin().compareTo(rhs.getPinyin());
                                }else if(lhs_ascii >= 65 && lhs_ascii <= 90 && !(rhs_ascii >= 65 && rhs_ascii <= 90)){
                                    return -1;
                                }else if(rhs_ascii >= 65 && rhs_ascii <= 90){
                                    return 1;
                                }else {
                                    return 0;
                                }
                            }
                        });

                        // The adapter holds the same list, so one notify is enough to redraw the
                        // sorted rows.
                        mCharAdapter.notifyDataSetChanged();
                    }
                }else{
                    mToast.showToast(personResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
    /**
     * 是否有人请求添加好友
     */
    private void isFriendApply(){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("username", mApplication.user.getPhone());
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/hasnew"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // The data value "1" means a friend request is waiting and shows the badge; any
                // other value hides it.
                IsFriendApplyResult isFriendApplyResult = GsonUtil.GsonToBean(result, IsFriendApplyResult.class);
                if(isFriendApplyResult.getStatus() == 0){
                    if(TextUtils.equals("1", isFriendApplyResult.getData())){
                        civ_apply_or_notify.showUnreadMsgView();
                    }else{
                        civ_apply_or_notify.hideUnreadMsgView();
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 设置首字母和拼音
     * @param personList
     * @return 设置好首字母和拼音的好友列表
     */
    private List<Person> getSortList(List<Person> personList){
        // Changes the given Person objects in place and returns the same list, which
        // loadFriendList then copies into mMessageList.
        for(Person person : personList){
            String nick = person.getNick();
            String pinyin = PinYinUtils.getPinyin(nick);
            // The header word is the first pinyin character in upper case; for example pinyin
            // "zhang" gives "Z", and a first character outside A–Z falls back to "#".
            String Fpinyin = pinyin.substring(0, 1).toUpperCase();
            if (Fpinyin.matches("[A-Z]")){
                person.setHeaderWord(Fpinyin);
            }else{
                person.setHeaderWord("#");
            }
            person.setPinyin(pinyin);
        }
        return personList;
    }

    /**
     * 注册广播接收
     * 有人添加我为好友、通过我的好友请求、删除我这个好友时更新界面
     */
    private void registerBroadcastReceiver(){
        // A local broadcast manager delivers only broadcasts sent inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Three intent actions are accepted, but the receiver branches on the "action" string
        // extra, not on the intent action itself.
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_new_notify");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String nick = intent.getStringExtra("nick");
                String username = intent.getStringExtra("username");
                String iamgeUrl = intent.getStringExtra("imageUrl");
                switch (intent.getStringExtra("action")){
                    // Someone asked to add the user: the badge is shown and a toast names them;
                    // the list is not touched until the request is accepted.
                    case "action_add":   //有人添加我为好友
                        civ_apply_or_notify.showUnreadMsgView();
                        mToast.showToast(nick + "请求添加您为好友");
                        break;
                    case "action_pass":  //有人通过了我的好友请求
                        // The new friend is built from the broadcast's nick, pinyin, header
                        // letter ("#" when not A-Z, as in getSortList), imageUrl and username, then
                        // the whole list is re-sorted with the same rule as loadFriendList.
                        String pinyin = PinYinUtils.getPinyin(nick);
                        String Fpinyin = pinyin.substring(0, 1).toUpperCase();
                        mMessageList.add(new Person(nick, pinyin, Fpinyin.matches("[A-Z]") ? Fpinyin : "#", iamgeUrl, username, "1"));
                        Collections.sort(mMessageList, new Comparator<Person>() {
                            @Override
                            public int compare(Person lhs, Person rhs) {
                                int lhs_ascii = lhs.getHeaderWord().toUpperCase().charAt(0);
                                int rhs_ascii = rhs.getHeaderWord().toUpperCase().charAt(0);

                                //如果两个都是大写或小写字母
                                if((lhs_ascii >= 65 && lhs_ascii <= 90 && rhs_ascii >= 65 && rhs_ascii <= 90)){
                                    return lhs.getPinyin().compareTo(rhs.getPinyin());
                                }else if(lhs_ascii >= 65 && lhs_ascii <= 90 && !(rhs_ascii >= 65 && rhs_ascii <= 90)){
                                    return -1;
                                }else if(rhs_ascii >= 65 && rhs_ascii <= 90){
                                    return 1;
                                }else {
                                    return 0;
                                }
                            }
                        });
                        mCharAdapter.notifyDataSetChanged();
                        break;
                    case "action_delete":  //有人删除了我这个好友
                        Person tempPerson = null;
                        // The whole list is scanned and the last row whose username matches is
                        // kept for removal.
                        for(Person person : mMessageList){
                            if(TextUtils.equals(person.getUsername(), username)){
                                tempPerson = person;
                            }
                        }
                        // The list and the toast change only when the contact was actually found.
                        if(tempPerson != null){
                            mMessageList.remove(tempPerson);
                            mCharAdapter.notifyDataSetChanged();
                            mToast.showToast(nick + "已和您解除好友关系");
                        }
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 跟新ListView的显示
     * @param words
     */
    private void updateListView(String words){
        // Linear search for the first contact with the touched header word (list row i + 1, after
        // the header); with no match the scroll position stays as it is.
        for(int i = 0; i < mMessageList.size(); i++){
            String headerWord = mMessageList.get(i).getHeaderWord();
            if(words.equals(headerWord)){
                mListView.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     *控件点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                FamilyActivity.this.finish();
                break;
            case R.id.iv_right:
                // Opens the contact list screen without extras.
                startActivity(ContactListActivity.class, null);
                break;
            case R.id.civ_apply_or_notify:
                // Opened for a result so that a returned isRefrensh flag can reload the friend
                // list.
                startActivityForResult(new Intent(getApplicationContext(), FriendHandleActivity.class), FRIEND_HANDLE_CODE);
                break;
            case R.id.civ_group_chat:
                // Opened for a result too, though onActivityResult ignores GROUP_HANDLE_CODE.
                startActivityForResult(new Intent(getApplicationContext(), GroupActivity.class), GROUP_HANDLE_CODE);
                break;
        }
    }

    /**
     * 动态权限申请
     */
    @TargetApi(23)
    private void requestPermissions(){
        // Requests every permission declared in the manifest; both callbacks are empty, so the
        // outcome does not change this screen.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {}

            @Override
            public void onDenied(String permission) {}
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system's answer to PermissionsManager so the pending request from
        // requestPermissions is settled.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * activity返回到这个页面
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return at once, whatever screen sent them.
        if(resultCode != RESULT_OK){
            return;
        }else{
            switch (requestCode){
                case FRIEND_HANDLE_CODE:
                    if(data != null){
                        // Only an explicit isRefrensh of true reloads the list; a missing extra
                        // counts as false.
                        boolean isRefrensh = data.getBooleanExtra("isRefrensh", false);
                        if(isRefrensh){
                            loadFriendList();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are set only after initData has registered the receiver, so the check skips
        // unregistering when that never happened.
        if(broadcastManager != null && broadcastReceiver != null){
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }
}
