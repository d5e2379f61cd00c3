package com.telrevan.hengchengshi;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享回调Activity
 * @className WBShareActivity
 */
public class WBShareActivity extends WBShareCallBackActivity{
	
}
