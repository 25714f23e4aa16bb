package welrovo.vitor.healthreminder.services;

import android.app.IntentService;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.dados.Apoio;
import welrovo.vitor.healthreminder.dados.ApoioAlarmes;
import welrovo.vitor.healthreminder.dados.ApoioIDs;
import welrovo.vitor.healthreminder.dados.ApoioIntents;

/**
 * IntentService que calcula a data do proximo alarme ou, se o alarme
 * estiver desligado, cancela os agendamentos existentes.
 */
public class IntentServiceCapturaDataProxAlarme extends IntentService {

    //dados do alarme
    private boolean alarmeAtivo;
    /**
     * These flags mirror the same preference keys that IntentServiceCancelaAlarmeManager reads,
     * and they default to false and 0 when the keys are absent.
     */
    private boolean repetir;
    private int diasRept;

    //atributos de dados
    private int ano;
    private int mes;
    private int dia;
    private int quantidadeDiasMes;

    public IntentServiceCapturaDataProxAlarme() {
        super("IntentServiceCapturaDataProxAlarme");
    }


    //====================================================================== onHandleIntent()
    //tarefas que serao executadas no background
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("Zizi", "IntentServiceCapturaDataProxAlarme");

        //captura os valores no SharedPreference
        SharedPreferences sharedPreferences = getSharedPreferences("AplicacaoPreferencias", MODE_PRIVATE);

        //verifica se o atributo existe
        if(sharedPreferences.contains("alarmeAtivo")){

            // If the key is missing, alarmeAtivo stays false, which leads to the cancel branch
            // below.
            alarmeAtivo = sharedPreferences.getBoolean("alarmeAtivo", false);
        }

        //verifica se o atributo existe
        if(sharedPreferences.contains("repetir")){

            repetir = sharedPreferences.getBoolean("repetir", false);
        }

        //verifica se o atributo existe
        if(sharedPreferences.contains("diasRept")){

            diasRept = sharedPreferences.getInt("diasRept", 0);
        }

        //verifica se o alarme esta ligado e verifica se ele deve ser repetido
        if(alarmeAtivo && repetir) {

          //captura a data do proximo alarme
          capturaDataProxAlarme();

        }else {

            //cancela o jobService do AlarmManager
            cancelaJobServiceAlarmManager();

            //limpa as informacoes sobre o proximo alarme
            sharedPreferences.edit().remove("dataProxmAlarme").apply();
            // Removing dataProxmAlarme makes JobServiceAlarme take its cancel branch, because it
            // then finds the date null.
            sharedPreferences.edit().remove("dataProxmAlarmePrint").apply();
        }

    }
    //====================================================================== onHandleIntent()

    //====================================================================== capturaDataHoje()
    private void capturaDataHoje(){

        //captura a data de hoje
        GregorianCalendar calendar = new GregorianCalendar();

        // MONTH is zero-based, and JobServiceAlarme builds today's date the same way, so the two
        // strings can be compared.
        dia = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        mes = calendar.get(GregorianCalendar.MONTH);
        ano = calendar.get(GregorianCalendar.YEAR);
        quantidadeDiasMes = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }
    //====================================================================== capturaDataHoje()

    //====================================================================== capturaDataProxAlarme()
    private void capturaDataProxAlarme(){

        //mensagem de debug
        Log.i("Zizi", "IntentServiceCapturaDataProxAlarme-capturaDataProxAlarme()");

        //chama o metodo
        capturaDataHoje();

        //verifica se o alarme deve ser repetido
        if(diasRept > 0) {

            // This walks forward diasRept days with month and year rollover. For example, diasRept
            // = 2 from 31 December 2024 gives 1 January and then 2 January 2025. If diasRept is 0,
            // the date stays as today.
            for(int dias=1; dias<=diasRept; dias++){

                //incrementa o dia e verifica se ele excedeu o maximo permitido no mes
                if(++dia > quantidadeDiasMes){

                    //incrementa o mes e verifica se ele chegou aa 12
                    if(mes == 11){

                        //zera o mes
                        mes = 0;

                        //incrementa uma unidade ao ano
                        ano++;

                    }else{

                        mes++;
                    }

                    //zera o dia
                    dia = 1;

                    //atualiza o valor do ultimo dia do mes
                    GregorianCalendar calendar = new GregorianCalendar(ano, mes, dia);
                    quantidadeDiasMes = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
                }
            }
        }

        //converte em String
        String data = "" + ano + "-" + mes + "-" + dia;
        // The stored value uses the unpadded zero-based month, while dataPrint adds 1 to the month
        // for display only.
        String dataPrint = "" + ano + "-" + Apoio.regularizaNumero(String.valueOf(mes + 1)) + "-" + Apoio.regularizaNumero(String.valueOf(dia));

        Log.i("Zizi", "dataProxmAlarme: " + data);

        //atualiza o valor do proximo alarme e coloca no SharedPreference
        SharedPreferences sharedPreferences = getSharedPreferences("AplicacaoPreferencias", MODE_PRIVATE);
        sharedPreferences.edit().putString("dataProxmAlarme", data).apply();
        sharedPreferences.edit().putString("dataProxmAlarmePrint", dataPrint).apply();

    }
    //====================================================================== capturaDataProxAlarme()

    //====================================================================== cancelaJobServiceAlarmManager()
    private void cancelaJobServiceAlarmManager() {

        //mensagem de debug
        Log.i("Zizi", "IntentServiceCapturaDataProxAlarme-cancelaJobServiceAlarmManager()");

        //cria o intent utilizado no AlarmManager do alarme
        Intent intent = ApoioIntents.criaIntentParaAlarmManagerAlarme(this, ApoioIDs.ACAO_MOSTRA_ALARME);

        //cria o intent que sera utilizado no service para cancelar o AlarmManager caso o sistema operacional e inferior a versao LOLLIPOP
        Intent alarmeIntent = ApoioIntents.criaIntentParaAlarmManagerVerificacaoDiaria(this, ApoioIDs.ACAO_VERIFICACAO_DIARIA);

        //cancela o AlarmManager
        ApoioAlarmes.cancelaAlarmManager(this, ApoioIDs.MOSTRA_ALARME_ID, intent);

        //verifica se o sistema opracional e superior a versao Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //cancela a tarefa do JobService
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The daily check is scheduled either as a job with JOB_SERVICE_ID or as an alarm with
            // VERIFICACAO_DIARIA_ID, depending on the API level, so cancelling must follow the same branch.
            jobScheduler.cancel(ApoioIDs.JOB_SERVICE_ID);

        }else{

            //cancela o AlarmManager
            ApoioAlarmes.cancelaAlarmManager(this, ApoioIDs.VERIFICACAO_DIARIA_ID, alarmeIntent);
        }
    }
    //====================================================================== cancelaJobServiceAlarmManager()


}
