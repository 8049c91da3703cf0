/*
 * Samples this process's total PSS and the device's memory figures from ActivityManager, formats
 * them as a JSON-style string, and refreshes it on a background thread. Init must run before
 * StartGetMemInfo, because the worker calls GetMemInfoInternal, which uses the ActivityManager
 * that Init fetches. The worker stores each result in a field that GetMemInfo reads.
 * StopGetMemInfo sets a volatile flag that the loop checks once per cycle.
 */
package com.htc.meminfolib;

import android.app.ActivityManager;
import android.content.Context;

public class MemInfo {
    private Context m_context;
    ActivityManager m_activityManager;

    private String m_memoryInfo;
    private String m_objectName;
    private Thread m_thread = null;
    private volatile boolean m_stop = false;
    private int m_GetMemoInfoMilisec = 5000;

    public MemInfo(Context context) {
        super();
        m_context = context;
    }

    public void Init(String objectName){
        m_objectName=objectName;
        m_activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
    }
    public void StartGetMemInfo(int _Milisec){
        m_GetMemoInfoMilisec=_Milisec;
        // A running worker is told to stop and joined first, so the old loop ends before a new one
        // starts.
        if (m_thread!=null) {
            try {
                m_stop = true;
                m_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset once the old worker has exited, and before the new one starts, so a stop asked
        // right after this call is kept.
        m_stop=false;
        m_thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (m_stop==false)
                {
                    m_memoryInfo =GetMemInfoInternal();
                    // Wait in 100 ms steps until the next refresh
                    int stime=m_GetMemoInfoMilisec;
                    // With 5000 ms this does 50 sleeps of 100 ms, while 250 ms rounds up to 300
                    // ms. The stop flag is checked only after the full wait.
                    while (stime>0){
                        stime-=100;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        m_thread.start();
    }
    void StopGetMemInfo(){
        m_stop=true;
    }
    public String GetMemInfo()
    {
        // Null until the worker finishes its first sample.
        return m_memoryInfo;
    }

    public String GetMemInfoInternal()
    {
        int[] myMempid = new int[] { android.os.Process.myPid() };

        android.os.Debug.MemoryInfo[] myMemInfo =  m_activityManager.getProcessMemoryInfo(myMempid);

        // Index 0 matches the single pid passed in.
        int memoryPSS=myMemInfo[0].getTotalPss();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        m_activityManager.getMemoryInfo(mi);

        String memoryInfo =new String();
        // MemoryInfo reports bytes, so these are divided by 1024. getTotalPss already gives KB, so
        // it is not divided.
        memoryInfo += "{" + "\"totalMemory\": " + "\"" + mi.totalMem / 1024 + " KB\"" + ",";
        memoryInfo += "\"pss\": "+ "\"" + memoryPSS+ " KB\"" + ",";

        memoryInfo += "\"availMemory\": " + "\"" + mi.availMem / 1024 + " KB\"" + ",";
        memoryInfo += "\"threshold\": " + "\"" + mi.threshold / 1024 + " KB\"" + ",";
        memoryInfo += "\"isLowMemory\": " + "\"" + mi.lowMemory + "\" }";

        return memoryInfo;
    }
}
