package welrovo.vitor.healthreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.skyfishjy.library.RippleBackground;

import welrovo.vitor.healthreminder.dados.ApoioEcran;
import welrovo.vitor.healthreminder.dados.ApoioIDs;
import welrovo.vitor.healthreminder.dados.ApoioNotificacoes;
import welrovo.vitor.healthreminder.swipeButton.OnStateChangeListener;
import welrovo.vitor.healthreminder.swipeButton.SwipeButton;

/**
 * Full-screen alarm that plays the chosen ringtone and vibrates in 2-minute rounds with 2-minute
 * pauses, until the swipe button is used. The static flag atividadeAtiva is the only stop signal
 * shared by the worker threads.
 */
public class AlarmeActivity extends AppCompatActivity
{


    //*======================================================================================================================================
    // Objetos de apoio
    //*======================================================================================================================================
    private Ringtone ringtone;
    private RippleBackground rippleBackground;
    private SwipeButton swipeButton1;
    private TextView textView1;
    private String etiqueta;
    private String somAlarme;
    private boolean vibrar;
    private volatile boolean somAtivo;
    private Thread vibrThread;
    /**
     * Static, so it is shared across instances; volatile, so the background threads see each
     * change. Setting it false ends every sound, pause and vibration loop within about one sleep
     * period.
     */
    public static volatile boolean atividadeAtiva;


    //*======================================================================================================================================
    // Ciclo de vida da Activity
    //*======================================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Chamada do super().
        super.onCreate(savedInstanceState);

        // Parâmetros que permitem:

        // 1-) Mostrar a aplicação por cima da Lock Screen
        // 2-) Ligar o Ecrã

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |  // Permite mostrar a Activity por cima da Lock Screen.
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |  // Permite ligar Ecrã.
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Definição do Layout.
        setContentView(R.layout.activity_alarme);

        // Definição das variáveis de acesso à Layout.
        this.textView1 = findViewById(R.id.textView1);
        // The swipe listener is the only way to dismiss the alarm, because onBackPressed is a
        // no-op.
        this.swipeButton1 = this.findViewById(R.id.swipeButton1);
        this.rippleBackground = findViewById(R.id.content);
        this.rippleBackground.startRippleAnimation();

        // Caso a atividade esteja a reiniciar, não sendo necessário ir atribuir os valores do Alarme e acionar o Som/Vibração do Alarme (método "tocaSom()").
        if(savedInstanceState == null)
        {

            // Define a variável de estado da "Activity" como Ativa.
            AlarmeActivity.atividadeAtiva = true;

            // Recuperação dos Valores guardados no SharedPreferences.
            SharedPreferences sharedPreferences = this.getSharedPreferences("AplicacaoPreferencias", Context.MODE_PRIVATE);

            // Definição do Toque de alarme e estado da Vibração.
            if(sharedPreferences.contains("etiqueta"))
                {etiqueta = sharedPreferences.getString("etiqueta", null);}
            // Keys that are absent leave the fields at null or false. A null somAlarme means no
            // ringtone is created and tocaSom never runs, so vibration never starts either.
            if(sharedPreferences.contains("somAlarme"))
                {somAlarme = sharedPreferences.getString("somAlarme", null);}
            if(sharedPreferences.contains("vibrar"))
                {vibrar = sharedPreferences.getBoolean("vibrar", false);}

            //Recuperação dos valores guardados do savedInstanceState.
        } else  {

            // Indica se a atividade está ou não ativa.
            AlarmeActivity.atividadeAtiva = savedInstanceState.getBoolean("atividadeAtiva");

            // Indica se o som está ou não ativo.
            this.somAtivo = savedInstanceState.getBoolean("somAtivo");

            // Recupera o valor da Etiqueta do Alarme.
            etiqueta = savedInstanceState.getString("etiqueta");

            // Recupera o som do Alarme.
            somAlarme = savedInstanceState.getString("somAlarme");

            // Recupera o estado da Vibração do Alarme.
            this.vibrar = savedInstanceState.getBoolean("vibrar");

        }

        //Define o valor da etiqueta do alarme na "TextView".
        if(etiqueta != null && etiqueta.length()>0)
        {
            // A null or empty label falls back to the default string resource.
            textView1.setText(etiqueta);
        } else {
            textView1.setText(R.string.alarmAct_str1);
        }

