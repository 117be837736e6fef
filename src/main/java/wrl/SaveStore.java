package wrl;

import javax.microedition.rms.RecordStore;

/**
 * The game's saved values, one int a record: 5..11 the settings, 12..20 the league table.
 */
final class SaveStore {
    private RecordStore recordStore;
    private int record;

    void open() {
        try {
            recordStore = RecordStore.openRecordStore("wrl", true);
        } catch (Exception e) {
        }
    }

    int count() {
        try {
            return recordStore.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    void selectRead(int record) {
        this.record = record;
    }

    /**
     * The int in the selected record; one never written reads as 0.
     */
    int readValue() {
        try {
            byte[] data = recordStore.getRecord(record);
            return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Record ids run from 1, so the records below a new one are added first.
     */
    void selectWrite(int record) {
        this.record = record;
        try {
            while (recordStore.getNextRecordID() <= record) {
                recordStore.addRecord(new byte[4], 0, 4);
            }
        } catch (Exception e) {
        }
    }

    void write(int value, int offset) {
        byte[] data = new byte[offset + 4];
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
        try {
            recordStore.setRecord(record, data, 0, data.length);
        } catch (Exception e) {
        }
    }
}
