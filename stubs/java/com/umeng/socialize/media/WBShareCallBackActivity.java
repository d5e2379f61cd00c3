// Stand-in for the Umeng share SDK (com.umeng.socialize.media.WBShareCallBackActivity): the
// activity Weibo returns to after a share; it hands the result to UMShareAPI and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareAPI.get(this).onActivityResult(ShareAction.REQUEST_CODE, getIntent().getIntExtra("result", RESULT_OK), getIntent());
        finish();
    }
}
