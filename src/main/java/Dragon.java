import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Dragon extends MIDlet {
	public static GameCanvas gameScreen = null;
	static Display display ;

	public Dragon() {
		gameScreen = null;
		display = Display.getDisplay(this);
	}

	protected void startApp() {
		// startApp also runs on resume; only the first call builds the canvas and starts its loop,
		// later calls restore it through showNotify: it is still current, and setCurrent on the
		// current canvas queues a hideNotify that would pause it again.
		if (gameScreen == null) {
			gameScreen = new GameCanvas(this);
			display.setCurrent(gameScreen);
			gameScreen.startLoop();
		} else {
			gameScreen.showNotify();
		}

	}

	protected void pauseApp() {
		if (gameScreen != null)
			gameScreen.pauseGame();
		notifyPaused();
	}

	protected void init() {

	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void showAlert(String title, String content, Image image,
			AlertType type) {
		// The alert replaces whatever screen is current.
		display.setCurrent(new Alert(title, content, image, type));
	}
}
