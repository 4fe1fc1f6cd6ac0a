package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record layout in the store: id 1 holds the 3x3 slot table as nine UTF strings, ids 2..9 hold
 * save data, and ids 10..65 hold one 0xFF byte each.
 */
public final class SaveStore {

  private static String storeName = "rpg001";

  /**
   * Each method reassigns this field and closes the store in finally, so no store stays open
   * between calls.
   */
  private static RecordStore recordStore = null;

  // -----------------------------------------------------------------------
  // loadState — reconstruct GameConfig.saveSlotInfo strings from persistent record 1
  // -----------------------------------------------------------------------
  public static void loadState() {
    byte[] buf = null;
    int i = 0;
    int j = 0;
    ByteArrayOutputStream bos = null;
    DataOutputStream dos = null;
    DataInputStream dis = null;
    ByteArrayInputStream bis = null;

    try {
      // Open existing store; throws if it doesn't exist yet
      recordStore = RecordStore.openRecordStore(storeName, false);
      buf = recordStore.getRecord(1);

      bis = new ByteArrayInputStream(buf);
      dis = new DataInputStream(bis);
      for (i = 0; i < 3; i++) {
        for (j = 0; j < 3; j++) {
          // Nine strings in row-major order. Both write paths must use the same order.
          GameConfig.saveSlotInfo[i][j] = dis.readUTF();
        }
      }

    } catch (Exception e) {
      // Store or table record missing — create it with default values
      try {
        // close the store if it opened before record 1 failed, so that one close below is enough
        if (recordStore != null) recordStore.closeRecordStore();
        recordStore = RecordStore.openRecordStore(storeName, true);

        // Default "no record" display strings
        GameConfig.saveSlotInfo[0][0] = "无记录";   // "No record"
        GameConfig.saveSlotInfo[0][1] = "-/-/-";
        GameConfig.saveSlotInfo[0][2] = "-:-:-";
        GameConfig.saveSlotInfo[1][0] = "无记录";
        GameConfig.saveSlotInfo[1][1] = "-/-/-";
        GameConfig.saveSlotInfo[1][2] = "-:-:-";
        GameConfig.saveSlotInfo[2][0] = "无记录";
        GameConfig.saveSlotInfo[2][1] = "-/-/-";
        GameConfig.saveSlotInfo[2][2] = "-:-:-";

        // The table is written through dos into bos
        bos = new ByteArrayOutputStream();
        dos = new DataOutputStream(bos);
        for (i = 0; i < 3; i++) {
          for (j = 0; j < 3; j++) {
            dos.writeUTF(GameConfig.saveSlotInfo[i][j]);
          }
        }

        // Add the buffer of bos as record 1
        buf = bos.toByteArray();
        // A newly created store numbers records from 1, so this table becomes id 1.
        recordStore.addRecord(buf, 0, buf.length);

        // Pre-allocate 8 more records (2 .. 9) of one byte each
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);
        recordStore.addRecord(new byte[1], 0, 1);

        // Pre-allocate 56 further records of one 0xFF marker byte
        byte[] marker = new byte[1];
        marker[0] = -1;
        for (i = 0; i < 56; i++) {
          recordStore.addRecord(marker, 0, 1);
        }

      } catch (Exception e2) {
        e2.printStackTrace();
      }

    } finally {
      try {
        if (dos != null) dos.close();
        if (dis != null) dis.close();
        if (recordStore != null) recordStore.closeRecordStore();
      } catch (Exception e3) {
        e3.printStackTrace();
      }
    }
  }

  // -----------------------------------------------------------------------
  // readRecord — read game save slot (returns raw bytes for given record id)
  // -----------------------------------------------------------------------
  public static byte[] readRecord(int slotIndex) {
    byte[] result = null;

    try {
      recordStore = RecordStore.openRecordStore(storeName, false);
      // slotIndex is the raw record id here, so data saved by writeRecord(n) is read back with
      // readRecord(n + 2). Returns null when the store or record is absent.
      result = recordStore.getRecord(slotIndex);

    } catch (Exception e) {
      // Store or record not found — return null
    } finally {
      try {
        if (recordStore != null) recordStore.closeRecordStore();
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }

    return result;
  }

  // -----------------------------------------------------------------------
  // writeRecord — save game slot and persist current GameConfig.saveSlotInfo to record 1
  // -----------------------------------------------------------------------
  public static void writeRecord(int slotIndex, byte[] data) {
    ByteArrayOutputStream bos = null;
    DataOutputStream dos = null;

    try {
      // Opens without creating. If loadState never built the store, the save fails and only a
      // stack trace results.
      recordStore = RecordStore.openRecordStore(storeName, false);

      // Re-serialize current GameConfig.saveSlotInfo and update record 1
      bos = new ByteArrayOutputStream();
      dos = new DataOutputStream(bos);
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          dos.writeUTF(GameConfig.saveSlotInfo[i][j]);
        }
      }
      byte[] tableData = bos.toByteArray();
      // The table is written first, so if the slot write fails, record 1 already holds the new
      // table.
      recordStore.setRecord(1, tableData, 0, tableData.length);

      // Write the game save data to record slotIndex+2 (skip table record)
      recordStore.setRecord(slotIndex + 2, data, 0, data.length);

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dos != null) dos.close();
        if (recordStore != null) recordStore.closeRecordStore();
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }
}
