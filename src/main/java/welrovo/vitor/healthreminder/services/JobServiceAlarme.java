package welrovo.vitor.healthreminder.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.dados.ApoioAlarmes;
import welrovo.vitor.healthreminder.dados.ApoioIDs;
import welrovo.vitor.healthreminder.dados.ApoioIntents;

/**
 * This job decides once per run whether today's alarm should be armed. It only arms the alarm when
 * the stored next date equals today.
 */
public class JobServiceAlarme extends JobService {

    //armazenam o valor da hora e minuto selecionados
    private int hora;
    private int minutos;

    //armazena a data do proximo alarme
    private String dataProxmAlarme;

    //armazena se o alarme esta ativo
    private boolean alarmeAtivo;



    //====================================================================== onStartJob()
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // The preference reads and alarm calls run on a separate thread so that onStartJob returns
        // without blocking the main thread.
        Log.i("Maria", "JobServiceAlarme-onStartJob() foi executado");

        //cria uma nova tagena para executar as tarefas do JobService
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //instancia o SharePreference
                SharedPreferences sharedPreferences = getSharedPreferences("AplicacaoPreferencias", MODE_PRIVATE);

                //captura a hora do alarme
                //verifica se o atributo existe
                if(sharedPreferences.contains("hora")){

                    // If a key is absent, the field keeps its previous value, which starts as 0,
                    // null or false.
                    hora = sharedPreferences.getInt("hora", 0);
                }

                //captura os minutos do alarme
                //verifica se o atributo existe
                if(sharedPreferences.contains("minutos")){

                    minutos = sharedPreferences.getInt("minutos", 0);
                }

                //captura a data do proximo alarme
                //verifica se o atributo existe
                if(sharedPreferences.contains("dataProxmAlarme")){

                    dataProxmAlarme = sharedPreferences.getString("dataProxmAlarme", null);
                }

                //verifica se o atributo existe
                if(sharedPreferences.contains("alarmeAtivo")){

                    alarmeAtivo = sharedPreferences.getBoolean("alarmeAtivo", false);
                }

                // The alarm is armed only when it is active and a next date exists. Both
                // IntentServices remove the date whenever the alarm is off or does not repeat.
                Log.i("Maria", "JobServiceAlarme-alarmeAtivo: " + alarmeAtivo);

                //cria o intent utilzado no AlarmManager
                Intent intent = ApoioIntents.criaIntentParaAlarmManagerAlarme(getApplicationContext(), ApoioIDs.ACAO_MOSTRA_ALARME);

                //verifica se o alarme esta ativo
                if (alarmeAtivo && dataProxmAlarme != null) {

                    //captura a data de hoje
                    GregorianCalendar calendar = new GregorianCalendar();

                    // This uses the same zero-based month and unpadded fields as the writers of
                    // dataProxmAlarme. For example, 2 February 2025 becomes "2025-1-2".
                    int dia = calendar.get(GregorianCalendar.DAY_OF_MONTH);
                    int mes = calendar.get(GregorianCalendar.MONTH);
                    int ano = calendar.get(GregorianCalendar.YEAR);

                    //converte em String
                    String dataHoje = "" + ano + "-" + mes + "-" + dia;

                    Log.i("Maria", "JobServiceAlarme-dataHoje       : " + dataHoje);
                    // Any existing alarm is cancelled before it is re-armed with the same ID
                    // MOSTRA_ALARME_ID and the same intent, so only one alarm is scheduled for today.
                    Log.i("Maria", "JobServiceAlarme-dataProxmAlarme: " + dataProxmAlarme);

                    //verifica se o dia e dia de ativar o alarme
                    if (dataHoje.equals(dataProxmAlarme)) {

                        //cancela o AlarmManager
                        ApoioAlarmes.cancelaAlarmManager(getApplicationContext(), ApoioIDs.MOSTRA_ALARME_ID, intent);

                        //ativa o alarme do AlarmManager
                        ApoioAlarmes.ativaAlarmManagerAlarme(getApplicationContext(), hora, minutos, intent, ApoioIDs.MOSTRA_ALARME_ID);

                    } else {

                        //cancela o AlarmManager
                        ApoioAlarmes.cancelaAlarmManager(getApplicationContext(), ApoioIDs.MOSTRA_ALARME_ID, intent);
                    }

                } else {

                    //cancela o AlarmManager
                    ApoioAlarmes.cancelaAlarmManager(getApplicationContext(), ApoioIDs.MOSTRA_ALARME_ID, intent);
                }

                //encerra o JobService
                jobFinished(jobParameters, false);
            }
        });

        //inicia a tarefa
        thread.start();

        //retorna true por o JobService ser assincrono
        return true;
    }
    //====================================================================== onStartJob()

    //====================================================================== onStopJob()
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // jobFinished(..., false) is called after the work, and onStopJob returns false, so an
        // interrupted or finished run is never rescheduled by the job system.
        Log.i("Maria", "JobServiceAlarme-onStopJob() foi executado");

        // Returning false means no retry is requested after a stop.
        return false;
    }
    //====================================================================== onStopJob()
}
