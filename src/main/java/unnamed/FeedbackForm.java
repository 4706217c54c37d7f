/*
 * Collects an optional mobile number, an optional account number and required feedback text, then
 * sends them as a form-encoded POST. Pressing send checks that the feedback is not empty. It then
 * builds the body, hands the request to RequestQueue, and replaces the form's contents with a
 * thank-you line. Pressing back clears the self reference and passes null to ItemScheduler. The
 * listener callbacks do nothing.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FeedbackForm extends Form implements CommandListener,
		Listener {

	private TextField mobileField;
	private TextField qqField;
	private TextField feedbackField;
	/**
	 * Holds this form so show() can hand it to ItemScheduler; the back command sets it to null, so
	 * a later show() passes null.
	 */
	private FeedbackForm self = null;
	private Command sendCommand = new Command("发送", Command.OK, 0);
	private Command backCommand = new Command("返回", Command.BACK, 0);

	public FeedbackForm(String title) {
		super(title);
		self = this;
		// The limits are 11 digits and 10 digits for the two numeric fields, and 200 characters of
		// any text for the feedback.
		mobileField = new TextField("手机号（建议填写）\n", "", 11, TextField.NUMERIC);
		qqField = new TextField("QQ号码（建议填写）\n", "", 10, TextField.NUMERIC);
		feedbackField = new TextField("反馈建议（200字以内）\n", "", 200, TextField.ANY);
		append(mobileField);
		append(qqField);
		append(feedbackField);
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);

	}

	public final void show() {
		ItemScheduler.setPendingDisplayable(self);
	}

	/**
	 * Commands are told apart by label text, not by object identity, so these strings must match
	 * the labels given to sendCommand and backCommand.
	 */
	public final void commandAction(Command c, Displayable d) {

		if (c.getLabel().equals("发送")) {
			Object rep = null;
			if (feedbackField.getString() == null
					|| feedbackField.getString().equals("")) {
				// The MIDP two-argument setCurrent shows the alert for 1000 ms and then returns to
				// this form, which keeps its entered values.
				Alert error = new Alert("错误", "反馈内容不能为空", null, AlertType.ERROR);
				error.setTimeout(1000);
				MQQReader.display.setCurrent(error, this);
			} else {
				FeedbackForm myself = this;
				try {
					// Produces pairs such as "version=...&mobileNo=&qqNo=123&content=hi"; empty
					// fields still appear with nothing after "=".
					StringBuffer body = new StringBuffer();

					body.append("version=").append("qqreader2010_java_beta2_build0005");
					body.append("&mobileNo=").append(myself.mobileField.getString());
					body.append("&qqNo=").append(myself.qqField.getString());
					body.append("&content=").append(myself.feedbackField.getString());

					// The body is sent as UTF-8 and the request is queued through RequestQueue, not
					// sent here. This form is the listener.
					HttpRequest feedbackRequest = new HttpRequest(
							ServerConfig.feedbackUrl, 
							body.toString().getBytes("utf-8"), 
							myself.self, 									
							false);
					feedbackRequest.setMethod("POST");
					feedbackRequest.setBody(body.toString().getBytes("utf-8"));
					feedbackRequest.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
					
					RequestQueue.getInstance().submit(feedbackRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whatever the request's later outcome; removing send stops a second
				// submission, while back stays available.
				this.deleteAll();
				this.append("您的反馈已提交，感谢您对QQ阅读的支持！");
				this.removeCommand(sendCommand);
			}

		}

		if (c.getLabel().equals("返回")) {
			self = null;
			ItemScheduler.setPendingDisplayable((Displayable) null);
		}
	}

	/**
	 * Results are not reported back, so the user sees the same thank-you text whether the request
	 * succeeds or fails.
	 */
	public final void onComplete(HttpRequest req, HttpRequest rep) {
	}

	public final void onError(HttpRequest req, HttpRequest rep) {
	}

	/**
	 * Ignores the rate and always returns true.
	 */
	public final boolean onProgress(HttpRequest req, HttpRequest rep, int rate) {
		return true;
	}
}
