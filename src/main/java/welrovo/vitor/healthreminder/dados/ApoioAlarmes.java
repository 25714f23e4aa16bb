package welrovo.vitor.healthreminder.dados;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules and cancels AlarmManager broadcasts. The request code together with the intent action
 * identifies each PendingIntent.
 */
public class ApoioAlarmes {


    //Método "ativaAlarmManagerAlarme"
    public static void ativaAlarmManagerAlarme(Context context, int hora, int minuto, Intent intent, int REQUEST_CODE_MOSTRA_ALARME)
    {
        Log.i("Nerun", "ativaAlarmManagerAlarme()");

        // The check rebuilds the same intent (receiver and action), so Intent filter equality with
        // the stored intent holds.
        if(!alarmManagerIsAtivo(context, REQUEST_CODE_MOSTRA_ALARME, intent.getAction()))
        {

            // Cria um Calendario para definiar o Tempo do alarme.
            Calendar alarmTimeCalendar = Calendar.getInstance();
            alarmTimeCalendar.set(Calendar.HOUR_OF_DAY, hora);
            alarmTimeCalendar.set(Calendar.MINUTE, minuto);
            alarmTimeCalendar.set(Calendar.SECOND, 0);

            // Only times later today are scheduled. A past time cancels any existing alarm and
            // does not roll over to tomorrow.
            if(alarmTimeCalendar.getTimeInMillis() > System.currentTimeMillis())
            {
                Log.i("Nerun", "Hora do Alarme é posterior à Hora Atual");
                // Cria uma PendingIntent para Acionar a "notificaAlarmeTarefa".
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_MOSTRA_ALARME, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Cria uma Instância do AlarmeManager.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Configura o AlarmManager para o Fator Tempo ( hora:minuto do alarme definido).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // From API 23 the alarm is allowed to fire in Doze. On older versions a plain
                    // set is used.
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeCalendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeCalendar.getTimeInMillis(), pendingIntent);
                }

                //Notifica o utilizador que a Tarefa foi Agendada
                String time = Apoio.regularizaNumero(String.valueOf(hora)) + ":" + Apoio.regularizaNumero((String.valueOf(minuto)));
                ApoioNotificacoes.notificaAlarmeAgendado(context, time, REQUEST_CODE_MOSTRA_ALARME);
                Log.i("Nerun","ApoioAlarmes: " + intent.getAction() + " - ID: " + REQUEST_CODE_MOSTRA_ALARME + " - Foi criado um novo AlarmManager para as " + time + " horas");

            } else {
                Log.i("Nerun", "Hora do Alarme é anterior à Hora Atual");
                ApoioAlarmes.cancelaAlarmManager(context, REQUEST_CODE_MOSTRA_ALARME, intent);
            }

        } else {
            Log.i("Nerun","ApoioAlarmes: " + intent.getAction() +" - ID: " + REQUEST_CODE_MOSTRA_ALARME + " - AlarmManager já estava ativo!");
        }

    }// Método "ativaAlarmManagerAlarme" - END-


    //Método "ativaAlarmManagerDiario" - Executada uma vez por dia ás 00:02
    public static void ativaAlarmManagerDiario(Context context, Intent intent, int REQUESTCODE)
    {

        Log.i("Nerun", "ativaAlarmManagerDiario()");

        if(!alarmManagerIsAtivo(context, REQUESTCODE, intent.getAction()))
        {

            // Cria uma PendingIntent para Acionar a "notificaAlarmeTarefa".
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUESTCODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cria um Calendario para definiar o Tempo do alarme.
            Calendar alarmTimeCalendar = Calendar.getInstance();

            // If 00:02 has already passed today, the first trigger is tomorrow's 00:02. After that
            // it repeats about daily, and the inexact timing means the hour can drift.
            alarmTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            alarmTimeCalendar.set(Calendar.MINUTE, 2);
            alarmTimeCalendar.set(Calendar.SECOND, 0);
            if(alarmTimeCalendar.getTimeInMillis() <= System.currentTimeMillis())
                {alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);}

            // Cria uma Instância do AlarmeManager.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Configura o AlarmManager para o Fator Tempo ( hora:minuto definida antes).
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTimeCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

            Log.i("Nerun", "ApoioAlarmes: " + intent.getAction() + " - ID: " + REQUESTCODE +" - Foi criado um novo AlarmManager");

        } else {
            Log.i("Nerun", "ApoioAlarmes: " + intent.getAction() + " - ID: " + REQUESTCODE +" - AlarmManager já estava ativo!");
        }
    }//ativaAlarmManagerDiario - END -

    //Método "cancelaAlarmManager"
    public static void cancelaAlarmManager(Context context, int REQUESTCODE, Intent intent)
    {

        // FLAG_CANCEL_CURRENT > Cancela a PendingIntent existente e obtém uma nova para o cancelamento.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUESTCODE, intent, PendingIntent.FLAG_CANCEL_CURRENT );

        // Cancela o Alarmador.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT invalidates the existing PendingIntent, and the new one is cancelled
        // after use, so alarmManagerIsAtivo reports false afterwards.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        Log.i("Nerun", "ApoioAlarmes: " + intent.getAction() + " - ID: " + REQUESTCODE +" - AlarmManager foi cancelado!");

    }//cancelaAlarmManager - END -


    // Método "alarmManagerIsAtivo" - Verifica se um "AlarmManager" já foi criado ou não.
    public static boolean alarmManagerIsAtivo(Context context, int REQUESTCODE, String actionAlarmManager)
    {

        // Cria um PendingIntent para verificar se o AlarmeManager está ou não ativo.
        //Atribui a Action mas também pode não levar.
        Intent checkIntent = ApoioIntents.criaIntentParaAlarmManagerAlarme(context, actionAlarmManager);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. A PendingIntent can
        // outlive the alarm that used it, so a non-null result does not prove the alarm is still
        // scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUESTCODE, checkIntent, PendingIntent.FLAG_NO_CREATE);

            if (pendingIntent != null)
            {
                // A alarm is already active
                return true;

            } else{
                // Alarm is not active
                return false;
            }

    }// Método alarmManagerIsAtivo - END -





}
