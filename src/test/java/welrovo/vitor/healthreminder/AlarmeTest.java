/*
 * Robolectric tests that drive the alarm from firing to re-arming. A broadcast to ReceverAlarme
 * opens AlarmeActivity and starts a service that moves the stored next date. The ringing screen
 * plays the stored sound, may vibrate, and shows an ongoing notification until SwipeButton is
 * dragged to its far end or a notification button is used. JobServiceAlarme and the boot and
 * daily-check broadcasts then arm or clear the AlarmManager alarm. Each test seeds
 * SharedPreferences through guarda or toca and reads results back through Dispositivo. Robolectric
 * only records started services, so the tests take the next started service intent and run it
 * themselves with corre.
 */
package welrovo.vitor.healthreminder;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import welrovo.vitor.healthreminder.receivers.ReceverAlarme;
import welrovo.vitor.healthreminder.services.JobServiceAlarme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 to 14: the alarm fires, rings, is stopped or cancelled, and is armed again in the background. */
@RunWith(RobolectricTestRunner.class)
public class AlarmeTest {

    private Context context;
    private Application application;
    private AlarmeActivity ecraAberto;

    @Before
    public void prepara() {
        // Must run before any activity or receiver reads the clock: it fixes a time zone where it
        // is about 12:30, gives the default alarm sound a known length and grants the overlay
        // permission.
        context = Dispositivo.prepara();
        application = RuntimeEnvironment.getApplication();
    }

    /** Stops the ringing screen's threads and waits for its vibration thread, so that none carries on into the next test. */
    @After
    public void paraOsFiosDoEcra() throws InterruptedException {
        // The flag is static, so without this reset it would carry from one test into the next in
        // the same JVM.
        AlarmeActivity.atividadeAtiva = false;
        // vibrThread is private, so it is read by reflection.
        Thread vibracao = ecraAberto == null ? null : ReflectionHelpers.getField(ecraAberto, "vibrThread");
        if (vibracao != null)
            vibracao.join();
    }

    /** The settings MainActivity stores: the alarm at 18:30, its next date days on. */
    private void guarda(boolean ativo, boolean repetir, int diasRept, int proximaEmDias) {
        // commit writes synchronously, so the values are in place before the following broadcast
        // or service reads them. For example, guarda(true, true, 3, 0) stores an active alarm that
        // repeats every 3 days and whose next date is today.
        Dispositivo.prefs(context).edit().putInt("hora", 18).putInt("minutos", 30).putBoolean("alarmeAtivo", ativo)
                .putBoolean("repetir", repetir).putInt("diasRept", diasRept)
                .putString("dataProxmAlarme", Dispositivo.guardada(proximaEmDias)).commit();
    }

    private void difunde(Intent intent) {
        context.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers' onReceive
        // before the test checks anything.
        shadowOf(application.getMainLooper()).idle();
    }

    /** Runs the IntentService that the intent names, as Android does on startService. */
    private void corre(Intent intentDoServico) throws ClassNotFoundException {
        // The class is loaded from the intent's component; asSubclass throws ClassCastException if
        // the named class is not an IntentService.
        Class<? extends IntentService> servico = Class.forName(intentDoServico.getComponent().getClassName()).asSubclass(IntentService.class);
        // handleIntent runs onHandleIntent synchronously on the test thread, so its preference and
        // scheduler changes are visible on return.
        Robolectric.buildIntentService(servico, intentDoServico).create().handleIntent();
    }

    private void corre(JobServiceAlarme job) throws InterruptedException {
        // The job parameters are passed as null, and the job may finish after onStartJob returns,
        // so the test polls the shadow's finished flag for up to five seconds.
        job.onStartJob(null);
        Dispositivo.espera(() -> shadowOf(job).getIsJobFinished());
    }

