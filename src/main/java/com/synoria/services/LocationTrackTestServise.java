/*
 * Replays a recorded GPS track from gpstrack.txt on external storage as if it were live position
 * data. startTrackTest opens the file and starts a Timer that fires every 1000 ms. Each tick posts
 * jniSetGPSDataTrack to CommonApplication.zorroHandler and broadcasts the last parsed speed. The
 * runnable reads one line, parses it and passes the fix to CTopWnd.SetSaveGPSData; at end of file
 * it reopens the file, so the track repeats until closeTrackTest cancels the timer and closes the
 * reader. The timer thread, the handler's thread and the callers share the reader, timer and
 * parsed-value fields.
 */
package com.synoria.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class LocationTrackTestServise {

    private Context context;

    private Timer timer;

    trackTimerTask playRealTask;

    /**
     * Replaced each time the file is reopened; startTrackTest, closeTrackTest and the runnable all
     * use whichever reader is current.
     */
    BufferedReader bufferedReader = null;

    InputStreamReader read = null;

    /**
     * Written by the runnable on the handler's thread and read by the timer task. Because parsing
     * runs asynchronously after the post, a tick's broadcast can carry the previous line's speed,
     * and the first broadcast can send 0.
     */
    float fSpeed = 0;

    double dLati = 0;
    double dLongi = 0;
    float fAngle = 0;

    /**
     * Set by the constructor to the most recently built object; getInstance returns it, or null if
     * none has been built.
     */
    private static LocationTrackTestServise instance;

    public LocationTrackTestServise(Context c) {
        context = c;
        instance = this;
    }

    /**
     * With false, or when the file is absent, nothing is opened or scheduled. Otherwise a new
     * reader and a new Timer are created, and the first tick runs at once (delay 0).
     */
    public void startTrackTest(boolean bTrack) {

        if (bTrack) {
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "gpstrack.txt");

            if (file.isFile() && file.exists()) //判断文件是否存在
            {
                try {
                    read = new InputStreamReader(new FileInputStream(file));
                    bufferedReader = new BufferedReader(read);
                    timer = new Timer();
                    playRealTask = new trackTimerTask();
                    timer.schedule(playRealTask, 0, 1000);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    static public LocationTrackTestServise getInstance() {
        if (instance != null) {
            return instance;
        }
        return null;

    }

    /**
     * A runnable already posted may still run after this; readLine on the closed reader then
     * throws IOException, which is caught and printed.
     */
    public void closeTrackTest() {

        Debuglog.i("tracktimer", "close");
        if (timer != null) {
            Debuglog.i("tracktimer", "closed");
            timer.cancel();
        }

        if (playRealTask != null) {
            playRealTask.cancel();
        }

        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (read != null) {
                read.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class trackTimerTask extends TimerTask {

        @Override
        public void run() {
            // Removing any pending copy before posting keeps at most one read queued, so a slow
            // handler does not pile up reads.
            if (CommonApplication.zorroHandler != null) {
                CommonApplication.zorroHandler.removeCallbacks(jniSetGPSDataTrack);
                CommonApplication.zorroHandler.post(jniSetGPSDataTrack);
            }

            // Only the speed travels in this broadcast; the position itself goes to the native
            // side through SetSaveGPSData.
            Intent intent = new Intent();
            intent.setAction("com.synoria.action.service.position");

            Bundle buddle = new Bundle();
            buddle.putFloat("speed", fSpeed);
            // Add it to the intent as an "extra" so we can grab it later
            intent.putExtras(buddle);
            context.sendBroadcast(intent);
        }

    }

    // Reads the next track line and feeds it to the native side as a GPS fix
    private Runnable jniSetGPSDataTrack = new Runnable() {
        @Override
        public void run() {
            try {
                Debuglog.i("Taggg", "jniSetGPSDataTrack-start");
                String line = bufferedReader.readLine();
                // At end of file, the current timer and streams are closed and startTrackTest
                // reopens the file from the top with a new timer, so the track loops. If the file
                // is gone by then, nothing is reopened, and the readLine on the closed reader
                // throws IOException, which is caught below.
                if (line == null) {
                    if (timer != null) {
                        Debuglog.i("tracktimer", "closed2");
                        timer.cancel();
                    }

                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }

                    if (read != null) {
                        read.close();
                    }
                    startTrackTest(true);
                    line = bufferedReader.readLine();
                }

                // Blank lines are skipped; if only blank lines remain, line ends as null and
                // nothing is sent on this tick.
                while (line != null && "".equals(line)) {
                    line = bufferedReader.readLine();
                    Debuglog.i("Taggg", "jniSetGPSDataTrack-isEmpty");
                }

                // Each field, including the mode, must be followed by a comma. For
                // "48.85,2.35,35.0,12.5,90,1," this gives latitude 48.85, longitude 2.35, altitude
                // 35.0, speed 12.5, angle 90 and mode 1. A line with a missing comma or a
                // non-numeric field is logged and not sent to the native side.
                if (line != null) {

                    int posn = line.indexOf(',');
                    double dLatiT = Double.valueOf(line.substring(0, posn));
                    line = line.substring(posn + 1);
                    // Latitude and longitude are stored before the later fields are parsed. A line
                    // that fails at its speed field still leaves the new position in dLati and
                    // dLongi, and in SynoriaApplication when isTaxiDriving is set, even though no
                    // fix is sent.
                    dLati = dLatiT;

                    posn = line.indexOf(',');
                    double dLongiT = Double.valueOf(line.substring(0, posn));
                    line = line.substring(posn + 1);
                    dLongi = dLongiT;
                    if (SynoriaApplication.isTaxiDriving) {
                        SynoriaApplication.dLati = dLati;
                        SynoriaApplication.dLongi = dLongi;
                    }


                    posn = line.indexOf(',');
                    double dAltitude = Double.valueOf(line.substring(0, posn));
                    line = line.substring(posn + 1);

                    posn = line.indexOf(',');
                    float fSpeedT = Float.valueOf(line.substring(0, posn));
                    line = line.substring(posn + 1);
                    fSpeed = fSpeedT;

                    posn = line.indexOf(',');
                    float fAngleT = Float.valueOf(line.substring(0, posn));
                    line = line.substring(posn + 1);
                    fAngle = fAngleT;

                    posn = line.indexOf(',');
                    float fModeT = Float.valueOf(line.substring(0, posn));
                    line = line.substring(posn + 1);
                    posn = line.indexOf(',');

                    // The fix is stamped with the wall-clock time of the replay; the file carries
                    // no time field.
                    final long lTime = System.currentTimeMillis();
                    Debuglog.i("Taggg", "jniSetGPSDataTrack-start SetSaveGPSData");
                    // The mode is parsed as a float and truncated toward zero by the cast, so "1"
                    // gives 1 and "2.7" gives 2; the field after the angle is always sent as 0.0F.
                    CTopWnd.SetSaveGPSData(true, lTime, dAltitude, fSpeed, fAngle, 0.0F, dLati, dLongi, false, false, (int) fModeT);
                    Debuglog.i("Taggg", "jniSetGPSDataTrack-end SetSaveGPSData ");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

}
