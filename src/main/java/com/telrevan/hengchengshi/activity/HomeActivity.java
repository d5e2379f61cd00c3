/*
 * Hosts the main screen: a pager of up to four fragments driven by a custom bottom tab bar, plus
 * start-up work. Whether the logged-in user is a teacher (getIsteacher() != 0) decides the page
 * set, and one order is shared by the tabs list, both icon arrays and the fragment list, so a
 * tab's index in tabs is its pager position. initData wires the pager, sets up push, opens any
 * screen named by push extras, registers receivers, fills the chat contact list from cache or the
 * server, and checks for an app update. Broadcasts refresh the unread badge and conversation list;
 * the update dialog can download an APK and launch its install.
 */
package com.telrevan.hengchengshi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.FragAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Attend;
import com.telrevan.hengchengshi.bean.Leave;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.bean.UpdateInfo;
import com.telrevan.hengchengshi.bean.result.PersonResult;
import com.telrevan.hengchengshi.bean.result.UpdateInfoResult;
import com.telrevan.hengchengshi.fragment.CircleFragment;
import com.telrevan.hengchengshi.fragment.MessageFragment;
import com.telrevan.hengchengshi.fragment.SchoolFragment;
import com.telrevan.hengchengshi.fragment.UserFragment;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.receiver.DownloadCompleteReceiver;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.PushUtil;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.file.FileUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.util.DownloadUtil;
import com.telrevan.hengchengshi.view.NoScrollViewPager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the post-a-dynamic screen; onActivityResult matches on it to reload the
     * circle list.
     */
    public static final int ISSUE_DYNAMIC_CODE = 1000;
    private NoScrollViewPager mViewPager;
    /**
     * Bottom tab containers; each one's child 0 must be an ImageView and child 1 a TextView,
     * because changeSelectTab casts them that way.
     */
    private RelativeLayout rl_school,rl_circle,rl_message,rl_user;
    /**
     * Kept as fields because later callbacks reach these pages: messageFragment on broadcasts,
     * circleFragment on activity results.
     */
    private MessageFragment messageFragment;
    private CircleFragment circleFragment;
    private TextView message_count;
    private Long firstTime;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Visible tabs in pager order; indexOf on this list turns a clicked tab into its page number.
     */
    private List<ViewGroup> tabs = new ArrayList<>();
    /**
     * Shared between showUpdateDialog and its button handlers, which dismiss it or exit the app
     * depending on the update type.
     */
    private Dialog mUpdateDialog;

    /**
     * Parallel to tabs: entry i is the icon for tab i, so the arrays must keep the same length and
     * order as tabs.
     */
    public int[] tabDefaultImages;
    public int[] tabSelectedImages = null;
    private DownloadCompleteReceiver mDownloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initStatusBar and before any findViewById in initViews.
        setContentView(R.layout.activity_home);
        initStatusBar();
    }

    @Override
    public void initViews() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        rl_school = (RelativeLayout) findViewById(R.id.rl_school);
        rl_circle = (RelativeLayout) findViewById(R.id.rl_circle);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_user = (RelativeLayout) findViewById(R.id.rl_user);
        message_count = (TextView) findViewById(R.id.message_count);

        // Students (value 0) get the school tab first; anyone else has it hidden and gets
        // three-entry icon arrays, so for a teacher the message tab is index 0 and for a student
        // it is index 1.
        if (mApplication.user.getIsteacher() == 0) {
            tabs.add(rl_school);
            tabSelectedImages = new int[]{R.drawable.tab_school_selected,
                    R.drawable.tab_message_selected,
                    R.drawable.tab_circle_selected,
                    R.drawable.tab_user_selected};
            tabDefaultImages = new int[]{R.drawable.tab_school_normal,
                    R.drawable.tab_message_normal,
                    R.drawable.tab_circle_normal,
                    R.drawable.tab_user_normal};
        } else {
            // GONE both hides the school tab and removes its space, and a hidden view takes no
            // clicks, so onClick never looks up rl_school for teachers.
            rl_school.setVisibility(View.GONE);
            tabSelectedImages = new int[]{
                    R.drawable.tab_message_selected,
                    R.drawable.tab_circle_selected,
                    R.drawable.tab_user_selected};
            tabDefaultImages = new int[]{
                    R.drawable.tab_message_normal,
                    R.drawable.tab_circle_normal,
                    R.drawable.tab_user_normal};
        }

        // Added after the optional school tab so the list order matches the fragment order built
        // in initData.
        tabs.add(rl_message);
        tabs.add(rl_circle);
        tabs.add(rl_user);

        rl_school.setOnClickListener(this);
        rl_circle.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_user.setOnClickListener(this);
    }

    @Override
    public void initData() {
        SchoolFragment schoolFragment = new SchoolFragment();
        messageFragment = new MessageFragment();
        circleFragment = new CircleFragment();
        UserFragment userFragment = new UserFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The same teacher test as initViews; if the two ever disagree, tab indexes no longer
        // match pager pages.
        if (mApplication.user.getIsteacher() == 0) {
            fragments.add(schoolFragment);
        }
        fragments.add(messageFragment);
        fragments.add(circleFragment);
        fragments.add(userFragment);
        FragAdapter fragAdapter = new FragAdapter(fragmentManager, fragments);
        mViewPager.setAdapter(fragAdapter);
        // Swiping is turned off, so the page changes only through tab clicks and onBackPressed,
        // which also update the tab icons.
        mViewPager.setScroll(false);
        // A limit of 3 keeps every page alive: with at most four pages, no page is ever more than
        // three positions from the current one.
        mViewPager.setOffscreenPageLimit(3);

        // Highlights the first tab to match the pager's starting page 0, which is school for
        // students and message for teachers.
        changeSelectTab(0);

        // The preference defaults to true, so push is opened unless the user has stored false; the
        // alias is set to the phone number either way.
        boolean is_push = (boolean) SharedPreferenceUtils.get(getApplicationContext(), "is_push", true);
        if (is_push) {
            PushUtil.openPush(getApplicationContext());
        }
        PushUtil.addAlias(HomeActivity.this, mApplication.user.getPhone());

        //显示Push内容
        showPush();

        // Registered before the contact and version requests start, and unregistered in onDestroy.
        registerBroadcastReceiver();

        //加载联系人信息
        updateContactInfo();

        //检测版本更新
        checkVersion();
    }

    /**
     * 获取联系人列表
     */
    private void loadContactList() {
        // Posts the user's class ids and phone number and, on success, replaces both the chat
        // contact list and the stored contacts with the server's list.
        ArrayMap<String, String> params = new ArrayMap<>();
        StringBuffer classIds = new StringBuffer();
        // Builds a comma-separated id list with a comma before every entry but the first; for two
        // entries with ids 12 and 15 the result is "12,15". Teachers (value 1) send getClasses(),
        // everyone else getClassid().
        for (int i = 0; i < mApplication.user.getData().size(); i++) {
            if (i > 0) {
                classIds.append(",");
            }

            if (mApplication.user.getIsteacher() == 1) {
                classIds.append(mApplication.user.getData().get(i).getClasses());
            } else {
                classIds.append(mApplication.user.getData().get(i).getClassid());
            }
        }
        params.put("classIds", classIds.toString());
        params.put("username", mApplication.user.getPhone());
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/list")
                , getLocalClassName(), params, new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        PersonResult personResult = GsonUtil.GsonToBean(result, PersonResult.class);
                        // Only status 0 with a non-empty list changes anything; an empty or failed
                        // reply leaves the cached contacts unchanged.
                        if (personResult.getStatus() == 0) {
                            if (personResult.getData() != null && personResult.getData().size() > 0) {
                                //环信好友列表的导入，并获取同班同学列表
                                ArrayMap<String, EaseUser> contactList= new ArrayMap<String, EaseUser>();
                                for(Person schoolContact:personResult.getData()){
                                    EaseUser easeUser = new EaseUser(schoolContact.getUsername());
                                    easeUser.setAvatar(schoolContact.getImageurl());
                                    easeUser.setNickname(schoolContact.getNick());
                                    // Keyed by username, so a duplicate username keeps only the
                                    // last person read.
                                    contactList.put(schoolContact.getUsername(), easeUser);
                                }
                                //存储同班同学列表
                                ImHelper.getInstance().setContactList(contactList);
                                if(mApplication.user.getContacts() != null){
                                    mApplication.user.getContacts().clear();
                                }
                                // The whole user object is then saved as JSON under "user_json",
                                // so updateContactInfo can use these contacts later without a
                                // request.
                                mApplication.user.setContacts(personResult.getData());
                                //存储联系人列表
                                SharedPreferenceUtils.put(getApplication(), "user_json",
                                        GsonUtil.GsonString(mApplication.user));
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
     * 广播接收信息刷新
     */
    private void registerBroadcastReceiver(){
        // Uses the in-app LocalBroadcastManager for the three chat actions, but the system-wide
        // registerReceiver for download completion, because DownloadManager sends that broadcast
        // from outside the app.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_new_notify");
        broadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's action only gets it past the filter; what to do comes from its
                // "action" extra, where "action_refresh" only refreshes and "action_delete" also
                // shows a toast with the "nick" extra. Any other extra value does nothing.
                String nick = intent.getStringExtra("nick");
                String action = intent.getStringExtra("action");
                switch (action){
                    case "action_refresh":
                        refreshUIWithMessage();
                        break;
                    case "action_delete":
                        mToast.showToast(nick+"已和您解除好友关系");
                        refreshUIWithMessage();
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        //注册下载完成广播
        mDownloadReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * 刷新消息
     */
    private void refreshUIWithMessage() {
        // Posts to the main thread so the badge and conversation list are only changed on the UI
        // thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                // The null check covers a call made before initData has created the fragment.
                if (messageFragment != null) {
                    // 刷新会话列表
                    messageFragment.refresh();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library gets every result first, whatever its request code, before this
        // activity handles its own.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode,data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ISSUE_DYNAMIC_CODE:
                    // A successful post reloads the circle list from page "1" so the new item
                    // shows.
                    circleFragment.loadCircleList(String.valueOf(1));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_school:
                // Each case looks up the page through indexOf instead of a fixed number, because
                // the school tab is missing for teachers and every later index shifts by one.
                int school = tabs.indexOf(rl_school);
                // Clicking the tab already shown does nothing, which avoids resetting the page and
                // reapplying the icons.
                if (mViewPager.getCurrentItem()!= school) {
                    mViewPager.setCurrentItem(school);
                    changeSelectTab(school);
                }
                break;
            case R.id.rl_message:
                int message = tabs.indexOf(rl_message);
                if (mViewPager.getCurrentItem()!= message){
                    mViewPager.setCurrentItem(message);
                    changeSelectTab(message);
                }

                break;
            case R.id.rl_circle:
                int circle = tabs.indexOf(rl_circle);
                if (mViewPager.getCurrentItem()!= circle){
                    mViewPager.setCurrentItem(circle);
                    changeSelectTab(circle);
                }

                break;
            case R.id.rl_user:
                int user = tabs.indexOf(rl_user);
                if (mViewPager.getCurrentItem()!= user){
                    mViewPager.setCurrentItem(user);
                    changeSelectTab(user);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, back sends the user to the home screen instead of finishing, so this
        // activity stays in the background; on any other page it returns to page 0.
        if (mViewPager.getCurrentItem() == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            mViewPager.setCurrentItem(0);
            changeSelectTab(0);
        }
    }

    /**
     * 界面tab选项变换
     *
     * @param position
     */
    public void changeSelectTab(int position) {
        // Reads icons by the same index i as tabs, so position must be a valid tabs index; a
        // position outside it leaves every tab in the normal style.
        for (int i = 0; i < tabs.size(); i++) {
            ImageView iv = (ImageView) tabs.get(i).getChildAt(0);
            TextView tv = (TextView) tabs.get(i).getChildAt(1);
            if (i == position) {
                iv.setImageResource(tabSelectedImages[i]);
                tv.setTextColor(getResources().getColor(
                        R.color.tab_school_color));
            } else {
                iv.setImageResource(tabDefaultImages[i]);
                tv.setTextColor(getResources().getColor(
                        R.color.tab_normal_color));
            }
        }
    }

    /**
     * 打开发表动态界面
     */
    public void openIssueDynamic() {
        // Started for a result so onActivityResult can reload the circle list when the post
        // succeeds.
        startActivityForResult(new Intent(this, IssueDynamicActivity.class), ISSUE_DYNAMIC_CODE);
    }

    /**
     * 打开更多界面
     */
    public void openMore() {
        startActivity(new Intent(this, SchoolDynamicActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Both receivers are null until registerBroadcastReceiver runs from initData, hence the
        // checks before unregistering.
        super.onDestroy();
        UMShareAPI.get(this).release();
        if(broadcastManager!=null&&broadcastReceiver!=null){
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if(mDownloadReceiver!=null){
            unregisterReceiver(mDownloadReceiver);
        }
    }

    /**
     * 更新消息未读数
     */
    public void updateUnreadLabel() {
        // The total is read from the chat SDK's chat manager on every call, not counted here.
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            message_count.setText(String.valueOf(count));
            message_count.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so a count of 0 hides it without
            // shifting the tab layout.
            message_count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        return EMClient.getInstance().chatManager().getUnreadMsgsCount();
    }

    /**
     * 显示Push
     */
    private void showPush() {
        // Expects a "type" code and a JSON "content" string in the launching intent's extras; if
        // either is missing or empty, nothing opens.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String content = bundle.getString("content");
            String type = bundle.getString("type");
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)) {
                Intent intent = new Intent();
                // "1" opens a leave record, "2" a system message page, "3" an attendance record,
                // and any other code the message list; each parses content into the matching bean
                // first.
                switch (type) {
                    case "1":// 请假审核
                        Leave leave = GsonUtil.GsonToBean(content, Leave.class);
                        intent.setClass(getApplicationContext(), LeaveDetailActivity.class);
                        intent.putExtra("leaveInfo", leave);
                        break;

                    case "2":// 正常推送
                        com.telrevan.hengchengshi.bean.System system = GsonUtil.GsonToBean(content,
                                com.telrevan.hengchengshi.bean.System.class);
                        intent.putExtra("title", "消息详情");
                        // For a system message with id 7 the page URL is the full path of
                        // "/sysmsg/detail" followed by "?sysmsg_id=7".
                        intent.putExtra("url", C.getCompletePath("/sysmsg/detail") + "?sysmsg_id=" + system.getId());
                        intent.setClass(getApplicationContext(), H5Activity.class);
                        break;

                    case "3":// 考勤详情
                        Attend attend = GsonUtil.GsonToBean(content, Attend.class);
                        intent.setClass(getApplicationContext(), AttendDetailActivity.class);
                        intent.putExtra("attendInfo", attend);
                        break;

                    default:
                        intent.setClass(getApplicationContext(), MessageActivity.class);
                        break;
                }
                startActivity(intent);
            }
        }
    }

    /**
     * 加载联系人信息
     */
    private void updateContactInfo() {
        // With stored contacts, the chat list is built from them without a request; only when
        // there are none does loadContactList ask the server.
        if (mApplication.user.getContacts()!=null && mApplication.user.getContacts().size()>0){
            //环信好友列表的导入，并获取同班同学列表
            ArrayMap<String, EaseUser> contactList= new ArrayMap<String, EaseUser>();
            for(Person schoolContact:mApplication.user.getContacts()){
                String username = schoolContact.getUsername();
                EaseUser easeUser = new EaseUser(username);
                easeUser.setAvatar(schoolContact.getImageurl());
                easeUser.setNickname(schoolContact.getNick());
                contactList.put(schoolContact.getUsername(), easeUser);
            }

            // Adds the logged-in user too, keyed by phone number, the same value sent as username
            // in the contact request.
            String username = mApplication.user.getPhone();
            EaseUser easeUser = new EaseUser(username);
            easeUser.setAvatar(mApplication.user.getImageurl());
            easeUser.setNickname(mApplication.user.getNick());
            contactList.put(mApplication.user.getPhone(), easeUser);

            //存储同班同学列表
            ImHelper.getInstance().setContactList(contactList);
        }else{
            //加载联系人信息
            loadContactList();
        }
    }

    private void checkVersion() {
        // Sends the installed version name and platform "android"; only a status 0 reply with
        // getIsnow() == 0 shows the update dialog, and failures are ignored.
        String currentVersionName = AppManager.getCurrentVersionName(getApplicationContext());
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("versionNo", currentVersionName);
        params.put("type", "android");
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/version/check")
                , getLocalClassName(), params, new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        UpdateInfoResult updateInfoResult = GsonUtil.GsonToBean(result, UpdateInfoResult.class);
                        if (updateInfoResult.getStatus() == 0) {
                            UpdateInfo data = updateInfoResult.getData();
                            if(data.getIsnow() == 0){//检测到有版本更新，需要更新版本
                                showUpdateDialog(data.getFlushtype(), data.getUrl(), data.getDesc());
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

    /**显示版本更新对话框**/
    private void showUpdateDialog(final int flushType, final String url, String desc) {
        // The view is inflated before the dialog is shown and its fields filled afterwards; the
        // shown dialog holds this same view, so the changes still appear.
        View dialog_view = View.inflate(getApplicationContext(), R.layout.dialog_check_version, null);
        // Both known types show a dialog that back cannot cancel; for any other flushType nothing
        // is shown and mUpdateDialog keeps its old value.
        switch (flushType){
            case 0:
                mUpdateDialog = new AlertDialog.Builder(this).setView(dialog_view).setCancelable(false).show();
                break;
            case 1:
                mUpdateDialog = new AlertDialog.Builder(this).setView(dialog_view).setCancelable(false).show();
                break;
        }
        TextView dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
        TextView dialog_desc = (TextView) dialog_view.findViewById(R.id.update_info);
        dialog_title.setText("版本更新");
        dialog_desc.setText(desc);
        dialog_view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUpdateDialog!=null){
                    // Type 0 lets the user skip the update by dismissing; type 1 closes the app
                    // through mAppManager instead, so that version cannot be kept in use.
                    if(flushType == 0){
                        mUpdateDialog.dismiss();
                    }else if(flushType == 1){
                        mAppManager.exit();
                    }
                }

            }
        });
        dialog_view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A horizontal progress dialog with max 100 that cannot be cancelled, so it stays
                // up until the download succeeds or fails.
                final ProgressDialog pd = new ProgressDialog(HomeActivity.this); // this
                // 是 Activity 实例
                pd.setTitle("请稍等");
                // 设置进度条对话框的风格，水平。如果不设置，默认是圆圈形式ProgressDialog.STYLE_SPINNER
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条风格为水平
                pd.setMessage("正在玩命下载中......");// 设置ProgressDialog 提示信息
                pd.getWindow().setGravity(Gravity.CENTER);
                pd.setCancelable(false);// 点击后退不取消对话框
                pd.setCanceledOnTouchOutside(false);
                pd.setMax(100);// 设置ProgressDialog 进度条最大值
                pd.show();
                //从后台下载最新版本
                DownloadUtil.getInstance().download(url, FileUtil.getSDPath(HomeActivity.this),
                        new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final String path) {
                        // Runs the installer on the downloaded file; the progress dialog is closed
                        // first so it is not left over the install screen.
                        pd.dismiss();
                        Log.d(TAG, "onDownloadSuccess: 下载成功");
                        //自动安装新版本
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Log.d(TAG, "onDownloadSuccess: android版本");
                            // This authority must match the provider declared in the app manifest,
                            // or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(HomeActivity.this, "com.telrevan.hengchengshi.provider", new File(path));
                            i.setDataAndType(uri, "application/vnd.android.package-archive");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            Log.d(TAG, "onDownloadSuccess: android版本》》》》");
                            i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(i);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // The value is shown against the max of 100 set above, so the listener is
                        // expected to report a percentage.
                        pd.setProgress(progress);
                        Log.d(TAG, "onDownloading: "+progress);
                    }

                    @Override
                    public void onDownloadFailed() {
                        pd.dismiss();
                        // getInstance is called with this activity before the static showToast is
                        // used.
                        ToastUtil.getInstance(HomeActivity.this);
                        ToastUtil.showToast("下载失败,请到应用商店去更新版本！");
                    }
                });
                // The update dialog is closed as soon as the download starts, without waiting for
                // its result; the progress dialog takes over from there.
                if (mUpdateDialog != null) {
                    mUpdateDialog.dismiss();
                }
            }
        });
    }
}
