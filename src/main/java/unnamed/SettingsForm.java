/*
 * A singleton form that edits two pages of on/off preferences held in static Settings fields.
 * showPage(0 or 1) copies the current values into popup choice groups, rebuilds the form with that
 * page's three groups and passes the form to KeyUtil as the pending displayable. commandAction
 * writes the selections back and saves on an OK-type command, resets the on-screen choices on the
 * restore command, and otherwise clears the pending displayable. The mode field links the two
 * methods: it records which page was last shown, and it is set to -1 after a save, so another OK
 * press saves nothing until showPage runs again.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsForm
extends Form
implements CommandListener {

    /**
     * 0 or 1 for the page last loaded by showPage, -1 after a save; commandAction uses it to pick
     * which groups to read or reset.
     */
    private int mode;
    private ChoiceGroup accessPointGroup;
    private ChoiceGroup remindGroup;
    private ChoiceGroup imageGroup;
    private ChoiceGroup turnStyleGroup;
    private ChoiceGroup keepLineGroup;
    private ChoiceGroup backlightGroup;
    private Command saveCommand;
    private Command backCommand;
    private Command restoreCommand;
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * built directly.
     */
    private static SettingsForm instance;

    public static SettingsForm getInstance() {
        if (instance == null)
            instance = new SettingsForm();
        return instance;
    }

    public SettingsForm() {
        super(" ");
        mode = 0;
        // Type 4 is Choice.POPUP. In every on/off group, index 0 maps to ServerConfig.onValue and
        // index 1 maps to off.
        accessPointGroup = new ChoiceGroup(
            "\u9009\u62e9\u63a5\u5165\u70b9", 4,
            new String[] { "wap", "net" }, null);
        remindGroup = new ChoiceGroup(
            "\u4e0b\u8f7d\u5b8c\u6210\u540e\u63d0\u9192\u9605\u8bfb", 4,
            new String[] { "\u5f00", "\u5173" }, null);
        imageGroup = new ChoiceGroup(
            "\u662f\u5426\u4e0b\u8f7d\u56fe\u7247", 4,
            new String[] { "\u5f00", "\u5173" }, null);
        turnStyleGroup = new ChoiceGroup(
            "\u9605\u8bfb\u9875\u9762\u5feb\u6377\u952e\u98ce\u683c", 4,
            new String[] { "1,4\u7ffb\u9875", "4,6\u7ffb\u9875" }, null);
        keepLineGroup = new ChoiceGroup(
            "\u7ffb\u9875\u4fdd\u7559\u4e00\u884c", 4,
            new String[] { "\u5f00", "\u5173" }, null);
        backlightGroup = new ChoiceGroup(
            "\u9605\u8bfb\u9875\u9762\u80cc\u5149\u706f\u5e38\u4eae", 4,
            new String[] { "\u5f00", "\u5173" }, null);
        // The types are Command.OK (4), BACK (2) and HELP (5). commandAction recognises a save by
        // its command type and a restore by object identity.
        saveCommand = new Command("\u4fdd\u5b58", 4, 0);
        backCommand = new Command("\u8fd4\u56de", 2, 0);
        restoreCommand = new Command(
            "\u6062\u590d\u9ed8\u8ba4\u8bbe\u7f6e", 5, 0);
        addCommand(saveCommand);
        addCommand(backCommand);
        addCommand(restoreCommand);
        setCommandListener(this);
    }

    public final void showPage(int i) {
        // Any other page number is ignored and leaves mode and the form contents unchanged.
        if (i < 0 || i > 1)
            return;
        mode = i;
        switch (i) {
            default:
                break;

            case 0:
                // Index 1 is shown only when fontSize equals HttpCommunicator.modeDirect; any
                // other value shows index 0, which saving turns into modeProxy.
                accessPointGroup.setSelectedIndex(
                    AppConfig.fontSize != HttpCommunicator.modeDirect ? 0 : 1, true);
                // Any value other than onValue is shown as off (index 1), so non-standard stored
                // values are normalised on the next save.
                remindGroup.setSelectedIndex(
                    AppConfig.theme != ServerConfig.readMode ? 1 : 0, true);
                imageGroup.setSelectedIndex(
                    AppConfig.version != ServerConfig.readMode ? 1 : 0, true);
                // Clearing first lets the same reused groups be re-added without stacking pages
                // when switching between 0 and 1.
                deleteAll();
                setTitle("\u7cfb\u7edf\u8bbe\u7f6e");
                append(accessPointGroup);
                append(remindGroup);
                append(imageGroup);
                ItemScheduler.setPendingDisplayable(this);
                break;

            case 1:
                turnStyleGroup.setSelectedIndex(
                    AppConfig.lastSync != ServerConfig.readMode ? 1 : 0, true);
                backlightGroup.setSelectedIndex(
                    AppConfig.retries != ServerConfig.readMode ? 1 : 0, true);
                keepLineGroup.setSelectedIndex(
                    AppConfig.syncMark != ServerConfig.readMode ? 1 : 0, true);
                deleteAll();
                setTitle("\u9605\u8bfb\u8bbe\u7f6e");
                append(turnStyleGroup);
                append(backlightGroup);
                append(keepLineGroup);
                ItemScheduler.setPendingDisplayable(this);
                break;
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Matches any command of type OK, not only saveCommand.
        if (command.getCommandType() == 4) {
            // Counts save presses in slot 64 of the shared statistics array.
            UserStats.getInstance().menuHits[64]++;
            if (mode >= 0 && mode <= 1) {
                switch (mode) {
                default:
                    break;

                case 0:
                    AppConfig.fontSize = 
                        accessPointGroup.getSelectedIndex() != 0 ? HttpCommunicator.modeDirect : HttpCommunicator.modeProxy;
                    // The newly stored value is passed straight to RequestQueue.stop before the
                    // remaining fields are written.
                    RequestQueue.getInstance().stop(AppConfig.fontSize);
                    // Example: remind index 1 stores 0, while index 0 stores onValue (1 by
                    // default).
                    AppConfig.theme = 
                        remindGroup.getSelectedIndex() != 0 ? 0 : ServerConfig.readMode;
                    AppConfig.version = 
                        imageGroup.getSelectedIndex() != 0 ? 0 : ServerConfig.readMode;
                    break;

                case 1:
                    AppConfig.lastSync = 
                        turnStyleGroup.getSelectedIndex() != 0 ? 0 : ServerConfig.readMode;
                    AppConfig.retries = 
                        backlightGroup.getSelectedIndex() != 0 ? 0 : ServerConfig.readMode;
                    AppConfig.syncMark = 
                        keepLineGroup.getSelectedIndex() != 0 ? 0 : ServerConfig.readMode;
                    break;
                }
                // Resetting mode makes a repeated OK press skip the writes and the save until a
                // page is shown again.
                mode = -1;
                AppConfig.save();
            }
        } else
        if (command == restoreCommand) {
            // Restore only changes the visible selections; nothing reaches Settings until the user
            // saves. With mode -1 it does nothing.
            if (mode == 0) {
                accessPointGroup.setSelectedIndex(0, true);
                remindGroup.setSelectedIndex(0, true);
                imageGroup.setSelectedIndex(0, true);
            } else
            if (mode == 1) {
                turnStyleGroup.setSelectedIndex(0, true);
                // On the reading page the default for this group is index 1 (off), while the other
                // two default to on.
                backlightGroup.setSelectedIndex(1, true);
                keepLineGroup.setSelectedIndex(0, true);
            }
            // Returning early keeps the form pending, unlike save and back.
            return;
        }
        // Reached after a save and after any command other than restore.
        ItemScheduler.setPendingDisplayable(null);
    }
}
