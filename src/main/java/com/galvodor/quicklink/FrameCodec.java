package com.galvodor.quicklink;

/**
 * Frame layout: 'E','Y', command in 2 little-endian bytes, data length in 4, a second value in 4,
 * and the sum of bytes 0-11 in 4. The data follows, then 'Y','E'. Minimum size is 18 bytes.
 */
class FrameCodec  {
    private byte[] fBuff = new byte[65536];
    private int buffSize = 65536;
    private int readOffset = 0;
    private int writeOffset = 0;
    private int command = 0;
    private int dataLen = 0;

    // Cerca Pacchetto, ritorna 1 se pacchetto completo
    int tryParse() {
        if (buffSize <= 0) return 0;
        // un pacchetto deve avere almeno almeno 18 bytes
        if (writeOffset - readOffset < 18) return 0;
        // Trova l'inizio del pacchetto
        int x = readOffset;
        int found = 0;
        while (x < writeOffset - 1) {
            if (fBuff[x] == 'E' && fBuff[x + 1] == 'Y') {
                found = 1;
                break;
            }
            x++;
        }
        if (found == 0) {
            reset();
            return 0; // Errore
        }
        // Aligns the frame to index 0, because the checksum and field reads below use absolute
        // indexes.
        if (x != 0) {
            // sposta il frame all'inizio del buffer
            int n = writeOffset - x;
            System.arraycopy(fBuff, x, fBuff, 0, n);
            writeOffset = n;
        }
        // The header's remaining bytes may not have arrived yet.
        if (writeOffset < 18) return 0;
        // Verifica checksum
        int crcL = 0;
        // Example: header bytes summing to 300 give checksum bytes 0x2C,0x01,0,0.
        for (x = 0; x < 12; x++) crcL += (fBuff[x] & 0xff);
        int crcR = 0;
        for (x = 3; x >= 0; x--) {
            crcR += (fBuff[x + 12] & 0xff);
            if (x != 0) crcR <<= 8;
        }
        // On a checksum mismatch, dropping one byte lets the next call search again for a header.
        if (crcR != crcL) {
            // sposta tutto il buffer di un byte
            System.arraycopy(fBuff, 1, fBuff, 0, writeOffset - 1);
            writeOffset--;
            return 0; // Errore
        }
        // controlla la lunghezza
        int dLen = 0;
        for (x = 3; x >= 0; x--) {
            dLen |= (fBuff[x + 4] & 0xff);
            if (x != 0) dLen <<= 8;
        }
        // verifica se tutto il frame e' stato ricevuto
        int fLen = 16 + dLen;
        // Example: dLen 100 needs 118 buffered bytes before the frame counts as complete.
        if (writeOffset < fLen + 2) return 0; // Incompleto
        // Controlla End of Frame
        if (fBuff[fLen] != 'Y' || fBuff[fLen + 1] != 'E') {
            reset();
            return 0; // Frame Errato
        }
        // Estrae comando
        short cmd = 0;
        for (x = 1; x >= 0; x--) {
            if(x==0) cmd = (short)(cmd | (fBuff[x + 2] & 0xff));
            else cmd = (short)((cmd | (fBuff[x + 2] & 0xff)) << 8);
        }
        command = cmd;
        dataLen = dLen;
        // Pacchetto trovato e buffer processato
        return 1;
    }

    // append Buff
    int append(byte buf[], int len) {
        byte b[];
        int grow = 65536;
        if (fBuff.length <= 0) {
            fBuff = new byte[65536];
            buffSize = 65536;
        }
        // se non c'e' piu' spazio nel buffer lo ingrandisce di almeno 65536 bytes
        if (len >= buffSize - (writeOffset - readOffset)) {
            if (len > 65536) grow = len;
            b = new byte[buffSize + grow];
            System.arraycopy(fBuff, 0, b, 0, buffSize);
            buffSize += grow;
            fBuff = b;
        }
        // Trasferisce dati al buffer
        System.arraycopy(buf, 0, fBuff, writeOffset, len);
        writeOffset += len;
        return 0;
    }

    /**
     * db is the payload length and dl fills bytes 8-11. The checksum is stored little-endian.
     */
    byte[] encode(byte[] DATABUFF,int db, int command, int dl) {
        byte[] b = new byte[db + 16 + 2];
        int x;
        b[0] = (byte) 'E';
        b[1] = (byte) 'Y';
        b[2] = (byte) (command & 0xff);
        b[3] = (byte) ((command >> 8) & 0xff);
        // Data length
        x = db;
        for (int i = 0; i < 4; i++) {
            b[i+4] = (byte) (x & 0xff);
            x >>= 8;
        }
        for (int i = 0; i < 4; i++) {
            b[i + 8] = (byte) (dl & 0xff);
            dl >>= 8;
        }
        // Calcolo del checksum
        int ch = 0;
        for (int i=0; i < 12; i++) ch += (b[i] & 0xff);

        x = ch;
        for (int i = 0; i < 4; i++) {
            b[i + 12] = (byte) (x & 0xff);
            x >>= 8;
        }
        // Frame Data
        if (db > 0) System.arraycopy(DATABUFF, 0, b, 16, db);
        // Fine frame
        b[db + 16] = (byte)'Y';
        b[db + 16 + 1] = (byte)'E';
        return b;
    }

    int getCommand() {
        return command;
    }

    int getDataLen() {
        return dataLen;
    }

    /**
     * Call only after tryParse returns 1. The method empties the buffer, so any bytes after the
     * frame are lost.
     */
    byte[] extractData() {
        byte[] b = new byte[dataLen];
        System.arraycopy(fBuff,16, b, 0, dataLen);
        reset();
        return b;
    }

    void reset() {
        writeOffset = 0;
        readOffset = 0;
    }
}
