/*
 * Collects device and locale values (wall-clock time, build fingerprint, OS release, total memory,
 * language, real screen size and three time zone offsets) and stores each under a short key
 * through put. Next to each value it stores how long that step took, under the same key with "_et"
 * appended. Each duration is measured with System.nanoTime and also kept in a public float field.
 * The constructor must run first, because collect reads the window manager resolved there; collect
 * ends by storing the summed time and calling finish.
 */
package app.collector;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class SystemInfoCollector extends BaseCollector {

    public final WindowManager windowManager;
    /**
     * Negates the default zone's offset and converts milliseconds to minutes, so UTC+2 gives
     * 7200000 ms and then -120; integer division truncates toward zero.
     */
    public static int timezoneOffsetMinutes(Calendar calendar) {
        return -TimeZone.getDefault().getOffset(calendar.getTimeInMillis())/1000/60;
    }
    public SystemInfoCollector(Context context, Object base){
        super(base);
        // getSystemService can return null, which is why collect checks windowManager before
        // reading the display.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public final void collect() {

        // DATE AND TIME
        long dt_start = System.nanoTime();
        long date = (new Date()).getTime();
        long dt_end = System.nanoTime();
        dateElapsed = TimeUtil.getElapsedTimeMillis(dt_start, dt_end);

        log("Date and Time: " + date);
        put("e", Long.toString(date));
        put("e_et",String.valueOf(dateElapsed));

        // MODEL
        long model_start = System.nanoTime();
        String mdl = android.os.Build.FINGERPRINT;
        log("Model: " + mdl);
        long model_end = System.nanoTime();
        modelElapsed = TimeUtil.getElapsedTimeMillis(model_start, model_end);

        put("mdl", mdl);
        put("mdl_et",String.valueOf(modelElapsed));

        // OS VERSION
        long os_start = System.nanoTime();
        String os = android.os.Build.VERSION.RELEASE;
        log("OS Version: " + os);
        long os_end = System.nanoTime();
        osElapsed = TimeUtil.getElapsedTimeMillis(os_start, os_end);

        put("os", os);
        put("os_et",String.valueOf(osElapsed));

        // TOTAL MEMORY
        long m_start = System.nanoTime();
        String load = null;
        long bytes = -1;
        try {
            // Only the first line of /proc/meminfo is read; its second whitespace-separated token
            // is the amount in kilobytes.
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader buf_reader = new BufferedReader(reader, 8192);
            load = buf_reader.readLine();
            // For "MemTotal: 3882316 kB" the split gives ["MemTotal:", "3882316", "kB"], so index
            // 1 is the number.
            load = load.split("\\s+")[1];
            // The 1024L literal makes the multiplication use long arithmetic, so kilobyte counts
            // above about two million do not overflow int.
            bytes = Integer.valueOf(load) * 1024L;
            buf_reader.close();
        } catch (IOException ex) {
            // After a read failure bytes is -1, and the megabyte conversion below truncates that
            // to 0.
            bytes = -1;
        }
        // For example, 3882316 kB gives 3975491584 bytes, then 3791 MB after both divisions.
        long dmm_value = bytes / 1024 / 1024;    // convert bytes to megabytes
        log("Total Memory: " + dmm_value);
        long m_end = System.nanoTime();
        memoryElapsed = TimeUtil.getElapsedTimeMillis(m_start, m_end);

        put("dmm", Long.toString(dmm_value));
        put("dmm_et",String.valueOf(memoryElapsed));

        // LANGUAGE AND COUNTRY
        long l_start = System.nanoTime();
        // Gives values like "en-US"; if the locale has no country, the result ends in a bare
        // hyphen.
        String ln = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        long l_end = System.nanoTime();
        languageElapsed = TimeUtil.getElapsedTimeMillis(l_start, l_end);

        put("ln_et",String.valueOf(languageElapsed));
        log("Language and Country: " + ln);

        put("ln", ln);

        // SCREEN DIMENSIONS
        long start = System.nanoTime();
        String screen;
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            display.getWidth();
            display.getHeight();
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics reports the full physical display size, without subtracting system
            // bars.
            display.getRealMetrics(dm);
            final int realWidth = dm.widthPixels;
            final int realHeight = dm.heightPixels;
            long end = System.nanoTime();
            screenElapsed = TimeUtil.getElapsedTimeMillis(start, end);

            put("sa_et",String.valueOf(screenElapsed));
            // Height comes first, so a portrait phone reports something like "2340x1080".
            screen = realHeight + "x" + realWidth;
            log("Screen Dimensions: " + screen);
        } else {
            long end =  System.nanoTime();
            screenElapsed = TimeUtil.getElapsedTimeMillis(start, end);

            put("sa_et",String.valueOf(screenElapsed));
            screen = "windowManager is not a supported system service";
            log("Screen Dimensions: " + screen);
        }
        put("sa", screen);

        //TIMEZONE BASED ON AUGUST
        long august_start = System.nanoTime();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so 7 is August; set keeps the current time of day.
        calendar.set(2007, 7, 1);
        // Only the calendar's instant is used, and the offset always comes from the default zone.
        int tzat = timezoneOffsetMinutes(calendar);
        long august_end = System.nanoTime();
        timezoneAugustElapsed = TimeUtil.getElapsedTimeMillis(august_start, august_end);

        put("ta_et",String.valueOf(timezoneAugustElapsed));
        log("Timezone Offset August: " + tzat);

        put("ta", Long.toString(tzat));

        //TIMEZONE BASED ON FEBRUARY
        long feb_start = System.nanoTime();

        calendar = Calendar.getInstance();
        // Month 1 is February; comparing it with the August offset reveals daylight saving, as in
        // Central Europe's -120 versus -60.
        calendar.set(2007, 1, 1);
        int tzft = timezoneOffsetMinutes(calendar);
        long feb_end = System.nanoTime();
        timezoneFebruaryElapsed = TimeUtil.getElapsedTimeMillis(feb_start, feb_end);

        put("tf_et",String.valueOf(timezoneFebruaryElapsed));
        log("Timezone Offset February: " + tzft);

        put("tf", Long.toString(tzft));

        //TIMEZONE CURRENT
        long t0_start = System.nanoTime();

        // The offset for the current instant, which matches either the August or the February
        // value.
        calendar = Calendar.getInstance(TimeZone.getDefault());
        int t0zt = timezoneOffsetMinutes(calendar);
        long t0_end = System.nanoTime();
        timezoneElapsed = TimeUtil.getElapsedTimeMillis(t0_start, t0_end);

        put("t0_et",String.valueOf(timezoneElapsed));
        log("Timezone Offset: " + t0zt);

        put("t0", Long.toString(t0zt));

        // SYSTEM ELAPSED TIME
        float systemTime = modelElapsed + osElapsed + memoryElapsed + languageElapsed + screenElapsed
                            + timezoneAugustElapsed + timezoneFebruaryElapsed + timezoneElapsed + dateElapsed;
        // Sums only the nine measured sections, so the puts and logging between sections are not
        // counted.
        put("system_et",String.valueOf(systemTime));

        // Called last so that every key above is stored before completion is reported.
        finish(Boolean.TRUE);

    }

    /**
     * Per-section durations in fractional milliseconds, written by collect and readable once it
     * has run.
     */
    public float modelElapsed;
    public float osElapsed;
    public float memoryElapsed;
    public float languageElapsed;
    public float screenElapsed;
    public float timezoneAugustElapsed;
    public float timezoneFebruaryElapsed;
    public float timezoneElapsed;
    public float dateElapsed;

    @Override
    public final String getScope() {
        return "LOCAL";
    }

    @Override
    public final String getName() {
        return "System Collector";
    }
}
