package edu.welsaro.secureftp.gui;

import javax.swing.JTextField;

//Clears the given status field after the given number of seconds.

class ResetStatusThread extends Thread {

    private int time;
    private JTextField status;

    public ResetStatusThread(JTextField status, int time) {
        this.status = status;
        // Converts seconds to the milliseconds sleep() expects, e.g. 3 becomes 3000.
        this.time = time * 1000;
    }

    public void run() {
        try {
            // If the thread is interrupted while sleeping, the field is left as it is.
            sleep(time);
            status.setText("");
        } catch (InterruptedException ie) {
        }
    }

}
