package welrovo.vitor.healthreminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import welrovo.vitor.healthreminder.dados.ApoioIDs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's part in the tests: what the Robolectric device gives the app, and what it reads off it. */
final class Dispositivo {

    static final int JOB = ApoioIDs.JOB_SERVICE_ID;
    static final int ALARME = ApoioIDs.MOSTRA_ALARME_ID;

    /**
     * Gives the device a default alarm sound three minutes long, a ringer volume and the overlay permission, as a phone has, and a time
     * zone in which it is about 12:30, so that 18:30 is later today and 06:15 already past.
     */
    static Context prepara() {
        long msDoDia = System.currentTimeMillis() % AlarmManager.INTERVAL_DAY;
        long meioDia = AlarmManager.INTERVAL_HALF_DAY + AlarmManager.INTERVAL_HALF_HOUR;
        TimeZone.setDefault(new SimpleTimeZone((int) ((meioDia - msDoDia) / 60000 * 60000), "MeioDia"));
        Context context = RuntimeEnvironment.getApplication();
        somConhecido(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        ShadowSettings.setCanDrawOverlays(true);
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        return context;
    }

    static void somConhecido(Context context, Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AplicacaoPreferencias", Context.MODE_PRIVATE);
    }

    /** The live alarm under MOSTRA_ALARME_ID, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarme(Context context) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == ALARME && !shadowOf(alarm.operation).isCanceled())
                return alarm;
        }
        return null;
    }

    static JobInfo job(Context context) {
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(JOB);
    }

    static Notification notificacao(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ALARME);
    }

    /** Today, or days on, at hora:minutos:00 here, in seconds (the app leaves the milliseconds as they are). */
    static long hojeAs(int dias, int hora, int minutos) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        calendar.set(Calendar.HOUR_OF_DAY, hora);
        calendar.set(Calendar.MINUTE, minutos);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** The next date as the app stores it: year, month counted from 0, day. */
    static String guardada(int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Types on the keyboard into the field: a DEL for each character there, then the text. */
    static void escreve(EditText campo, String texto) {
        campo.requestFocus();
        campo.setSelection(campo.length());
        for (int i = campo.length(); i > 0; i--) {
            campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        if (!texto.isEmpty()) {
            for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(texto.toCharArray()))
                campo.dispatchKeyEvent(event);
        }
    }

    /** Lets the main thread run until the condition holds, for at most five seconds. */
    static void espera(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condicao.getAsBoolean());
    }
}
