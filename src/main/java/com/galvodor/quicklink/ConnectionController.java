/*
 * Controls a UsbConnectionThread from the calling thread by posting numbered messages to its
 * handler. open starts the thread if needed, passes it four callback handlers (codes 3, 5, 4, 6),
 * requests a connect (7) and resumes streaming (15). close disconnects (8), clears the handlers
 * and quits the worker's looper. All requests share one queue, so the worker runs them in the
 * order they are posted.
 */
package com.galvodor.quicklink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class ConnectionController {
    private int state;  // Viene settato a 1 se la connessione e' operativa
    /**
     * Handler on the worker's looper, null before open and after close; postMessage and sendData
     * use it unchecked, so they need a successful open.
     */
    private Handler workerHandler;
    private UsbConnectionThread worker;
    private Handler eyeDataHandler;
    private Handler frameHandler;
    private Handler replyHandler;
    private Handler connectionHandler;

    ConnectionController(Handler eyeData, Handler frame, Handler reply, Handler connection) {
        eyeDataHandler = eyeData;
        frameHandler = frame;
        replyHandler = reply;
        connectionHandler = connection;
        state = 0;
        worker = null;
    }

    /**
     * Returns 1 once the setup messages are queued, which is before the connection result arrives.
     * That result comes later as 10 or 2 on the connection handler.
     */
    int open(Context context) {
        // A second open without close reuses the running thread but posts every handler and a new
        // connect request again.
        if (worker == null) {
            worker = new UsbConnectionThread();
            workerHandler = null;
            worker.start();
            worker.waitForLooper();
        }
        // attende che il thread sia operativo
        while (workerHandler == null)
            workerHandler = worker.getHandler();
        // Passa gli handler al worker
        try {
            // The handlers are posted before the connect request (7) because the worker takes
            // messages in order, so the status handler from code 6 is already installed when the
            // connect result is replied.
            Message intmsg = workerHandler.obtainMessage();
            intmsg.what = 3;
            intmsg.obj = eyeDataHandler;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 5;
            intmsg.obj = frameHandler;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 4;
            intmsg.obj = replyHandler;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 6;
            intmsg.obj = connectionHandler;
            workerHandler.sendMessage(intmsg);
            // Connette il dispositivo
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 7;
            intmsg.obj = context;
            workerHandler.sendMessage(intmsg);
        }
        catch (Exception e) {
            return 0;
        }
        // state must be 1 first, because resumeTransfer only posts code 15 in that state.
        state = 1;
        resumeTransfer(context);
        return state;
    }

    void close() {
        pauseTransfer();
        state = 0;
        if (workerHandler != null) {
            Message intmsg = workerHandler.obtainMessage();
            intmsg.what = 8;
            workerHandler.sendMessage(intmsg);
            // Sconnette gli handler dal worker
            intmsg = workerHandler.obtainMessage();
            // Handlers are cleared only after code 8, so the worker can still send the disconnect
            // status (19) through the status handler.
            intmsg.what = 6;
            intmsg.obj = null;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 4;
            intmsg.obj = null;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 5;
            intmsg.obj = null;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            intmsg.what = 3;
            intmsg.obj = null;
            workerHandler.sendMessage(intmsg);
            intmsg = workerHandler.obtainMessage();
            // Code 0 is posted last as a marker; hasMessages(0) turns false once the looper takes
            // it off the queue, after every earlier message has been handled.
            intmsg.what = 0;
            intmsg.obj = null;
            workerHandler.sendMessage(intmsg);
            // attende che il messaggio 0 sia stato processato
            while (workerHandler.hasMessages(0)) ;
            // Libera il worker
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
        worker = null;
    }

    void postMessage(int msg, Handler handler) {
        Message intmsg = workerHandler.obtainMessage();
        intmsg.what = msg;
        intmsg.obj = handler;
        workerHandler.sendMessage(intmsg);
    }

    void sendData(byte[] outBuff, int cmd) {
        Message intmsg = workerHandler.obtainMessage();
        intmsg.what = 16;
        intmsg.arg1 = cmd;
        intmsg.obj = outBuff;
        workerHandler.sendMessage(intmsg);
    }

    /**
     * Posts code 9 only while state is 1 and then clears it, so a second pause, or a resume after
     * it, posts nothing.
     */
    void pauseTransfer() {
        if (state == 1) {
            Message intmsg = workerHandler.obtainMessage();
            intmsg.what = 9;
            workerHandler.sendMessage(intmsg);
            state = 0;
        }
    }

    void resumeTransfer(Context context) {
        if (state == 1) {
            Message intmsg = workerHandler.obtainMessage();
            intmsg.what = 15;
            intmsg.obj = context;
            workerHandler.sendMessage(intmsg);
        }
    }
}
