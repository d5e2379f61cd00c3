/*
 * Shows a school home screen: a list whose header holds a banner slider and shortcut buttons,
 * above a paged feed of dynamics loaded 10 rows at a time. initData builds the list and adapter,
 * registers a broadcast receiver that is given the same list and adapter, then starts the banner
 * request and the first-page request. The banner reply reaches the slider through EventBus, so
 * onMessage only receives it between onStart and onStop. Feed replies update the list directly in
 * the request callback. Pull-down reloads page 1 and the banners, and pull-up asks for the page
 * after the last one that returned rows.
 */
package com.telrevan.hengchengshi.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.DynamicDetailActivity;
import com.telrevan.hengchengshi.activity.FamilyActivity;
import com.telrevan.hengchengshi.activity.H5Activity;
import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.KitchenActivity;
import com.telrevan.hengchengshi.activity.MonitorListActivity;
import com.telrevan.hengchengshi.activity.RecordActivity;
import com.telrevan.hengchengshi.adapter.IndexAdapter;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.bean.Banner;
import com.telrevan.hengchengshi.bean.Dynamic;
import com.telrevan.hengchengshi.bean.Event;
import com.telrevan.hengchengshi.bean.result.BannerResult;
import com.telrevan.hengchengshi.bean.result.DynamicResult;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.receiver.UserCollectionReceiver;
import com.telrevan.hengchengshi.util.ChildAnimationExample;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.AbListView.AbPullToRefreshView;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SchoolFragment extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener
		,AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener{

	private ListView         mListView;
	private SliderLayout     mSliderLayout;
	private IndexAdapter     indexAdapter;
	/**
	 * Last page number that came back with rows; starts at 1 and only moves when a page is
	 * non-empty.
	 */
	private int              mCurrentPage = 1;
	private static final     int ROW = 10;
	private AbPullToRefreshView mPullToRefreshView;
	private List<Dynamic>    mDynamicList;
	private UserCollectionReceiver mReceiver;
	/**
	 * Container inside the list header that holds the slider; initSliderLayout empties it and adds
	 * a new slider each time.
	 */
	RelativeLayout relativeLayout;
	private View viewHead;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_school;
	}

	@Override
	protected void lazyLoad() {
		Log.e("Team","SchoolFragment");
	}
	
	/**
	 * 初始化sliderLayout
	 * @param bannerList
	 */
	private void initSliderLayout(List<Banner> bannerList){
		// Builds a fresh slider on every call, one page per banner; an empty list gives a slider
		// with no pages. Each page's click handler captures its own banner, so tapping the second
		// page opens the second banner's detail.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mSliderLayout = new SliderLayout(getContext());
		mSliderLayout.setLayoutParams(params);
		mSliderLayout.requestLayout();
		PagerIndicator indicator = mSliderLayout.getPagerIndicator();
		// Selected and unselected indicator colours, each as an ARGB int with alpha in the top
		// byte.
		indicator.setDefaultIndicatorColor(0xff97d80c, 0x80ffffff);
		indicator.setDefaultSelectedIndicatorSize(8f, 8f, PagerIndicator.Unit.DP);
		indicator.setDefaultUnselectedIndicatorSize(8f, 8f, PagerIndicator.Unit.DP);
		for(int i=0; i<bannerList.size(); i++){
			final DefaultSliderView textSliderView = new DefaultSliderView(getContext());
			final Banner banner = bannerList.get(i);
			// A null or empty image URL falls back to the bundled default banner image.
			if(!TextUtils.isEmpty(banner.getImageurl())){
				textSliderView
						.image(banner.getImageurl());
			}else{
				textSliderView
						.image(R.drawable.banner_default);
			}
			mSliderLayout.addSlider(textSliderView);
			textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
				@Override
				public void onSliderClick(BaseSliderView slider) {
					Intent mIntent = new Intent(mActivity, H5Activity.class);
					mIntent.putExtra("title", "消息详情");
					// The detail page is the completed "/banner/detail" path plus the banner's id
					// as a query, e.g. id 7 gives "...?banner_id=7".
					mIntent.putExtra("url", C.getCompletePath("/banner/detail") + "?" + "banner_id=" + banner.getId());
					startActivity(mIntent);

				}
			});
		}
		// Drops the previous slider so a header refresh replaces it instead of stacking a second
		// one; the new one goes in at index 0.
		relativeLayout.removeAllViews();
		relativeLayout.addView(mSliderLayout,0);
		mSliderLayout.setCustomAnimation(new ChildAnimationExample());
		mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		// Starts paging after a 3000 ms delay, then every 3000 ms, and resumes cycling after the
		// user touches it.
		mSliderLayout.startAutoCycle(3000,3000,true);
	}
	
	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		mListView = (ListView) view.findViewById(R.id.listView);
		mPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.pullRefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(true);
		mListView.scrollBy(0,2);
		viewHead = View.inflate(mActivity, R.layout.list_head, null);
		// Adding the header shifts every list position by one, which the item click handler in
		// initData undoes.
		mListView.addHeaderView(viewHead);
		relativeLayout = (RelativeLayout) viewHead.findViewById(R.id.relativeLayout);
		// All five header buttons share onClick, which picks the action by view id.
		viewHead.findViewById(R.id.load_more).setOnClickListener(this);
		viewHead.findViewById(R.id.monitor).setOnClickListener(this);
		viewHead.findViewById(R.id.kitchen).setOnClickListener(this);
		viewHead.findViewById(R.id.record).setOnClickListener(this);
		viewHead.findViewById(R.id.family).setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		mDynamicList = new ArrayList<>();
		indexAdapter = new IndexAdapter(mDynamicList, mActivity);
		mListView.setAdapter(indexAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if(mDynamicList.size()>0 && position>0){
					Intent i = new Intent(mActivity,DynamicDetailActivity.class);
					i.putExtra("dynamic",mDynamicList.get(position-1));
					startActivity(i);
				}
			}
		});
		// The receiver gets the same list and adapter instances, so loadDynamic must keep changing
		// mDynamicList in place rather than assigning a new list.
		mReceiver = new UserCollectionReceiver(mDynamicList, indexAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.collection_state_refrensh");
		// Registered on the host activity here and unregistered in onDetach.
		mActivity.registerReceiver(mReceiver, filter);
		loadBanner();
		loadDynamic(1);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// After pages 1 and 2 have returned rows mCurrentPage is 2, so this asks for page 3; if
		// page 3 is empty mCurrentPage stays 2 and the next pull asks for page 3 again.
		loadDynamic(mCurrentPage+1);
		// The footer spinner closes after a fixed 1000 ms whether or not the request has answered;
		// the Handler posts to the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterLoadFinish();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Refresh asks for page 1 again; old rows are cleared only once that page returns rows.
		loadDynamic(1);
		loadBanner();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 1000);
	}
	
	@Subscribe
    public void onMessage(Event event){
		switch(event.getTag()){
			case C.EventBus.BANNER_SUCCESS:
				// BANNER_SUCCESS carries the banner list posted by loadBanner; BANNER_FAILED means the
				// request failed or the status was not 0, and the slider is rebuilt with no banners.
				List<Banner> bannerList = (List<Banner>) event.getObj();//获取从服务器上拿到的数据，用来跟新数据
				initSliderLayout(bannerList);
				break;
			case C.EventBus.BANNER_FAILED:
				initSliderLayout(new ArrayList<Banner>());
				break;
			default:
				break;
			
		}
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Because registration lasts only from onStart to onStop, a banner result posted while the
		// fragment is stopped is not delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.monitor:
				startActivity(new Intent(mActivity, MonitorListActivity.class));
				break;
			case R.id.kitchen:
				startActivity(new Intent(mActivity, KitchenActivity.class));
				break;
			case R.id.record:
				startActivity(new Intent(mActivity, RecordActivity.class));
				break;
			case R.id.family:
				startActivity(new Intent(mActivity, FamilyActivity.class));
				break;
			case R.id.load_more:
				((HomeActivity)mActivity).openMore();
				break;
		}
	}

	/**
	 * 请求banner
	 */
	public void loadBanner(){
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// Reads the school id from MyApplication.user, so a user must be set before either request
		// runs.
		params.put("school_id",String.valueOf(MyApplication.user.getSchoolId()));
		RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/banner/all"), this.getClass().getName(), params, new IReqCallBack() {
			@Override
			public void onReqSuccess(String result) {
				BannerResult bannerResult = GsonUtil.GsonToBean(result, BannerResult.class);
				// Status 0 is success; any other status or a network failure posts BANNER_FAILED so the
				// slider is still rebuilt.
				if(bannerResult.getStatus() == 0){
					EventBus.getDefault().post(new Event(bannerResult.getData(), C.EventBus.BANNER_SUCCESS));
				}else{
					EventBus.getDefault().post(new Event(null, C.EventBus.BANNER_FAILED));
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				EventBus.getDefault().post(new Event(null, C.EventBus.BANNER_FAILED));
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * 请求动态
	 */
	public void loadDynamic(final int currentPage){
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.clear();
		params.put("school_id",String.valueOf(MyApplication.user.getSchoolId()));
		params.put("page",String.valueOf(currentPage));
		params.put("rows",String.valueOf(ROW));
		RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/dynamic/list"), this.getClass().getName(), params, new IReqCallBack() {
			@Override
			public void onReqSuccess(String result) {
				DynamicResult dynamicResult = GsonUtil.GsonToBean(result, DynamicResult.class);
				if(dynamicResult.getStatus() == 0){
					if(dynamicResult.getData()!=null&&dynamicResult.getData().size()>0){
						// The page number is recorded only when the page had rows, which is what
						// onFooterLoad builds on.
						mCurrentPage = currentPage;
						if(currentPage==1){
							// Page 1 replaces the contents while later pages append; the list is
							// cleared in place because the adapter and receiver hold this
							// instance.
							mDynamicList.clear();
						}
						mDynamicList.addAll(dynamicResult.getData());
						indexAdapter.notifyDataSetChanged();
					}
				}else{
					// A non-zero status shows the server's message; onReqFailed shows nothing and
					// leaves the list as it was.
					mToast.showToast(dynamicResult.getMsg());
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

	@Override
	public void onDetach() {
		super.onDetach();
		// Skips unregistering when there is no host activity or initData never created the
		// receiver.
		if(mActivity!=null){
			if(mReceiver != null){
				mActivity.unregisterReceiver(mReceiver);
			}
		}
	}
}
