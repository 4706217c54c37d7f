/*
 * A login form that checks the typed account and password and sends them as a GET through
 * RequestQueue, with this form as the reply listener. onComplete reads the JSON reply: success
 * stores the session details, a code of 101 shows a captcha picture in a fresh form and asks for
 * its code, a first failure retries once, and any later failure rebuilds the entry form with an
 * error. Account, encoded password, session id, nickname and VIP flag sit in static fields that
 * the rest of the app reads through static getters. saveRecord and loadRecord keep these in a
 * single-record RMS store. state and resultCode decide what the send command does.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import com.tencent.mqqreader.MQQReader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class LoginForm extends Form implements Listener, CommandListener
{
    private TextField accountField;
    private TextField passwordField;
    private ChoiceGroup savePasswordBox;
    private TextField captchaField;
    private Gauge progressGauge;

    /**
     * Single shared form; back and a successful login set it to null, so the next getInstance
     * builds a new form.
     */
    private static LoginForm instance = null;

    /**
     * The change-captcha command is recognised in commandAction by comparing this label text.
     */
    private String changeCaptchaLabel = "更换验证码";
    /**
     * Command types 4 and 2 are OK and BACK in the Command class.
     */
    private Command sendCommand = new Command("发送", 4, 0);
    private Command backCommand = new Command("返回", 2, 0);
    private Command changeCaptchaCommand = new Command(changeCaptchaLabel, 2, 0);
    private String loginErrorText = "登录错误";

    private static String qqAccount;
    private static String encodedPassword;
    /**
     * -1 until a reply gives a code; 0 means success, 101 means a captcha is needed, and 203 is
     * used for any failure.
     */
    private int resultCode;
    private String loginSid;
    private static String sessionId = "";
    private byte[] captchaImage;
    /**
     * saveRecord writes only while this is true.
     */
    private static boolean dirty = false;
    private int maxProgress = 100;
    private HttpRequest request = null;

    /**
     * 100 while the account and password fields are shown, 101 on the captcha form.
     */
    private int state = -1;
    // Shown in the password field when a saved password exists
    private String maskedPassword = "┍┍┍┍┍";

    /**
     * Allows one silent resend after the first failed reply.
     */
    private boolean firstLogin = true;
    private static String nickname;
    private String errorMessage;
    private static boolean isVip;
    private static boolean savePassword = true;
    private static String recordStoreName = "LoginData";

    /**
     * Fields accept up to 12 account characters, 16 password characters and 6 captcha characters.
     * ChoiceGroup type 2 is MULTIPLE, giving a single tick box.
     */
    private LoginForm()
    {
        super("登录");

        this.accountField = new TextField("请输入帐号", "", 12, TextField.PHONENUMBER);
        this.passwordField = new TextField("请输入密码", "", 16, TextField.PASSWORD);
        this.progressGauge = new Gauge("正在发送中...", false, maxProgress, 0);
        this.savePasswordBox = new ChoiceGroup(null, 2, new String[]
                                               {
                                                   "保存密码"
                                               }, null);
        this.captchaField = new TextField("请输入验证码", "", 6, TextField.ANY);

        buildForm();

        addCommand(sendCommand);
        addCommand(backCommand);

        setCommandListener(this);

        instance = this;
        resultCode = -1;
    }

    /**
     * Empties the password field and puts state back to 100, so the send command again means a
     * login.
     */
    private void buildForm()
    {
        append(accountField);

        passwordField.setString("");
        append(passwordField);
        append(savePasswordBox);
        state = 100;
    }

    public static LoginForm getInstance()
    {
        if(instance == null)
            instance = new LoginForm();

        return instance;
    }

    public static String getAccount()
    {
        return qqAccount;
    }

    public static String getSessionId()
    {
        return sessionId;
    }

    public static String getNickname()
    {
        return nickname;
    }

    public static void setNickname(String nameStr)
    {
        nickname = nameStr;
        dirty = true;
    }

    public static boolean isVip()
    {
        return isVip;
    }

    public static void setVip(boolean vip)
    {
        isVip = vip;
        dirty = true;
    }

    /**
     * A saved encoded password is shown as mask characters, never as text; sendLoginRequest then
     * reuses the stored encoding. Errors from the fields are ignored.
     */
    public final void reloadFields(boolean clearPassword)
    {
        this.state = 100;

        try
        {
            accountField.setString(qqAccount == null ? "" : qqAccount);
            passwordField.setString(savePassword && encodedPassword != null ? maskedPassword : "");
            savePasswordBox.setSelectedIndex(0, savePassword);
        }
        catch(Exception exception) {}

        ItemScheduler.setPendingDisplayable(instance);
    }

    /**
     * Commands are told apart by their label text, not by object identity.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command.getLabel().equals("发送"))
        {
            if(state == 100)
            {
                String accountStr = this.accountField.getString();
                String passwordStr = this.passwordField.getString();

                try
                {
                    // Long.parseLong rejects any non-digit text, and also an empty string.
                    Long.parseLong(accountStr);
                }
                catch(Exception exception)
                {
                    ItemScheduler.showError("请输入正确的QQ号码");
                    return;
                }

                if(accountStr == null || accountStr.equals(""))
                {
                    ItemScheduler.showError("QQ号码不能为空");
                    return;
                }

                if(passwordStr == null || passwordStr.equals(""))
                {
                    ItemScheduler.showError("密码不能为空");
                    return;
                }

                // An account must have 4 to 10 digits.
                if(accountStr.length() < 4 || accountStr.length() > 10)
                {
                    ItemScheduler.showError("请输入正确的QQ号码");
                    return;
                }

                // Mask characters without a stored encoding cannot be sent, so the user must type
                // the password again.
                if(passwordStr.indexOf("┍") != -1 && encodedPassword == null)
                {
                    this.passwordField.setString("");
                    ItemScheduler.showError("请重新输入密码");
                    return;
                }

                // A masked password must consist of mask characters only
                if(passwordStr.indexOf("┍") != -1)
                {
                    char[] passwordChars = passwordStr.toCharArray();
                    boolean validPassword = true;

                    for(int i = 0; i < passwordChars.length; i++)
                    {
                        if(passwordChars[i] != '┍')
                        {
                            validPassword = false;
                            break;
                        }
                    }

                    if(!validPassword)
                    {
                        this.passwordField.setString("");
                        ItemScheduler.showError("请重新输入密码");
                        return;
                    }
                }

                // The tick box is read only now; dirty becomes true only when saving was on before
                // and is still ticked.
                boolean save = savePassword;
                savePassword = savePasswordBox.isSelected(0);
                dirty = savePassword && save;
                // Send is removed and the fields are swapped for the progress gauge, so no second
                // request can start while one is pending.
                removeCommand(sendCommand);
                sendLoginRequest();
                this.deleteAll();
                this.append(progressGauge);
                return;
            }

            if(resultCode == 101)
            {
                String captchaStr = this.captchaField.getString();

                // The code must have at least 4 characters; the field allows up to 6.
                if(captchaStr.length() < 4)
                {
                    ItemScheduler.showError("验证码格式不正确");
                    return;
                }

                removeCommand(sendCommand);
                removeCommand(changeCaptchaCommand);
                sendCaptchaRequest(captchaStr);
                this.deleteAll();
                this.append(progressGauge);
            }
        }
        else if(command.getLabel().equals(changeCaptchaLabel))
        {
            // Sends the fixed value "error" in place of a code; its reply then goes through
            // onComplete like any other.
            removeCommand(sendCommand);
            removeCommand(changeCaptchaCommand);
            sendCaptchaRequest("error");
            this.deleteAll();
            this.append(progressGauge);
        }
        else if(command.getLabel().equals("返回"))
        {
            // The pending request is cancelled by the id that sendLoginRequest stored.
            if(request != null)
                RequestQueue.getInstance().cancel(request.getId());

            instance = null;
            ItemScheduler.setPendingDisplayable((Displayable)null);
            AppScreens.getInstance().storePanel.refresh();
        }
    }

    /**
     * The typed password is encoded unless the field still holds the mask and a stored encoding
     * exists; in that case the saved encoding is sent as is. The request id is kept so back can
     * cancel it.
     */
    private void sendLoginRequest()
    {
        try
        {
            StringBuffer url = new StringBuffer("http://books.example/login?");
            qqAccount = this.accountField.getString();
            url.append("uin=").append(qqAccount);
            String passwordStr = this.passwordField.getString();

            if(passwordStr.indexOf("┍") == -1 || encodedPassword == null)
                encodedPassword = PasswordEncoder.encode(passwordStr);

            url.append("&pwd=").append(encodedPassword);
            request = new HttpRequest(url.toString(), null, instance, false);
            request.setMethod("GET");
            int id = RequestQueue.getInstance().submit(request);
            request.setId(id);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the typed code together with the login_sid from the previous reply.
     */
    private void sendCaptchaRequest(String captchaCode)
    {
        try
        {
            StringBuffer buffer = new StringBuffer("http://captcha.example/login?");
            buffer.append("uin=").append(qqAccount);
            buffer.append("&login_sid=").append(this.loginSid);
            buffer.append("&value=").append(captchaCode);
            request = new HttpRequest(buffer.toString(), null, instance, false);
            request.setMethod("GET");
            RequestQueue.getInstance().submit(request);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * A reply without a code keeps the previous resultCode. The nickname, captcha picture and
     * login_sid are cleared before the first switch fills in whatever this reply holds.
     */
    public final void onComplete(HttpRequest request, HttpRequest response)
    {
        try
        {
            byte[] responseBody = response.getBody();
            String bodyString = new String(responseBody, "UTF-8");
            JsonObject json = new JsonObject(bodyString);

            try
            {
                this.resultCode = json.getInt("code");
            }
            catch(Exception exception) {}

            this.errorMessage = null;

            try
            {
                this.errorMessage = json.getString("err_msg");
            }
            catch(Exception exception) {}

            this.captchaImage = null;
            this.loginSid = null;
            nickname = null;

            switch(resultCode)
            {
                case 0:
                    try
                    {
                        sessionId = json.getString("usid");
                    }
                    catch(Exception exception) {}

                    // An empty session id, or the literal testusid, counts as a failure and
                    // becomes 203.
                    if(sessionId != null && sessionId.length() > 0 && !sessionId.equals("testusid"))
                    {
                        try
                        {
                            isVip = json.getInt("is_vip") != 0;
                        }
                        catch(Exception exception) {}

                        try
                        {
                            nickname = json.getString("nickname");
                        }
                        catch(Exception exception) {}

                        // With no nickname in the reply, the account number is used as the
                        // nickname.
                        nickname = nickname != null && !nickname.equals("") ? nickname : qqAccount;
                    }
                    else
                    {
                        resultCode = 203;

                        if(errorMessage == null || errorMessage.equals(""))
                            errorMessage = loginErrorText;
                    }
                    break;

                case 101:
                    // pic_data is run through DefaultStreamDecoder to get the image bytes. If
                    // pic_data or login_sid is missing, the exception leads to showLoginForm.
                    String captchaData = json.getString("pic_data");
                    StreamDecoder decoder = new DefaultStreamDecoder();
                    captchaData.length();
                    byte[] decodeBuffer = captchaData.getBytes();

                    ByteArrayInputStream inputStream = new ByteArrayInputStream(decodeBuffer);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    decoder.decode(inputStream, outputStream);
                    this.captchaImage = outputStream.toByteArray();
                    this.loginSid = json.getString("login_sid");
                    break;

                default:
                    resultCode = 203;

                    if(errorMessage == null || errorMessage.equals(""))
                        errorMessage = loginErrorText;
                    break;
            }

            switch(resultCode)
            {
                case -1:
                case 203:
                    // The first failure quietly resends the same login; any later failure shows
                    // the error and the entry form. firstLogin is copied into the captcha form so
                    // the retry is not granted twice.
                    if(firstLogin)
                    {
                        sendLoginRequest();
                        firstLogin = false;
                    }
                    else
                    {
                        showLoginForm();
                    }
                    break;

                // A captcha reply without a picture, for a VIP account, moves straight to the
                // first tab's screen.
                case 101:
                    if(captchaImage == null)
                    {
                        if(isVip)
                        {
                            AppScreens.getInstance().tabPanel.selectTab(1);
                            ItemScheduler.getInstance().switchScreen(0);
                        }
                    }
                    else
                    {
                        // MicroEmulator keeps a form's focus position when its items are replaced
                        // and ignores Display.setCurrentItem: the picture goes into a new form,
                        // which focuses the code field when shown.
                        LoginForm form = new LoginForm();
                        form.accountField = accountField;
                        form.passwordField = passwordField;
                        form.savePasswordBox = savePasswordBox;
                        form.resultCode = resultCode;
                        form.loginSid = loginSid;
                        form.firstLogin = firstLogin;
                        form.state = 101;
                        form.deleteAll();
                        form.append(Image.createImage(captchaImage, 0, captchaImage.length));
                        form.append(form.captchaField);
                        form.addCommand(form.changeCaptchaCommand);
                        MQQReader.display.setCurrent(form);
                    }
                    break;

                case 0:
                    // Marks the session as changed so saveRecord will store the new id and
                    // nickname.
                    dirty = true;
                    BookCityScreen storePanel = AppScreens.getInstance().storePanel;
                    storePanel.showProfile();
                    AppScreens.getInstance().tabPanel.selectTab(1);
                    ItemScheduler.getInstance().switchScreen(0);
                    instance = null;
                    ItemScheduler.setPendingDisplayable((Displayable)null);
                    break;

                default:
                    showLoginForm();
            }
        }
        catch(Exception exception)
        {
            showLoginForm();
        }

        // Runs on every reply, whatever its code.
        AppScreens.getInstance().storePanel.refresh();
    }

    /**
     * Clearing encodedPassword makes the next send encode whatever is typed.
     */
    private void showLoginForm()
    {
        ItemScheduler.showError(this.errorMessage);
        encodedPassword = null;
        this.deleteAll();
        buildForm();
        addCommand(sendCommand);
    }

    /**
     * encodedPassword is cleared before the password field is filled, so the field gets an empty
     * string, and buildForm empties it again.
     */
    public final void onError(HttpRequest request, HttpRequest response)
    {
        String errorMsg = "联网失败，请重试: " + response.getReferer();
        ItemScheduler.showError(errorMsg);
        encodedPassword = null;
        this.deleteAll();

        try
        {
            accountField.setString(qqAccount);
            passwordField.setString(savePassword && encodedPassword != null ? maskedPassword : "");
            savePasswordBox.setSelectedIndex(0, savePassword);
        }
        catch(Exception exception) {}

        buildForm();
        addCommand(sendCommand);
    }

    /**
     * Progress is counted in six steps; for example, current 3 with maxProgress 100 gives 50.
     */
    public final boolean onProgress(HttpRequest request, HttpRequest response, int current)
    {
        int progress = (maxProgress * current) / 6;

        if(this.progressGauge != null)
            this.progressGauge.setValue(progress);

        return true;
    }

    /**
     * null and "" are both written as the word unknown, because writeUTF cannot take null.
     */
    private static void writeString(String str, DataOutputStream output)
    {
        try
        {
            if(str == null || str.equals(""))
            {
                output.writeUTF("unknown");
                return;
            }

            output.writeUTF(str);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The word unknown, in any letter case, is read back as null, so a stored value equal to that
     * word also comes back as null.
     */
    private static String readString(DataInputStream input)
    {
        try
        {
            String result = input.readUTF();

            return result.toLowerCase().equals("unknown") ? null : result;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the session statics to their logged-out defaults after a failed read or write.
     */
    private static void clearSession()
    {
        sessionId = null;
        qqAccount = null;
        nickname = null;
        isVip = false;
        savePassword = true;
    }

    /**
     * Fields are written in the same order loadRecord reads them. The encoded password is stored
     * only when saving is on, otherwise unknown is written.
     */
    public static void saveRecord()
    {
        if(!dirty)
            return;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(outputStream);

        try
        {
            writeString(sessionId, dataOut);
            writeString(qqAccount, dataOut);
            writeString(savePassword ? encodedPassword : null, dataOut);
            writeString(nickname, dataOut);
            dataOut.writeBoolean(isVip);
            dataOut.writeBoolean(savePassword);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            clearSession();
        }

        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            dataOut.flush();
            byte[] recordData = outputStream.toByteArray();

            // The store is expected to hold at most one record: record 1 is overwritten when it
            // exists, otherwise it is added.
            if(recordStore.getNumRecords() == 1)
                recordStore.setRecord(1, recordData, 0, recordData.length);
            else
                recordStore.addRecord(recordData, 0, recordData.length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(null != outputStream)
                    outputStream.close();
            }
            catch(Exception exception) {}

            try
            {
                if(null != dataOut)
                    dataOut.close();
            }
            catch(Exception exception) {}

            try
            {
                if(null != recordStore)
                    recordStore.closeRecordStore();
            }
            catch(Exception exception) {}
        }
    }

    public static void loadRecord()
    {
        DataInputStream dataIn = null;
        ByteArrayInputStream inputStream = null;
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            // An empty store leaves every static field as it was.
            if(recordStore != null && recordStore.getNumRecords() == 0)
                return;

            byte[] recordData = recordStore.getRecord(1);
            inputStream = new ByteArrayInputStream(recordData);
            dataIn = new DataInputStream(inputStream);
            sessionId = readString(dataIn);
            qqAccount = readString(dataIn);
            encodedPassword = readString(dataIn);
            nickname = readString(dataIn);
            isVip = dataIn.readBoolean();
            savePassword = dataIn.readBoolean();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            clearSession();
        }
        finally
        {
            try
            {
                if(null != dataIn)
                    dataIn.close();
            }
            catch(Exception exception) {}

            try
            {
                if(null != inputStream)
                    inputStream.close();
            }
            catch(Exception exception) {}

            try
            {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(Exception exception) {}
        }
    }

    public static boolean isLoggedIn()
    {
        // True only for a non-null, non-empty session id.
        return sessionId == null || sessionId.equals("") ? false : true;
    }

    /**
     * Keeps the account and encoded password, so the form can still be refilled after logging out.
     */
    public static void logout()
    {
        sessionId = null;
        isVip = false;
        nickname = null;
    }
    
}
