/*
 * Passes the stored text and a fixed invitation message to the owner's sendSms when run.
 */
package unnamed;

  final class ShareTask implements Runnable
  {
    private final String text;
    private final RecommendFriendForm owner;

    ShareTask(RecommendFriendForm owner, String text)
    {
      this.owner = owner;
      this.text = text;
    }

    public final void run()
    {
      this.owner.sendSms(this.text, "Hi，我正在使用看书宝，看书很舒适，找书很方便，免费的哦，你也一起来用吧！http://share.example/wapPush/index.sc?ch=share");
    }
  }
