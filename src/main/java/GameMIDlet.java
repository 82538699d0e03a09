/*
 * MIDP entry point that shows the game canvas at start, saves the game's records on shutdown, and
 * offers a name-entry form whose Save command passes the typed name to the game screen before
 * returning to it. The constructor builds the GameScreen with this MIDlet as its owner. exitApp
 * runs destroyApp before notifyDestroyed. showNameEntry has to run before commandAction, because
 * it creates both saveCommand and nameField.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements CommandListener {
    /* Class Variables  */
    public Display display;
    public GameScreen gameScreen;
    /**
     * Static and replaced with a new field on every showNameEntry call, so commandAction reads
     * whichever form was shown last.
     */
    public static TextField nameField;
    public Command saveCommand;

    public GameMIDlet() {
        display = Display.getDisplay(this);
        gameScreen = new GameScreen(this);
    }
    public void startApp() {
        display.setCurrent(gameScreen);
    }
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {
        gameScreen.saveRecords();
        System.gc();
        display.setCurrent(null);
    }
    public void exitApp(){
        destroyApp(true);
        notifyDestroyed();
    }
    public void showNameEntry() {
        Form nameEntryForm = new Form("    High Score    ");
        nameEntryForm.append("Please Enter Name");
        // The third argument caps the entry at three characters.
        nameField = new TextField("", "",3, TextField.ANY);
        nameEntryForm.append(nameField);
        saveCommand = new Command("Save", Command.BACK, 1);
        nameEntryForm.addCommand(saveCommand);
        nameEntryForm.setCommandListener(this);
        display.setCurrent(nameEntryForm);
    }
    public void commandAction(Command command, Displayable displayable) {
        if(command == saveCommand){
            gameScreen.setName(nameField.getString());
            gameScreen.mode = 14;
            GameScreen.menuSelect = 3;
            GameScreen.continueFlag   = 0;
            GameScreen.weapon = 2;
        }
        // Runs for any command, not only Save, so the game screen is shown again whatever was
        // pressed.
        display.setCurrent(gameScreen);
        System.gc();
    }
}
