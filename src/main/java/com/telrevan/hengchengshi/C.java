/*
 * Gathers the app's shared constants into nested holder classes: server endpoint paths, a
 * broadcast action, event-bus message codes and preference keys. Activities build request
 * addresses by passing one of the Url paths to getCompletePath, which puts the server base path in
 * front of it. The other groups are plain values that the senders and receivers of broadcasts, bus
 * events and stored preferences must agree on.
 */
package com.telrevan.hengchengshi;

/**
 * 静态常量类
 * @className C
 */
public class C {
	/**
	 * Joins the two strings directly with no separator added, so each Url path must begin with a
	 * slash; for example USER_LOGIN yields SERVICE_PATH followed by "/auth/login". SERVICE_PATH is
	 * a non-final static, so each call reads whatever it holds at that moment, and reassigning it
	 * redirects every later request.
	 */
	public static String getCompletePath(String url) {
		return Url.SERVICE_PATH + url;
	}
	
	/**
	 * Url接口常量类
	 */
	public static final class Url {

		// 服务器路径
		public static String SERVICE_PATH = "https://203.0.113.10:8080";
		
		/**
		 * 接口url
		 */
		public static final String USER_LOGIN = "/auth/login";// 登录
		/**
		 * These paths are relative and only form a full address once passed through
		 * getCompletePath; each value must match the server route exactly.
		 */
		public static final String MODIFY_NICK = "/auth/nick";// 修改昵称
		public static final String MODIFY_ICON = "/auth/icon";// 修改头像
		public static final String MODIFY_PASSWORD = "/auth/cpwd";// 修改密码
		public static final String FORGET_PASSWORD = "/auth/pwd";// 忘记密码
		public static final String SEND_VERIFICATION = "/auth/code";// 发送验证码
		
		public static final String LOAD_DEVICE_LIST = "/device/list";// 获取设备列表
		
		public static final String CHECK_UPDATE = "/version/check";// 检查更新
		
		public static final String OPINION_MAILBOX = "/mail/add";// 意见邮箱
		public static final String OPINION_FEEDBACK = "/feedback/add";// 提交反馈
		public static final String HISTORY_MAIL_LIST = "/mail/list";// 历史邮件列表

		public static final String LOAD_BANNER = "/banner/all";// 获取轮播图
		public static final String BANNER_DETAIL = "/banner/detail";// 获取轮播图详情
		public static final String KITCHEN_LIST = "/kicthen/list";// 获取开放厨房列表
		public static final String KITCHEN_DETAIL = "/kicthen/detail";// 获取开放厨房详情
		public static final String CIRCLE_LIST = "/circle/all";// 首页动态列表
		public static final String ISSUE_DYNAMIC = "/circle/publish";// 发布动态
		public static final String FABULOUS_DYNAMIC = "/circle/thumb";// 点赞动态
		public static final String COMMENT_DYNAMIC = "/circle/comment";// 评论
		public static final String DELETE_COMMENT = "/circle/delcomment";// 删除评论
		public static final String DELETE_DYNAMIC = "/circle/delcircle";// 删除动态

		public static final String LOAD_CONTACT_LIST="/comm/list";//获取通讯录列表
		public static final String LOAD_FRIEND_LIST="/comm/friends";//获取好友列表
		public static final String FRIEND_HANDLE_LIST = "/comm/handlefriends";//好友申请列表
		public static final String LOAD_ADD_FRIEND_LIST = "/comm/tofriends";//待添加好友列表
		public static final String LOAD_FRIEND_BY_GROUP = "/comm/groupusers";//群组中的好友
		public static final String LOAD_GROUP_LIST = "/comm/classgroup";//分组列表
		public static final String IS_FRIEND_APPLY = "/comm/hasnew";//好友是否有新申请
		public static final String CREATE_GROUP_LOAD_FRIEND = "/comm/gfriends";//创建群组时获取好友列表接口
		public static final String AGREE_FRIEND_APPLY = "/comm/pass";//同意好友申请
		public static final String CHECK_IS_FRIEND = "/comm/check";//检测是否为好友
		public static final String BATCH_ADD_FRIEND = "/comm/addbatch";//发出好友请求
		public static final String LOAD_CHILD_INFO = "/auth/child";//获取班级接口
		public static final String DELETE_FRIEND = "/comm/del";//删除好友
		public static final String DELETE_FRIEND_APPLY = "/comm/delhandle";//拒绝好友申请

		public static final String SYSTEM_MESSAGE = "/sysmsg/list";//系统消息列表
		public static final String SYSTEM_MESSAGE_DETAIL = "/sysmsg/detail";//系统消息详情
		public static final String LEAVE_MESSAGE = "/attence/list";//请假消息列表
		public static final String DYNAMIC_DETAIL = "/dynamic/detail";//动态详情
		public static final String LEAVE_EXAMINE = "/attence/opera";//审批请假
		public static final String LEAVE_APPLY = "/attence/apply";//请假申请
		public static final String REVOKE_APPLY = "/attence/cancel";//撤销请假
		public static final String LOAD_ATTEND_LIST = "/attence/datelist";//加载老师考勤列表或家长的某个考勤
		public static final String ATTEND_MESSAGE = "/attence/infolist";//老师考勤列表信息接口
		public static final String LOAD_INDEX_DYNAMIC = "/dynamic/list";//首页的我的卡片列表
		public static final String DYNAMIC_COLECTION = "/dynamic/opera";//动态收藏or取消收藏
		public static final String COLLECTION_LIST = "/dynamic/collects";//获取收藏列表
	}

	/**
	 * 广播
	 */
	public final static class Receiver{

		//收藏状态刷新
		public final static int COLLECTION_STATE = 0x001;
		/**
		 * Intent action for a collection-state refresh broadcast; senders and registered receivers
		 * must use this same string. COLLECTION_STATE beside it is a separate int code and is not
		 * part of the action.
		 */
		public final static String COLLECTION_STATE_REFRENSH = "android.intent.action.collection_state_refrensh";
	}

	/**
	 * 事件总线类型
	 */
	public final static class EventBus{
		/**
		 * Event codes are compared as ints, so each must stay distinct within this class. They
		 * repeat values used in other groups (Receiver.COLLECTION_STATE is also 0x001), so a code
		 * only identifies an event together with its group.
		 */
		public final static int BANNER_SUCCESS = 0x001;
		public final static int DYNAMIC_SUCCESS = 0x002;
		public final static int BANNER_FAILED = 0x003;
		public final static int REPLY_COMMENT = 0x004;// 回复评论
		public final static int REPLY_TOUSER = 0x005;// 回复某人
		public final static int DELETE_REPLY = 0x006;// 删除回复
		public final static int REFRENSH_CIRCLE = 0x007;// 更新圈子
	}
	
	/**
	 * SharedPreference类
	 */
	public final static class SharedPreference{
		// 存用户信息
		public final static String USER_JSON = "user_json";	
		// 存是否登录
		public final static String IS_LOGIN = "is_login";
		// 消息自增id
		public final static String NOTI_NUM = "noti_num";
		// 是否开启通知
		public final static String IS_PUSH = "is_push";
	}
	
}
