/*
 * Hands the first start, and shutdowns of a WRAPPER instance, to an App object. While licenseBusy
 * is set, later startApp calls skip the game's own start until exitApp or restartApp clears the
 * flag.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends PickNShootII {

	private boolean started;
	
	public static void shutdownChecked(MIDlet midlet){
		if (midlet instanceof WRAPPER) {
			licenseBusy = true;
			App a = new App(midlet);
			a.setAppId("YOUR_APP_ID");
			a.setMidlet((WRAPPER)midlet);
			a.onExit();
		} else {
			midlet.notifyDestroyed();
		}
	}
	
	private static boolean licenseBusy = false;
	public final void exitApp(){
		licenseBusy = false;
		((MIDlet)this).notifyDestroyed();
	}
	
	public void startApp(){
		if(started){
			if(!licenseBusy){
				try{ super.startApp(); }catch(Exception e){}
			}
		} else {
			licenseBusy = true;
			started = true;
			App a = new App(this);
			a.setAppId("YOUR_APP_ID");
			a.setMidlet(this);
			a.onStart();
		}
	}
	public final void restartApp(){
		licenseBusy = false;
		// The flag is cleared above, and started is already true, so the startApp call below
		// reaches the game's startApp.
		try{ this.stopRunning(); } catch(Exception e) { throw new Error(e.toString());}
		try{ startApp(); } catch(Exception e) { throw new Error(e.getMessage());}
	}
}
