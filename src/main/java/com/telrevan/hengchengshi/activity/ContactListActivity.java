/*
 * Shows the user's contacts in a RecyclerView, sorted by the pinyin of each nickname, with a
 * letter bar for jumping through the list. initData sets up the adapter, the letter bar and a
 * local broadcast receiver, then posts the user's class ids to the /comm/list endpoint. On success
 * each result gets a header letter and pinyin, the results are sorted, and they replace the
 * contents of mMessageList, the list the adapter was built with. Letter taps scroll to the
 * matching group, and broadcasts change a contact's friend flag in place.
 */
package com.telrevan.hengchengshi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.adapter.ContactAdapter;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.bean.result.PersonResult;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.PinYinUtils;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.IM.LetterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表
 */

public class ContactListActivity extends BaseActivity {
    /**
     * ContactAdapter was given this same list instance, so it is cleared and refilled rather than
     * reassigned; that way the adapter always shows the current data.
     */
    private List<Person> mMessageList;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ContactAdapter mContactAdapter;
    private LetterView mLetterView;


    /**
     * Both are set in registerBroadcastReceiver, and onDestroy unregisters only when both are
     * non-null.
     */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLetterView = (LetterView) findViewById(R.id.letterView);
    }

    @Override
    public void initData() {
        mMessageList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mContactAdapter = new ContactAdapter(mRecyclerView, mMessageList, R.layout.item_char);
        mRecyclerView.setAdapter(mContactAdapter);
        mContactAdapter.setItemClickListener(new ContactAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position, View view) {
                Intent intent = new Intent(getApplicationContext(), FriendDetailActivity.class);
                // position indexes mMessageList directly, so it relies on the adapter's order
                // matching the sorted list; Person is Parcelable so it can be passed as the
                // friendInfo extra.
                intent.putExtra("friendInfo", mMessageList.get(position));
                startActivity(intent);
            }
        });
        mLetterView.setOnWordsChangeListener(new LetterView.onWordsChangeListener() {
            @Override
            public void wordsChange(String words) {
                updateListView(words);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLayoutManager.findFirstVisibleItemPosition();
            }
        });
        //加载联系人列表
        loadContactList();
        // The request above is asynchronous, so this runs before the response arrives; the
        // receiver only edits entries already in mMessageList, so a broadcast that comes earlier
        // finds nothing to update.
        registerBroadcastReceiver();
    }

    /**
     * 联系人列表
     */
    private void loadContactList() {
        ArrayMap<String, String> params = new ArrayMap<>();
        StringBuffer classIds = new StringBuffer();
        // Builds a comma-separated id list with one entry per element of the user's data, e.g.
        // class ids 5, 7 and 9 give "5,7,9". Teachers (isteacher == 1) contribute getClasses()
        // instead of getClassid(), and an empty data list sends an empty string.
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
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/list"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                PersonResult personResult = GsonUtil.GsonToBean(result, PersonResult.class);
                // Status 0 means success. A successful reply with no data leaves the previous list
                // as it was, while any other status shows the server's message.
                if (personResult.getStatus() == 0) {
                    if (personResult.getData() != null && personResult.getData().size() > 0) {
                        mMessageList.clear();
                        mMessageList.addAll(getSortList(personResult.getData()));
                        // Entries whose header is A-Z (codes 65 to 90) sort before "#" entries.
                        // Two lettered contacts are compared by their full pinyin, so "zhang" and
                        // "li" end up in the order li, zhang; "#" entries keep their order.
                        Collections.sort(mMessageList, new Comparator<Person>() {
                            @Override
                            public int compare(Person lhs, Person rhs) {
                                int lhs_ascii = lhs.getHeaderWord().toUpperCase().charAt(0);
                                int rhs_ascii = rhs.getHeaderWord().toUpperCase().charAt(0);
                                if (lhs_ascii >= 65 && lhs_ascii <= 90)
                                    if (rhs_ascii >= 65 && rhs_ascii <= 90)
                                        return lhs.getPinyin().compareTo(rhs.getPinyin());
                                    else
                                        return -1;
                                else if (rhs_ascii >= 65 && rhs_ascii <= 90)
                                    return 1;
                                else
                                    return 0;
                            }
                        });
                        mContactAdapter.notifyDataSetChanged();
                    }
                } else {
                    mToast.showToast(personResult.getMsg());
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
     * Fills in each person's pinyin and header letter in place and returns the same list. The
     * header is the uppercased first pinyin character when it is A-Z and "#" otherwise: pinyin
     * starting with "w" gives "W", and pinyin starting with a digit gives "#". The pinyin must be
     * non-empty, because substring(0, 1) needs one character.
     */
    private List<Person> getSortList(List<Person> personList) {
        for (Person person : personList) {
            String nick = person.getNick();
            String pinyin = PinYinUtils.getPinyin(nick);
            String Fpinyin = pinyin.substring(0, 1).toUpperCase();
            if (Fpinyin.matches("[A-Z]")) {
                person.setHeaderWord(Fpinyin);
            } else {
                person.setHeaderWord("#");
            }
            person.setPinyin(pinyin);
        }
        return personList;
    }

    /**
     * Scrolls to the first contact whose header equals the tapped letter, which is the start of
     * that letter's group in the sorted list. If no contact has that letter, the list does not
     * move.
     */
    private void updateListView(String words) {
        for (int i = 0; i < mMessageList.size(); i++) {
            String headerWord = mMessageList.get(i).getHeaderWord();
            if (words.equals(headerWord)) {
                mRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }


    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // The filter accepts three intent actions, but the receiver switches on the "action"
        // string extra instead, so all three actions are handled the same way.
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_new_notify");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String username = intent.getStringExtra("username");
                switch (intent.getStringExtra("action")) {
                    // action_delete marks the user as not a friend ("0") and action_pass marks
                    // them as a friend ("1"); any other value is ignored.
                    case "action_delete":
                        updateContactList(username, "0");
                        break;
                    case "action_pass":
                        updateContactList(username, "1");
                        break;
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Only the first person whose username matches is updated, and then the whole list is redrawn.
     * TextUtils.equals lets a null username match only a person with a null username.
     */
    private void updateContactList(String username, String isFriend) {
        for (Person person : mMessageList) {
            if (TextUtils.equals(username, person.getUsername())) {
                person.setIsFriend(isFriend);
                mContactAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }
}
