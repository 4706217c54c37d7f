/*
 * Drives the emulated phone through the shelf menu's login, profile, usage report, feedback,
 * guide, about, settings and update entries, against the local server whose folder is kept in
 * server. JUnit runs the tests in name order (d_ before da_, e_ before ea_), and each test builds
 * on the state the previous ones leave. The login reached in c_ is still in place for d_ and da_,
 * and the update prompts of j_ rely on the catalogue lines rewritten earlier in the same test. The
 * login helpers all act on the shared login form, which picture() rebinds whenever a new form is
 * shown.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The shelf menu's login, help and settings entries (login and profile, usage report, feedback,
 * guide and about, system settings, update check), against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShelfMenuTest {
    /**
     * Folder of the server started once for the class; catalogue() rewrites files in it and log()
     * reads the files the server writes there.
     */
    private static File server;
    /**
     * The login form the helpers act on, set in a_ and da_ and rebound by picture() when the
     * picture view shows a new LoginForm.
     */
    private static Form login;

    @BeforeClass
    public static void startPhone() throws Exception {
        server = Phone.startServer();
        Phone.start();
        // Dismisses the first-run welcome menu so that the shelf receives the later key presses.
        Phone.press(Phone.RSK);
    }

    @Test
    public void a_shelfMenuLoginOpensTheFormWhoseChecksRefuseBadInput() throws Exception {
        // While logged out, entry '6' opens the login form; once logged in, d_ shows that the same
        // digit leads to the profile page instead.
        menu('6');
        Phone.waitFor(() -> Phone.shown() instanceof LoginForm, 5000);
        login = (Form) Phone.shown();
        // Accounts of 0, 3 and 11 characters are refused with the same message prefix, while a
        // 6-digit account passes the account check and is then refused only for its password.
        assertRefused("", "secret", "请输入正确的");
        assertRefused("123", "secret", "请输入正确的");
        assertRefused("12345678901", "secret", "请输入正确的");
        assertRefused("123456", "", "密码不能为空");
        assertRefused("123456", "┍┍┍", "请重新输入密码");
        // A sent request swaps the first item for a Gauge (see b_), so a TextField here shows that
        // no refusal reached the server.
        assertTrue("no request was sent", login.get(0) instanceof TextField);
    }

    @Test
    public void b_aRefusedPasswordShowsTheProgressThenTheServersErrorText() throws Exception {
        fill("123456", "wrong");
        Phone.command(login, "发送");
        // The Gauge replaces the first item before the command returns, so it can be checked at
        // once, before the server's reply arrives as an alert.
        assertTrue(login.get(0) instanceof Gauge);
        waitForAlert("帐号或密码错误");
        // Once the error alert is gone, the text fields come back for another try.
        Phone.waitFor(() -> login.get(0) instanceof TextField, 5000);
        assertFalse(LoginForm.isLoggedIn());
    }

    @Test
    public void c_theCaptchaBranchShowsAPictureRefusesShortCodesRenewsItAndLogsIn() throws Exception {
        // The password "captcha" leads the server to answer with a picture to read instead of a
        // session.
        fill("123456", "captcha");
        // sent from the password field, as a user sends it: the code field of the picture gets
        // the focus, and the code is typed into it
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.DOWN);
        Phone.waitFor(() -> (Boolean) Phone.field(login.get(1), "focus"), 5000);
        Phone.command(login, "发送");
        Image first = picture();
        // Sent with the code field still empty, the code is refused locally with a format alert,
        // and the picture stays.
        Phone.command(login, "发送");
        waitForAlert("验证码格式不正确");
        Phone.command(login, "更换验证码");
        Image second = picture();
        // assertNotSame compares identities, so a renewed picture must be a new Image object.
        assertNotSame(first, second);
        type("0000"); // not the code drawn: refused with a new picture
        Phone.command(login, "发送");
        assertNotSame(second, picture());
        assertFalse(LoginForm.isLoggedIn());
        // drawnCode asks the server for the code bound to this form's loginSid, so the login
        // succeeds on the real value.
        type(drawnCode());
        Phone.command(login, "发送");
        Phone.waitFor(LoginForm::isLoggedIn, 5000);
        // The session id and nickname are derived from the account, as the asserted values show.
        assertEquals("s-123456", LoginForm.getSessionId());
        assertEquals("123456", LoginForm.getNickname());
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
        // A successful login moves to tab 1 and opens the profile page there.
        assertEquals(1, TabPanel.selectedIndex);
        assertEquals("profile", pageId());
    }

    @Test
    public void d_loggedInTheMenuOffersTheProfileAndTheSessionOutlivesARestart() throws Exception {
        // Returns to tab 0 so that the menu opened next is the shelf's.
        AppScreens.getInstance().tabPanel.selectTab(0);
        menu();
        DownloadSession menu = Phone.screen().getPopup();
        // Once logged in, popup item 6 is unchecked and item 7 is checked.
        assertFalse(menu.getItem(6).checked);
        assertTrue(menu.getItem(7).checked);
        Phone.press('6');
        assertEquals(1, TabPanel.selectedIndex);
        assertEquals("profile", pageId());

        // Saving, logging out and loading again shows that the session id is kept in the record
        // store and survives a restart.
        LoginForm.saveRecord();
        LoginForm.logout();
        LoginForm.loadRecord();
        assertEquals("s-123456", LoginForm.getSessionId());
        LoginForm.getInstance().reloadFields(true);
        Form again = LoginForm.getInstance();
        assertEquals("123456", ((TextField) again.get(0)).getString());
        // The password field holds this fixed five-character string rather than the
        // seven-character password typed in c_.
        assertEquals("┍┍┍┍┍", ((TextField) again.get(1)).getString());
        // Choice 0 of the third item decides whether the password is saved, as da_ shows when it
        // clears it.
        assertTrue(((ChoiceGroup) again.get(2)).isSelected(0));
        Phone.command(again, "返回");
        // Leaves the shelf tab selected for the tests that follow.
        AppScreens.getInstance().tabPanel.selectTab(0);
    }

    @Test
    public void e_theUsageLogGoesOutOnceBeforeTheFirstRequestAndIsClearedOnSuccess() throws Exception {
        UserStats.getInstance().saveStats();
        // Saving the stats opens a new usage log starting with "START=".
        assertTrue(UserStats.log.startsWith("START="));
        menu('5', '2');
        // The update check's request first sends the usage log, which is then emptied in memory
        // once the server has logged it as SEQ=1.
        Phone.waitFor(() -> "".equals(UserStats.log) && log("report.log").contains("SEQ=1"), 5000);
        Phone.waitFor(() -> !DownloadMonitor.progressDialog.isVisible(), 5000);
        menu('5', '2');
        Phone.waitFor(() -> !DownloadMonitor.progressDialog.isVisible(), 5000);
        // Splitting on "START=" gives one more piece than there are occurrences, e.g. "aSTART=b"
        // gives 2 pieces and a count of 1, so the log went out only once over two checks.
        assertEquals(1, log("report.log").split("START=").length - 1);
    }

    @Test
    public void f_feedbackRefusesEmptyContentThenPostsItAndThanks() throws Exception {
        menu('5', '3');
        Phone.waitFor(() -> Phone.shown() instanceof FeedbackForm, 5000);
        Form form = (Form) Phone.shown();
        // Sending with empty content raises an alert, after which the form comes back by itself.
        Phone.command(form, "发送");
        Phone.waitFor(() -> Phone.shown() instanceof Alert, 5000);
        assertEquals("反馈内容不能为空", ((Alert) Phone.shown()).getString());
        Phone.waitFor(() -> Phone.shown() == form, 5000);

        ((TextField) form.get(0)).setString("1380013800");
        ((TextField) form.get(1)).setString("12345");
        ((TextField) form.get(2)).setString("好看&a=1");
        Phone.command(form, "发送");
        // On sending, the first item becomes a StringItem with the thanks text before the post
        // completes.
        assertTrue(((StringItem) form.get(0)).getText().startsWith("您的反馈已提交"));
        Phone.waitFor(() -> log("feedback.log").contains("&mobileNo=1380013800&"), 5000);
        // The posted fields arrive in order, with the content ending the logged line.
        assertTrue(log("feedback.log").contains("No=12345&content=好看&a=1\n"));
        Phone.command(form, "返回");
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
    }

    @Test
    public void g_theGuideAndAboutAreExtractedIntoTheAppFolderAndOpenedInTheReader() throws Exception {
        menu('5', '1');
        // Screen 2 is the reader opening the extracted guide; the file written to the app folder
        // must match the bundled resource byte for byte.
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertArrayEquals(resource("/res/ope.txt"), Files.readAllBytes(new File(Phone.appFolder(), "ope.t").toPath()));
        // The right soft key leaves the reader and returns to screen 0.
        Phone.press(Phone.RSK);
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
        menu('5', '4');
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertArrayEquals(resource("/res/about.txt"), Files.readAllBytes(new File(Phone.appFolder(), "about.t").toPath()));
        Phone.press(Phone.RSK);
    }

    @Test
    public void h_systemSettingsBackDiscardsRestoreGivesDefaultsAndSaveKeepsThem() throws Exception {
        Form form = openSystemSettings();
        assertEquals("系统设置", form.getTitle());
        choose(form, 1, 1, 1);
        // Back discards the choices: fontSize keeps the value compared here, and the form reopens
        // with every group at index 0.
        Phone.command(form, "返回");
        assertEquals(HttpCommunicator.modeProxy, AppConfig.fontSize);
        form = openSystemSettings();
        assertChoices(form, 0, 0, 0);
        choose(form, 1, 1, 1);
        // Restoring the defaults keeps the same form shown and resets all three groups to index 0.
        Phone.command(form, "恢复默认设置");
        assertSame(form, Phone.shown());
        assertChoices(form, 0, 0, 0);
        choose(form, 1, 1, 1);
        Phone.command(form, "保存");
        assertEquals(HttpCommunicator.modeDirect, AppConfig.fontSize);
        // Overwrites the in-memory values so that load() must bring the saved ones back from
        // storage.
        AppConfig.fontSize = HttpCommunicator.modeProxy;
        AppConfig.theme = AppConfig.version = ServerConfig.readMode;
        AppConfig.load();
        assertEquals(HttpCommunicator.modeDirect, AppConfig.fontSize);
        assertEquals(0, AppConfig.theme);
        assertEquals(0, AppConfig.version);
        assertChoices(openSystemSettings(), 1, 1, 1);
        // Restores and saves the defaults so that later tests start from them.
        Phone.command(Phone.shown(), "恢复默认设置");
        Phone.command(Phone.shown(), "保存");
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
    }

    @Test
    public void j_theUpdateCheckAnswersLatestOptionalOrForcedAndRunsWeekly() throws Exception {
        // Puts a known text into the hint so that the wait below only ends on the new answer, not
        // on an older one.
        AppScreens.hintPopup.showTip("-");
        menu('5', '2');
        Phone.waitFor(() -> "当前版本为最新版".equals(lines(AppScreens.hintPopup)), 5000);

        // Raises the advertised latest version on the server so that the next check finds a newer
        // one.
        catalogue("update.latest=2.0.0.0001");
        menu('5', '2');
        waitForPrompt("检查到有新版本：2.0.0.0001是否立即下载？", "确定", "下一次");
        // The right soft key declines the optional update: no prompt stays selected and reserved
        // stays 0.
        Phone.press(Phone.RSK);
        assertNull(Phone.screen().getSelectedLink());
        assertEquals(0, AppConfig.reserved);

        Field last = AppConfig.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        // 6 × 86400000 ms is six days ago, too recent for the automatic check, so checkUpdateDue
        // leaves checkedToday false.
        last.setLong(null, System.currentTimeMillis() - 6 * 86400000L);
        AppConfig.checkUpdateDue();
        assertFalse(AppConfig.checkedToday);
        // Eight days ago the check is due: it shows the prompt and resets lastCheckTime to the
        // current time, within a minute.
        last.setLong(null, System.currentTimeMillis() - 8 * 86400000L);
        AppConfig.checkUpdateDue();
        waitForPrompt("检查到有新版本：2.0.0.0001是否立即下载？", "确定", "下一次");
        assertTrue(System.currentTimeMillis() - last.getLong(null) < 60000);
        Phone.press(Phone.RSK);

        // A minimum version above the current one turns the prompt into a forced upgrade with an
        // exit choice.
        catalogue("update.minimum=2.0.0.0000");
        menu('5', '2');
        waitForPrompt("检查到有新版本，需要您升级后才能继续使用", "立即升级", "退出");
        assertEquals("http://main.books.example/download/reader.jad", AppConfig.updateUrl);
        // Choosing the upgrade sets reserved to 1.
        Phone.press(Phone.LSK, Phone.DOWN);
        assertEquals(1, AppConfig.reserved);
    }

    @Test
    public void k_anUpdateIntroReplacesTheTextAndTheForcedPromptsRightKeyExits() throws Exception {
        // An update_code of 3 shows update_intro as the text of the optional prompt.
        AppConfig.parseUpdate("{\"update_code\":\"3\",\"update_intro\":\"新版来了\"}");
        assertPrompt("新版来了", "确定", "下一次");
        Phone.press(Phone.RSK);
        assertEquals(0, AppConfig.reserved);
        assertNull(Phone.screen().getSelectedLink());
        // An update_code of 0 shows the intro in the hint instead of a prompt.
        AppConfig.parseUpdate("{\"update_code\":\"0\",\"update_intro\":\"已是新版\"}");
        assertEquals("已是新版", lines(AppScreens.hintPopup));

        // An update_code of 1 forces the upgrade; the right soft key then stops the scheduler and
        // ends the app, so this test runs last.
        AppConfig.parseUpdate("{\"update_code\":\"1\"}");
        assertEquals(1, AppConfig.reserved);
        ItemScheduler.getInstance().keyPressed(Phone.RSK);
        Phone.waitFor(() -> !ItemScheduler.running, 5000);
    }

    /**
     * Opens the menu and picks the entries by their digits once the canvas shows no hint or
     * progress: a key pressed while the canvas loop animates them can be lost, as keyPressed wakes
     * the loop only when it already waits.
     */
    private static void menu(int... digits) throws Exception {
        // The 8-second wait also covers the progress left over from an earlier request.
        Phone.waitFor(() -> !AppScreens.hintPopup.isVisible() && !DownloadMonitor.progressDialog.isVisible(), 8000);
        Phone.press(Phone.LSK);
        Phone.press(digits);
    }

    private static Form openSystemSettings() throws Exception {
        // Entry '4' then '2' opens the system settings.
        menu('4', '2');
        Phone.waitFor(() -> Phone.shown() instanceof SettingsForm, 5000);
        return (Form) Phone.shown();
    }

    /**
     * Item i of the form gets its choice from indexes[i]; e.g. (1, 1, 1) picks the second choice
     * in each of the first three groups.
     */
    private static void choose(Form form, int... indexes) {
        for (int i = 0; i < indexes.length; i++) {
            ((ChoiceGroup) form.get(i)).setSelectedIndex(indexes[i], true);
        }
    }

    private static void assertChoices(Form form, int... indexes) {
        for (int i = 0; i < indexes.length; i++) {
            assertEquals(indexes[i], ((ChoiceGroup) form.get(i)).getSelectedIndex());
        }
    }

    private static void waitForPrompt(String text, String ok, String cancel) throws Exception {
        // A prompt counts as shown once the screen's selected link is a MessageBox.
        Phone.waitFor(() -> Phone.screen().getSelectedLink() instanceof MessageBox, 5000);
        assertPrompt(text, ok, cancel);
    }

    private static void assertPrompt(String text, String ok, String cancel) throws Exception {
        SettingItem box = Phone.screen().getSelectedLink();
        assertEquals(text, lines(box));
        // The box keeps the confirm text in its label and the cancel text in its link.
        assertEquals(ok, box.getLabel());
        assertEquals(cancel, box.getLink());
    }

    /** The text a MessageBox or the hint shows, its wrapped lines joined. */
    private static String lines(Object widget) throws Exception {
        // Reads the private lines array; null means nothing has been laid out yet.
        Field f = widget.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        return f.get(widget) == null ? null : String.join("", (String[]) f.get(widget));
    }

    /** Changes one "update.*" line of the stand-in's catalogue copy. */
    private static void catalogue(String line) throws Exception {
        File f = new File(server, "catalogue.txt");
        // The key keeps the "=", e.g. "update.latest=2.0.0.0001" gives "update.latest=", and the
        // multiline pattern "^update\.latest=.*$" replaces that whole line; with no such line the
        // file stays unchanged.
        String key = line.substring(0, line.indexOf('=') + 1);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        Files.write(f.toPath(), text.replaceAll("(?m)^" + key.replace(".", "\\.") + ".*$", line).getBytes(StandardCharsets.UTF_8));
    }

    private static String log(String name) throws Exception {
        File f = new File(server, name);
        // A log the server has not written yet reads as empty, so the polling waits keep trying
        // until it appears.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = ShelfMenuTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private static void assertRefused(String account, String password, String message) throws Exception {
        fill(account, password);
        Phone.command(login, "发送");
        // Each refusal is matched by its alert text prefix; waitForAlert then puts the login form
        // back for the next try.
        waitForAlert(message);
    }

    private static void fill(String account, String password) {
        ((TextField) login.get(0)).setString(account);
        ((TextField) login.get(1)).setString(password);
    }

    private static void waitForAlert(String message) throws Exception {
        Phone.waitFor(() -> Phone.shown() instanceof Alert && ((Alert) Phone.shown()).getString().startsWith(message), 5000);
        // Shows the login form again at once instead of waiting for the alert to time out.
        com.tencent.mqqreader.MQQReader.display.setCurrent(login);
    }

    private static Image picture() throws Exception {
        // Waits for a LoginForm with exactly two items, the first an ImageItem, and rebinds login
        // to it, since the picture may come in a new form.
        Phone.waitFor(() -> Phone.shown() instanceof LoginForm && (login = (Form) Phone.shown()).size() == 2 && login.get(0) instanceof javax.microedition.lcdui.ImageItem, 5000);
        return ((javax.microedition.lcdui.ImageItem) login.get(0)).getImage();
    }

    /** Types text with the host's input method into the focused field of the form shown. */
    private static void type(String text) throws Exception {
        // Waits until the code field has the focus, then pastes through the host input method so
        // that the text arrives as typed keys; the assert confirms it reached that field.
        Phone.waitFor(() -> (Boolean) Phone.field(login.get(1), "focus"), 5000);
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste(text);
        assertEquals(text, ((TextField) login.get(1)).getString());
    }

    /** The code the stand-in drew into the picture shown, read as the user reads it. */
    private static String drawnCode() throws Exception {
        // Calls the server class's static captchaCode with the form's loginSid through reflection.
        java.lang.reflect.Method code = Class.forName("BookStoreServer").getDeclaredMethod("captchaCode", String.class);
        code.setAccessible(true);
        return (String) code.invoke(null, Phone.field(login, "loginSid"));
    }

    private static String pageId() throws Exception {
        Field f = BookCityScreen.class.getDeclaredField("currentPage");
        f.setAccessible(true);
        // Reads the store panel's private current page and returns its "pageid" entry.
        return (String) ((Page) f.get(AppScreens.getInstance().storePanel)).get("pageid");
    }

    @Test
    public void da_aPasswordNotToBeSavedIsNotWrittenToTheLoginRecord() throws Exception {
        // Reloading the fields shows the login form again, still logged in from c_.
        LoginForm.getInstance().reloadFields(true);
        Phone.waitFor(() -> Phone.shown() instanceof LoginForm, 5000);
        login = (Form) Phone.shown();
        fill("123456", "secret");
        ((ChoiceGroup) login.get(2)).setSelectedIndex(0, false);
        Phone.command(login, "发送");
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
        LoginForm.saveRecord();
        RecordStore rs = RecordStore.openRecordStore("LoginData", false);
        // Record 1 holds three UTF strings: the session id, the account, and "unknown" in the
        // password's place.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        assertEquals("s-123456", in.readUTF());
        assertEquals("123456", in.readUTF());
        assertEquals("unknown", in.readUTF());
        AppScreens.getInstance().tabPanel.selectTab(0);
    }

    @Test
    public void ea_aSessionAfterOneLongLoggedSessionIsStillLogged() throws Exception {
        // A log of more than 10,200 characters after "START=" must still load back with its "END="
        // part added.
        UserStats.log = "START=" + new String(new char[10200]).replace('\0', 'x');
        UserStats.getInstance().saveStats();
        UserStats.loadStats();
        assertTrue(UserStats.log.startsWith("START=") && UserStats.log.indexOf("END=") > 0);
        // Empties the log so that no later request sends it.
        UserStats.log = "";
    }

    /** Chooses the displayable's command with this label, as the phone's soft keys do. */
}
