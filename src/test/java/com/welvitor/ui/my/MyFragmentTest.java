/*
 * Exercises the "my" tab under Robolectric against the local RiverServer: logging in with an SMS
 * code, the user's info, picking and uploading an avatar, the version check, logout, and the login
 * form's own refusals. Logging in goes through sendCode, which opens login from the exit row and
 * asks for a code, then logIn, which types the code the server recorded for TEL; loggedIn chains
 * the two. Several tests read or set the application's GlobalField, which holds the logged-in user
 * and the head image URL.
 */
package com.welvitor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sun.net.httpserver.HttpServer;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.TestSupport;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.load.LoginActivity;
import com.welvitor.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private static final String TEL = "13812345678";
    @Rule
    public final TestSupport.StubServer stub = new TestSupport.StubServer();

    @Test
    public void loginWithTheSentCode() {
        LoginActivity login = sendCode(TestSupport.startMain());
        TextView obtain = login.findViewById(R.id.obtain_text);
        // After sending, the obtain button counts down, showing 已发送(5Ns) in its first ten seconds,
        // and stays disabled meanwhile.
        TestSupport.await(() -> obtain.getText().toString().matches("已发送\\(5\\ds\\)"));
        assertFalse(obtain.isEnabled());
        MainActivity main = logIn(login, stub.server.lastCode(TEL));
        // The phone is shown masked: 13812345678 becomes 138****5678, its middle four digits
        // hidden.
        assertEquals("138****5678", text(main, R.id.user));
        assertEquals("退出登录", text(main, R.id.exit));
    }

    @Test
    public void infoShowsTheUser() {
        MainActivity main = loggedIn();
        // The stub's new users have no e-mail, WeChat or QQ; give this one some.
        GlobalField gf = globalField();
        gf.setEmail("li@river.cn");
        gf.setWeix("wx_li");
        gf.setQq("10086");
        main.findViewById(R.id.info_layout).performClick();
        InfoActivity info = TestSupport.next(main, InfoActivity.class);
        assertEquals("138****5678", text(info, R.id.phone_text));
        assertEquals("li@river.cn", text(info, R.id.email_text));
        assertEquals("wx_li", text(info, R.id.wx_text));
        assertEquals("10086", text(info, R.id.qq_text));
        // The time is shown as year-month-day hours:minutes:seconds.
        assertTrue(text(info, R.id.time_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAvatarIsScaledUploadedAndShown() throws Exception {
        MainActivity main = loggedIn();
        File png = new File(main.getFilesDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The 800 by 600 source is both the picked picture and, later, the camera's photo.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera is given a folder that it can write its photo into.
        main.findViewById(R.id.head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Uri photo = shadowOf(main).getNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // This camera request is never answered; only its output folder is checked.
        assertTrue(new File(photo.getPath()).getParentFile().isDirectory());

        main.findViewById(R.id.head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A request started from a fragment carries extra bits above the low 16, so masking
        // recovers the fragment's own code.
        assertEquals(MyFragment.HEAD_PICTURE_NEW, pick.requestCode & 0xffff);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // The upload is asynchronous; the URL appears in the global field once it is done.
        TestSupport.await(() -> globalField().getHeadImageUrl() != null);
        String url = globalField().getHeadImageUrl();
        assertTrue(url.startsWith("http://127.0.0.1:" + RiverServer.PORT + "/river/files/"));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(200, stored.getWidth());
            // 800 by 600 comes back as 200 by 150: scaled to a quarter, with the aspect kept.
            assertEquals(150, stored.getHeight());
        }
        ImageView head = main.findViewById(R.id.head);
        // Glide fades from the placeholder to the loaded picture.
        TestSupport.await(() -> head.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) head.getDrawable()).getDrawable(1) instanceof GlideDrawable);

        // The camera's photo comes to the screen made anew while the camera was in front.
        main.findViewById(R.id.head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The camera answer is the same PNG copied to the EXTRA_OUTPUT path.
        Files.copy(png.toPath(), new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                .toPath(), StandardCopyOption.REPLACE_EXISTING);
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        // The result goes to the recreated instance with null data, so the photo is read from the
        // file alone.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // A URL different from the first shows that a second upload happened.
        TestSupport.await(() -> !url.equals(globalField().getHeadImageUrl()));
    }

    @Test
    public void versionCheckTellsLatestOrOffersNewer() {
        MainActivity main = TestSupport.startMain();
        showMyTab(main);
        main.findViewById(R.id.version_layout).performClick();
        TestSupport.await(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // When the app is current, only a toast appears and no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The server now reports version 2, named "2.0", with notes and a download link.
        stub.server.setVersion(2, "2.0", "修复若干问题", "http://127.0.0.1/app.apk");
        main.findViewById(R.id.version_layout).performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title puts 发现新版本 v before the version name.
        assertEquals("发现新版本 v2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void logoutClearsTheSavedUserAndComesBackLoggedOut() {
        MainActivity main = loggedIn();
        main.findViewById(R.id.exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认退出？", text(confirm.findViewById(R.id.tip_text)));
        // Confirming ends main, which goes back through the loading screen.
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(main.isFinishing());
        android.content.SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.welvitor.govmrkt.riverchief.2c.preferences.config", Context.MODE_PRIVATE);
        // The saved user code and token are set to empty strings rather than removed, since a
        // removed key would give the null default here.
        assertEquals("", saved.getString("userCode", null));
        assertEquals("", saved.getString("token", null));
        LoadActivity load = TestSupport.next(main, LoadActivity.class);
        MainActivity again = TestSupport.next(load, MainActivity.class);
        showMyTab(again);
        // The new main shows the logged-out labels in the same views.
        assertEquals("未登录", text(again, R.id.user));
        assertEquals("登录", text(again, R.id.exit));
    }

    @Test
    public void loginFormRefusesBadPhoneOrCodeWithoutRequest() {
        MainActivity main = TestSupport.startMain();
        showMyTab(main);
        main.findViewById(R.id.exit).performClick();
        LoginActivity login = TestSupport.next(main, LoginActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        // Eleven digits beginning 12 are refused before any code is asked for.
        type(login, R.id.phone_edit, "12812345678");
        login.findViewById(R.id.obtain_text).performClick();
        assertEquals("手机号不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        // A ten-digit number is refused at login before the code is checked.
        type(login, R.id.phone_edit, "1381234567");
        type(login, R.id.code_edit, "1234");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("手机号不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_edit, TEL);
        // A three-digit code is refused while the number is valid.
        type(login, R.id.code_edit, "123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("验证码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        // Every request shows the loading dialog: none was made.
        assertTrue(before == ShadowDialog.getLatestDialog());
        // The server holds no code for the refused number.
        assertNull(stub.server.lastCode("12812345678"));
    }

    @Test
    public void successWithoutUserRecordIsRefused() throws Exception {
        // The server now answers publicLogin with success but an empty user list.
        HttpServer noUser = TestSupport.answerOnly(stub, "publicLogin",
                "{\"status\":\"0\",\"msg\":\"登录成功\",\"datas\":[]}", new AtomicInteger());
        try {
            MainActivity main = TestSupport.startMain();
            showMyTab(main);
            main.findViewById(R.id.exit).performClick();
            LoginActivity login = TestSupport.next(main, LoginActivity.class);
            type(login, R.id.phone_edit, TEL);
            type(login, R.id.code_edit, "1234");
            login.findViewById(R.id.login_btn).performClick();
            // A success with no user record is reported as a failed login.
            TestSupport.await(() -> "登录失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // No screen was started and the global field stays logged out.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(globalField().isLogin());
        } finally {
            // The replacement answerer is stopped whatever the test's outcome.
            noUser.stop(0);
        }
    }

    @Test
    public void complaintsAndInfoSendLoggedOutUserToLogin() {
        // Logged out, both the complaint row and the info row start the login screen instead.
        MainActivity main = TestSupport.startMain();
        showMyTab(main);
        main.findViewById(R.id.complaint_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.info_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private LoginActivity sendCode(MainActivity main) {
        showMyTab(main);
        // The exit row reads 登录 while logged out and opens the login screen.
        main.findViewById(R.id.exit).performClick();
        LoginActivity login = TestSupport.next(main, LoginActivity.class);
        type(login, R.id.phone_edit, TEL);
        login.findViewById(R.id.obtain_text).performClick();
        // The toast appears only after the server accepts the request, so the test waits for it.
        TestSupport.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    private MainActivity logIn(LoginActivity login, String code) {
        type(login, R.id.code_edit, code);
        login.findViewById(R.id.login_btn).performClick();
        // peek leaves the intent for TestSupport.next, which builds the main screen that login
        // opened.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = TestSupport.next(login, MainActivity.class);
        showMyTab(main);
        return main;
    }

    private MainActivity loggedIn() {
        LoginActivity login = sendCode(TestSupport.startMain());
        // Reads the code the server recorded for TEL when sendCode asked for it.
        return logIn(login, stub.server.lastCode(TEL));
    }

    private static void showMyTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // settle lets the tab's views come up before they are looked up.
        TestSupport.settle();
    }

    private static GlobalField globalField() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
