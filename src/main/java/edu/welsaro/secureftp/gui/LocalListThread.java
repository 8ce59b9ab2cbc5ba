package edu.welsaro.secureftp.gui;

/***
* Class that is responsible for listing the local machine's
* file system
*/

class LocalListThread extends Thread
{
    private LocalUtil util;

    public LocalListThread(LocalUtil util)
    {
        this.util = util;
    }

    public void run()
    {
	try {
            util.runListThread(); /* thread to list local dir */
        }
        catch (ArrayIndexOutOfBoundsException e) {}
    }

} //end of LocalListThread class
