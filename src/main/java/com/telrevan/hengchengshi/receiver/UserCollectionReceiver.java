/*
 * Keeps a shown list in step with collection-state broadcasts. On a COLLECTION_STATE message it
 * finds the Dynamic whose id matches the "dynamicId" extra, stores the "collectState" string on
 * it, and tells the adapter to redraw. The list and adapter belong to the caller and are changed
 * in place.
 */
package com.telrevan.hengchengshi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.bean.Dynamic;

import java.util.List;

public class UserCollectionReceiver extends BroadcastReceiver {
	
	private List<Dynamic> mDynamicList;
	private BaseAdapter mAdapter;
	
	/**
	 * The adapter should display this same list, because notifyDataSetChanged is the only signal
	 * it gets about the edit.
	 */
	public UserCollectionReceiver(List<Dynamic> dynamic_list, BaseAdapter dynamic_adapter) {
		this.mDynamicList = dynamic_list;
		this.mAdapter = dynamic_adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "type" reads as 0 and is dropped by the default branch, so only COLLECTION_STATE
		// changes anything.
		int type = intent.getIntExtra("type", 0);
		switch (type) {
		case C.Receiver.COLLECTION_STATE:
			int dynamicId = intent.getIntExtra("dynamicId", -1);
			String collectState = intent.getStringExtra("collectState");
			int index = -1;
			// The scan stops at the first matching id. A missing "dynamicId" extra reads as -1, so
			// it matches only an item whose id is -1.
			for (int i = 0; i < mDynamicList.size(); i++) {
				if(mDynamicList.get(i).getId() == dynamicId){
					index = i;
					break;
				}
			}
			// 当前列表中没有该动态时不做处理
			if (index == -1) {
				break;
			}
			mDynamicList.get(index).setIsCollect(collectState);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

}
