/*
 * Settings form, used as one shared instance, that shows either the network group or the
 * reading-style group of choices. showMode copies the current Preferences values into the popups,
 * rebuilds the form and puts it on screen. commandAction then writes the popups back to
 * Preferences and saves on OK, resets the popups on the reset command, and otherwise leaves the
 * screen. The mode field carries which group is showing from showMode to commandAction, so
 * showMode must run before a save does anything.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * 设置窗口.
 */
public final class OptionsForm extends javax.microedition.lcdui.Form implements CommandListener
{
    private static final int NETWORK_MODE = 0;
    private static final int STYLE_MODE = 1;

    /**
     * Which group is on screen; set to -1 after a save, so a second OK without a new showMode call
     * saves nothing.
     */
    private int mode = NETWORK_MODE;

    private javax.microedition.lcdui.ChoiceGroup m_gc1 = new ChoiceGroup("选择接入点", Choice.POPUP, new String[] {"net", "wap"}, null);
    private javax.microedition.lcdui.ChoiceGroup m_gc2 = new ChoiceGroup("下载完成后提醒阅读", Choice.POPUP, new String[] {"开", "关"}, null);
    private javax.microedition.lcdui.ChoiceGroup m_gc3 = new ChoiceGroup("阅读页面快捷键风格", Choice.POPUP, new String[] {"1,4翻页", "4,6翻页"}, null);
    private javax.microedition.lcdui.ChoiceGroup m_gc4;
    private javax.microedition.lcdui.ChoiceGroup m_gc5 = new ChoiceGroup("阅读页面背光灯常亮", Choice.POPUP, new String[] {"开", "关"}, null);
    private Command cmdSave;
    private Command cmdBack;
    private Command cmdReset;

    private static OptionsForm instance;

    /**
     * Creates the single form on first use; later calls return the same object with its popups and
     * mode as they were left.
     */
    public static OptionsForm getInstance()
    {
        if (instance == null)
            instance = new OptionsForm();

        return instance;
    }

    public OptionsForm()
    {
        super(" ");

        m_gc4 = new ChoiceGroup("翻页保留一行", Choice.POPUP, new String[] {"开", "关"}, null);

        cmdSave = new Command("保存", Command.OK, 0);
        cmdBack = new Command("返回", Command.BACK, 0);
        cmdReset = new Command("恢复默认设置", Command.HELP, 0);

        this.addCommand(cmdSave);
        this.addCommand(cmdBack);
        this.addCommand(cmdReset);

        this.setCommandListener(this);
    }

    public final void showMode(int mode)
    {
        // Values other than the two modes return at once, leaving the form and the screen
        // unchanged.
        if ((mode < NETWORK_MODE) || (mode > STYLE_MODE))
        {
            return;
        }
        else
        {
            this.mode = mode;
        }

        switch (mode)
        {
        case NETWORK_MODE:
            // Index 0 is shown when the stored value equals the first option (NET or ON); any
            // other stored value shows index 1.
            m_gc1.setSelectedIndex((Preferences.fontColor == AccessPoint.NET ? 0 : 1), true);
            m_gc2.setSelectedIndex((Preferences.backgroundColor == Toggle.ON ? 0 : 1), true);

            // Clearing first matters because the same ChoiceGroup objects are appended again on
            // each call, and a Form rejects an item it already holds.
            this.deleteAll();
            this.setTitle("系统设置");
            this.append(m_gc1); // 选择接入点
            this.append(m_gc2); // 下载完成后提醒阅读

            break;
        case STYLE_MODE:
            m_gc3.setSelectedIndex((Preferences.lineCount == Toggle.ON ? 0 : 1), true);
            m_gc5.setSelectedIndex((Preferences.bookmarkCount == Toggle.ON ? 0 : 1), true);
            m_gc4.setSelectedIndex((Preferences.shelfColor == Toggle.ON ? 0 : 1), true);

            this.deleteAll();
            this.setTitle("阅读设置");
            this.append(m_gc3); // 阅读页面快捷键风格
            this.append(m_gc5); // 阅读页面背光灯常亮
            this.append(m_gc4); // 翻页保留一行

            break;
        }

        MainCanvas.setDisplayable(this);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable s)
    {
        if (c.getCommandType() == Command.OK)
        {
            UserStats.getInstance().menuCounts[64]++;

            if ((this.mode >= NETWORK_MODE) && (this.mode <= STYLE_MODE))
            {
                switch (mode)
                {
                case NETWORK_MODE:
                    Preferences.fontColor = (this.m_gc1.getSelectedIndex() == 0 ? AccessPoint.NET : AccessPoint.WAP);
                    // Toggles are saved as Toggle.ON for index 0 and 0x00 for index 1, which is
                    // how showMode reads them back.
                    Preferences.backgroundColor = (this.m_gc2.getSelectedIndex() == 0 ? Toggle.ON : 0x00);

                    break;
                case STYLE_MODE:
                    Preferences.lineCount = (this.m_gc3.getSelectedIndex() == 0 ? Toggle.ON : 0x00);
                    Preferences.bookmarkCount = (this.m_gc5.getSelectedIndex() == 0 ? Toggle.ON : 0x00);
                    Preferences.shelfColor = (this.m_gc4.getSelectedIndex() == 0 ? Toggle.ON : 0x00);

                    break;
                }

                mode = -1;
                Preferences.save();
            }
        }
        else if (c == cmdReset)
        {
            // Reset only moves the popups to their defaults and returns, so the form stays open
            // and nothing is saved until OK; in style mode the second popup defaults to its second
            // option.
            if (mode == NETWORK_MODE)
            {
                this.m_gc1.setSelectedIndex(0, true);
                this.m_gc2.setSelectedIndex(0, true);
            }
            else if (mode == STYLE_MODE)
            {
                this.m_gc3.setSelectedIndex(0, true);
                this.m_gc5.setSelectedIndex(1, true);
                this.m_gc4.setSelectedIndex(0, true);
            }

            return;
        }

        // Reached after OK and for any other command, such as back, and closes the form.
        MainCanvas.setDisplayable(null);
    }
}
