/*
 * Manages the download, install check and removal of three navigation voice packs, keyed by map
 * ids 9998, 9997 and 9996 for Chinese, English and French. All state lives in static fields of
 * CommonApplication: ttsDownloadQueue holds every known pack item, ttsDownloadingQueue holds the
 * active item (always read at index 0), and ttsWaittingQueue holds items queued behind it.
 * startDownloadTTS either starts DownloadTTSService or parks the item as waiting. downloadSuccess,
 * downloadFailed and pauseDownload free the active slot and call startWaittingList to promote the
 * next waiting item. Every state change made through changeDownloadQueueState repaints the
 * matching rows in ttsDownloadingContainer.
 */
package com.common.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.common.download.newdownload.DownMapManger;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.utils.tools.Tools;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DownloadTTSUtils
{
    /**
     * Starts the pack for the current language only if its voice file is absent, Wi-Fi is usable,
     * the language maps to a pack id, and that id is not already in ttsDownloadQueue. For example,
     * currentLanguage 1 gives id 9997; if 9997 is not queued, a fresh DownloadInfo is built and
     * started.
     */
    public static void autoDownloadTTS(Context context)
    {
        if (isSynoriaTTSAvailable(context))
            return;
        if (!Tools.isWifiOk())
            return;

        int currentTtsId = getCurrentTTSId();
        if (currentTtsId == 0)
            return;
        int pos = getDownloadQueuePos(currentTtsId);
        if (pos != -1)
            return;

        DownloadInfo downloadInfo = getTTSDownloadInfo(currentTtsId);
        if (downloadInfo != null)
            startDownloadTTS(downloadInfo);
    }

    /**
     * Maps a pack id to its archive name; ids other than the three packs yield an empty string.
     */
    public static String getTTSDownloadUrl(int mapId)
    {
        if(mapId == 9998)
        {
            return "tts_chinese.zip";
        }
        else
            if(mapId == 9997)
                return "tts_english.zip";
            if(mapId == 9996)
                return "tts_french.zip";
        return "";
    }

    /**
     * Registers the item first, so the later state changes can find it in ttsDownloadQueue. If
     * another item holds the active slot, this one is queued as waiting with state 3. Otherwise it
     * gets state 1, becomes the active item, and DownloadTTSService is started with it as the
     * "downloadInfo" extra.
     */
    public static void startDownloadTTS(DownloadInfo downloadInfo)
    {
        int pos = getDownloadQueuePos(downloadInfo.getMapId());
        addDownloadQueue(downloadInfo);
        if(CommonApplication.ttsDownloadingQueue.size() > 0)
        {
            addWaittingQueue(downloadInfo);
            changeDownloadQueueState(downloadInfo.getMapId(), 3);
        } 
        else
        {
            changeDownloadQueueState(downloadInfo.getMapId(), 1);
            addDownloadingQueue(downloadInfo);
            Intent intent = new Intent(CommonApplication.mContext, DownloadTTSService.class);
            intent.putExtra("downloadInfo", downloadInfo);
            CommonApplication.mContext.startService(intent);
        }
    }

    /**
     * Adds the item only if no entry with the same map id exists, but always flags it as a voice
     * pack and saves it through DownloadMapUtils.saveDownloadInfo. A repeated call therefore
     * re-saves the item without adding a second entry.
     */
    public static void addDownloadQueue(DownloadInfo downloaInfo)
    {
        if(getDownloadQueuePos(downloaInfo.getMapId()) == -1)
            CommonApplication.ttsDownloadQueue.add(downloaInfo);
        downloaInfo.setTTS(true);
        DownloadMapUtils.saveDownloadInfo(downloaInfo);
    }

    /**
     * The active slot is cleared whenever ttsDownloadQueue is non-empty, which holds after
     * addDownloadQueue, so the new item becomes the only entry that other methods read at index 0.
     */
    public static void addDownloadingQueue(DownloadInfo downloaInfo)
    {
        if(CommonApplication.ttsDownloadQueue.size() != 0)
            CommonApplication.ttsDownloadingQueue.clear();
        changeDownloadQueueState(downloaInfo.getMapId(), 1);
        CommonApplication.ttsDownloadingQueue.add(downloaInfo);
    }

    /**
     * Skips duplicates by map id, but still sets the ttsDownloadQueue entry to state 3.
     */
    public static void addWaittingQueue(DownloadInfo downloaInfo)
    {
        if(getWaittingQueuePos(downloaInfo.getMapId()) == -1)
            CommonApplication.ttsWaittingQueue.add(downloaInfo);
        changeDownloadQueueState(downloaInfo.getMapId(), 3);
    }

    /**
     * Linear search by map id; returns the first matching index, or -1 when the id is not waiting.
     */
    public static int getWaittingQueuePos(int mapId)
    {
        for (int i = 0; i < CommonApplication.ttsWaittingQueue.size(); i++)
        {
            if(CommonApplication.ttsWaittingQueue.get(i).getMapId() == mapId)
                return i;
        }
        return -1;
    }

    /**
     * Linear search of ttsDownloadQueue; -1 is the "not registered" result that most methods here
     * check before acting.
     */
    public static int getDownloadQueuePos(int mapId)
    {
        for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++)
            if(mapId == CommonApplication.ttsDownloadQueue.get(i).getMapId())
                return i;
        return -1;
    }

    /**
     * Builds a new DownloadInfo for each installed pack rather than reading ttsDownloadQueue, so
     * states set on queue entries are not carried over.
     */
    public static List<DownloadInfo> getDownloadedTTSInfo()
    {
        List<DownloadInfo> infoList = new LinkedList<DownloadInfo>();
        List<Integer> ttsList = getDownloadedTTS();
        for (int i = 0; i < ttsList.size(); i++)
        {
            DownloadInfo info = getTTSDownloadInfo(ttsList.get(i));
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * A pack counts as downloaded when its voice file exists. Ids are added in the fixed order
     * 9998, 9997, 9996; for example, only English and French present gives [9997, 9996].
     */
    public static List<Integer> getDownloadedTTS()
    {
        List<Integer> ttsList = new LinkedList<Integer>();
        boolean isZhAvailable = isTTSAvailable("Chinese");
        boolean isEnAvailable = isTTSAvailable("English");
        boolean isFrAvailable = isTTSAvailable("French");
        if(isZhAvailable)
        {
            ttsList.add(9998);
        }
        if(isEnAvailable)
        {
            ttsList.add(9997);
        }
        if(isFrAvailable)
        {
            ttsList.add(9996);
        }
        return ttsList;
    }

    public static boolean isTTSAvailable(String lanName)
    {
        String ttsName = "";
        if(lanName.equals("Chinese"))
            ttsName = "Yanping.vcf";
        else
            if(lanName.equals("English"))
                ttsName = "Kate.vcf";
            else
                if(lanName.equals("French"))
                    ttsName = "Juliette.vcf";
        // The folder path ends with a slash, so appending the file name yields a path inside it.
        String filePath = getTTSFolderPath();
        return new File(filePath + ttsName).exists();
    }

    /**
     * Describes one pack. statePos 4 ties it to the fifth state entry that addTTSItemInfo and
     * removeTTSItem use, and the map id doubles as the city id. Title, size text and archive name
     * are filled in only for the three known ids.
     */
    public static DownloadInfo getTTSDownloadInfo(int downloadId)
    {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setCityPos(0);
        downloadInfo.setStatePos(4);
        downloadInfo.setCountryPos(0);
        downloadInfo.setMapId(downloadId);
        downloadInfo.setTTS(true);
        CityItemInfo cityItemInfo = new CityItemInfo();
        if(downloadId == 9998)
        {
            cityItemInfo.setTitle(DownloadMapUtils.getDownloadString(R.string.sChineseNavigationTTS));
            cityItemInfo.setMapSize("20");
            downloadInfo.setTtsUrl("tts_chinese.zip");
        }
        else
            if(downloadId == 9997)
            {
                cityItemInfo.setTitle(DownloadMapUtils.getDownloadString(R.string.sEnglishNavigationTTS));
                cityItemInfo.setMapSize("40");
                downloadInfo.setTtsUrl("tts_english.zip");
            } else
                if(downloadId == 9996)
                {
                    cityItemInfo.setTitle(DownloadMapUtils.getDownloadString(R.string.sFrenchNavigationTTS));
                    cityItemInfo.setMapSize("30");
                    downloadInfo.setTtsUrl("tts_french.zip");
                }
        cityItemInfo.setCityId(downloadId);
        cityItemInfo.setTTS(true);
        downloadInfo.setCityItemInfo(cityItemInfo);
        return downloadInfo;
    }

    public static String getTTSFolderPath()
    {
        // Voice files live under the app's data folder on the download storage root.
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/Personal/tts/data/";
    }

    /**
     * Removes only the voice file for the id; queue entries and list items are left as they are.
     */
    public static void deleteTTSById(Context mContext, int mapId)
    {
        String fileName = "";
        switch(mapId)
        {
        case 9998: 
            fileName = "Yanping.vcf";
            break;

        case 9997: 
            fileName = "Kate.vcf";
            break;

        case 9996: 
            fileName = "Juliette.vcf";
            break;
        }
        String filePath = getTTSFolderPath();
        File file = new File(filePath + fileName);
        file.delete();
    }

    /**
     * Works only when showWordCity has exactly five states, the fifth holding the packs. Removes
     * the first entry with the given id and returns true, or returns false if there is none.
     */
    public static boolean removeTTSItem(int countryId)
    {
        if(CommonApplication.showWordCity != null && CommonApplication.showWordCity.getStateList().size() == 5)
        {
            List<Country> countryList = CommonApplication.showWordCity.getStateList().get(4).getCountryList();
            for (int i = 0; i < countryList.size(); i++)
                if(countryList.get(i).getCountryId() == countryId)
                {
                    CommonApplication.showWordCity.getStateList().get(4).getCountryList().remove(i);
                    return true;
                }
            return false;
        } 
        else
        {
            return false;
        }
    }

    /**
     * Creates the fifth state first if the list has fewer than five entries, then appends one
     * entry for a known id, each with an empty city list, the shared icon name and a fixed size
     * (30, 40 or 36). No duplicate check is made, so a repeated call adds a second entry.
     */
    public static void addTTSItemInfo(Context mContext, int countryId)
    {
        LinkedList<CityItemInfo> cityItemInfoList = new LinkedList<CityItemInfo>();
        if(CommonApplication.showWordCity.getStateList().size() < 5)
        {
            State state = new State();
            state.setStateName(mContext.getString(R.string.sNavigationTTS));
            state.setCountryList(new LinkedList<Country>());
            CommonApplication.showWordCity.getStateList().add(state);
        }
        if(countryId == 9998)
        {
            Country country = new Country();
            country.setCountryName(mContext.getString(R.string.sChineseNavigationTTS));
            country.setCountryId(9998);
            country.setCountryIcon("preference_navigation_guidance");
            country.setCityItemInfoList(cityItemInfoList);
            country.setTTS(true);
            country.setMapSize(30);
            CommonApplication.showWordCity.getStateList().get(4).getCountryList().add(country);
        }
        else
            if(countryId == 9997)
            {
                Country country = new Country();
                country.setCountryName(mContext.getString(R.string.sEnglishNavigationTTS));
                country.setCountryId(9997);
                country.setCountryIcon("preference_navigation_guidance");
                country.setCityItemInfoList(cityItemInfoList);
                country.setTTS(true);
                country.setMapSize(40);
                CommonApplication.showWordCity.getStateList().get(4).getCountryList().add(country);
            } else
                if(countryId == 9996)
                {
                    Country country = new Country();
                    country.setCountryName(mContext.getString(R.string.sFrenchNavigationTTS));
                    country.setCountryId(9996);
                    country.setCountryIcon("preference_navigation_guidance");
                    country.setCityItemInfoList(cityItemInfoList);
                    country.setTTS(true);
                    country.setMapSize(36);
                    CommonApplication.showWordCity.getStateList().get(4).getCountryList().add(country);
                }
    }

    /**
     * Removes an item completely. An active item (state 1) is stopped through pauseDownload, and a
     * waiting one (state 3) leaves the waiting queue. Then its row is removed and
     * deleteDownloadQueue drops it from every queue and from DownMapManger.
     */
    public static void deleteDownloadingView(DownloadInfo downloadInfo)
    {
        switch (downloadInfo.getDownloadState())
        {
        case 1:
            pauseDownload(downloadInfo.getMapId());
            break;

        case 3:
            deleteWaittingQueue(downloadInfo.getMapId());
            break;
        }
        removeDownloadingView(downloadInfo);
        deleteDownloadQueue(downloadInfo.getMapId());
    }

    /**
     * Acts on the slot only if this id is the active item: cancels the handler, clears the slot,
     * then promotes the next waiting item. The slot must be cleared before startWaittingList, or
     * startDownloadTTS would see it busy and put the promoted item back in waiting.
     */
    public static void pauseDownload(int mapId)
    {
        if(CommonApplication.ttsDownloadingQueue.size() != 0 && CommonApplication.ttsDownloadingQueue.get(0).getMapId() == mapId)
        {
            if(CommonApplication.ttsDownloadHandler != null)
            {
                CommonApplication.ttsDownloadHandler.cancel();
                CommonApplication.ttsDownloadHandler = null;
            }
            CommonApplication.ttsDownloadingQueue.clear();
            startWaittingList();
        }
        // Runs for any id, so a waiting item is also taken out of the queue and set to state 8.
        deleteWaittingQueue(mapId);
        changeDownloadQueueState(mapId, 8);
    }

    public static void removeDownloadingView(DownloadInfo downloadInfo)
    {
        if(CommonApplication.ttsDownloadingContainer != null && downloadInfo != null)
        {
            // Row views are looked up by using the map id as the view id.
            View view = CommonApplication.ttsDownloadingContainer.findViewById(downloadInfo.getMapId());
            if(view != null)
                CommonApplication.ttsDownloadingContainer.removeView(view);
        }
    }

    public static void deleteDownloadQueue(int mapId)
    {
        // Each step looks up the id on its own and skips absent ids. Unlike pauseDownload,
        // clearing the active slot here does not start a waiting item.
        int pos = getDownloadQueuePos(mapId);
        if (pos != -1)
            CommonApplication.ttsDownloadQueue.remove(pos);
        DownMapManger.getInstance().deleteMapDown(mapId);
        deleteWaittingQueue(mapId);
        deleteDownloadingQueue(mapId);
    }

    public static void deleteWaittingQueue(int mapId)
    {
        int pos = getWaittingQueuePos(mapId);
        if (pos != -1)
            CommonApplication.ttsWaittingQueue.remove(pos);
    }

    public static void deleteDownloadingQueue(int mapId)
    {
        // Compares only the entry at index 0, matching the single-entry use of the active queue.
        if(CommonApplication.ttsDownloadingQueue.size() != 0 && CommonApplication.ttsDownloadingQueue.get(0).getMapId() == mapId)
            CommonApplication.ttsDownloadingQueue.clear();
    }

    public static void changeDownloadQueueState(int mapId, int state)
    {
        // The state is set on the ttsDownloadQueue entry, not on the caller's object, and then all
        // rows are repainted. An id missing from the queue is ignored with no repaint.
        int pos = getDownloadQueuePos(mapId);
        if (pos != -1)
        {
            CommonApplication.ttsDownloadQueue.get(pos).setDownloadState(state);
            flushDownloadQueueState();
        }
    }

    public static void startWaittingList()
    {
        // Takes the oldest waiting item and passes it to startDownloadTTS. That call starts it
        // only when the active slot is empty; otherwise the item is re-added at the end of the
        // waiting queue.
        if(CommonApplication.ttsWaittingQueue.size() == 0)
            return;
        DownloadInfo downloaInfo = CommonApplication.ttsWaittingQueue.get(0);
        CommonApplication.ttsWaittingQueue.remove(0);
        changeDownloadQueueState(downloaInfo.getMapId(), 1);
        startDownloadTTS(downloaInfo);
    }

    public static void flushDownloadQueueState()
    {
        // Only rows whose views are present in the container are updated; with no container,
        // nothing happens.
        if(CommonApplication.ttsDownloadingContainer != null)
        {
            for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++)
            {
                DownloadInfo downloadInfo = CommonApplication.ttsDownloadQueue.get(i);
                View itemView = CommonApplication.ttsDownloadingContainer.findViewById(downloadInfo.getMapId());
                if(itemView != null)
                    DownloadMapUtils.showState(downloadInfo,itemView);
            }
        }
    }

    public static DownloadInfo getDownloadQueueById(int mapId)
    {
        int pos = getDownloadQueuePos(mapId);
        if(pos == -1)
        {
            return null;
        } 
        else
        {
            // Returns the shared queue entry itself, so state changes on it are seen by the other
            // methods.
            return CommonApplication.ttsDownloadQueue.get(pos);
        }
    }

    /**
     * States 0, 7 and 8 queue the item, as waiting if the slot is busy or started otherwise; state
     * 1 pauses it; state 3 takes it out of waiting; other states do nothing. The passed object is
     * returned, while state changes go to the ttsDownloadQueue entry with the same id.
     */
    public static DownloadInfo clickDownloadingView(DownloadInfo downloadInfo)
    {
        switch (downloadInfo.getDownloadState())
        {
        case 0: 
        case 7: 
        case 8:
            addDownloadQueue(downloadInfo);
            if (CommonApplication.ttsDownloadingQueue.size() != 0)
                addWaittingQueue(downloadInfo);
            else
                startDownloadTTS(downloadInfo);
            flushDownloadQueueState();
            break;

        case 1: 
            pauseDownload(downloadInfo.getMapId());
            break;

        case 3:
            pauseWaittingDownload(downloadInfo);
            break;
        }
        return downloadInfo;
    }

    public static void pauseWaittingDownload(DownloadInfo info)
    {
        // Removes the matching waiting entry and sets its queue entry to state 8; if the item is
        // not waiting, nothing changes.
        if(CommonApplication.ttsWaittingQueue.size() != 0)
            for (int i = 0; i < CommonApplication.ttsWaittingQueue.size(); i++)
                if(CommonApplication.ttsWaittingQueue.get(i).getMapId() == info.getMapId())
                {
                    CommonApplication.ttsWaittingQueue.remove(i);
                    changeDownloadQueueState(info.getMapId(), 8);
                }
    }

    public static void downloadSuccess(int mapId)
    {
        // Ignores ids that are not registered. Otherwise it sets state 10, frees the slot and
        // promotes the next waiting item if this id was active, and repaints. It then unzips the
        // pack on a new UnZipTTSThread and stops DownloadTTSService.
        int pos = getDownloadQueuePos(mapId);
        if (pos == -1)
            return;

        CommonApplication.ttsDownloadQueue.get(pos).setDownloadState(10);
        if(CommonApplication.ttsDownloadingQueue.size() != 0 && CommonApplication.ttsDownloadingQueue.get(0).getMapId() == mapId)
        {
            CommonApplication.ttsDownloadingQueue.clear();
            startWaittingList();
        }
        flushDownloadQueueState();

        DownloadInfo downloaInfo = CommonApplication.ttsDownloadQueue.get(pos);
        UnZipTTSThread unThread = new UnZipTTSThread(CommonApplication.mContext,downloaInfo.getMapId());
        unThread.start();
        
        Intent intent = new Intent(CommonApplication.mContext, DownloadTTSService.class);
        CommonApplication.getContext().stopService(intent);
    }

    public static void downloadFailed(int mapId)
    {
        // pauseDownload cancels the handler and promotes the next item only if this id was active.
        // The extra startWaittingList covers an empty slot with items still waiting.
        changeDownloadQueueState(mapId, 8);
        pauseDownload(mapId);
        if (CommonApplication.ttsDownloadingQueue.size() == 0)
            startWaittingList();
        flushDownloadQueueState();
    }

    public static boolean isSynoriaTTSAvailable(Context context)
    {
        // Returns true at once for one specific package name. Otherwise it checks the voice file
        // for currentLanguage, using the same 0, 1, 2 mapping as getCurrentTTSId.
        if(context.getPackageName().equals("com.synoria.wd.sd"))
            return true;
        String ttsName = "";
        switch(CommonApplication.currentLanguage)
        {
        default: 
            break;

        case 0: 
            ttsName = "Yanping.vcf";
            break;

        case 1: 
            ttsName = "Kate.vcf";
            break;

        case 2: 
            ttsName = "Juliette.vcf";
            break;
        }
        String filePath = getTTSFolderPath();
        return new File(filePath + ttsName).exists();
    }

    public static int getCurrentTTSId()
    {
        // Maps currentLanguage 0, 1, 2 to pack ids 9998, 9997, 9996; any other value gives 0,
        // which autoDownloadTTS treats as having no pack.
        int ttsId = 0;
        switch (CommonApplication.currentLanguage)
        {
        case 0:
            ttsId = 9998;
            break;

        case 1:
            ttsId = 9997;
            break;

        case 2:
            ttsId = 9996;
            break;
        }
        return ttsId;
    }
}
