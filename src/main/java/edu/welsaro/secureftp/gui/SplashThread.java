package edu.welsaro.secureftp.gui;

/**
 * Thread responsible for displaying and updating the splash screen.
 */
class SplashThread extends Thread
{
    // flag determining if we are done updating the splash window
    private volatile boolean done = false;

    // the SplashScreen we are operating on
    private SplashScreen splash = new SplashScreen();

    /**
     * The splash is already on screen here, because the field initializer builds it.
     */
    public SplashThread()
    {
      splash.setStatus((new LString("splash.init.msg", "Initializing ... ")).getString());
    }


    public void done()
    {
        done = true;
    }


    /**
     * Polls every 500 ms until done() is called. It then shows the done message for half a second
     * and disposes of the splash frame.
     */
    public void run()
    {


      while (!done)
	{
	  try {
	    Thread.sleep(500);
	  }
	  catch (InterruptedException e) {}
	}

      splash.setStatus((new LString("splash.done.msg", "Done")).getString() + " ");
      try { Thread.sleep(500); }
      catch (InterruptedException e) {}
      splash.dispose();
    }
}
