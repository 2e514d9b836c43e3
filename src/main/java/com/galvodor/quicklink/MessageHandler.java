/*
 * Dispatches each message the USB worker thread receives by its code. Codes 3 to 6 install
 * callback handlers into the worker and its data and video readers, 7 connects, 8 disconnects, 9
 * closes the device, 11 records permission, 15 starts streaming and 16 frames and sends a byte
 * buffer. Outcomes go back carrying worker.statusMessage: 10 or 2 after connect and 19 after
 * disconnect on the status handler, and 17 after a send on the reply handler.
 */
package com.galvodor.quicklink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    private UsbConnectionThread worker = null;

    MessageHandler(UsbConnectionThread thread) {
        worker = thread;
    }

    /**
     * Every branch is a separate if, not an else-if, but each message carries a single what, so
     * only one branch runs. With a null worker every message is dropped.
     */
    public void handleMessage(Message msg) {
        if (worker != null) {
            Message reply;
            // A reader that does not exist yet is skipped, so the handler in this message is not
            // stored for it at all.
            if (msg.what == 3) {
                // setta l'handler dei dati oculari per il Data Reader
                if (worker.dataReader != null)
                    worker.dataReader.eyeDataHandler = (Handler) msg.obj;
            }
            // Kept on the worker as well, because the code 16 branch replies through
            // worker.replyHandler.
            if (msg.what == 4) {
                // setta il reply handler
                worker.replyHandler = (Handler) msg.obj;
                // setta il reply handler per il Data Reader
                if (worker.dataReader != null)
                    worker.dataReader.replyHandler = (Handler) msg.obj;
            }
            if (msg.what == 5) {
                // setta l'handler dei frame per il Reader video
                if (worker.videoReader != null)
                    worker.videoReader.handler = (Handler) msg.obj;
            }
            if (msg.what == 6) {
                // setta l'handler dei messaggi di stato
                worker.handler = (Handler) msg.obj;
            }
            if (msg.what == 7) {
                // msg.obj = Context
                reply = new Message();
                worker.context = (Context) msg.obj;
                // connect() returning 0 gives reply code 10, and any other value gives 2.
                if (worker.connect() == 0) reply.what = 10;
                else reply.what = 2;
                reply.obj = worker.statusMessage;
                if (worker.handler != null) worker.handler.sendMessage(reply);
            }
            if (msg.what == 8) {
                worker.disconnect();
                if (worker.handler != null) {
                    reply = worker.handler.obtainMessage();
                    reply.obj = worker.statusMessage;
                    reply.what = 19;
                    worker.handler.sendMessage(reply);
                }
                worker.context = null;
            }
            if (msg.what == 11) {
                worker.permissionState = 1;
            }
            if (msg.what == 9) {
                worker.closeDevice();
            }
            if (msg.what == 15) {
                worker.startStreaming();
            }
            if (msg.what == 16) {
                byte b[] = (byte[]) msg.obj;
                int len = b.length;
                // Without a connection, interface and out endpoint nothing is sent; the status
                // becomes the not-configured text and is still replied as 17.
                if (worker.deviceConnection != null && worker.usbInterface != null && worker.outEndpoint != null) {
                    try {
                        int offset;
                        int chunk;
                        byte buffer[] = new byte[16384];
                        FrameCodec fc = new FrameCodec();
                        // Wraps the payload as a frame with command 2 and a zero value in its
                        // second four-byte field, 18 bytes longer than the payload.
                        b = fc.encode(b, len, 2, 0);
                        worker.statusMessage = "Send ok";
                        // Divide in chunk da 16384 byte e trasmette
                        offset = 0;
                        // len now counts the whole frame. For example, a 40000-byte payload makes
                        // 40018 bytes, sent as 16384, 16384 and 7250.
                        len += 16 + 2;
                        while (len > 0) {
                            if (len < 16384)
                                chunk = len;
                            else chunk = 16384;
                            System.arraycopy(b, offset, buffer, 0, chunk);
                            // Waits up to 2000 ms per chunk; offset and len move by the bytes
                            // actually accepted, so a short transfer continues from where it
                            // stopped.
                            int bytesTransferred = worker.deviceConnection.bulkTransfer(
                                    worker.outEndpoint, buffer, chunk,
                                    2000);
                            if (bytesTransferred < 0) {
                                worker.statusMessage = "Bulk Transfer failed.";
                                break;
                            } else if (bytesTransferred == 0) {
                                worker.statusMessage = "Send ok";
                                break;
                            }
                            len -= bytesTransferred;
                            offset += bytesTransferred;
                        }
                    } catch (Exception e) {
                        worker.statusMessage = "Send Command Failed.";
                    }
                } else worker.statusMessage = "Connection Not Configured.";
                if (worker.replyHandler != null) {
                    reply = new Message();
                    reply.what = 17;
                    reply.obj = worker.statusMessage;
                    worker.replyHandler.sendMessage(reply);
                }
            }
        }
    }
}
