// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the firmware update of the Core 2 bootloader: enter the bootloader, program
// each row of the .cyacd file, verify the application checksum, exit.
package com.dorsazo.library.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Bundle;

import com.dorsazo.library.EDPrefs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoreOTAHandler extends OTAHandlerBase {

    static final String STATE = "PREF_BOOTLOADER_STATE";

    private final OTAFirmwareWrite_v0 mWriter;
    private final List<OTAFlashRowModel_v0> mRows = new ArrayList<>();
    private String mCheckSumType = "0";
    private int mRowIndex;

    public CoreOTAHandler(Context context, EDOTAManager manager, BluetoothGattCharacteristic characteristic,
                          String filePath) {
        super(context, manager, characteristic, filePath);
        mWriter = new OTAFirmwareWrite_v0(characteristic, manager);
    }

    @Override
    public void prepareFileWrite() {
        try (BufferedReader reader = new BufferedReader(new FileReader(mFilePath))) {
            String header = reader.readLine();
            mCheckSumType = header.substring(10, 12);
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(":") && line.length() >= 13) {
                    OTAFlashRowModel_v0 row = new OTAFlashRowModel_v0();
                    row.setArrayId(Integer.parseInt(line.substring(1, 3), 16));
                    row.setRowNo(line.substring(3, 7));
                    row.setDataLength(Integer.parseInt(line.substring(7, 11), 16));
                    byte[] data = new byte[row.getDataLength()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) Integer.parseInt(line.substring(11 + 2 * i, 13 + 2 * i), 16);
                    }
                    row.setData(data);
                    mRows.add(row);
                }
            }
        } catch (IOException | RuntimeException e) {
            mManager.sendOTAError("Cannot read the firmware file");
            return;
        }
        mManager.sendOTAState(EDOTAManager.EDOTAManagerState.parsedOTAFile);
        send("ENTER_BOOTLOADER", EDOTAManager.EDOTAManagerState.enterBootloader);
        mWriter.OTAEnterBootLoaderCmd(mCheckSumType, null);
    }

    @Override
    public void processOTAStatus(String state, Bundle extras) {
        if (extras == null || extras.getInt(OTAResponseReceiver.EXTRA_STATUS, -1) != 0) {
            mManager.sendOTAError("Bootloader error in " + state);
            return;
        }
        switch (state) {
            case "ENTER_BOOTLOADER":
            case "PROGRAM_ROW":
                if (state.equals("PROGRAM_ROW")) {
                    mRowIndex++;
                    mManager.sendOTAProgress(mRowIndex * 100 / Math.max(1, mRows.size()));
                }
                if (mRowIndex < mRows.size()) {
                    OTAFlashRowModel_v0 row = mRows.get(mRowIndex);
                    int rowNo = Integer.parseInt(row.getRowNo(), 16);
                    send("PROGRAM_ROW", EDOTAManager.EDOTAManagerState.transfering);
                    mWriter.OTAProgramRowCmd(mCheckSumType, rowNo >> 8, rowNo & 0xFF, row.getArrayId(), row.getData());
                } else {
                    send("VERIFY_CHECKSUM", EDOTAManager.EDOTAManagerState.verify);
                    mWriter.OTAVerifyCheckSumCmd(mCheckSumType);
                }
                break;
            case "VERIFY_CHECKSUM":
                send("EXIT_BOOTLOADER", EDOTAManager.EDOTAManagerState.exitBootloader);
                mWriter.OTAExitBootloaderCmd(mCheckSumType);
                break;
            default:
                break;
        }
    }

    private void send(String state, EDOTAManager.EDOTAManagerState managerState) {
        EDPrefs.save(STATE, state);
        if (managerState != EDOTAManager.EDOTAManagerState.transfering || mRowIndex == 0) {
            mManager.sendOTAState(managerState);
        }
    }
}
