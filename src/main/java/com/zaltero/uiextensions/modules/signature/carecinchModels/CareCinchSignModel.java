/*
 * Keeps the signature list from a server response in one shared instance and edits that list in
 * place. setList accepts a response only when its code is "0", then fills each item's missing
 * bitmap, rect and color, and addSignData does the same for new items. Most methods reach the list
 * through getInstance(), so they act on the shared instance whichever object they are called on.
 * After clearData the shared response is null and the list counts as invalid until setList
 * succeeds again.
 */
package com.zaltero.uiextensions.modules.signature.carecinchModels;

import android.graphics.Rect;

import com.zaltero.uiextensions.modules.signature.SignatureDataUtil;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.carecinchUtil.BitmapUtil;

import java.util.LinkedList;

public class CareCinchSignModel {
    public Response response;
    private static CareCinchSignModel instance;
    private boolean dataLoaded = false;

    public static CareCinchSignModel getInstance() {
        if (instance == null) {
            instance = new CareCinchSignModel();
        }
        return instance;
    }

    public void setList(CareCinchSignModel list) {
        // A null list, a missing response or code, or any code other than "0" (case ignored)
        // leaves the current instance and its loaded flag untouched.
        if (list != null && list.response != null && list.response.code != null && list.response.code.equalsIgnoreCase("0")) {
            instance = list;
            // Set through getInstance() because instance now points at list, so the flag lands on
            // the newly stored object rather than on this one.
            getInstance().dataLoaded = true;
            setDefaultSignData();
        }
    }

    public boolean isDefaultSign(String id) {
        if (isValidSignList()) {
            // An empty id returns false without scanning; otherwise the result is true if any item
            // with a matching id (case ignored) is marked default.
            if (!("" + id).isEmpty()) {
                for (SignData item : getInstance().response.data) {
                    if (item.id.equalsIgnoreCase(id) && item.isDefaultItem()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the id of the item after the one matching id, wrapping to the first item. For
     * example, with ids A,B,C, an id of B gives C and C gives A. An unknown id also gives the
     * first item's id, while a one-item list, an invalid list or an empty id gives an empty
     * string.
     */
    public String getNextDefaultId(String id) {
        String rstId = "";
        if (isSignSizeOne())
            return rstId;

        SignData rstItem = null;
        if (isValidSignList()) {
            if (!("" + id).isEmpty()) {
                boolean idFound = false;
                for (SignData item : getInstance().response.data) {
                    if (idFound) {
                        rstItem = item;
                        break;
                    }
                    if (item.id.equalsIgnoreCase(id)) {
                        idFound = true;
                    }
                }

                if (rstItem == null) {
                    // go to first index
                    rstItem = getInstance().response.data.get(0);
                }
                rstId = rstItem.id + "";
            }

        }
        return rstId;
    }

    public boolean isSignSizeOne() {
        return isValidSignList() && getInstance().response.data.size() == 1;
    }

    public boolean isValidSignList() {
        return getInstance().response != null && AppUtil.isValidList(getInstance().response.data);
    }

    public SignData getDefaultSign() {
        if (isValidSignList()) {
            for (SignData item : getInstance().response.data) {
                if (item.isDefaultItem()) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean isDataLoaded() {
        return getInstance().dataLoaded;
    }

    private void setDefaultSignData() {
        if (getInstance().isValidSignList()) {
            for (SignData item : getInstance().response.data) {
                addDefaultSignValues(item);
            }
        }
    }

    /**
     * Order matters: the bitmap is decoded from image_data first because the rect is measured from
     * that bitmap. Values already present are kept.
     */
    private void addDefaultSignValues(SignData item) {
        if (!item.isValidBitmap()) {
            item.bitmap = SignatureDataUtil.getBitmapFromBase64(item.image_data);
        }

        if (!item.isValidRect()) {
            item.mRect = BitmapUtil.getBmpRect(item.bitmap);
        }

        if (!item.isValidColor()) {
            item.color = SignatureDataUtil.getDefaultSignColor();
        }
    }

    /**
     * Parses "left,top,right,bottom"; for example, "10,20,110,60" gives left 10, top 20, right
     * 110, bottom 60. Parts past the fourth are ignored, fewer than four parts yields null, and
     * str must not be null.
     */
    public Rect getRectFromStr(String str) {
        String[] ary;
        Rect rectOfBitmap = null;
        ary = str.split(",");
        if (ary.length > 3) {
            rectOfBitmap = new Rect();
            rectOfBitmap.left = AppUtil.getIntegerValue(ary[0]);
            rectOfBitmap.top = AppUtil.getIntegerValue(ary[1]);
            rectOfBitmap.right = AppUtil.getIntegerValue(ary[2]);
            rectOfBitmap.bottom = AppUtil.getIntegerValue(ary[3]);

        }
        return rectOfBitmap;

    }

    /**
     * Every item is reset to "0", then each item whose id matches gets "1". An id that matches
     * nothing leaves the list with no default.
     */
    public void markSignDefault(String id) {
        if(AppUtil.isValidValues(id)){
            if(getInstance().isValidSignList()){
                for (SignData item : getInstance().response.data) {
                    item.is_default = "0";
                    if (item.id.equalsIgnoreCase(id)) {
                        item.is_default = "1";
                    }
                }
            }
        }
    }

    /**
     * Fills in missing values, then inserts the item at the front. The shared response and its
     * list must already exist, as they do after a successful setList.
     */
    public void addSignData(SignData signData) {
        if (signData != null) {
            addDefaultSignValues(signData);
            getInstance().response.data.add(0, signData);
        }
    }

    public void clearData() {
        instance = null;
    }

    /**
     * Removes only the first matching item, and recycles its bitmap first if that bitmap is still
     * live.
     */
    public void removeSingItem(String id) {
        if (isValidSignList() && AppUtil.isValidValues(id)) {
            SignData removedItem = null;
            for (SignData item : getInstance().response.data) {
                if (item.id.equalsIgnoreCase(id)) {
                    removedItem = item;
                    break;
                }

            }
            if (removedItem != null) {
                if (removedItem.bitmap != null && !removedItem.bitmap.isRecycled()) {
                    removedItem.bitmap.recycle();
                }
                getInstance().response.data.remove(removedItem);
            }
        }
    }
    /**
     * Recycles every decoded bitmap and nulls the field, so isValidBitmap turns false and a later
     * addDefaultSignValues call would decode it again.
     */
    public void recyclerBitmaps(){
        if(getInstance().isValidSignList()){
            for(SignData item:getInstance().response.data){
                if(item.isValidBitmap()){
                    item.bitmap.recycle();
                    item.bitmap=null;
                }
            }
        }
    }

    public static class Response {
        public String code;
        public String msg;
        public LinkedList<SignData> data;
    }
}
