/*
 * Guides the user through a VIP bind. configure stores the bind URL, SMS recipient and text, and a
 * phone number, then queues this singleton form for display. Confirming a valid number shows a
 * read-only SMS preview; sending issues a GET with the account and number and replaces the
 * preview's contents with a progress gauge. The onBind methods take the request's result: code 0
 * sends the SMS and returns to the store panel, while an error code or a failure restores the
 * number field and the bind command, and the preview's send command. Going back, or finishing
 * sendSms, clears the singleton so the next getInstance builds a new form.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class VipBindForm extends Form implements Listener, CommandListener {
	private TextField phoneField;

	private String vipLabel;

	private static VipBindForm instance;

	private String baseUrl;

	private String recipient;

	private String smsText;

	private Gauge progressGauge; // 进度条

	private int maxProgress; // 最大进度值

	private String phone;

	private Form smsForm;

	private Command vipCommand;

	private Command backCommand;

	private Command sendCommand;

	/**
	 * Private; callers use getInstance. The gauge is built once here and reused for every bind
	 * attempt.
	 */
	private VipBindForm() {
		super("开通Vip");

		vipLabel = "开通vip";
		baseUrl = null;
		recipient = null;
		smsText = null;
		progressGauge = null;
		maxProgress = 100;

		phoneField = new TextField("请输入本机号码", "", 12, TextField.PHONENUMBER);
		this.append(phoneField);

		vipCommand = new Command(vipLabel, Command.ITEM, 0);
		backCommand = new Command("返回", Command.BACK, 0);

		this.addCommand(vipCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		instance = this;
		progressGauge = new Gauge("正在绑定中，请稍后...", false, maxProgress, 0);
	}

	public static VipBindForm getInstance() {
		if (null == instance) {
			instance = new VipBindForm();
		}
		return instance;
	}

	/**
	 * Commands are told apart by label, so the bind label, "返回" and "发送" must stay distinct from
	 * each other.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd.getLabel().equals(vipLabel)) {
			String pn = this.phoneField.getString();
			// The number must parse as a long and have at least 11 characters; the field itself
			// caps it at 12.
			try {
				Long.parseLong(pn);
			} catch (Exception e) {
				ItemScheduler.showError("手机号码格式不对");
				return;
			}
			if (null == pn || pn.equals("") || pn.length() < 11) {
				ItemScheduler.showError("手机号码格式不对");
			} else {
				// The preview shows the recipient and text read-only, and its commands also come
				// back to this method, to the send and back branches.
				TextField rcpf = new TextField("收件人：", recipient, 32, TextField.UNEDITABLE);
				TextField stf = new TextField("发送内容：", smsText, 256, TextField.ANY | TextField.UNEDITABLE);
				sendCommand = new Command("发送", Command.OK, 1);
				Command backCmd = new Command("返回", Command.BACK, 0);
				smsForm = new Form("发送短信");
				smsForm.append(rcpf);
				smsForm.append(stf);

				smsForm.addCommand(sendCommand);
				smsForm.addCommand(backCmd);
				smsForm.setCommandListener(this);
				ItemScheduler.setPendingDisplayable(smsForm);
			}
		} else if (cmd.getLabel().equals("返回")) {
			instance = null;
			ItemScheduler.setPendingDisplayable(null);
			AppScreens.getInstance().storePanel.refresh();
		} else if (cmd.getLabel().equals("发送")) {
			this.removeCommand(vipCommand);
			smsForm.removeCommand(sendCommand);
			String loginUrl = baseUrl;
			if (null == loginUrl) {
				ItemScheduler.showError("绑定错误");
			}
			StringBuffer sb = null;
			// Appends "?" only when the URL does not already end with one, so a base of bind gives
			// bind?uin=<account>&mobile=<number>.
			sb = new StringBuffer(loginUrl.endsWith("?") ? loginUrl : loginUrl + "?");
			sb.append("uin=").append(LoginForm.getAccount());
			sb.append("&mobile=").append(phoneField.getString());
			HttpRequest request = new HttpRequest(sb.toString(), null, instance, false);
			request.setMethod("GET");
			RequestQueue.getInstance().submit(request);
			// Both forms are emptied and the gauge is placed on the preview form; the response
			// handlers rebuild this form.
			this.deleteAll();
			smsForm.deleteAll();
			smsForm.append(progressGauge);
		} else if (cmd.getLabel().equals("返回")) {
			instance = null;
			ItemScheduler.setPendingDisplayable(null);
			AppScreens.getInstance().storePanel.refresh();
		}
	}

	/**
	 * Any null or empty argument makes it return without storing or showing anything; a phone that
	 * does not parse as a long is stored but not prefilled.
	 */
	public final void configure(String baseUrl, String recipient, String smsText, String phone) {
		if (null == baseUrl || baseUrl.equals("")) {
			return;
		}
		if (null == recipient || recipient.equals("")) {
			return;
		}
		if (null == smsText || smsText.equals("")) {
			return;
		}
		if (null == phone || phone.equals("")) {
			return;
		}
		this.baseUrl = baseUrl;
		this.recipient = recipient;
		this.smsText = smsText;
		this.phone = phone;
		try {
			Long.parseLong(this.phone);
			this.phoneField.setString(this.phone);
		} catch (Exception e) {
		}
		ItemScheduler.setPendingDisplayable(instance);
	}

	public final void onComplete(HttpRequest sender, HttpRequest object) {
		try {
			byte[] data = object.getBody();
			String array = new String(data, "UTF-8");
			JsonObject res = new JsonObject(array);
			int resCode = res.getInt("code");
			// Code 0 means the bind succeeded, so the SMS is sent and the store panel shown. Any
			// other code clears the form and restores the number field and bind command for
			// another try.
			switch (resCode) {
			case 0:
				sendSms();
				AppScreens.getInstance().storePanel.refresh();
				break;
			default:
				this.deleteAll();
				ItemScheduler.showError("绑定错误");
				try {
					this.append(phoneField);
				} catch (Exception e) {
				}
				this.addCommand(vipCommand);
				smsForm.addCommand(sendCommand);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError(sender, object);
		}
	}

	public final void onError(HttpRequest sender, HttpRequest object) {
		ItemScheduler.showError("联网失败，请重试");
		this.deleteAll();
		try {
			this.append(phoneField);
		} catch (Exception e) {
		}
		this.addCommand(vipCommand);
		smsForm.addCommand(sendCommand);
	}

	public final boolean onProgress(HttpRequest sender, HttpRequest object, int pct) {
		// Scales pct onto the gauge with integer division, maxProgress*pct/6, so pct 3 gives 50
		// and pct 6 fills the gauge; it always returns true.
		int v = (pct * maxProgress) / 6;
		if (null != progressGauge) {
			progressGauge.setValue(v);
		}
		return true;
	}

	private void sendSms() {
		String address = "sms://" + recipient;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(address, Connector.WRITE, true);
			TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setAddress(address);
			textMessage.setPayloadText(smsText);
			conn.send(textMessage);
			ItemScheduler.setPendingDisplayable(null);
		} catch (Exception e) {
			e.printStackTrace();
			ItemScheduler.showError("短信发送失败!");
		} finally {
			try {
				if (null != conn) {
					conn.close();
				}
			} catch (IOException ex) {
			}
			instance = null;
			ItemScheduler.setPendingDisplayable(null);
		}
	}
}
