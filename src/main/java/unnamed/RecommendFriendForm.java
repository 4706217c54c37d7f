/*
 * Shows a form that lets the user text a recommendation message to a phone number. show() hands
 * the form to ItemScheduler for display. On the send command, commandAction checks both fields and
 * starts a ShareTask thread; sendSms opens an SMS connection through the wireless messaging API,
 * sends the text and clears the pending displayable on success. The back command and a successful
 * send both drop the self-reference and clear the pending displayable.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class RecommendFriendForm extends Form implements CommandListener {

    /* 发送指令 */
    private final Command sendCommand = new Command("发送", Command.OK, 1);

    /* 返回指令 */
    private final Command backCommand = new Command("返回", Command.BACK, 1);

    /* 收件人输入框 */
    private TextField recipientField;

    /* 信息输入框 */
    private TextField messageField;

    /* 自身引用 */
    private RecommendFriendForm activeForm = null;

    /**
     * 构造函数，初始化推荐好友界面
     */
    public RecommendFriendForm() {
        super("推荐好友");
        activeForm = this;
        // The recipient field takes at most 20 characters in phone-number mode; the message field
        // is prefilled and allows up to 255.
        recipientField = new TextField("收件人", "", 20, TextField.PHONENUMBER);
        messageField = new TextField("推荐好友", "Hi，我正在使用QQ阅读，看书很舒适，找书很方便，免费的哦，你也一起来用吧！http://reader.example/wapPush/index.sc?ch=share", 255, TextField.ANY);
        append(recipientField);
        append(messageField);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * 显示推荐好友界面
     */
    public final void show() {
        // Passes activeForm, so after back or a successful send this hands over null.
        ItemScheduler.setPendingDisplayable(activeForm);
    }

    /**
     * 处理指令动作
     *
     * @param command     触发的指令
     * @param displayable 当前界面
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == sendCommand) {
            final String recipientPhone = recipientField.getString();
            // A null or empty field shows an error and leaves the form open; nothing is sent.
            if (recipientPhone == null || recipientPhone.equals("")) {
                ItemScheduler.showError("收件人不能为空");
                return;
            }
            final String messageContent = messageField.getString();
            if (messageContent == null || messageContent.equals("")) {
                ItemScheduler.showError("发送内容不能为空");
                return;
            }
            try {
                // ShareTask gets the form and the recipient only, and the send runs on its own
                // thread rather than in the command callback.
                new Thread(new ShareTask(this, recipientPhone)).start();
            } catch (Exception ex) {
            }
        } else {
            if (command == backCommand) {
                activeForm = null;
                ItemScheduler.setPendingDisplayable(null);
            }
        }
    }

    /**
     * 发送短信
     *
     * @param recipientPhone 收件人电话号码
     * @param messageContent 短信内容
     */
    final void sendSms(final String recipientPhone, final String messageContent) {
        final String address = "sms://" + recipientPhone;
        MessageConnection connection = null;
        try {
            // Opened write-only, with the timeouts flag set to true.
            connection = (MessageConnection) Connector.open(address, Connector.WRITE, true);
            final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(address);
            message.setPayloadText(messageContent);
            connection.send(message);
            activeForm = null;
            ItemScheduler.setPendingDisplayable(null);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure reports an error and keeps the form on screen, so the user can retry.
            ItemScheduler.showError("短信发送失败!");
        } finally {
            // Once opened, the connection is closed on every path, and errors from close are
            // ignored.
            if (null != connection) {
                try {
                    connection.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
