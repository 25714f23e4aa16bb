/*
 * Lets the user configure one reminder alarm (time, label, repeat interval in days, vibration,
 * ringtone) and schedules or cancels the background work that fires it. Settings live in fields
 * that mirror a private SharedPreferences file; each change is written back immediately, and the
 * activity bundle carries them across recreation. Turning the alarm on or changing the time or
 * interval runs cancelaJobService, then capturaDataProxAlarme, then ativaJobService, and
 * imprimeDataProximoAlarme refreshes the status label from the computed next date. A broadcast
 * receiver reloads the next date from preferences when other components change it.
 */
package welrovo.vitor.healthreminder;

import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.dados.Apoio;
import welrovo.vitor.healthreminder.dados.ApoioAlarmes;
import welrovo.vitor.healthreminder.dados.ApoioIDs;
import welrovo.vitor.healthreminder.dados.ApoioIntents;
import welrovo.vitor.healthreminder.dados.ApoioNotificacoes;
import welrovo.vitor.healthreminder.dados.ApoioPermissoes;
import welrovo.vitor.healthreminder.dados.ApoioTeclado;
import welrovo.vitor.healthreminder.dialogsFragments.TimePickerFragment;
import welrovo.vitor.healthreminder.services.JobServiceAlarme;

public class MainActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private SharedPreferences sharedpreferences;
    private EditText editText1;
    private EditText editText2;
    private SwitchCompat switchCompat1;
    private SwitchCompat switchCompat2;
    private SwitchCompat switchCompat3;
    private TextView textView1;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private Toolbar toolbar;
    /**
     * Parses the padded one-based print strings (dataHojePrint, dataProxmAlarmePrint); read with
     * this pattern, a zero-based month would name the month before.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Whether the alarm is switched on; cancelaJobService reads it to decide whether the periodic
     * job or daily check is also removed.
     */
    private boolean alarmeAtivo;

    /**
     * Next alarm date as year-month-day with a zero-based, unpadded month; the Print variant holds
     * the same day with a one-based month for display and day counting.
     */
    private String dataProxmAlarme;
    private String dataProxmAlarmePrint;

    /**
     * Alarm hour (0-23) and minute; both zero is treated by the time click handler as "not yet
     * chosen".
     */
    private int hora;
    private int minutos;
    private String horaProxmAlarme;

    private String etiqueta;
    private boolean repetir;
    private boolean vibrar;
    /**
     * Number of days from today to the next alarm; 0 means the next alarm falls on today.
     */
    private int diasRept;

    private String somAlarme;
    private String tituloSomAlarme;

    private int dia;
    private int mes;
    private int ano;
    /**
     * Length of the month held in mes and ano, needed by capturaDataProxAlarme to roll over into
     * the next month.
     */
    private int quantidadeDiasMes;
    private String dataHoje;
    private String dataHojePrint;

    //variaveis de controle
    private String horaAlarmeCtrl;
    /**
     * Snapshot of the time string and interval at first creation, compared by alarmeAlterado
     * against the current values.
     */
    private int diasReptCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        textView1 = findViewById(R.id.textView1);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        switchCompat1 = findViewById(R.id.switchCompat1);
        switchCompat2 = findViewById(R.id.switchCompat2);
        switchCompat3 = findViewById(R.id.switchCompat3);

        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_hospital_1);

        // Every setting below is stored under the same key name it has in the activity bundle.
        sharedpreferences = getSharedPreferences("AplicacaoPreferencias", MODE_PRIVATE);

        // A fresh start loads from preferences; a recreation restores from the bundle instead and
        // does not reread today's date.
        if(savedInstanceState == null) {
            // Only keys that exist overwrite fields, so a missing key leaves the Java default
            // (false, 0 or null).
            if(sharedpreferences.contains("alarmeAtivo"))
                alarmeAtivo = sharedpreferences.getBoolean("alarmeAtivo", false);
            if(sharedpreferences.contains("dataProxmAlarme"))
                dataProxmAlarme = sharedpreferences.getString("dataProxmAlarme", null);
            if(sharedpreferences.contains("dataProxmAlarmePrint"))
                dataProxmAlarmePrint = sharedpreferences.getString("dataProxmAlarmePrint", null);
            if(sharedpreferences.contains("hora"))
                hora = sharedpreferences.getInt("hora", 0);
            if(sharedpreferences.contains("minutos"))
                minutos = sharedpreferences.getInt("minutos", 0);
            // Without a stored time string, one is built from hora and minutos as already loaded,
            // so those reads must stay before this.
            if(sharedpreferences.contains("horaProxmAlarme"))
                horaProxmAlarme = sharedpreferences.getString("horaProxmAlarme", null);
            else
                horaProxmAlarme = Apoio.regularizaNumero(String.valueOf(hora)) + ":" +
                        Apoio.regularizaNumero(String.valueOf(minutos));
            if(sharedpreferences.contains("etiqueta"))
                etiqueta = sharedpreferences.getString("etiqueta", "");
            else
                etiqueta = "";
            if(sharedpreferences.contains("repetir"))
                repetir = sharedpreferences.getBoolean("repetir", false);
            if(sharedpreferences.contains("vibrar"))
                vibrar = sharedpreferences.getBoolean("vibrar", false);
            if(sharedpreferences.contains("diasRept"))
                diasRept = sharedpreferences.getInt("diasRept", 0);
            // Both the ringtone URI and its title must be present; otherwise the system default
            // alarm sound is looked up and saved so later starts skip this step.
            if(sharedpreferences.contains("somAlarme") && sharedpreferences.contains("tituloSomAlarme")) {
                somAlarme = sharedpreferences.getString("somAlarme", null);
                tituloSomAlarme = sharedpreferences.getString("tituloSomAlarme", null);
            }
            else {
                Uri alarmeUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                // getDefaultUri can return null when no default alarm sound exists, in which case
                // somAlarme and tituloSomAlarme stay null.
                if(alarmeUri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(this, alarmeUri);
                    somAlarme = alarmeUri.toString();
                    tituloSomAlarme = ringtone.getTitle(this);
                    sharedpreferences.edit().putString("somAlarme", somAlarme).apply();
                    sharedpreferences.edit().putString("tituloSomAlarme", tituloSomAlarme).apply();
                }
            }

            // Fills dia, mes, ano and dataHoje, which imprimeDataProximoAlarme below compares
            // against the next alarm date.
            capturaDataHoje();

            //variaveis de controle
            horaAlarmeCtrl = horaProxmAlarme;
            diasReptCtrl = diasRept;
        }
        else {
            // Restores the saved fields; today's date is taken again below, so a recreation on a
            // later day compares against the new day.
            alarmeAtivo = savedInstanceState.getBoolean("alarmeAtivo");
            dataProxmAlarme = savedInstanceState.getString("dataProxmAlarme");
            dataProxmAlarmePrint = savedInstanceState.getString("dataProxmAlarmePrint");
            hora = savedInstanceState.getInt("hora");
            minutos = savedInstanceState.getInt("minutos");
            horaProxmAlarme = savedInstanceState.getString("horaProxmAlarme");
            etiqueta = savedInstanceState.getString("etiqueta");
            repetir = savedInstanceState.getBoolean("repetir");
            vibrar = savedInstanceState.getBoolean("vibrar");
            diasRept = savedInstanceState.getInt("diasRept");
            somAlarme = savedInstanceState.getString("somAlarme");
            tituloSomAlarme = savedInstanceState.getString("tituloSomAlarme");
            dia = savedInstanceState.getInt("dia");
            mes = savedInstanceState.getInt("mes");
            ano = savedInstanceState.getInt("ano");
            quantidadeDiasMes = savedInstanceState.getInt("quantidadeDiasMes");
            dataHoje = savedInstanceState.getString("dataHoje");
            dataHojePrint = savedInstanceState.getString("dataHojePrint");
            horaAlarmeCtrl = savedInstanceState.getString("horaAlarmeCtrl");
            diasReptCtrl = savedInstanceState.getInt("diasReptCtrl");
            capturaDataHoje();
        }

        // Views are filled before any listener is attached, so these setChecked calls do not fire
        // the switch handlers; attaching listeners first would rerun ativaAlarme on every start
        // when the alarm is on.
        textView1.setText(horaProxmAlarme);
        editText2.setText(String.valueOf(diasRept));
        textView3.setText(tituloSomAlarme);
        editText1.setText(etiqueta);
        imprimeFrequencia();
        imprimeDataProximoAlarme(false);

        if(alarmeAtivo)
            switchCompat1.setChecked(true);
        else
            switchCompat1.setChecked(false);
        // The repeat switch is usable only with an interval of at least one day; with interval 0
        // repetir is forced off and that is persisted.
        if(repetir && diasRept > 0) {
            switchCompat2.setEnabled(true);
            switchCompat2.setChecked(true);
        }
        else if(diasRept > 0) {
            switchCompat2.setEnabled(true);
            switchCompat2.setChecked(false);
        }
        else {
            switchCompat2.setEnabled(false);
            switchCompat2.setChecked(false);
            repetir = false;
            sharedpreferences.edit().putBoolean("repetir", false).apply();
        }

        if(vibrar)
            switchCompat3.setChecked(true);
        else
            switchCompat3.setChecked(false);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ApoioTeclado.fechaTecladoVirtual(MainActivity.this, textView1);

                // With hora and minutos both 0 a click only loads the current time into the fields
                // without opening a picker; a later click opens the picker preset to those values,
                // and its result arrives in onTimeSet.
                if(hora == 0 && minutos == 0)
                    capturaHoraAtual();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("hora", hora);
                    bundle.putInt("minutos", minutos);
                    DialogFragment dialogFragment = new TimePickerFragment();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), "relogioDialog");
                }
            }
        });

        switchCompat1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ApoioTeclado.fechaTecladoVirtual(MainActivity.this, switchCompat1);

                // Turning on first requires the permission to draw over other apps; without it a
                // dialog offers to close or to open the permission screen.
                if(isChecked) {
                    if(!ApoioPermissoes.verificaPermSobreporOutrasAplicacoes(MainActivity.this)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle(R.string.mensg_11);
                        dialog.setMessage(R.string.mensg_12);
                        dialog.setCancelable(true);
                        // Dismissing the dialog (Back or a tap outside) switches off as Fechar does.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                desativaAlarme();
                            }
                        });
                        dialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // desativaAlarme sets the switch off, which calls this listener
                                // again with false and so runs desativaAlarme a second time; the
                                // second setChecked changes nothing and stops the chain.
                                desativaAlarme();
                            }
                        });
                        dialog.setPositiveButton("Ativar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Setting the switch off here fires this listener with false, so
                                // the alarm is fully deactivated before the permission screen
                                // opens; the user must switch it on again after granting.
                                switchCompat1.setChecked(false);
                                ApoioPermissoes.abreAtividadePermSobreporOutrasAplicacoes(MainActivity.this, MainActivity.this);
                            }
                        });
                        dialog.show();
                    }
                    else
                        ativaAlarme();
                }
                else
                    desativaAlarme();
            }
        });

        switchCompat2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ApoioTeclado.fechaTecladoVirtual(MainActivity.this, switchCompat2);

                if(isChecked) {
                    repetir = true;
                    editText2.requestFocus();
                    // Moves the cursor to the end of the interval text so the user can edit it
                    // right away.
                    editText2.setSelection(editText2.getText().length()); //joga o foco para o final do texto
                    imprimeFrequencia();
                    sharedpreferences.edit().putBoolean("repetir", true).apply();
                }
                else {
                    repetir = false;
                    sharedpreferences.edit().putBoolean("repetir", false).apply();
                }
            }
        });

        switchCompat3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ApoioTeclado.fechaTecladoVirtual(MainActivity.this, switchCompat3);

                if(isChecked) {
                    vibrar = true;
                    sharedpreferences.edit().putBoolean("vibrar", true).apply();
                }
                else {
                    vibrar = false;
                    sharedpreferences.edit().putBoolean("vibrar", false).apply();
                }
            }
        });

        editText1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Saves the label on every key release, storing an empty string rather than null
                // when the field is cleared.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if(!editText1.getText().toString().isEmpty())
                        etiqueta = editText1.getText().toString();
                    else
                        etiqueta = "";
                    sharedpreferences.edit().putString("etiqueta", etiqueta).apply();
                }
                return false;
            }
        });

        editText2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(event.getAction() == KeyEvent.ACTION_UP) {
                    // Non-numeric or empty input counts as an interval of 0, which disables the
                    // repeat switch below.
                    if(!editText2.getText().toString().isEmpty() && Apoio.isDigito(editText2.getText().toString()))
                        diasRept = Integer.parseInt(editText2.getText().toString());
                    else
                        diasRept = 0;

                    if(diasRept > 0)
                        switchCompat2.setEnabled(true);
                    else
                        switchCompat2.setEnabled(false);

                    imprimeFrequencia();

                    // With the alarm on, a new interval immediately moves the next date and rearms
                    // the alarm; because alarmeAtivo is true, cancelaJobService keeps the periodic
                    // job and clears only the day's alarm and notification.
                    if(alarmeAtivo) {
                        cancelaJobService();
                        capturaDataProxAlarme();

                        // An empty field rearms without the confirmation dialog; any other text
                        // shows it.
                        if(editText2.getText().toString().isEmpty())
                            ativaJobService(false);
                        else
                            ativaJobService(true);
                    }

                    imprimeDataProximoAlarme(false);

                    sharedpreferences.edit().putInt("diasRept", diasRept).apply();
                }

                return false;
            }
        });

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is matched in onActivityResult; passing a null existing URI means
                // the picker opens with no current selection.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.mensg_9));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, ApoioIDs.REQUEST_CODE_RINGTONE_MANAGER);

                ApoioTeclado.fechaTecladoVirtual(MainActivity.this, textView3);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver listens for the "atualizaInfoProxAlarme" action; registration errors
            // are swallowed, leaving the label without live updates.
            if(atualizaInfoProxAlarme != null)
                registerReceiver(atualizaInfoProxAlarme, new IntentFilter("atualizaInfoProxAlarme"));
        }
        catch(Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Clara", "MainActivity-onDestroy()-diasRept: " + diasRept);
        try {
            // Unregistering is paired with the registration in onResume; an exception here, for
            // example when nothing was registered, is ignored.
            if(atualizaInfoProxAlarme != null)
                unregisterReceiver(atualizaInfoProxAlarme);
        }
        catch(Exception e) {}
    }

    /**
     * alarmeAtivo must be true before cancelaJobService so that call removes only the day's alarm
     * and notification and leaves the periodic job or daily check in place.
     */
    private void ativaAlarme() {
        alarmeAtivo = true;
        cancelaJobService();
        capturaDataProxAlarme();
        ativaJobService(true);
        sharedpreferences.edit().putBoolean("alarmeAtivo", true).apply();
        imprimeDataProximoAlarme(true);
    }

    /**
     * alarmeAtivo must be false before cancelaJobService so the periodic job or daily check is
     * cancelled as well as the day's alarm.
     */
    private void desativaAlarme() {
        alarmeAtivo = false;
        switchCompat1.setChecked(false);
        cancelaJobService();
        sharedpreferences.edit().putBoolean("alarmeAtivo", false).apply();
        imprimeDataProximoAlarme(false);
    }

    /**
     * Returns true when the time string or the interval differs from the snapshot taken at first
     * creation; a null horaAlarmeCtrl would throw here.
     */
    private boolean alarmeAlterado() {
        if(!horaAlarmeCtrl.equals(horaProxmAlarme))
            return true;
        else if(diasReptCtrl != diasRept)
            return true;
        else
            return false;
    }

    private void capturaHoraAtual() {
        Calendar calendar = Calendar.getInstance();
        hora = calendar.get(Calendar.HOUR_OF_DAY);
        minutos = calendar.get(Calendar.MINUTE);
    }

    /**
     * Calendar.MONTH is zero-based, so dataHoje keeps the zero-based month unpadded while
     * dataHojePrint adds one and passes month and day through Apoio.regularizaNumero.
     */
    private void capturaDataHoje() {
        GregorianCalendar calendar = new GregorianCalendar();
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);
        ano = calendar.get(Calendar.YEAR);
        quantidadeDiasMes = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dataHoje = ano + "-" + mes + "-" + dia;
        dataHojePrint = ano + "-" + Apoio.regularizaNumero(String.valueOf(mes +1))
                + "-" + Apoio.regularizaNumero(String.valueOf(dia));

        Log.i("Clara", "dataHoje: " + dataHoje);
        Log.i("Clara", "dataHojePrint: " + dataHojePrint);
    }

    /**
     * Adds diasRept days to today one day at a time; each step past the month length moves to day
     * 1 of the next month and recomputes that month's length. Example: day 30 of a 31-day month
     * with diasRept 3 gives 31, then 1 of the next month, then 2. From month index 11 the month
     * wraps to 0 and the year advances.
     */
    private void capturaDataProxAlarme() {
        Log.i("Clara", "MainActivity-capturaDataProxAlarme()");

        capturaDataHoje();

        // With an interval of 0 the loop is skipped and the next alarm date is today.
        if(diasRept > 0) {
            for(int c=1; c<=diasRept; c++) {
                dia += 1; //proximo dia

                if(dia > quantidadeDiasMes) {
                    //proximo mes
                    if(mes == 11) {
                        mes = 0;
                        ano += 1;
                    }
                    else
                        mes += 1;

                    dia = 1;
                    GregorianCalendar calendar1 = new GregorianCalendar(ano, mes, dia);
                    quantidadeDiasMes = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
            }
        }

        dataProxmAlarme = ano + "-" + mes + "-" + dia;
        dataProxmAlarmePrint = ano + "-" + Apoio.regularizaNumero(String.valueOf(mes +1))
                + "-" + Apoio.regularizaNumero(String.valueOf(dia));

        Log.i("Clara", "dataProxmAlarme: " + dataProxmAlarme);
        Log.i("Clara", "dataProxmAlarmePrint: " + dataProxmAlarmePrint);

        // Both strings are persisted so the receiver and a fresh start can read them back.
        sharedpreferences.edit().putString("dataProxmAlarme", dataProxmAlarme).apply();
        sharedpreferences.edit().putString("dataProxmAlarmePrint", dataProxmAlarmePrint).apply();
    }

    /**
     * Makes sure a background checker exists and arms the day's alarm only when the next alarm
     * date is today; the flag controls whether a dialog confirming the next alarm is shown
     * afterwards.
     */
    private void ativaJobService(boolean mostraDialogProxmAlarme) {
        Log.i("Clara", "ativaJobService()");

        // Computes the next date when none has been stored yet, since the comparison with dataHoje
        // below needs it.
        if(dataProxmAlarme == null)
            capturaDataProxAlarme();

        Intent alarmeIntent = ApoioIntents.criaIntentParaAlarmManagerAlarme(MainActivity.this, ApoioIDs.ACAO_MOSTRA_ALARME);
        Intent verificaIntent = ApoioIntents.criaIntentParaAlarmManagerVerificacaoDiaria(MainActivity.this, ApoioIDs.ACAO_VERIFICACAO_DIARIA);

        //JobService
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The periodic job is scheduled only when Apoio.jobServiceIsAtivo reports no job under
            // this id; cancelaJobService cancels the same id.
            boolean serviceIsAtivo = Apoio.jobServiceIsAtivo(MainActivity.this, ApoioIDs.JOB_SERVICE_ID);

            if(!serviceIsAtivo) {
                ComponentName componentName = new ComponentName(MainActivity.this, JobServiceAlarme.class);
                // Persisted means the job survives a reboot; it runs every 30 minutes.
                JobInfo jobInfo = new JobInfo.Builder(ApoioIDs.JOB_SERVICE_ID, componentName)
                        .setPersisted(true)
                        .setPeriodic(ApoioIDs.INTERVAL_HALF_HOUR)
                        .build();
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo);
            }
        }
        else {
            // Before Lollipop a daily AlarmManager check is used instead; cancelling first keeps
            // only one such alarm registered under this request code.
            ApoioAlarmes.cancelaAlarmManager(MainActivity.this, ApoioIDs.VERIFICACAO_DIARIA_ID, verificaIntent);
            ApoioAlarmes.ativaAlarmManagerDiario(MainActivity.this, verificaIntent, ApoioIDs.VERIFICACAO_DIARIA_ID);
        }

        // Both strings use the same unpadded zero-based form, so equality means the next alarm is
        // today; the existing alarm under MOSTRA_ALARME_ID is replaced with one for hora:minutos.
        if(dataHoje.equals(dataProxmAlarme)) {
            ApoioAlarmes.cancelaAlarmManager(MainActivity.this, ApoioIDs.MOSTRA_ALARME_ID, alarmeIntent);
            ApoioAlarmes.ativaAlarmManagerAlarme(MainActivity.this, this.hora, this.minutos, alarmeIntent, ApoioIDs.MOSTRA_ALARME_ID);
        }
        else {
            // When the next alarm is a later day, no alarm is left pending under this code and any
            // notification with the same id is removed.
            ApoioAlarmes.cancelaAlarmManager(MainActivity.this, ApoioIDs.MOSTRA_ALARME_ID, alarmeIntent);
            ApoioNotificacoes.apagaNotificacao(MainActivity.this, ApoioIDs.MOSTRA_ALARME_ID);
        }

        if(mostraDialogProxmAlarme)
            mostraDialogDataProxmAlarme();
    }

    private void cancelaJobService() {
        Log.i("Tobias", "cancelaJobService()");

        Intent alarmeIntent = ApoioIntents.criaIntentParaAlarmManagerAlarme(MainActivity.this, ApoioIDs.ACAO_MOSTRA_ALARME);
        Intent verificaIntent = ApoioIntents.criaIntentParaAlarmManagerVerificacaoDiaria(MainActivity.this, ApoioIDs.ACAO_VERIFICACAO_DIARIA);

        // The periodic job or daily check is removed only when the alarm is off; the day's alarm
        // and its notification are always removed.
        if(!alarmeAtivo) {
            //JobService
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(ApoioIDs.JOB_SERVICE_ID);
            }
            else
                ApoioAlarmes.cancelaAlarmManager(MainActivity.this, ApoioIDs.VERIFICACAO_DIARIA_ID, verificaIntent);
        }

        ApoioAlarmes.cancelaAlarmManager(MainActivity.this, ApoioIDs.MOSTRA_ALARME_ID, alarmeIntent);

        //excluir notificação
        ApoioNotificacoes.apagaNotificacao(MainActivity.this, ApoioIDs.MOSTRA_ALARME_ID);
    }

    /**
     * Data1 is the next alarm date and Data2 is today; the result strings returned by
     * Apoio.verificaDataAnteriorPosterior select which message, if any, is shown.
     */
    private void mostraDialogDataProxmAlarme() {
        try {
            String verifica = Apoio.verificaDataAnteriorPosterior(dateFormat.parse(dataProxmAlarmePrint), dateFormat.parse(dataHojePrint));
            Log.i("Clara", "verifica: " + verifica);

            if(verifica.equals("Data1 = Data2")) {
                // On the same day the dialog appears only when hora:minutos is still ahead of now;
                // otherwise nothing is shown here and imprimeDataProximoAlarme reports the missed
                // time.
                if(Apoio.isHoraPosterior(this.hora, this.minutos)) {
                    String str1 = getResources().getString(R.string.mensg_4);
                    String str2 = this.horaProxmAlarme;
                    String str3 = getResources().getString(R.string.mensg_2);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setIcon(R.drawable.ic_bell);
                    dialog.setTitle(R.string.alert_dlg_str1);
                    dialog.setMessage(str1 + " " + str2 + " " + str3 + ".");
                    dialog.setCancelable(true);
                    dialog.setPositiveButton(R.string.str_3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    });
                    dialog.show();
                }
            }
            else if(verifica.equals("Data1 > Data2")) {
                // The day count uses the padded one-based print strings, while the weekday uses
                // year, zero-based month and day split from dataProxmAlarme.
                int qtdDias = Apoio.capturaQuantidadeDias(dateFormat.parse(dataHojePrint), dateFormat.parse(dataProxmAlarmePrint));
                StringBuilder sb = new StringBuilder();
                String[] arrayData = dataProxmAlarme.split("-");
                int dia = Integer.parseInt(arrayData[2]);
                int mes = Integer.parseInt(arrayData[1]);
                int ano = Integer.parseInt(arrayData[0]);

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(R.drawable.ic_bell);
                dialog.setTitle(R.string.alert_dlg_str1);

                // Exactly one day ahead uses the mensg_5 wording; any larger count uses mensg_6,
                // each followed by the date from Apoio.inverteData and the weekday.
                if(qtdDias == 1) {
                    sb.append(getResources().getString(R.string.mensg_5));
                    sb.append(" ");
                    sb.append(Apoio.inverteData(dataProxmAlarmePrint));
                    sb.append(" (");
                    sb.append(Apoio.capturaStringDiaSemana(this, ano, mes, dia));
                    sb.append(")");
                }
                else {
                    sb.append(getResources().getString(R.string.mensg_6));
                    sb.append(" ");
                    sb.append(Apoio.inverteData(dataProxmAlarmePrint));
                    sb.append(" ");
                    sb.append(" (");
                    sb.append(Apoio.capturaStringDiaSemana(this, ano, mes, dia));
                    sb.append(")");
                }
                dialog.setMessage(sb.toString());
                dialog.setCancelable(true);
                dialog.setPositiveButton(R.string.str_3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                dialog.show();
            }
        }
        catch(Exception e) {
            Log.i("Clara", "mostraDialogDataProxmAlarme-Exception:\n" + e.getMessage());
        }
    }

    /**
     * Sets the status label (textView5 and textView6) from alarmeAtivo and the next date; the flag
     * allows an error dialog when today's alarm time has already passed.
     */
    private void imprimeDataProximoAlarme(boolean mostraDialogErro) {
        try {
            if(alarmeAtivo) {
                if(dataProxmAlarme != null) {
                    String verifica = Apoio.verificaDataAnteriorPosterior(dateFormat.parse(dataProxmAlarmePrint), dateFormat.parse(dataHojePrint));
                    Log.i("Clara", "verifica: " + verifica);

                    if(verifica.equals("Data1 = Data2")) {
                        // Builds today's date at hora:minutos with seconds set to 0 to decide
                        // whether the alarm time is still ahead of now.
                        Calendar calAux = Calendar.getInstance();
                        calAux.set(Calendar.HOUR_OF_DAY, this.hora);
                        calAux.set(Calendar.MINUTE, this.minutos);
                        calAux.set(Calendar.SECOND, 0);

                        if(calAux.getTimeInMillis() > System.currentTimeMillis()) {
                            String str1 = getResources().getString(R.string.mensg_1);
                            String str2 = this.horaProxmAlarme;
                            String str3 = getResources().getString(R.string.mensg_2);

                            textView5.setVisibility(View.VISIBLE);
                            textView6.setVisibility(View.VISIBLE);
                            textView6.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                            textView6.setText(str1 + " " + str2 + " " + str3 + ".");
                        }
                        else {
                            textView5.setVisibility(View.VISIBLE);
                            textView6.setVisibility(View.VISIBLE);
                            textView6.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.vermelho_2));
                            textView6.setText(R.string.mensg_8);

                            // A time already passed today clears the pending alarm and
                            // notification; alarmeAtivo stays true, so the periodic job is kept.
                            cancelaJobService();

                            if(mostraDialogErro) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                                dialog.setIcon(R.drawable.ic_error);
                                dialog.setTitle(R.string.alert_dlg_str3);
                                dialog.setMessage(R.string.mensg_8);
                                dialog.setCancelable(true);
                                dialog.setPositiveButton(R.string.str_3, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });
                                dialog.show();
                            }
                        }
                    }
                    else if(verifica.equals("Data1 > Data2")) {
                        // Same day-count and weekday split as mostraDialogDataProxmAlarme, shown
                        // in the label instead of a dialog.
                        int qtdDias = Apoio.capturaQuantidadeDias(dateFormat.parse(dataHojePrint), dateFormat.parse(dataProxmAlarmePrint));
                        String[] arrayData = dataProxmAlarme.split("-");
                        int dia = Integer.parseInt(arrayData[2]);
                        int mes = Integer.parseInt(arrayData[1]);
                        int ano = Integer.parseInt(arrayData[0]);

                        StringBuilder sb = new StringBuilder();

                        if(qtdDias == 1) {
                            sb.append(getResources().getString(R.string.mensg_5));
                            sb.append(" ");
                            sb.append(Apoio.inverteData(dataProxmAlarmePrint));
                            sb.append(" (");
                            sb.append(Apoio.capturaStringDiaSemana(this, ano, mes, dia));
                            sb.append(")");
                        }
                        else {
                            sb.append(getResources().getString(R.string.mensg_6));
                            sb.append(" ");
                            sb.append(Apoio.inverteData(dataProxmAlarmePrint));
                            sb.append(" (");
                            sb.append(Apoio.capturaStringDiaSemana(this, ano, mes, dia));
                            sb.append(")");
                        }

                        textView5.setVisibility(View.VISIBLE);
                        textView6.setVisibility(View.VISIBLE);
                        textView6.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                        textView6.setText(sb.toString());
                    }
                    else {
                        // Any other comparison result, such as a next date before today, hides the
                        // label.
                        textView5.setVisibility(View.GONE);
                        textView6.setVisibility(View.GONE);
                        textView6.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                        textView6.setText("");
                    }
                }
                else {
                    // The alarm is on but no next date exists, so the red mensg_10 text is shown.
                    textView5.setVisibility(View.VISIBLE);
                    textView6.setVisibility(View.VISIBLE);
                    textView6.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.vermelho_2));
                    textView6.setText(R.string.mensg_10);
                }
            }
            else {
                textView5.setVisibility(View.GONE);
                textView6.setVisibility(View.GONE);
                textView6.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                textView6.setText("");
            }
        }
        catch(Exception e) {
            // Any failure, including a date that cannot be parsed, shows the exception message in
            // red in the label.
            Log.i("Clara", "imprimeDataProximoAlarme-Exception:\n" + e.getMessage());
            textView5.setVisibility(View.VISIBLE);
            textView6.setVisibility(View.VISIBLE);
            textView6.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.vermelho_2));
            textView6.setText("Erro! " + e.getMessage());
        }
    }

    /**
     * Chooses the frequency text from repetir and diasRept: 0 gives str_11 in both cases, 1 gives
     * str_12 or str_14, and larger values give str_13 or str_15.
     */
    private void imprimeFrequencia() {
        if(repetir) {
            switch(diasRept){
                case 0: textView4.setText(R.string.str_11);
                    break;
                case 1: textView4.setText(R.string.str_12);
                    break;
                default: textView4.setText(R.string.str_13);
            }
        }
        else {
            switch(diasRept){
                case 0: textView4.setText(R.string.str_11);
                    break;
                case 1: textView4.setText(R.string.str_14);
                    break;
                default: textView4.setText(R.string.str_15);
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hora, int minute) {
        Log.i("Clara", "MainActivity-onTimeSet()");

        this.hora = hora;
        this.minutos = minute;
        sharedpreferences.edit().putInt("hora", this.hora).apply();
        sharedpreferences.edit().putInt("minutos", this.minutos).apply();

        horaProxmAlarme = Apoio.regularizaNumero(String.valueOf(this.hora)) + ":" + Apoio.regularizaNumero(String.valueOf(this.minutos));
        textView1.setText(horaProxmAlarme);

        // Rearming recomputes the next date from today, so an interval of 0 targets today at the
        // new time.
        if(alarmeAtivo) {
            cancelaJobService();
            capturaDataProxAlarme();
            ativaJobService(true);
        }

        imprimeDataProximoAlarme(true);
        // The time string is saved last; the hour and minute ints were already saved above.
        sharedpreferences.edit().putString("horaProxmAlarme", horaProxmAlarme).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request code is the ringtone picker started from textView3; the picked URI and its
        // title are stored together, as onCreate expects both keys.
        if(resultCode == RESULT_OK && requestCode == ApoioIDs.REQUEST_CODE_RINGTONE_MANAGER) {
            if(data != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if(uri != null) {
                    somAlarme = uri.toString();
                    Log.i("Tobias", "somAlarme: " + somAlarme);

                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    tituloSomAlarme = ringtone.getTitle(this);
                    Log.i("Tobias", "tituloSomAlarme: " + tituloSomAlarme);

                    sharedpreferences.edit().putString("somAlarme", somAlarme).apply();
                    sharedpreferences.edit().putString("tituloSomAlarme", tituloSomAlarme).apply();

                    textView3.setText(tituloSomAlarme);
                }
            }
        }
        else if(requestCode == ApoioIDs.REQUEST_CODE_MANAGE_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(Settings.canDrawOverlays(this))
                    Toast.makeText(MainActivity.this, R.string.mensg_14, Toast.LENGTH_LONG).show();
                else {
                    desativaAlarme();
                    Toast.makeText(MainActivity.this, R.string.mensg_12, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys match those read in the recreation branch of onCreate, including today's date
        // fields and the control snapshot.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("alarmeAtivo", alarmeAtivo);
        savedInstanceState.putString("dataProxmAlarme", dataProxmAlarme);
        savedInstanceState.putString("dataProxmAlarmePrint", dataProxmAlarmePrint);
        savedInstanceState.putInt("hora", hora);
        savedInstanceState.putInt("minutos", minutos);
        savedInstanceState.putString("horaProxmAlarme", horaProxmAlarme);
        savedInstanceState.putString("etiqueta", etiqueta);
        savedInstanceState.putBoolean("repetir", repetir);
        savedInstanceState.putBoolean("vibrar", vibrar);
        savedInstanceState.putInt("diasRept", diasRept);
        savedInstanceState.putString("somAlarme", somAlarme);
        savedInstanceState.putString("tituloSomAlarme", tituloSomAlarme);

        savedInstanceState.putInt("dia", dia);
        savedInstanceState.putInt("mes", mes);
        savedInstanceState.putInt("ano", ano);
        savedInstanceState.putInt("quantidadeDiasMes", quantidadeDiasMes);
        savedInstanceState.putString("dataHoje", dataHoje);
        savedInstanceState.putString("dataHojePrint", dataHojePrint);

        savedInstanceState.putString("horaAlarmeCtrl", horaAlarmeCtrl);
        savedInstanceState.putInt("diasReptCtrl", diasReptCtrl);
    }

    /**
     * Reloads the next date strings from preferences, setting each to null when its key is absent,
     * takes today's date again and refreshes the label without dialogs; it does nothing while the
     * activity is finishing.
     */
    private BroadcastReceiver atualizaInfoProxAlarme = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Tobias", "BroadcastReceiver-atualizaInfoProxAlarme()");

            if(!isFinishing()) {
                if (sharedpreferences.contains("dataProxmAlarme"))
                    dataProxmAlarme = sharedpreferences.getString("dataProxmAlarme", null);
                else
                    dataProxmAlarme = null;

                if (sharedpreferences.contains("dataProxmAlarmePrint"))
                    dataProxmAlarmePrint = sharedpreferences.getString("dataProxmAlarmePrint", null);
                else
                    dataProxmAlarmePrint = null;

                capturaDataHoje();
                imprimeDataProximoAlarme(false);
            }
        }
    };

}