    private void armaOJob() {
        // Uses the app's job id and the 30-minute period that MainActivityTest expects, so later
        // assertions can tell whether the code under test kept or cancelled the job.
        context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(Dispositivo.JOB,
                new ComponentName(context, JobServiceAlarme.class)).setPeriodic(1800000L).build());
    }

    // Job 10
    @Test
    public void alarmeDisparadoAbreOEcraEGuardaAProximaData() throws ClassNotFoundException {
        // Repeating every 3 days with the next date today, so handling the ringing must move the
        // stored date three days on and keep the job.
        guarda(true, true, 3, 0);
        armaOJob();
        difunde(new Intent(context, ReceverAlarme.class).setAction("ACAO_MOSTRA_ALARME"));
        Intent ecra = shadowOf(application).getNextStartedActivity();
        assertEquals(AlarmeActivity.class.getName(), ecra.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's
        // context rather than from an activity.
        assertTrue((ecra.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The receiver also starts a service, and that service moves the next date.
        corre(shadowOf(application).getNextStartedService());
        assertEquals(Dispositivo.guardada(3), Dispositivo.prefs(context).getString("dataProxmAlarme", null));
        assertNotNull(Dispositivo.job(context));

        // Without repetition there is no later date, so the service must remove dataProxmAlarme
        // and cancel the periodic job.
        guarda(true, false, 3, 0);
        difunde(new Intent(context, ReceverAlarme.class).setAction("ACAO_MOSTRA_ALARME"));
        corre(shadowOf(application).getNextStartedService());
        assertNull(Dispositivo.prefs(context).getString("dataProxmAlarme", null));
        assertNull(Dispositivo.job(context));
    }

    private AlarmeActivity toca(String etiqueta, boolean vibrar) {
        // The default alarm URI is the one prepara gave a 180000 ms length, so the shadow media
        // player can report it as playing.
        Dispositivo.prefs(context).edit().putString("etiqueta", etiqueta).putBoolean("vibrar", vibrar)
                .putString("somAlarme", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()).commit();
        // setup drives the activity through create, start and resume, so the sound, vibration and
        // notification have begun by the time it returns.
        ecraAberto = Robolectric.buildActivity(AlarmeActivity.class).setup().get();
        return ecraAberto;
    }

    private static Ringtone toque(AlarmeActivity ecra) {
        return ReflectionHelpers.getField(ecra, "ringtone");
    }

    /**
     * SwipeButton accepts a down only within its height from the left edge, so the down at x=5
     * lands on the handle. The handle then moves by x - 5, clamped to width - height. With a 600
     * by 100 button, ate=300 leaves the handle at 295, short of 500, and it springs back with no
     * callback. ate=600 gives 595, clamped to 500, which reaches the end and calls
     * onStateChange(true).
     */
    private static void arrasta(View view, float ate) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (float x = 5; x < ate; x += 40)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) x, MotionEvent.ACTION_MOVE, x, y, 0));
        // A final move exactly at the target, because the 40-pixel steps can stop short of it and
        // SwipeButton judges the release by the offset stored by the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, ate, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, ate, y, 0));
    }

    // Job 11
    @Test
    public void ecraTocaVibraEParaSoComOArrastoAteAoFim() throws InterruptedException {
        AlarmeActivity ecra = toca("Tomar vitaminas", true);
        assertEquals("Tomar vitaminas", ((TextView) ecra.findViewById(R.id.textView1)).getText().toString());
        // The ripple animation starts as soon as the screen is up, so no waiting is needed here.
        assertTrue(((RippleBackground) ecra.findViewById(R.id.content)).isRippleAnimationRunning());
        // Playback and vibration start off the test thread, so both are polled rather than
        // asserted at once.
        Dispositivo.espera(() -> toque(ecra).isPlaying());
        Vibrator vibrador = context.getSystemService(Vibrator.class);
        Dispositivo.espera(() -> shadowOf(vibrador).getMilliseconds() == 1000);
        Notification notificacao = Dispositivo.notificacao(context);
        assertEquals("Tomar vitaminas", notificacao.extras.getString(Notification.EXTRA_TEXT));
        // The ongoing flag keeps the user from swiping the notification away while the alarm
        // rings.
        assertTrue((notificacao.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(context.getString(R.string.str_9), notificacao.actions[0].title.toString());

        // Back must not close the screen; this is checked below together with the short drag.
        ecra.onBackPressed();
        View botao = ecra.findViewById(R.id.swipeButton1);
        // A drag to half the width springs back, so the screen stays and the sound goes on.
        arrasta(botao, botao.getWidth() / 2f);
        assertFalse(ecra.isFinishing());
        assertTrue(toque(ecra).isPlaying());

        // A drag to the full width reaches the end of the track.
        arrasta(botao, botao.getWidth());
        assertTrue(ecra.isFinishing());
        assertFalse(AlarmeActivity.atividadeAtiva);
        assertFalse(toque(ecra).isPlaying());
        assertNull(Dispositivo.notificacao(context));
        // This broadcast is the one MainActivity listens for to refresh its status line.
        assertEquals("atualizaInfoProxAlarme", shadowOf(application).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void ecraSemEtiquetaNemVibracaoMostraOTextoPadrao() throws InterruptedException {
        // An empty label makes the screen and the notification fall back to alarmAct_str1.
        AlarmeActivity ecra = toca("", false);
        String padrao = context.getString(R.string.alarmAct_str1);
        assertEquals(padrao, ((TextView) ecra.findViewById(R.id.textView1)).getText().toString());
        assertEquals(padrao, Dispositivo.notificacao(context).extras.getString(Notification.EXTRA_TEXT));
        Dispositivo.espera(() -> toque(ecra).isPlaying());
        // With vibration off, the vibrator shadow records no duration at all.
        assertEquals(0, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());
    }

    // Job 12
    @Test
    public void botaoPararDaNotificacaoFechaOEcraQueToca() throws Exception {
        guarda(true, true, 2, 0);
        AlarmeActivity ecra = toca("Caminhar", false);
        // Sending the action's PendingIntent starts a service whose extra names the button that
        // was pressed.
        Dispositivo.notificacao(context).actions[0].actionIntent.send();
        Intent pedido = shadowOf(application).getNextStartedService();
        assertEquals("notfication_button_parar", pedido.getStringExtra("notfication_button"));
        corre(pedido);

        // The screen is closed from the service side rather than by a touch, so the test waits
        // until it is finishing.
        Dispositivo.espera(ecra::isFinishing);
        assertNull(Dispositivo.notificacao(context));
        // Stopping from the notification still moves the next date by diasRept, here 2 days.
        assertEquals(Dispositivo.guardada(2), Dispositivo.prefs(context).getString("dataProxmAlarme", null));
        Intent difusao = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals("atualiza_info_prox_alarme", difusao.getStringExtra("resposta_1"));
    }

    @Test
    public void botaoCancelarDaNotificacaoCancelaOAlarmeDeHojeEOEcraPrincipalSegue() throws Exception {
        // The alarm starts off and not repeating, with 18:30 already saved, so turning the switch
        // on arms today's alarm.
        guarda(false, false, 0, 0);
        Dispositivo.prefs(context).edit().putString("horaProxmAlarme", "18:30").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.switchCompat1).performClick();
        assertNotNull(Dispositivo.alarme(context));
        // Before the alarm rings, the notification's first action is cancel (str_10), not stop.
        Notification.Action cancelar = Dispositivo.notificacao(context).actions[0];
        assertEquals(context.getString(R.string.str_10), cancelar.title.toString());
        cancelar.actionIntent.send();
        corre(shadowOf(application).getNextStartedService());
        // The service sends its broadcast, and this idle delivers it to the open MainActivity.
        shadowOf(application.getMainLooper()).idle();

        assertNull(Dispositivo.alarme(context));
        assertNull(Dispositivo.notificacao(context));
        assertNull(Dispositivo.prefs(context).getString("dataProxmAlarme", null));
        assertEquals("limpa_info_prox_alarme", shadowOf(application).getBroadcastIntents().get(0).getStringExtra("resposta_1"));
        // The main screen reacts to limpa_info_prox_alarme by showing mensg_10 on its status line.
        assertEquals(context.getString(R.string.mensg_10), ((TextView) main.findViewById(R.id.textView6)).getText().toString());
    }

    // Job 13
    @Test
    public void jobArmaOAlarmeSoNoDiaDaProximaData() throws InterruptedException {
        // The next date is tomorrow, so the job must leave today without an alarm.
        guarda(true, true, 1, 1);
        corre(Robolectric.buildService(JobServiceAlarme.class).create().get());
        assertNull(Dispositivo.alarme(context));

        // Each run builds a fresh JobServiceAlarme, so nothing carries over from the previous run.
        guarda(true, true, 1, 0);
        corre(Robolectric.buildService(JobServiceAlarme.class).create().get());
        assertEquals(Dispositivo.hojeAs(0, 18, 30), Dispositivo.alarme(context).triggerAtTime / 1000);
        assertNotNull(Dispositivo.notificacao(context));

        // With the alarm switched off, the job arms nothing even though the next date is today.
        guarda(false, true, 1, 0);
        corre(Robolectric.buildService(JobServiceAlarme.class).create().get());
        assertNull(Dispositivo.alarme(context));
    }

    // Job 14
    @Test
    public void aposReiniciarRearmaOuCancelaTudo() {
        guarda(true, false, 0, 0);
        // A boot broadcast with the alarm on re-arms today's 18:30 alarm.
        difunde(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Dispositivo.hojeAs(0, 18, 30), Dispositivo.alarme(context).triggerAtTime / 1000);

        // The job is scheduled first so that the second boot can be shown to cancel it.
        armaOJob();
        guarda(false, false, 0, 0);
        difunde(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(Dispositivo.alarme(context));
        assertNull(Dispositivo.notificacao(context));
        assertNull(Dispositivo.job(context));
    }

    @Test
    public void verificacaoDiariaArmaOAlarmeDeHoje() {
        guarda(true, true, 2, 0);
        // The daily check arms today's alarm when the stored next date is today.
        difunde(new Intent(context, ReceverAlarme.class).setAction("ACAO_VERIFICACAO_DIARIA"));
        assertEquals(Dispositivo.hojeAs(0, 18, 30), Dispositivo.alarme(context).triggerAtTime / 1000);
    }
}
