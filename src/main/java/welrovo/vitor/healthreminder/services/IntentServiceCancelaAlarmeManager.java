package welrovo.vitor.healthreminder.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.AlarmeActivity;
import welrovo.vitor.healthreminder.dados.Apoio;
import welrovo.vitor.healthreminder.dados.ApoioAlarmes;
import welrovo.vitor.healthreminder.dados.ApoioIntents;
import welrovo.vitor.healthreminder.dados.ApoioNotificacoes;

//======================================================================
//===== IntentService responsavel por cancelar o AlarmManager =====
//======================================================================
public class IntentServiceCancelaAlarmeManager extends IntentService {

    //dados enviados pela notificacao
    private String notfication_button;
    /**
     * When the extras are missing, both IDs default to 0 and the cancel and delete calls below run
     * with ID 0.
     */
    private int notificacaoID;
    private int alarmManagerID;
    private String acaoIntent;

    //dados do alarme
    private boolean alarmeAtivo;
    private boolean repetir;
    private int diasRept;

    //atributos de dados
    private int ano;
    private int mes;
    private int dia;
    private int quantidadeDiasMes;



    /**
     * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the three
     * steps below never overlap.
     */
    public IntentServiceCancelaAlarmeManager() {
        super("IntentServiceCancelaAlarmeManager");
    }

    //====================================================================== onHandleIntent()
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("Zizi", "IntentServiceCancelaAlarmeManager");

        //pega os dados enviados da notificacao
        notfication_button = intent.getStringExtra("notfication_button");
        notificacaoID = intent.getIntExtra("notificacaoID", 0);
        alarmManagerID = intent.getIntExtra("alarmManagerID", 0);
        acaoIntent = intent.getStringExtra("acaoIntent");

        Log.i("Zizi", "notfication_button: " + notfication_button);
        Log.i("Zizi", "notificacaoID     : " + notificacaoID);
        Log.i("Zizi", "alarmManagerID    : " + alarmManagerID);
        Log.i("Zizi", "acaoIntent        : " + acaoIntent);

        //cancela os servicos
        cancelaAlarme();

        //captura a data do proximo alarme
        capturaDataProxAlarme();

        //notifica o BroadcastReceiver que esta na MainActivity
        notificaReceiverMainActivity();
    }
    //====================================================================== onHandleIntent()

    //====================================================================== cancelaAlarme()
    private void cancelaAlarme(){

        //mensagem de debug
        Log.i("Zizi", "IntentServiceCancelaAlarmeManager-cancelaAlarme()");

        //atualiza o estado em que a activity do alarme esta
        AlarmeActivity.atividadeAtiva = false;

        //cria o intent que sera utilizado no service que ira tratar o alarme
        Intent intent = ApoioIntents.criaIntentParaAlarmManagerAlarme(this, acaoIntent);

        //cancela o alarmManager
        ApoioAlarmes.cancelaAlarmManager(this, alarmManagerID, intent);

        //elmina a notificacao
        ApoioNotificacoes.apagaNotificacao(this, notificacaoID);
    }
    //====================================================================== cancelaAlarme()

    //====================================================================== capturaDataHoje()
    private void capturaDataHoje(){

        //captura a data de hoje
        GregorianCalendar calendar = new GregorianCalendar();

        // MONTH is zero-based, from 0 for January to 11 for December. The day and month are kept
        // exactly as the calendar returns them.
        dia = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        mes = calendar.get(GregorianCalendar.MONTH);
        ano = calendar.get(GregorianCalendar.YEAR);
        // This holds the number of days in the current month (for example, 28 or 29 for February),
        // which the day-advance loop needs.
        quantidadeDiasMes = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }
    //====================================================================== capturaDataHoje()

    //====================================================================== capturaDataProxAlarme()
    private void capturaDataProxAlarme(){

        //mensagem de debug
        Log.i("Zizi", "IntentServiceCancelaAlarmeManager-capturaDataProxAlarme()");

        //captura os valores no SharedPreference
        SharedPreferences sharedPreferences = getSharedPreferences("AplicacaoPreferencias", MODE_PRIVATE);

        //verifica se o atributo existe
        if(sharedPreferences.contains("alarmeAtivo")){

            // If a key is absent, the field keeps its default of false or 0.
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

        // If the alarm is off or does not repeat, there is no next date, so both stored strings
        // are removed.
        if(!alarmeAtivo || !repetir){

            //limpa as informacoes sobre o proximo alarme
            sharedPreferences.edit().remove("dataProxmAlarme").apply();
            sharedPreferences.edit().remove("dataProxmAlarmePrint").apply();

            //encerra o metodo
            return;
        }

        //chama o metodo
        capturaDataHoje();

        //verifica se o alarme deve ser repetido
        if(diasRept > 0) {

            // This advances one day at a time, rolling over the month and year. For example,
            // diasRept = 3 from 30 January gives 31 January, then 1 February, then 2 February. If
            // diasRept is 0, the date stays as today.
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
                    // The new month's length comes from the calendar, so leap-year Februaries get
                    // 29 days.
                    quantidadeDiasMes = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
                }
            }
        }

        //converte em String
        String data = "" + ano + "-" + mes + "-" + dia;
        // The data string keeps the zero-based month with no padding, and JobServiceAlarme
        // compares against it in the same format: 2 February 2025 becomes "2025-1-2". Only
        // dataPrint adds 1 to the month for display.
        String dataPrint = "" + ano + "-" + Apoio.regularizaNumero(String.valueOf(mes + 1)) + "-" + Apoio.regularizaNumero(String.valueOf(dia));

        Log.i("Zizi", "dataProxmAlarme: " + data);

        //atualiza o valor do proximo alarme
        sharedPreferences.edit().putString("dataProxmAlarme", data).apply();
        // Each apply runs in its own edit, but both keys are readable in memory before the
        // broadcast is sent.
        sharedPreferences.edit().putString("dataProxmAlarmePrint", dataPrint).apply();

    }
    //====================================================================== capturaDataProxAlarme()

    //====================================================================== notificaReceiverMainActivity()
    //notifica o BroadcastReceiver que esta em MainActivity sobre o fim do servico
    private void notificaReceiverMainActivity(){

        //mensagem de debug
        Log.i("Zizi", "IntentServiceCancelaAlarmeManager-notificaReceiverMainActivity()");

        //cria o intent broadcast
        Intent intentUI = new Intent("atualizaInfoProxAlarme");

        //verifica o botao clicado
        if(notfication_button != null && notfication_button.equalsIgnoreCase("notfication_button_cancelar")){

            //limpa a informacao sobre o proximo alarme
            intentUI.putExtra("resposta_1", "limpa_info_prox_alarme");

        }else if(notfication_button != null && notfication_button.equalsIgnoreCase("notfication_button_parar")){

            //atualiza a informacao sobre o proximo alarme
            intentUI.putExtra("resposta_1", "atualiza_info_prox_alarme");
        }

        //inicia o broadcast
        sendBroadcast(intentUI);
    }
    //====================================================================== notificaReceiverMainActivity()
}