        // Caso existe som a ser reproduzido o ToqueAlarme é definido e o som é iniciado.
        if (somAlarme != null)
        {
            // On a restart the saved somAlarme is present, so a new ringtone is created and
            // tocaSom starts again. The threads of the previous instance may still be running,
            // because they only stop on the static flag.
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(somAlarme));
            tocaSom();
        }

        // Apaga a Notificação que chama a atividade desta "Activity".
        ApoioNotificacoes.apagaNotificacao(getApplicationContext(), ApoioIDs.MOSTRA_ALARME_ID);

        // Coloca uma nova Notificação para indicar que a alarme esto está a tocar.
        ApoioNotificacoes.notificaAlarmeTocando(getApplicationContext(), ApoioIDs.MOSTRA_ALARME_ID, etiqueta);

        // Configuração da "SwipeButton".
        // O botão tem como objetivo parar o toque de Alarme e fechar a "Activity".
        this.swipeButton1.setOnStateChangeListener(
                new OnStateChangeListener()
                {

                    // The order matters. The flag is cleared after the ringtone stops, and the
                    // worker threads notice it within one sleep of at most 1 s, or 2.6 s for
                    // vibration, then exit.
                    @Override
                    public void onStateChange(boolean active)
                    {

                        // Pára a animação de entrada do Alarme.
                        rippleBackground.stopRippleAnimation();

                        // Apaga a Notificação do "Alarme a Tocar".
                        ApoioNotificacoes.apagaNotificacao(getApplicationContext(), ApoioIDs.MOSTRA_ALARME_ID);

                        // Desativa o Som/Vibração do Alarme.
                        if(ringtone != null)
                            {ringtone.stop();}

                        // Notifica o "ReceiverMainActivity" da "MainActivity" para atualizar as informação do próximo alarme pendente.
                        notificaReceiverMainActivity();

                        // Define a variável de estado da "Activity" como Inativa.
                        AlarmeActivity.atividadeAtiva = false;

                        // Fecha a AlarmeActivity.
                        finish();
                    }
                });
    }//onCreate() - END

    // onResume()
    @Override
    protected void onResume()
    {
        // The orientation is locked on every resume, so rotation does not recreate the activity
        // while the alarm is ringing.
        super.onResume();

        // Bloqueia a orientação do ecrã na orientação atual.
        ApoioEcran.bloqueiaOrientacaoEcran(this);
    }//onResume() - END


    //onDestroy()
    @Override
    public void onDestroy()
    {
        // Clearing the static flag here also stops the loops of this instance. If a new instance
        // has already set the flag true on a configuration change, this call can clear it.
        super.onDestroy();

        // Termina o som do Alarme, caso esse ainda não esteja terminado.
        if(this.ringtone != null)
            {this.ringtone.stop();}

        // Indica que a "Activity" está Inativa.
        AlarmeActivity.atividadeAtiva = false;

        // Indica que o som do alarme está parado.
        this.somAtivo = false;

    }//onDestroy() - END


    // Método "tocaSom()"
    private void tocaSom()
    {

        // O novo Thread tem a missão de reproduzir o som do alarme até este ser parado pelo utilizador.
        // Caso o utilizador não pare o alarme após 2 minutos o método termina de executar e o alarme vai ser rearmado após 2 min (fun."pausaSom()").
        Thread tocaThread = new Thread(new Runnable()
        {
            // This thread runs one ringing round: it starts the sound, waits up to 120 one-second
            // ticks (about 2 minutes), stops the sound, then hands off to pausaSom or finishes.
            @Override
            public void run()
            {

                // Inicia o Som no UiThread.
                runOnUiThread(new Runnable()
                {
                    // Ringtone calls and somAtivo are set on the UI thread. somAtivo is what gates
                    // the vibration loop.
                    @Override
                    public void run()
                    {
                        // The vibration thread started in the first round only exits when the
                        // flag clears, so later rounds reuse it.
                        if(ringtone!=null)
                        {
                            ringtone.play();
                            somAtivo = true;
                        }
                    }
                });

                // Executa a Vibração.
                if(vibrar && vibrThread == null)
                    {executaVibracao();}

                // Variável de Controlo.
                int count = 0;

                // O Loop de controlo permite que o Toque de alarme permaneça ativo por 2 min. a menos que o "Btn" seja utilizado.
                while (!Thread.currentThread().isInterrupted()
                        && AlarmeActivity.atividadeAtiva
                        && count < 120)
                {
                    // Número de vezes que o Loop é executado.
                    count = count + 1;

                    // Temporização de 1 segundo entre interações do Loop.
                    try {
                        // An interrupt re-sets the interrupted status, so the while condition ends
                        // the loop on the next check.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e){
                    }

                }// Loop - END -

                // Faz o Stop do som no ThreadUI.
                runOnUiThread(new Runnable()
                {
                    // Stopping the sound clears somAtivo, which makes the vibration thread spin
                    // without sleeping until the next round sets it again.
                    @Override
                    public void run()
                    {
                        if(ringtone!=null)
                        {
                            ringtone.stop();
                            somAtivo = false;
                        }
                    }
                });

                // Caso a "Activity" ainda se encontre ativa quanto este ponto do método é alcançado, significa que o utilizador não parou o alarme.
                // Assim sendo o som é pausado por 2 minutos antes de ser iniciado de novo o som do alarme.
                if(AlarmeActivity.atividadeAtiva)
                    {pausaSom();} else {finish();}


            }//Run() - END -
        });// Thread - END -

        // Inicia o Novo Thread.
        tocaThread.start();

    }//Método tocaSom() - END -

    // Método "pausaSom()"
    private void pausaSom()
    {

        // O novo Thread é iniciado para fazer a contagem de 2 min até voltar a reproduzir o som de alarme.
        // O método "tocaSom()" é chamado se o utilizador ainda não tiver parado o alarme.
        Thread tPausaSom = new Thread(new Runnable()
        {
            // This is the silent interval: 120 ticks of 1 s, then a new ringing round if the alarm
            // is still active. The ring and pause rounds alternate with no upper limit.
            @Override
            public void run()
            {


                // Variável de Controlo.
                int count = 0;

                // O Loop de controlo permite que o Tempo do Alarme parado seja de 2 min., a menos que o "Btn" seja utilizado.
                while (!Thread.currentThread().isInterrupted()
                        && AlarmeActivity.atividadeAtiva
                        && count < 120)
                {
                    // Número de vezes que o Loop é executado.
                    count = count + 1;

                    // Temporização de 1 segundo entre interações do Loop.
                    try {
                        // The count climbs from 1 to 120, logged once per second.
                        Thread.sleep(1000);
                        Log.i("Tovra", "pausaSom()-count: " + count) ;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e){
                    }

                }// Loop - END -

                // Caso o utilizador ainda não tenha parado o alarme o método "tocaSom()" é chamado novamente.
                if(AlarmeActivity.atividadeAtiva)
                    {tocaSom();} else {finish();}

            }//Run() - END -
        });// Thread - END -

        // Inicia o o Thread.
        tPausaSom.start();

    }//Método pausaSom() - END -

    // Método "executaVibracao()"
    private void executaVibracao()
    {

        vibrThread = new Thread(new Runnable()
        {
            // The loop runs until the flag clears. A cycle is about 2.6 s, with 1 s of vibration,
            // and it happens only while somAtivo is true.
            @Override
            public void run()
            {

                // Executa a vibração enquanto a Activity esta ativa e não for interrompida.
                // O tempo de interação do Loop é definido pelo valor do "sleep".
                while (!Thread.currentThread().isInterrupted() && AlarmeActivity.atividadeAtiva)
                {

                    // When somAtivo is false there is no sleep, so this loop busy-waits.
                    if(somAtivo)
                    {

                        // Executa a Vibração por 1 segundo, repetida a cada 2,6s.
                        Vibrator vibes;
                        vibes = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                        // Verifica a versão do SDK para a definição da Vibração.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // From API 26 a VibrationEffect is required. The 1000 ms one-shot uses
                            // the default amplitude.
                            vibes.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else{
                            vibes.vibrate(1000);
                        }

                        try {
                            Thread.sleep(2600);
                        } catch (InterruptedException e) {
                            // An interrupt here is swallowed, so the interrupted status is lost
                            // and the loop continues.
                            e.printStackTrace();
                        }

                    }

                }// Loop -END-

            }// Run() - END -
        });// Thread - END -

        // Iníxio do Thread.
        vibrThread.start();

    }//Método executaVibracao() -END-


    // Método "notificaReceiverMainActivity()"
    private void notificaReceiverMainActivity()
    {

        // The broadcast action string must match the one the MainActivity receiver registers.
        Log.i("Quell", "AlarmeActivity-notificaReceiverMainActivity()" );

        // O Broadcast tem como objetivo notificar a "MainActivity" para fazer o refresh à informação do próximo alarme a tocar.
        sendBroadcast(new Intent("atualizaInfoProxAlarme"));

    }//Método notificaReceiverMainActivity() - END -

    // Extende a classe "onSaveInstanceState()" para guardar o estado do alarme.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {

        // These keys must match the ones read in onCreate's else branch.
        super.onSaveInstanceState(savedInstanceState);

        //Guarda a variável.
        savedInstanceState.putBoolean("atividadeAtiva", AlarmeActivity.atividadeAtiva);           // Indica se a atividade está ou não ativa.
        savedInstanceState.putBoolean("somAtivo", this.somAtivo);                                 // Indica se o som está ou não ativo.
        savedInstanceState.putString("etiqueta", this.etiqueta);                                  // Guarda o valor da Etiqueta do Alarme.
        savedInstanceState.putString("somAlarme", this.somAlarme);                                // Guarda o som do alarme.
        savedInstanceState.putBoolean("vibrar", this.vibrar);                                     // Guarda o estado da Vibração do Alarme.
    }
    // onSaveInstanceState() - END -

    //Extende a classe "onBackPressed()" com o intuito de desativar a função do Btn "Voltar" enquanto a atividade estiver ativa.
    @Override
    public void onBackPressed()
    {
        // Nothing: disable back button, do nothing
    }
    // onBackPressed() - END -

} // AlarmeActivity - END -
