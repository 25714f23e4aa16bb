/*
 * Robolectric tests that run MainActivity as a user would. They open it from the launcher intent,
 * set the time through the TimePickerDialog fragment, type into the label and interval fields with
 * key events, toggle the three switches and pick a sound. Each result is checked in
 * SharedPreferences, the scheduled job, the AlarmManager alarm, the notification and the status
 * line textView6. The helpers abre, escolheHora and ligaAlarme wrap these steps and idle the main
 * looper where dialogs, fragments or broadcasts are delivered through it. prepara fixes a time
 * zone where it is about 12:30, so 18:30 is later today and 06:15 has already passed.
 */
package welrovo.vitor.healthreminder;

import android.app.Activity;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import welrovo.vitor.healthreminder.dados.ApoioAlarmes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 9: the main screen, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;
    /**
     * Kept so the test can recreate the activity; activity must then be read from it again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void prepara() {
        // Must run before abre, so that MainActivity reads the fixed clock and the granted overlay
        // permission.
        context = Dispositivo.prepara();
    }

    private void abre() {
        // The launcher's intent, so the activity starts as it does from the home screen; setup
        // then runs it through resume.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    private TextView texto(int id) {
        return activity.findViewById(id);
    }

    private SwitchCompat interruptor(int id) {
        return activity.findViewById(id);
    }

    private String str(int id) {
        return context.getString(id);
    }

    /** The time picker's way: the time arrives in onTimeSet. */
    private void escolheHora(int hora, int minutos) {
        // While the time still shows 00:00, a click only fills in the current time and opens no
        // picker, so a second click is needed in that case.
        if (texto(R.id.textView1).getText().toString().equals("00:00"))
            texto(R.id.textView1).performClick();
        texto(R.id.textView1).performClick();
        // The picker is a DialogFragment, and its transaction is committed only once the looper
        // runs.
        shadowOf(activity.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("relogioDialog")).getDialog();
        picker.updateTime(hora, minutos);
        // The positive button delivers the chosen time to onTimeSet, which saves it and, if the
        // alarm is on, re-arms it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void ligaAlarme() {
        // The same click toggles the switch, so a second call turns the alarm off.
        interruptor(R.id.switchCompat1).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String mensagemDoDialogo() {
        // Reads the message view of the most recent dialog, whichever dialog that is.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds the date the status line shows, for example "20-12-2026 (domingo)": dd-MM-yyyy, then
     * the weekday in Portuguese in brackets.
     */
    private static String dataAMais(int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime())
                + " (" + new SimpleDateFormat("EEEE", new Locale("pt", "PT")).format(calendar.getTime()) + ")";
    }

    // Job 1
    @Test
    public void primeiroArranqueGuardaOSomPadraoEOSeguinteMostraOGuardado() {
        abre();
        String som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        // On first launch the default alarm URI is saved as the sound, and its title is saved
        // beside it.
        assertEquals(som, Dispositivo.prefs(context).getString("somAlarme", null));
        String titulo = Dispositivo.prefs(context).getString("tituloSomAlarme", null);
        assertEquals(titulo, texto(R.id.textView3).getText().toString());
        // With no time, no interval and the alarm off, the repeat switch is disabled and the
        // status line is hidden.
        assertEquals("00:00", texto(R.id.textView1).getText().toString());
        assertFalse(interruptor(R.id.switchCompat2).isEnabled());
        assertEquals(str(R.string.str_11), texto(R.id.textView4).getText().toString());
        assertEquals(View.GONE, texto(R.id.textView6).getVisibility());

        // Seeds a saved state: 07:05 every 2 days, repeating and vibrating, switched on, with the
        // next date two days on, stored once with a zero-based month and once as yyyy-MM-dd.
        Dispositivo.prefs(context).edit().putInt("hora", 7).putInt("minutos", 5).putString("horaProxmAlarme", "07:05")
                .putString("etiqueta", "Vitaminas").putInt("diasRept", 2).putBoolean("repetir", true).putBoolean("vibrar", true)
                .putBoolean("alarmeAtivo", true).putString("dataProxmAlarme", Dispositivo.guardada(2))
                .putString("dataProxmAlarmePrint", new SimpleDateFormat("yyyy-MM-dd").format(Dispositivo.hojeAs(2, 7, 5) * 1000)).commit();
        // A second launch must read every one of these values back into the views.
        abre();
        assertEquals("07:05", texto(R.id.textView1).getText().toString());
        assertEquals("Vitaminas", texto(R.id.editText1).getText().toString());
        assertEquals("2", texto(R.id.editText2).getText().toString());
        assertEquals(titulo, texto(R.id.textView3).getText().toString());
        assertTrue(interruptor(R.id.switchCompat1).isChecked());
        assertTrue(interruptor(R.id.switchCompat2).isEnabled() && interruptor(R.id.switchCompat2).isChecked());
        assertTrue(interruptor(R.id.switchCompat3).isChecked());
        assertEquals(str(R.string.str_13), texto(R.id.textView4).getText().toString());
        // The status line joins mensg_6 to the date and its weekday two days on.
        assertEquals(str(R.string.mensg_6) + " " + dataAMais(2), texto(R.id.textView6).getText().toString());
    }

    // Job 2
    @Test
    public void horaPrimeiroCarregaAAtualDepoisAbreORelogioEGuardaAEscolhida() {
        abre();
        // The first click on 00:00 only loads the current time, so no picker fragment exists yet.
        texto(R.id.textView1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("relogioDialog"));

        texto(R.id.textView1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("relogioDialog")).getDialog();
        // The picker opens at the current hour, read from the state that TimePickerDialog saves
        // under "hour".
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), picker.onSaveInstanceState().getInt("hour"));
        picker.updateTime(19, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("19:45", texto(R.id.textView1).getText().toString());
        assertEquals(19, Dispositivo.prefs(context).getInt("hora", -1));
        assertEquals(45, Dispositivo.prefs(context).getInt("minutos", -1));
        // The time is kept both as hora and minutos and as an "HH:mm" string.
        assertEquals("19:45", Dispositivo.prefs(context).getString("horaProxmAlarme", null));
        // With the alarm off, choosing a time schedules nothing.
        assertNull(Dispositivo.alarme(context));

        ligaAlarme();
        escolheHora(20, 10);
        // Once the alarm is on, choosing a new time re-arms today at the new time.
        assertEquals(Dispositivo.hojeAs(0, 20, 10), Dispositivo.alarme(context).triggerAtTime / 1000);
    }

    // Job 3
    @Test
    public void ligarComHoraMaisLogoAgendaOJobOAlarmeEANotificacao() {
        abre();
        escolheHora(18, 30);
        ligaAlarme();

        JobInfo job = Dispositivo.job(context);
        // 1800000 ms is a 30-minute period, and the job is persisted so that it survives a reboot.
        assertEquals(1800000L, job.getIntervalMillis());
        assertTrue(job.isPersisted());
        assertEquals(Dispositivo.hojeAs(0, 18, 30), Dispositivo.alarme(context).triggerAtTime / 1000);
        // The app's own check of whether the alarm is armed must agree with the AlarmManager
        // shadow.
        assertTrue(ApoioAlarmes.alarmManagerIsAtivo(context, Dispositivo.ALARME, "ACAO_MOSTRA_ALARME"));
        Notification notificacao = Dispositivo.notificacao(context);
        assertEquals(str(R.string.str_10), notificacao.actions[0].title.toString());
        // The three texts differ: the notification uses mensg_1 with no final full stop, the
        // dialog uses mensg_4 with one, and the status line uses mensg_1 with one.
        assertEquals(str(R.string.mensg_1) + " 18:30 " + str(R.string.mensg_2), notificacao.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(str(R.string.mensg_4) + " 18:30 " + str(R.string.mensg_2) + ".", mensagemDoDialogo());
        assertEquals(str(R.string.mensg_1) + " 18:30 " + str(R.string.mensg_2) + ".", texto(R.id.textView6).getText().toString());
        assertEquals(View.VISIBLE, texto(R.id.textView6).getVisibility());
        assertTrue(Dispositivo.prefs(context).getBoolean("alarmeAtivo", false));
    }

    @Test
    public void ligarComHoraJaPassadaMostraOErroAVermelho() {
        abre();
        // Under prepara's time zone, 06:15 has already passed today.
        escolheHora(6, 15);
        ligaAlarme();

        // Nothing is armed for a time already past, yet the periodic job is still scheduled, and
        // the error appears in red on the status line and in the dialog.
        assertNull(Dispositivo.alarme(context));
        assertNotNull(Dispositivo.job(context));
        assertEquals(str(R.string.mensg_8), texto(R.id.textView6).getText().toString());
        assertEquals(context.getColor(R.color.vermelho_2), texto(R.id.textView6).getCurrentTextColor());
        assertEquals(str(R.string.mensg_8), mensagemDoDialogo());
    }

    @Test
    public void ligarComIntervaloDeDoisDiasNomeiaADataEODia() {
        abre();
        escolheHora(18, 30);
        Dispositivo.escreve((EditText) texto(R.id.editText2), "2");
        // An interval of 2 puts the next date two days on, so no alarm and no notification are set
        // for today.
        ligaAlarme();

        assertEquals(str(R.string.mensg_6) + " " + dataAMais(2), texto(R.id.textView6).getText().toString());
        // Only the date part, its first 10 characters dd-MM-yyyy, is compared in the dialog text.
        assertTrue(mensagemDoDialogo().startsWith(str(R.string.mensg_6) + " " + dataAMais(2).substring(0, 10)));
        assertEquals(Dispositivo.guardada(2), Dispositivo.prefs(context).getString("dataProxmAlarme", null));
        assertNull(Dispositivo.alarme(context));
        assertNull(Dispositivo.notificacao(context));
    }

    @Test
    public void semPermissaoDeSobreposicaoPerguntaPrimeiro() {
        // The permission is denied before the activity opens.
        ShadowSettings.setCanDrawOverlays(false);
        abre();
        // Turning the switch on first shows a dialog and schedules nothing.
        ligaAlarme();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(Dispositivo.job(context));

        // Accepting turns the switch back off and opens the system overlay settings for a result,
        // with the package URI and request code 2.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(interruptor(R.id.switchCompat1).isChecked());
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pedido.intent.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), pedido.intent.getData());
        assertEquals(2, pedido.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // Both results are RESULT_CANCELED; the toast differs only with the permission state at
        // that moment, so the activity checks the permission itself rather than the result code.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.mensg_14), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.mensg_12), ShadowToast.getTextOfLatestToast());
        // While the permission is still denied, the alarm stays saved as off.
        assertFalse(Dispositivo.prefs(context).getBoolean("alarmeAtivo", true));

        // This time the dialog is declined: the switch goes back off and no job is scheduled.
        ligaAlarme();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(interruptor(R.id.switchCompat1).isChecked());
        assertNull(Dispositivo.job(context));
    }

    // Job 4
    @Test
    public void desligarCancelaOJobOAlarmeEANotificacao() {
        abre();
        escolheHora(18, 30);
        ligaAlarme();
        // The second click turns the alarm off, which cancels the job, the alarm and the
        // notification, hides the status line and saves alarmeAtivo as false.
        ligaAlarme();

        assertNull(Dispositivo.job(context));
        assertNull(Dispositivo.alarme(context));
        assertFalse(ApoioAlarmes.alarmManagerIsAtivo(context, Dispositivo.ALARME, "ACAO_MOSTRA_ALARME"));
        assertNull(Dispositivo.notificacao(context));
        assertEquals(View.GONE, texto(R.id.textView6).getVisibility());
        assertFalse(Dispositivo.prefs(context).getBoolean("alarmeAtivo", true));
    }

    // Job 5
    @Test
    public void intervaloERepeticaoSeguemODiasEMudamAProximaData() {
        abre();
        SwitchCompat repetir = interruptor(R.id.switchCompat2);
        EditText intervalo = (EditText) texto(R.id.editText2);
        // Any interval enables the repeat switch; for 1 day without repetition the label is
        // str_14.
        Dispositivo.escreve(intervalo, "1");
        assertTrue(repetir.isEnabled());
        assertEquals(str(R.string.str_14), texto(R.id.textView4).getText().toString());
        // Each click on repeat saves repetir at once and changes the label, here to str_12; the
        // third click below leaves it on.
        repetir.performClick();
        assertEquals(str(R.string.str_12), texto(R.id.textView4).getText().toString());
        assertTrue(Dispositivo.prefs(context).getBoolean("repetir", false));
        repetir.performClick();
        assertFalse(Dispositivo.prefs(context).getBoolean("repetir", true));
        repetir.performClick();

        escolheHora(18, 30);
        ligaAlarme();
        // With an interval of 1, the status line uses mensg_5 and tomorrow's date.
        assertEquals(str(R.string.mensg_5) + " " + dataAMais(1), texto(R.id.textView6).getText().toString());
        // Changing the interval while the alarm is on updates diasRept, the stored next date and
        // the status line without turning the switch off and on.
        Dispositivo.escreve(intervalo, "3");
        assertEquals(str(R.string.str_13), texto(R.id.textView4).getText().toString());
        assertEquals(3, Dispositivo.prefs(context).getInt("diasRept", 0));
        assertEquals(Dispositivo.guardada(3), Dispositivo.prefs(context).getString("dataProxmAlarme", null));
        assertEquals(str(R.string.mensg_6) + " " + dataAMais(3), texto(R.id.textView6).getText().toString());

        // Clearing the field disables repeat, saves diasRept as 0 and arms today's 18:30 alarm
        // again.
        Dispositivo.escreve(intervalo, "");
        assertFalse(repetir.isEnabled());
        assertEquals(str(R.string.str_11), texto(R.id.textView4).getText().toString());
        assertEquals(0, Dispositivo.prefs(context).getInt("diasRept", -1));
        assertEquals(Dispositivo.hojeAs(0, 18, 30), Dispositivo.alarme(context).triggerAtTime / 1000);
    }

    // Jobs 6 and 7; the ringing screen's side is in AlarmeTest
    @Test
    public void etiquetaEVibracaoSaoGuardadas() {
        abre();
        // Each keystroke is saved at once, with no confirm step.
        Dispositivo.escreve((EditText) texto(R.id.editText1), "Tomar vitaminas");
        assertEquals("Tomar vitaminas", Dispositivo.prefs(context).getString("etiqueta", null));
        interruptor(R.id.switchCompat3).performClick();
        assertTrue(Dispositivo.prefs(context).getBoolean("vibrar", false));
        // The vibration switch saves its new state on every click.
        interruptor(R.id.switchCompat3).performClick();
        assertFalse(Dispositivo.prefs(context).getBoolean("vibrar", true));
    }

    // Job 8
    @Test
    public void toqueAbreOSeletorEGuardaOEscolhido() {
        abre();
        // The sound row opens the system ringtone picker for a result, limited to alarm sounds.
        texto(R.id.textView3).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pedido.intent.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, pedido.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));

        Uri escolhido = Uri.parse("content://media/internal/audio/media/7");
        // Gives the chosen URI a known length, as prepara does for the default sound, so the
        // shadow media player knows it.
        Dispositivo.somConhecido(context, escolhido);
        // The picker's answer carries the chosen URI in EXTRA_RINGTONE_PICKED_URI; it is saved as
        // somAlarme, and its title is shown on the sound row.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, escolhido));
        assertEquals(escolhido.toString(), Dispositivo.prefs(context).getString("somAlarme", null));
        String titulo = Dispositivo.prefs(context).getString("tituloSomAlarme", null);
        assertEquals(titulo, texto(R.id.textView3).getText().toString());
    }

    // Job 9
    @Test
    public void difusaoAtualizaALinhaEARecriacaoMantemOEstado() {
        abre();
        escolheHora(18, 30);
        Dispositivo.escreve((EditText) texto(R.id.editText1), "Caminhar");
        Dispositivo.escreve((EditText) texto(R.id.editText2), "2");
        ligaAlarme();

        // Recreation must restore the time, label, interval, switch and status line as they were.
        controller.recreate();
        activity = controller.get();
        assertEquals("18:30", texto(R.id.textView1).getText().toString());
        assertEquals("Caminhar", texto(R.id.editText1).getText().toString());
        assertEquals("2", texto(R.id.editText2).getText().toString());
        assertTrue(interruptor(R.id.switchCompat1).isChecked());
        assertEquals(str(R.string.mensg_6) + " " + dataAMais(2), texto(R.id.textView6).getText().toString());

        // Removing the next date before the broadcast makes the refreshed status line fall back to
        // mensg_10.
        Dispositivo.prefs(context).edit().remove("dataProxmAlarme").remove("dataProxmAlarmePrint").commit();
        // This is the action AlarmeActivity broadcasts when it is stopped, and MainActivity
        // refreshes its status line on it.
        context.sendBroadcast(new Intent("atualizaInfoProxAlarme"));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(str(R.string.mensg_10), texto(R.id.textView6).getText().toString());
    }
}
