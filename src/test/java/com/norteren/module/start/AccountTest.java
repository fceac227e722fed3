/*
 * Drives the account screens under Robolectric against the local ShopServer: registration, login,
 * logout, password reset, nickname, password and mobile changes, the about screen and feedback.
 * Each test reaches a screen by clicking through from the main screen and opening the activity
 * that click started. It fills fields with type, then checks the toast. It also checks what the
 * app stored (OperationUtil, the cart table, the cart bean) and what the server recorded. Format
 * mistakes are read from the latest toast at once, while server answers are waited for with
 * awaitToast. The helpers share the field main: myTab sets it and backToMain resumes it.
 */
package com.norteren.module.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norteren.AppTestBase;
import com.norteren.database.shoppingcart;
import com.norteren.database.util.DataBaseUtil;
import com.norteren.module.basic.Activity_About;
import com.norteren.module.basic.Activity_ChangeMobile;
import com.norteren.module.basic.Activity_ChangeNickName;
import com.norteren.module.basic.Activity_ChangePassword;
import com.norteren.module.basic.Activity_FeedBack;
import com.norteren.module.basic.Activity_ForgetPassword;
import com.norteren.module.basic.Activity_Message;
import com.norteren.module.basic.Activity_UserInfo;
import com.norteren.operation.OperationDB;
import com.norteren.operation.OperationUtil;
import com.renrodex.client.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class AccountTest extends AppTestBase {

	/**
	 * PASS is six characters and passes every format check below, while "abc12", one character
	 * shorter, is refused.
	 */
	private static final String TEL = "13800000001", PASS = "abc123";
	/**
	 * The main screen's controller. myTab replaces it on every call, and backToMain and
	 * assertShowsUser work on whatever myTab set last in the same test.
	 */
	private ActivityController<FragmentActivity_Main> main;

	// ------------------------------------------------------------ register

	@Test
	public void registerWithACodeLogsTheNewUserIn() throws Exception {
		Activity_Login login = loginScreen();
		click(login, R.id.useBtn);
		Activity_GetCode reg = follow(login);
		type(reg, R.id.teledit, TEL);
		click(reg, R.id.getcode);
		awaitToast("验证码已发送");
		TextView getcode = (TextView) reg.findViewById(R.id.getcode);
		// The countdown starts between 50 and 69 seconds. For example, from 60 s, idling 50
		// seconds leaves 10 s and the button stays unclickable. Another 10 seconds bring back the
		// original label and make it clickable again.
		assertTrue(getcode.getText().toString().matches("[56][0-9] s"));
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
		assertTrue(getcode.getText().toString().matches("[01][0-9] s"));
		assertFalse(getcode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals("获取验证码", getcode.getText().toString());
		assertTrue(getcode.isClickable());

		// Registration reads its code from the server with 0 as the second argument. The mobile
		// change uses 1 and the password reset uses 2.
		type(reg, R.id.codedit, ShopServer.lastCode(TEL, 0));
		type(reg, R.id.password, PASS);
		click(reg, R.id.submitbtn);
		awaitToast("注册成功");
		// Both screens close, so the register screen must also finish the login screen beneath it.
		idleUntil(() -> reg.isFinishing() && login.isFinishing());
		String token = ShopServer.user(TEL).getString("token");
		assertFalse(token.isEmpty());
		// The token the app saved must be the one the server issued for the new user.
		assertEquals(token, OperationUtil.getToken(reg));
		assertShowsUser(backToMain(), TEL);
	}

	@Test
	public void registrationRefusesBadNumberPasswordCodeKnownNumberAndUntickedAgreement() throws Exception {
		ShopServer.addUser("13800000002", "老用户", PASS);
		Activity_GetCode reg = Robolectric.buildActivity(Activity_GetCode.class).setup().get();
		type(reg, R.id.teledit, "23800000001");
		click(reg, R.id.getcode);
		// This number starts with 2, so it is refused locally. The toast is read at once, and the
		// server never issues a code for it.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(ShopServer.lastCode("23800000001", 0));

		type(reg, R.id.teledit, "13800000002");
		click(reg, R.id.getcode);
		// A number the server already knows is refused by the server, again without issuing a
		// code.
		awaitToast("该手机号已注册");
		assertNull(ShopServer.lastCode("13800000002", 0));

		type(reg, R.id.teledit, TEL);
		click(reg, R.id.getcode);
		awaitToast("验证码已发送");
		type(reg, R.id.codedit, ShopServer.lastCode(TEL, 0));
		type(reg, R.id.password, "abc12");
		click(reg, R.id.submitbtn);
		assertEquals("请输入正确的密码格式", ShadowToast.getTextOfLatestToast());
		// wrong gives a six-digit code different from the one issued, so only the code is at fault
		// here.
		type(reg, R.id.codedit, wrong(ShopServer.lastCode(TEL, 0)));
		type(reg, R.id.password, PASS);
		click(reg, R.id.submitbtn);
		awaitToast("验证码错误");
		type(reg, R.id.codedit, ShopServer.lastCode(TEL, 0));
		// The agreement box starts ticked, so this click unticks it and submitting is refused with
		// the agreement toast.
		click(reg, R.id.checkbox); // the agreement, ticked at first
		click(reg, R.id.submitbtn);
		assertEquals("请阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());
		// Waiting for outstanding replies first makes sure no earlier submit created the user
		// after all.
		awaitReplies();
		assertNull(ShopServer.user(TEL));
		assertFalse(OperationUtil.getLogin(reg));
	}

	// ------------------------------------------------------------ log in

	@Test
	public void loginShowsTheNicknameAndMovesGuestCartRowsToTheUser() throws Exception {
		ShopServer.addUser(TEL, "小明", PASS);
		// The guest row is stored before login, and login must hand it over to the user with its
		// count of 2 unchanged.
		guestCartRow(3, 2);
		Activity_Login login = loginScreen();
		type(login, R.id.teledit, TEL);
		type(login, R.id.passedit, PASS);
		click(login, R.id.loginbtn);
		idleUntil(login::isFinishing);
		assertShowsUser(backToMain(), "小明");
		List<shoppingcart> rows = new DataBaseUtil(login).getHelper().getShoppingCartDao().queryForAll();
		assertEquals(1, rows.size());
		assertEquals(TEL, rows.get(0).getUser_id());
		assertEquals(2, rows.get(0).getGoods_num());
		// The shared cart bean now lists goods id 3, the moved row.
		assertEquals(List.of(3), JKApplication.getBean_ShoppingCart().getListGoodsid());
	}

	@Test
	public void loginRefusesBadFormatsBeforeSendingAndShowsTheServersRefusals() throws Exception {
		ShopServer.addUser(TEL, "小明", PASS);
		Activity_Login login = loginScreen();
		// Each case is {number, password, expected toast}. They cover a ten-digit number, a number
		// starting with 12, passwords of 5 and 19 characters, and one with an underscore. All are
		// refused without a server reply, which is why the toast is read directly.
		String[][] local = {{"1380000000", PASS, "请输入正确的手机号码"}, {"12800000001", PASS, "请输入正确的手机号码"},
				{TEL, "abc12", "请输入正确的密码格式"}, {TEL, "abcdefghij123456789", "请输入正确的密码格式"},
				{TEL, "abc_123", "请输入正确的密码格式"}};
		for (String[] c : local) {
			type(login, R.id.teledit, c[0]);
			type(login, R.id.passedit, c[1]);
			click(login, R.id.loginbtn);
			// The number and password pair labels a failing case.
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		type(login, R.id.teledit, "13800000009");
		type(login, R.id.passedit, PASS);
		click(login, R.id.loginbtn);
		awaitToast("该手机号未注册");
		type(login, R.id.teledit, TEL);
		type(login, R.id.passedit, "abc124");
		click(login, R.id.loginbtn);
		awaitToast("密码错误");
		assertFalse(OperationUtil.getLogin(login));
		assertFalse(login.isFinishing());
	}

	// ------------------------------------------------------------ log out

	@Test
	public void logoutShowsTheLoginButtonAndClearsTheCart() throws Exception {
		login(TEL, PASS);
		// The row is added after login and still shows in the badge as 2, so logging out must hide
		// the badge and empty the cart bean.
		guestCartRow(3, 2);
		FragmentActivity_Main main = myTab();
		TextView badge = (TextView) main.findViewById(R.id.shopcarnum);
		assertEquals("2", badge.getText().toString());
		assertEquals("注销", text(main, R.id.usetext));
		click(main, R.id.useBtn);
		awaitToast("已退出登录");
		assertLoggedOut(main);
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(JKApplication.getBean_ShoppingCart().getListGoodsid().isEmpty());
		// Logging out also clears the token on the server's side.
		assertEquals("", ShopServer.user(TEL).getString("token"));
	}

	@Test
	public void aReplyWithAnEmptyTokenLogsTheAppOut() throws Exception {
		login(TEL, PASS);
		FragmentActivity_Main main = myTab();
		// Starting the server again makes it forget the session, so the logout request carries a
		// token the server no longer accepts.
		ShopServer.start(); // the server restarts and knows the session no more
		click(main, R.id.useBtn);
		awaitToast("请先登录");
		assertFalse(OperationUtil.getLogin(main));
		// "none" is the value a logged-out app reports as its number. guestCartRow uses the same
		// value as the owner of guest rows.
		assertEquals("none", OperationUtil.getUserTel(main));
		assertEquals("", OperationUtil.getToken(main));
		// the title button is still there; with no token it logs out without asking the server
		click(main, R.id.useBtn);
		// This toast is read at once because no request is sent when the token is empty.
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertLoggedOut(main);
	}

	// ------------------------------------------------------------ forgotten password

	@Test
	public void forgottenPasswordIsResetWithACode() throws Exception {
		ShopServer.addUser(TEL, "小明", PASS);
		Activity_Login login = loginScreen();
		click(login, R.id.forgetpassword);
		Activity_ForgetPassword fp = follow(login);
		type(fp, R.id.telEdit, TEL);
		click(fp, R.id.getcode);
		awaitToast("验证码已发送");
		// The reset flow reads its code with 2.
		type(fp, R.id.codeEdit, ShopServer.lastCode(TEL, 2));
		type(fp, R.id.newPassEdit, "newpass1");
		click(fp, R.id.submitbtn);
		awaitToast("密码重置成功");
		assertTrue(fp.isFinishing());

		// The login screen is still open under the finished reset screen. The old password now
		// fails and only the new one logs in.
		type(login, R.id.teledit, TEL);
		type(login, R.id.passedit, PASS);
		click(login, R.id.loginbtn);
		awaitToast("密码错误");
		type(login, R.id.passedit, "newpass1");
		click(login, R.id.loginbtn);
		idleUntil(login::isFinishing);
		assertTrue(OperationUtil.getLogin(login));
	}

	@Test
	public void forgottenPasswordChecksNumberCodeAndPasswordInTurn() throws Exception {
		Activity_ForgetPassword fp = Robolectric.buildActivity(Activity_ForgetPassword.class).setup().get();
		type(fp, R.id.telEdit, TEL);
		click(fp, R.id.getcode);
		awaitToast("该手机号未注册");
		ShopServer.addUser(TEL, "小明", PASS);
		click(fp, R.id.getcode);
		awaitToast("验证码已发送");
		// Each case is {number, code, new password, expected toast}, checked in that order. They
		// cover a number with a letter, an empty code, a code with a letter and a three-character
		// password.
		String[][] local = {{"1380000000x", "123456", "newpass1", "请输入正确的手机号码"},
				{TEL, "", "newpass1", "请输入正确验证码"}, {TEL, "12a456", "newpass1", "请输入正确验证码"},
				{TEL, "123456", "new", "密码格式不正确"}};
		for (String[] c : local) {
			type(fp, R.id.telEdit, c[0]);
			type(fp, R.id.codeEdit, c[1]);
			type(fp, R.id.newPassEdit, c[2]);
			click(fp, R.id.submitbtn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		type(fp, R.id.telEdit, TEL);
		// A well-formed but wrong code gets through the local checks and is refused by the server.
		type(fp, R.id.codeEdit, wrong(ShopServer.lastCode(TEL, 2)));
		type(fp, R.id.newPassEdit, "newpass1");
		click(fp, R.id.submitbtn);
		awaitToast("验证码错误");
		assertFalse(fp.isFinishing());
	}

	// ------------------------------------------------------------ user info

	@Test
	public void userInfoNeedsALogin() throws Exception {
		FragmentActivity_Main main = myTab();
		click(main, R.id.user_layout);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		// No screen is started, so the account screen is reachable only after login.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void changeNicknameShowsOnTheMyTab() throws Exception {
		login(TEL, PASS);
		// userInfo has already clicked the nickname row, and follow opens the screen that click
		// started.
		Activity_ChangeNickName nick = follow(userInfo(R.id.nickname_layout));
		assertEquals("用户0001", text(nick, R.id.nameEdit));
		type(nick, R.id.nicknameEdit, "新名字");
		click(nick, R.id.savebtn);
		awaitToast("昵称修改成功");
		assertTrue(nick.isFinishing());
		assertEquals("新名字", ShopServer.user(TEL).getString("nickname"));
		assertShowsUser(backToMain(), "新名字");
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		login(TEL, PASS);
		Activity_ChangePassword cp = follow(userInfo(R.id.password_layout));
		type(cp, R.id.olePassEdit, "abc124");
		type(cp, R.id.newPassEdit, "newpass1");
		click(cp, R.id.savebtn);
		awaitToast("原密码错误");
		type(cp, R.id.olePassEdit, PASS);
		click(cp, R.id.savebtn);
		awaitToast("密码修改成功");
		assertTrue(cp.isFinishing());
		// Logging in with the new password is the proof that the server stored it.
		login(TEL, "newpass1");
	}

	@Test
	public void changeMobileWithACodeForTheNewNumber() throws Exception {
		login(TEL, PASS);
		Activity_ChangeMobile cm = follow(userInfo(R.id.tel_layout));
		assertEquals(TEL, text(cm, R.id.teledit));
		type(cm, R.id.newtelEdit, TEL);
		click(cm, R.id.getcode);
		// Asking for a code for the current number is refused locally.
		assertEquals("请不要输入相同的手机号码", ShadowToast.getTextOfLatestToast());
		String tel2 = "13900000002";
		type(cm, R.id.newtelEdit, tel2);
		click(cm, R.id.getcode);
		awaitToast("验证码已发送");
		type(cm, R.id.codeEdit, ShopServer.lastCode(tel2, 1));
		type(cm, R.id.passEdit, PASS);
		click(cm, R.id.savebtn);
		awaitToast("手机号码修改成功");
		assertTrue(cm.isFinishing());
		assertEquals(tel2, OperationUtil.getUserTel(cm));
		// The account moves to the new number, so the server no longer knows the old one.
		assertNull(ShopServer.user(TEL));
		login(tel2, PASS);
	}

	@Test
	public void changeMobileWithACodeAskedForOnAnEarlierVisit() throws Exception {
		login(TEL, PASS);
		Activity_UserInfo info = userInfo(R.id.tel_layout);
		Activity_ChangeMobile asked = follow(info);
		String tel2 = "13900000002";
		type(asked, R.id.newtelEdit, tel2);
		click(asked, R.id.getcode);
		awaitToast("验证码已发送");
		click(asked, R.id.backBtn);
		// The second visit reuses the code asked for on the first visit, so a code stays valid
		// after its screen is left.
		click(info, R.id.tel_layout);
		Activity_ChangeMobile cm = follow(info);
		type(cm, R.id.newtelEdit, tel2);
		type(cm, R.id.codeEdit, ShopServer.lastCode(tel2, 1));
		type(cm, R.id.passEdit, PASS);
		click(cm, R.id.savebtn);
		awaitToast("手机号码修改成功");
		assertTrue(cm.isFinishing());
		assertEquals(tel2, OperationUtil.getUserTel(cm));
	}

	// ------------------------------------------------------------ about, feedback

	@Test
	public void aboutChecksForUpdatesDialsAndOpensTheAgreement() throws Exception {
		FragmentActivity_Main main = myTab();
		click(main, R.id.about_layout);
		Activity_About about = follow(main);
		click(about, R.id.ver_layout);
		assertEquals("当前已是最新版.", ShadowToast.getTextOfLatestToast());

		click(about, R.id.tel_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming the dialog places the call at once rather than only opening the dialer, and
		// the dialog then closes.
		assertEquals("tel:4000000000", call.getDataString());
		assertFalse(dialog.isShowing());

		click(about, R.id.protocol_layout);
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(Activity_Message.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.appvendor.example/protocol/index.htm", page.getStringExtra("webaddr"));
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		FragmentActivity_Main main = myTab();
		click(main, R.id.feedback_layout);
		Activity_FeedBack fb = follow(main);
		type(fb, R.id.contactEdit, "qq 12345");
		click(fb, R.id.submitBtn);
		assertEquals("亲，请输入您要反馈的内容！", ShadowToast.getTextOfLatestToast());
		// Submitting with only a contact filled in stores nothing on the server.
		assertEquals(0, ShopServer.feedback().length());
		type(fb, R.id.contentEdit, "送货再快一点");
		click(fb, R.id.submitBtn);
		awaitToast("感谢您的反馈");
		assertTrue(fb.isFinishing());
		JSONObject stored = ShopServer.feedback().getJSONObject(0);
		assertEquals("送货再快一点", stored.getString("content"));
		assertEquals("qq 12345", stored.getString("contact"));
	}

	// ------------------------------------------------------------ helpers

	/** The main screen, switched to its "my" tab. */
	private FragmentActivity_Main myTab() throws Exception {
		main = mainController();
		click(main.get(), R.id.tab_rb_d);
		return main.get();
	}

	/** Back on the main screen from the screens above it: it and its tab resume. */
	private FragmentActivity_Main backToMain() {
		// Pausing and resuming lets the tab show the state that the screens above it changed. This
		// needs main to have been set by myTab earlier in the same test.
		main.pause().resume();
		idle();
		return main.get();
	}

	/**
	 * Opens the login screen from the "my" tab's login button, replacing main on the way.
	 */
	private Activity_Login loginScreen() throws Exception {
		FragmentActivity_Main main = myTab();
		click(main, R.id.loginbtn);
		return follow(main);
	}

	/** The "my" tab's account row, then the given row of the account screen (the user is logged in). */
	private Activity_UserInfo userInfo(int row) throws Exception {
		FragmentActivity_Main main = myTab();
		click(main, R.id.user_layout);
		Activity_UserInfo info = follow(main);
		click(info, row);
		return info;
	}

	/**
	 * Logged in means the user panel shows instead of the login panel, with the given name.
	 */
	private static void assertShowsUser(FragmentActivity_Main main, String nickname) {
		assertTrue(main.findViewById(R.id.userinfo).isShown());
		assertFalse(main.findViewById(R.id.userlogin).isShown());
		assertEquals(nickname, text(main, R.id.name));
	}

	/**
	 * Besides the views, the stored login flag must be false.
	 */
	private static void assertLoggedOut(FragmentActivity_Main main) {
		assertTrue(main.findViewById(R.id.loginbtn).isShown());
		assertFalse(main.findViewById(R.id.userinfo).isShown());
		assertFalse(main.findViewById(R.id.useBtn).isShown());
		assertFalse(OperationUtil.getLogin(main));
	}

	/** A row put into the cart while no one is logged in. */
	private static void guestCartRow(int goodsId, int num) {
		shoppingcart row = new shoppingcart();
		row.setGoods_id(goodsId);
		row.setGoods_name("商品" + goodsId);
		row.setGoods_price("2.50");
		// "none" is the owner number the app reports when no one is logged in, so this row counts
		// as a guest's. The insert must succeed, or the test stops here.
		row.setUser_id("none");
		row.setHas(1);
		row.setGoods_num(num);
		row.setChose_state(1);
		assertTrue(OperationDB.insertShopingData(RuntimeEnvironment.getApplication(), row));
	}

	/**
	 * Returns "000000" unless that is the issued code, in which case it returns "000001". The
	 * result is always a well-formed six-digit code that differs from code, which must not be
	 * null.
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "000001" : "000000";
	}
}
