// Stand-in for the iFlytek Aitalk SDK's RecognitionResult: one recognised sentence, as slots of items.
package com.iflytek.asr;

import java.util.ArrayList;
import java.util.List;

public class RecognitionResult {
    public static class Slot {
        public int mItemCount;
        public String[] mItemTexts = new String[0];
        public int[] mItemIds = new int[0];
    }

    public int mConfidence;
    public List<Slot> mSlotList = new ArrayList<>();
}
