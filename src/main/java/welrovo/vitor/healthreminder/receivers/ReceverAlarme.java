/*
 * Handles the broadcasts that drive the alarm. When the alarm fires, it opens AlarmeActivity and
 * starts IntentServiceCapturaDataProxAlarme. After a reboot or on the daily check, it rebuilds the
 * scheduling from saved preferences. The rebuild reads the alarm time, next alarm date and active
 * flag from AplicacaoPreferencias. It then either re-arms today's alarm or, when the alarm is
 * inactive, cancels the alarm, the daily check and the alarm notification.
 */
package welrovo.vitor.healthreminder.receivers;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.AlarmeActivity;
import welrovo.vitor.healthreminder.dados.ApoioAlarmes;
import welrovo.vitor.healthreminder.dados.ApoioIDs;
import welrovo.vitor.healthreminder.dados.ApoioIntents;
import welrovo.vitor.healthreminder.dados.ApoioNotificacoes;
import welrovo.vitor.healthreminder.services.IntentServiceCapturaDataProxAlarme;

//-------------------------------------------------------------------------------------
public class ReceverAlarme extends BroadcastReceiver {
//-------------------------------------------------------------------------------------
    private int hora;
    /**
     * These fields are filled only by reativaAlarmManager from preferences. A missing key leaves
     * the value at 0, null or false, so hora and minutos stay 0 when no time was saved.
     */
    private int minutos;
    private String dataProxmAlarme;
    private boolean alarmeAtivo;
//-------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i( "Pelli", "ReceverAlarme - Intent: "+intent );
        // Broadcasts with no action, or with any action other than the three handled here, are
        // ignored.
        if(intent.getAction() != null){
            if (intent.getAction().equals( ApoioIDs.ACAO_MOSTRA_ALARME )) {
                Log.i( "Pelli", "ReceverAlarme - Abre Atividade AlarmeActivity e Captura Pr\u00f3ximo Alarme" );
                // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TOP
                // drops any activities above an existing AlarmeActivity.
                Intent mIntent = new Intent(context, AlarmeActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
                Intent serviceIntent = new Intent(context, IntentServiceCapturaDataProxAlarme.class);
                context.startService(serviceIntent);
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals( ApoioIDs.ACAO_VERIFICACAO_DIARIA )) {
                Log.i( "Pelli", "ReceverAlarme - Reativa Alarme" );
                reativaAlarmManager(context);
            }
        }
    }//public void onReceive(Context context, Intent intent) {
//--------------------------------------------------------------------------
    private void reativaAlarmManager(Context contexto){
        //Esta sequencia de comandos abaixo serve para restaurar os alarmes configurados pelo usuário
        //após o aparelho ser reiniciado, e na verificação diária
        SharedPreferences preferences= contexto.getSharedPreferences( "AplicacaoPreferencias", Context.MODE_PRIVATE );
        // The time is read only when both keys exist, so a half-saved time is never used.
        if( preferences.contains("hora") && preferences.contains("minutos") ){
            hora = preferences.getInt("hora", 0);
            minutos = preferences.getInt("minutos", 0);
        }
        if( preferences.contains("dataProxmAlarme") ){ dataProxmAlarme = preferences.getString("dataProxmAlarme", null); }
        if( preferences.contains("alarmeAtivo") ){ alarmeAtivo = preferences.getBoolean("alarmeAtivo", false); }
        Intent intentAlarmMgrAlarme = ApoioIntents.criaIntentParaAlarmManagerAlarme(contexto, ApoioIDs.ACAO_MOSTRA_ALARME);
        Intent intentAlarmMgrDiario = ApoioIntents.criaIntentParaAlarmManagerVerificacaoDiaria(contexto, ApoioIDs.ACAO_VERIFICACAO_DIARIA);
        if( alarmeAtivo ){
            GregorianCalendar today = new GregorianCalendar();
            int dia = today.get(GregorianCalendar.DAY_OF_MONTH);
            int mes = today.get(GregorianCalendar.MONTH);
            // MONTH is zero-based and no padding is added, so day 5 of March becomes year-2-5. The
            // stored dataProxmAlarme must be written in this same form to match.
            String dataHoje= today.get(GregorianCalendar.YEAR)+ "-" +mes+ "-" +dia;
            Log.i("Pelli", "ReceverAlarme-dataHoje       : " + dataHoje);
            Log.i("Pelli", "ReceverAlarme-dataProxmAlarme: " + dataProxmAlarme);
            // The alarm is cancelled and armed again at hora:minutos only when the next alarm
            // falls on today. On other days the existing schedule is left as it is.
            if(dataProxmAlarme != null && dataHoje.equals(dataProxmAlarme) ){
                ApoioAlarmes.cancelaAlarmManager( contexto, ApoioIDs.MOSTRA_ALARME_ID, intentAlarmMgrAlarme );
                ApoioAlarmes.ativaAlarmManagerAlarme( contexto, hora, minutos, intentAlarmMgrAlarme, ApoioIDs.MOSTRA_ALARME_ID );
            }// if( dataProxmAlarme != null && dataHoje.equals( dataProxmAlarme ) ) {
            // Below Lollipop the daily check runs through AlarmManager and is re-armed here. From
            // Lollipop on, the else branch shows the check is a JobScheduler job with
            // JOB_SERVICE_ID, and that job is not touched while the alarm is active.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                ApoioAlarmes.cancelaAlarmManager(contexto, ApoioIDs.VERIFICACAO_DIARIA_ID, intentAlarmMgrDiario);
                ApoioAlarmes.ativaAlarmManagerDiario( contexto, intentAlarmMgrDiario, ApoioIDs.VERIFICACAO_DIARIA_ID );
            }
        }else{
            ApoioAlarmes.cancelaAlarmManager( contexto, ApoioIDs.MOSTRA_ALARME_ID, intentAlarmMgrAlarme );
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                //Programas que usam "JobServiceScheduler" devem cancelar o mesmo aqui
                JobScheduler jobScheduler = (JobScheduler) contexto.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(ApoioIDs.JOB_SERVICE_ID);
            }else{
                ApoioAlarmes.cancelaAlarmManager(contexto, ApoioIDs.VERIFICACAO_DIARIA_ID, intentAlarmMgrDiario);
            }
            // Only a notification posted with MOSTRA_ALARME_ID as its ID is removed here.
            ApoioNotificacoes.apagaNotificacao( contexto, ApoioIDs.MOSTRA_ALARME_ID);
        }// if( alarmeAtivo ){
    }//private void reativaAlarmManager(){
//--------------------------------------------------------------------------
}//public class ReceverAlarme extends BroadcastReceiver {
//--------------------------------------------------------------------------
